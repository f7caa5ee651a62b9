/*
 * Stores and reads StoreDoc rows in the DBInsideHelper database, with each method opening and
 * closing its own session around one AbDBDaoImpl call. Rows are looked up and deleted by their
 * news_id column, and the full list comes back with the latest click_time first.
 */
package com.elneno.yqapp.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.elneno.yqapp.bean.StoreDoc;
import com.elneno.yqapp.db.DBInsideHelper;

import java.util.List;

public class StoreDocInsideDao extends AbDBDaoImpl<StoreDoc>{

	public StoreDocInsideDao(Context context) {
		super(new DBInsideHelper(context),StoreDoc.class);

	}

	/**
	 * @param entity
	 */
	public boolean saveData(StoreDoc entity) {
		this.startWritableDatabase(false);
		long id = this.insert(entity);
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param list
	 */
	public boolean saveList(List<StoreDoc> list) {
		boolean isSuccess = true;
		this.startWritableDatabase(false);
		if (list != null) {
			for (StoreDoc Doc : list) {
				// A failed insert clears the flag without stopping the loop.
				if (this.insert(Doc) == -1) {
					isSuccess = false;
				}
			}
		}
		this.closeDatabase(false);
		return isSuccess;
	}
	
	/**
	 * 查询数据
	 * @return
	 */
	public List<StoreDoc> queryData() {
		this.startReadableDatabase(false);
		// The sixth argument is the ordering clause: descending click_time.
		List<StoreDoc> userListNew = this.queryList(null, null, null,null, null,"click_time desc", null);
		this.closeDatabase(false);
		return userListNew;
	}
	
	/**
	 * 查询数据
	 * @return
	 */
	public List<StoreDoc> queryDataByUid(String uid) {
		this.startReadableDatabase(false);
		// The parameter named uid is matched against news_id, the same column delData removes by.
		String selection = "news_id = ?"; // 查询条件
		String[] selectionArgs = { uid }; // 条件值(与上面的条件是一个一一对应的关系)
		List<StoreDoc> storeDoc = this.queryList(null, selection, selectionArgs,
				null, null, null, null);
		this.closeDatabase(false);
		return storeDoc;
	}
	
	/**
	 * @param entity
	 */
	public boolean updateData(StoreDoc entity) {
		this.startWritableDatabase(false);
		long id = this.update(entity);
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param entity
	 */
	public boolean updateDataNoUpdateTime(StoreDoc entity) {
		this.startWritableDatabase(false);
		long id = this.update(entity);
		// Makes exactly the same calls as updateData.
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param news_id
	 */
	public boolean delData(String news_id) {
		this.startWritableDatabase(false);
		String selection = "news_id = ?"; // 查询条件
		String[] selectionArgs = { news_id }; // 条件值(与上面的条件是一个一一对应的关系)
		// Removes every row with this news_id rather than matching a primary key. Removing zero
		// rows still returns true, since only -1 means failure.
		long cx = this.delete(selection, selectionArgs);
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
