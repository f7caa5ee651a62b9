/*
 * Stores and reads Category rows in the database opened by DBInsideHelper through the AbDBDaoImpl
 * base class. Every method wraps its one operation in a start call and closeDatabase(false), so
 * each call is a separate session and callers never open the database themselves. Write methods
 * report false only when the library returns -1.
 */
package com.elneno.yqapp.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.elneno.yqapp.bean.Category;
import com.elneno.yqapp.db.DBInsideHelper;

import java.util.List;

public class CategoryInsideDao extends AbDBDaoImpl<Category>{

	public CategoryInsideDao(Context context) {
		// Each DAO instance builds its own DBInsideHelper.
		super(new DBInsideHelper(context),Category.class);

	}

	/**
	 * @param entity
	 */
	public boolean saveData(Category entity) {
		this.startWritableDatabase(false);
		long id = this.insert(entity);
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param list
	 */
	public boolean saveList(List<Category> list) {
		boolean isSuccess = true;
		this.startWritableDatabase(false);
		if (list != null) {
			for (Category category : list) {
				// A failed insert sets the flag, but the loop goes on. With three entities whose
				// second insert returns -1, all three are tried and false is returned. A null or
				// empty list still opens and closes the database and returns true.
				if (this.insert(category) == -1) {
					isSuccess = false;
				}
			}
		}
		this.closeDatabase(false);
		return isSuccess;
	}
	
	/**
	 * 查询被选中的分类
	 * @return
	 */
	public List<Category> querySelectData() {
		this.startReadableDatabase(false);
		String selection = "isselect=?"; // 查询条件
		String[] selectionArgs = { "true" }; // 条件值(与上面的条件是一个一一对应的关系)
		List<Category> userListNew = this.queryList(null, selection, selectionArgs,
				null, null, null, null);
		this.closeDatabase(false);
		return userListNew;
	}
	
	/**
	 * 查询未被选中的分类(科技快讯)
	 * @return
	 */
	public List<Category> queryUnSelecKjkxtData() {
		this.startReadableDatabase(false);
		String selection = "isselect=? and app_id=?"; // 查询条件
		// Both conditions must hold; queryUnSelecCykxtData differs only in binding app_id to "2"
		// instead of "1".
		String[] selectionArgs = { "false","1"}; // 条件值(与上面的条件是一个一一对应的关系)
		List<Category> userListNew = this.queryList(null, selection, selectionArgs,
				null, null, null, null);
		this.closeDatabase(false);
		return userListNew;
	}
	
	/**
	 * 查询未被选中的分类(创业快讯)
	 * @return
	 */
	public List<Category> queryUnSelecCykxtData() {
		this.startReadableDatabase(false);
		String selection = "isselect=? and app_id=?"; // 查询条件
		String[] selectionArgs = { "false","2"}; // 条件值(与上面的条件是一个一一对应的关系)
		List<Category> userListNew = this.queryList(null, selection, selectionArgs,
				null, null, null, null);
		this.closeDatabase(false);
		return userListNew;
	}
	
	/**
	 * 查询全部分类(按权重降序)
	 * @return
	 */
	public List<Category> queryData() {
		this.startReadableDatabase(false);
		// The sixth argument is the ordering clause and no selection is given, so every row comes
		// back with the highest weight first.
		List<Category> userListNew = this.queryList(null, null, null,null, null,"weight desc", null);
		this.closeDatabase(false);
		return userListNew;
	}
	
	/**
	 * @param entity
	 */
	public boolean updateData(Category entity) {
		this.startWritableDatabase(false);
		long id = this.update(entity);
		this.closeDatabase(false);
		return id == -1 ? false : true;
	}
	
	/**
	 * @param entity
	 */
	public boolean updateDataNoUpdateTime(Category entity) {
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
