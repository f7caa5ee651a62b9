/*
 * Maps one row of the category table through the ORM annotations, one public field per column.
 * Equality and hashing use class_id alone, so list and set lookups match categories by that id
 * whatever their other fields hold.
 */
package com.elneno.yqapp.bean;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

@Table(name = "category")
public class Category {

    /**
     * 数据库id 主键
     */
    @Id
    @Column(name = "_id")
    public int _id;

    @Column(name = "app_id")
    public Integer app_id;

    @Column(name = "app_name")
    public String app_name;

    @Column(name = "channel_id")
    public Integer channel_id;

    @Column(name = "class_id")
    public Integer class_id;

    @Column(name = "class_name")
    public String class_name;

    @Column(name = "create_time")
    public String create_time;

    @Column(name = "weight")
    public Integer weight;

    /**
     * Defaults to false, and CategoryFromJSON never sets it, so parsed categories always start
     * unselected.
     */
    @Column(name = "isselect")
    public boolean isselect = false;

    @Override
    public String toString() {
        return class_name.toString();
    }

    @Override
    public boolean equals(Object o) {
        Category category = (Category) o;
        // Two null class_id values count as equal. Otherwise Integer.equals compares values, not
        // references.
        return this.class_id == null ? category.class_id == null : this.class_id.equals(category.class_id);
    }

    @Override
    public int hashCode() {
        return class_id == null ? 0 : class_id.hashCode();
    }
}
