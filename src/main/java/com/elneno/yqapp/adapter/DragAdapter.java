/*
 * Adapter for the grid of selected categories that supports drag reordering. The list is held by
 * reference, so exchange and remove change the caller's list directly before asking the grid to
 * redraw. Removal is two calls: setRemove first blanks a cell, then remove deletes it. setVisible
 * can blank the last cell's text.
 */
package com.elneno.yqapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.bean.Category;

import java.util.List;

/**
 * 已选分类格子（grid_item）的适配器，配合 DragGridView 拖动排序。
 */
public class DragAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Category> mList;
	/** 将要移除的位置，移除前该格显示为空 */
	private int mRemovePosition = -1;
	/** 为 false 时最后一格不显示文字 */
	private boolean isVisible = true;

	public DragAdapter(Context context, List<Category> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Category getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new grid_item view; convertView is not reused.
		View view = mInflater.inflate(R.layout.grid_item, parent, false);
		TextView text = (TextView) view.findViewById(R.id.item_text);
		text.setText(mList.get(position).class_name);
		// The cell keeps its layout but loses its text when it is marked for removal, or when it
		// is the last cell while isVisible is false.
		if (position == mRemovePosition || (!isVisible && position == mList.size() - 1)) {
			text.setText("");
		}
		return view;
	}

	/** 把 from 位置的分类移到 to 位置 */
	public void exchange(int from, int to) {
		// Removes the item first, then inserts it. For example, [A,B,C,D] with exchange(0,2)
		// becomes [B,C,D] and then [B,C,A,D].
		mList.add(to, mList.remove(from));
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		mRemovePosition = position;
		notifyDataSetChanged();
	}

	/** 移除 setRemove 标记的分类 */
	public void remove() {
		// setRemove must have stored an index inside the list first. Resetting the marker to -1
		// afterwards stops any cell from staying blank.
		mList.remove(mRemovePosition);
		mRemovePosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * No redraw is requested here, so the change shows on the next getView pass.
	 */
	public void setVisible(boolean visible) {
		isVisible = visible;
	}
}
