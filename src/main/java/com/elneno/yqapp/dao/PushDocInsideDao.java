/*
 * Stores and reads PushDoc rows in the DBInsideHelper database, with each method opening and
 * closing its own session around one AbDBDaoImpl call and mapping a -1 result to false. Unlike
 * DocInsideDao, it has no filtered query and no group delete.
 */
package com.elneno.yqapp.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.elneno.yqapp.bean.PushDoc;
import com.elneno.yqapp.db.DBInsideHelper;

import java.util.List;

public class PushDocInsideDao extends AbDBDaoImpl<PushDoc>{

	public PushDocInsideDao(Context context) {
		super(new DBInsideHelper(context),PushDoc.class);

	}

	/**
	 * @param entity
	 */
	public boolean saveData(PushDoc entity) {
		this.startWritableDatabase(false);
		long id = this.insert(entity);
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param list
	 */
	public boolean saveList(List<PushDoc> list) {
		boolean isSuccess = true;
		this.startWritableDatabase(false);
		if (list != null) {
			for (PushDoc Doc : list) {
				// Inserts every entry even after a failure; the returned flag is false if at least
				// one insert gave -1.
				if (this.insert(Doc) == -1) {
					isSuccess = false;
				}
			}
		}
		this.closeDatabase(false);
		return isSuccess;
	}
	
	/**
	 * 查询全部数据(按创建时间降序)
	 * @return
	 */
	public List<PushDoc> queryData() {
		this.startReadableDatabase(false);
		// Returns all rows, newest create_time first.
		List<PushDoc> userListNew = this.queryList(null, null, null,null, null,"create_time desc", null);
		this.closeDatabase(false);
		return userListNew;
	}
	
	/**
	 * @param entity
	 */
	public boolean updateData(PushDoc entity) {
		this.startWritableDatabase(false);
		long id = this.update(entity);
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param entity
	 */
	public boolean updateDataNoUpdateTime(PushDoc entity) {
		this.startWritableDatabase(false);
		// Makes exactly the same calls as updateData.
		long id = this.update(entity);
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param id
	 */
	public boolean delData(int id) {
		this.startWritableDatabase(false);
		// Deletes by the integer id handed to the base class; removing zero rows still reports
		// true.
		long cx = this.delete(id);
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
