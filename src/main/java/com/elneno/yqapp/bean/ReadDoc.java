/*
 * Maps the readdoc table, storing a uid and a title under the ORM key _id.
 */
package com.elneno.yqapp.bean;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.io.Serializable;

@SuppressWarnings("serial")
@Table (name = "readdoc")
public class ReadDoc implements Serializable {

    @Id
	@Column(name = "_id")
	public  int _id;

	@Column(name = "uid")
	public  String uid;

	@Column(name = "title")
	public  String title;

	/**
	 * 缺省构造函数
	 */
	public ReadDoc() {
		super();
	}

	// Leaves _id at 0 for the ORM key and sets only uid and title.
	public ReadDoc(String uid, String title) {
		super();
		this.uid = uid;
		this.title = title;
	}
	
}
