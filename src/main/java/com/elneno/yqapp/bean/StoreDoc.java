/*
 * Maps one row of the storeDoc table, holding a news_id and a click_time.
 */
package com.elneno.yqapp.bean;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
@Table(name = "storeDoc")
public class StoreDoc implements Serializable {

    @Id
    @Column(name = "_id")
    public  int _id;

    @Column(name = "news_id")
    public  Long news_id;

    /**
     * Defaults to the moment the object is constructed.
     */
    @Column(name = "click_time")
    public  Date click_time = new Date();
}
