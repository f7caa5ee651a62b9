/*
 * Stores and reads Doc rows in the DBInsideHelper database, with each method opening and closing
 * its own session around one AbDBDaoImpl call. Queries return rows newest first by create_time,
 * either all of them or those of one class_id. delByClassId removes a whole class_id group in one
 * delete.
 */
package com.elneno.yqapp.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.elneno.yqapp.bean.Doc;
import com.elneno.yqapp.db.DBInsideHelper;

import java.util.List;

public class DocInsideDao extends AbDBDaoImpl<Doc>{

	public DocInsideDao(Context context) {
		super(new DBInsideHelper(context),Doc.class);

	}

	/**
	 * @param entity
	 */
	public boolean saveData(Doc entity) {
		this.startWritableDatabase(false);
		long id = this.insert(entity);
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param list
	 */
	public boolean saveList(List<Doc> list) {
		boolean isSuccess = true;
		this.startWritableDatabase(false);
		if (list != null) {
			for (Doc Doc : list) {
				// A failed insert only clears the flag, so later entries are still inserted, and
				// the result is false if any one of them failed.
				if (this.insert(Doc) == -1) {
					isSuccess = false;
				}
			}
		}
		this.closeDatabase(false);
		return isSuccess;
	}
	
	/**
	 * 根据class_id查询数据(按创建时间降序)
	 * @return
	 */
	public List<Doc> queryDataByClassId(String class_id) {
		this.startReadableDatabase(false);
		String selection = "class_id = ?"; // 查询条件
		// The class_id value is bound as an argument rather than joined into the selection text.
		String[] selectionArgs = { class_id }; // 条件值(与上面的条件是一个一一对应的关系)
		List<Doc> userListNew = this.queryList(null, selection, selectionArgs,
				null, null, "create_time desc", null);
		this.closeDatabase(false);
		return userListNew;
	}
	
	/**
	 * 查询全部数据(按创建时间降序)
	 * @return
	 */
	public List<Doc> queryData() {
		this.startReadableDatabase(false);
		// Same ordering as queryDataByClassId, but with no filter.
		List<Doc> userListNew = this.queryList(null, null, null,null, null,"create_time desc", null);
		this.closeDatabase(false);
		return userListNew;
	}
	
	/**
	 * @param entity
	 */
	public boolean updateData(Doc entity) {
		this.startWritableDatabase(false);
		long id = this.update(entity);
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param entity
	 */
	public boolean updateDataNoUpdateTime(Doc entity) {
		this.startWritableDatabase(false);
		long id = this.update(entity);
		// Makes exactly the same calls as updateData.
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param id
	 */
	public boolean delData(int id) {
		this.startWritableDatabase(false);
		long cx = this.delete(id);
		this.closeDatabase(false);
		return cx == -1 ? false : true;
	}
	
	/**
	 * 根据class_id删除
	 * @param class_id
	 */
	public boolean delByClassId(String class_id) {
		this.startWritableDatabase(false);
		String whereClause = "class_id = ?"; // 条件
		String[] whereArgs = { class_id }; // 值
		// Uses the where-clause form of delete, so any number of rows can be removed. A result of
		// 0 is not -1, so it counts as success.
		long cx = this.delete(whereClause, whereArgs);
		this.closeDatabase(false);
		return cx == -1 ? false : true;
	}
	/**
	 * 删除全部数据
	 */
	public boolean delAll() {
		this.startWritableDatabase(false);
		long cx = this.deleteAll();
		this.closeDatabase(false);
		return cx == -1 ? false : true;
	}
	
}
