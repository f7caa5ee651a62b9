/*
 * Maps one row of the pushdoc table for a pushed news item. PushDocInsideDao stores, lists and
 * deletes these rows, and PushDocList fills them from JSON.
 */
package com.elneno.yqapp.bean;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
@Table (name = "pushdoc") //表名
public class PushDoc implements Serializable {

	// _id is the ORM primary key, distinct from the Long id column.
	@Id
    @Column(name = "_id")
    public  int _id;

    @Column(name = "class_id")
    public  Integer class_id;

    @Column(name = "class_name")
    public  String class_name;

    // create_time orders the rows returned by PushDocInsideDao.queryData, newest first.
    @Column(name = "create_time")
    public  Date create_time;

    @Column(name = "head_pic")
    public  String head_pic;

    @Column(name = "id")
    public  Long id;

    @Column(name = "keywords")
    public  String keywords;

    // news_id and source_id are Strings here, while Comment.news_id is Long and Doc.source_id is
    // Integer, so comparisons across these types need conversion.
    @Column(name = "news_id")
    public  String news_id;

    @Column(name = "news_source_type")
    public  Integer news_source_type;

    @Column(name = "publish_time")
    public  Date publish_time;

    @Column(name = "push_range")
    public  String push_range;

    @Column(name = "site_id")
    public  Integer site_id;

    @Column(name = "site_name")
    public  String site_name;

    @Column(name = "source_id")
    public  String source_id;

    @Column(name = "source_name")
    public  String source_name;

    @Column(name = "summary")
    public  String summary;

    @Column(name = "title")
    public  String title;

    @Column(name = "uid")
    public  String uid;

    // The four flag and counter fields, plus pictures, start at 0, false or an empty string. The
    // other wrapper fields start null.
    @Column(name = "is_topline")
    public  Integer is_topline = 0;

    @Column(name = "push_flag")
    public  Integer push_flag = 0;

    @Column(name = "click_count")
    public  Integer click_count = 0;

    @Column(name = "is_top")
    public  Boolean is_top = false;

    @Column(name = "pictures")
    public  String pictures = "";

}
