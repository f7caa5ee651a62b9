/*
 * Bundles the database name, schema version 9 and the five entity classes, and hands them to
 * AbDBHelper on construction.
 */
package com.elneno.yqapp.db;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ab.db.orm.AbDBHelper;
import com.elneno.yqapp.bean.Category;
import com.elneno.yqapp.bean.Doc;
import com.elneno.yqapp.bean.PushDoc;
import com.elneno.yqapp.bean.ReadDoc;
import com.elneno.yqapp.bean.StoreDoc;

@SuppressLint("NewApi")
public class DBInsideHelper extends AbDBHelper {
	
	public static String DBNAME;
	private final static int DBVERSION = 9;
	private static final Class<?>[] clazz = { Category.class, Doc.class, PushDoc.class,ReadDoc.class,StoreDoc.class};

	/**
	 * 构造方法.
	 * @param context the context
	 */
	public DBInsideHelper(Context context) {
		// DBNAME is read when the constructor runs, so a later assignment affects only helpers
		// built afterwards.
		super(context, DBNAME, null, DBVERSION, clazz);
	}
	
}
