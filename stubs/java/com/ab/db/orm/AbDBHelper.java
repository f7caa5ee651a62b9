package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.lang.reflect.Field;

/**
 * Replacement for AndBase's AbDBHelper: creates one table per bean class from its annotated fields,
 * and drops and recreates them all on upgrade.
 */
public class AbDBHelper extends SQLiteOpenHelper {

	private final Class<?>[] classes;

	public AbDBHelper(Context context, String name, CursorFactory factory, int version, Class<?>[] classes) {
		super(context, name, factory, version);
		this.classes = classes;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : classes) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + clazz.getAnnotation(Table.class).name() + " (");
			String separator = "";
			for (Field field : clazz.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				sql.append(separator).append(column.name());
				if (field.isAnnotationPresent(Id.class)) {
					sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(isText(field.getType()) ? " TEXT" : " INTEGER");
				}
				separator = ", ";
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : classes) {
			db.execSQL("DROP TABLE IF EXISTS " + clazz.getAnnotation(Table.class).name());
		}
		onCreate(db);
	}

	/** Strings, and booleans as the text "true"/"false", are TEXT; numbers and dates (epoch millis) INTEGER. */
	private static boolean isText(Class<?> type) {
		return type == String.class || type == boolean.class || type == Boolean.class;
	}
}
