/*
 * Stores and reads ReadDoc rows in the DBInsideHelper database, with each method opening and
 * closing its own session. saveData first looks up the uid and inserts only when no row has it, so
 * a single save does not add a second row for that uid. saveList inserts without that check.
 */
package com.elneno.yqapp.dao;

import android.content.Context;

import com.elneno.yqapp.bean.ReadDoc;
import com.ab.db.orm.dao.AbDBDaoImpl;
import com.elneno.yqapp.db.DBInsideHelper;

import java.util.List;

/**
 * Extends the com.ab.db.orm.dao AbDBDaoImpl, like the other DAOs here.
 */
public class ReadDocInsideDao extends AbDBDaoImpl<ReadDoc>{

	public ReadDocInsideDao(Context context) {
		super(new DBInsideHelper(context),ReadDoc.class);

	}

	/**
	 * 如果uid重复则不保存
	 * true:保存成功
	 * false:保存失败
	 * @param entity
	 */
	public boolean saveData(ReadDoc entity) {
		boolean isSuccess = false;
		// The lookup must come before startWritableDatabase because queryDataByUidId opens and
		// closes its own readable session. The check and the insert therefore run as two separate
		// sessions.
		List<ReadDoc> uList = queryDataByUidId(entity.uid);
		if (uList == null || uList.size() <= 0) {
			this.startWritableDatabase(false);
			long id = this.insert(entity);
			this.closeDatabase(false);
			// Reached only when no row has this uid. A duplicate skips the insert and leaves the
			// result false, the same value a failed insert gives.
			isSuccess = id == -1 ? false : true;
		}
		return isSuccess;
	}
	
	/**
	 * @param list
	 */
	public boolean saveList(List<ReadDoc> list) {
		boolean isSuccess = true;
		this.startWritableDatabase(false);
		if (list != null) {
			for (ReadDoc Doc : list) {
				// No uid check happens here, so a list can add rows whose uid already exists; the
				// loop also continues past failures.
				if (this.insert(Doc) == -1) {
					isSuccess = false;
				}
			}
		}
		this.closeDatabase(false);
		return isSuccess;
	}
	
	/**
	 * 根据uid查询数据
	 * @return
	 */
	public List<ReadDoc> queryDataByUidId(String uid) {
		this.startReadableDatabase(false);
		String selection = "uid = ?"; // 查询条件
		String[] selectionArgs = { uid }; // 条件值(与上面的条件是一个一一对应的关系)
		List<ReadDoc> userListNew = this.queryList(null, selection, selectionArgs,
				null, null, null, null);
		this.closeDatabase(false);
		return userListNew;
	}
	
	/**
	 * 查询全部数据
	 * @return
	 */
	public List<ReadDoc> queryData() {
		this.startReadableDatabase(false);
		// The no-argument queryList passes no ordering, unlike the other queries in these DAOs.
		List<ReadDoc> userListNew = this.queryList();
		this.closeDatabase(false);
		return userListNew;
	}
	
	/**
	 * @param entity
	 */
	public boolean updateData(ReadDoc entity) {
		this.startWritableDatabase(false);
		long id = this.update(entity);
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param entity
	 */
	public boolean updateDataNoUpdateTime(ReadDoc entity) {
		this.startWritableDatabase(false);
		long id = this.update(entity);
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
	 * 根据uid删除
	 * @param uid
	 */
	public boolean delByUid(String uid) {
		this.startWritableDatabase(false);
		String whereClause = "uid = ?"; // 条件
		String[] whereArgs = { uid }; // 值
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
