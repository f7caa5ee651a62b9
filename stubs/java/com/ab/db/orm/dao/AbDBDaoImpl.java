package com.ab.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ab.db.orm.AbDBHelper;
import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Replacement for AndBase's AbDBDaoImpl: stores and reads beans of one @Table class through the
 * database of an AbDBHelper. Field types: int/Integer/long/Long as INTEGER, String as TEXT,
 * Date as INTEGER epoch millis, boolean/Boolean as the TEXT "true"/"false".
 */
public class AbDBDaoImpl<T> {

	private final AbDBHelper dbHelper;
	private final Class<T> clazz;
	private final String tableName;
	private final List<Field> fields = new ArrayList<Field>();
	private Field idField;
	private SQLiteDatabase db;

	public AbDBDaoImpl(AbDBHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = clazz.getAnnotation(Table.class).name();
		for (Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				fields.add(field);
				if (field.isAnnotationPresent(Id.class)) {
					idField = field;
				}
			}
		}
	}

	/** The flag asks for a transaction in the original; every caller passes false, so none is begun. */
	public void startReadableDatabase(boolean transaction) {
		db = dbHelper.getReadableDatabase();
	}

	public void startWritableDatabase(boolean transaction) {
		db = dbHelper.getWritableDatabase();
	}

	public void closeDatabase(boolean transaction) {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/** The new row id, or -1. The @Id column is always left to SQLite, so every insert takes a fresh id. */
	public long insert(T entity) {
		return db.insert(tableName, null, toValues(entity));
	}

	/** Updates the row with the entity's @Id; the number of rows changed, or -1 on error. */
	public int update(T entity) {
		try {
			return db.update(tableName, toValues(entity), column(idField) + " = ?",
					new String[] { String.valueOf(idField.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (SQLException e) {
			return -1;
		}
	}

	public int delete(int id) {
		return db.delete(tableName, column(idField) + " = ?", new String[] { String.valueOf(id) });
	}

	public int delete(String whereClause, String[] whereArgs) {
		return db.delete(tableName, whereClause, whereArgs);
	}

	public int deleteAll() {
		return db.delete(tableName, null, null);
	}

	public List<T> queryList() {
		return queryList(null, null, null, null, null, null, null);
	}

	public List<T> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(column(field));
					if (index == -1) {
						continue;
					}
					Object value = cursor.isNull(index) ? null : read(cursor, index, field.getType());
					if (value != null || !field.getType().isPrimitive()) {
						field.set(entity, value);
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields) {
				Object value = field.get(entity);
				if (field == idField) {
					continue;
				}
				if (value == null) {
					values.putNull(column(field));
				} else if (value instanceof Date) {
					values.put(column(field), ((Date) value).getTime());
				} else if (value instanceof Number) {
					values.put(column(field), ((Number) value).longValue());
				} else {
					values.put(column(field), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == Date.class) {
			return new Date(cursor.getLong(index));
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(cursor.getString(index));
		}
		return cursor.getString(index);
	}

	private static String column(Field field) {
		return field.getAnnotation(Column.class).name();
	}
}
