/*
 * A long press on any cell except position 0 records that position in mDragPosition. While a
 * position is recorded, each move over another cell at position 1 or higher calls
 * DragAdapter.exchange, and the drag then follows the moved item, so it travels cell by cell. Up
 * or cancel ends the drag. isChange stays true afterwards, for the caller to read.
 */
package com.elneno.yqapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elneno.yqapp.adapter.DragAdapter;

/**
 * 可拖动排序的分类格子：长按选中一项，手指移到别的位置就把它换过去，松手结束。
 * Position 0 (the fixed "推荐" entry) is neither dragged nor replaced.
 */
public class DragGridView extends GridView {

	/** 拖动改变过顺序 */
	public boolean isChange = false;

	/**
	 * INVALID_POSITION here means no drag is in progress.
	 */
	private int mDragPosition = INVALID_POSITION;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					return false;
				}
				mDragPosition = position;
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition != INVALID_POSITION) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				// pointToPosition returns INVALID_POSITION (-1) over empty space, so > 0 excludes
				// both gaps and cell 0. Dragging from cell 3 over cell 2 calls exchange(3, 2), and
				// the drag continues from 2.
				if (position > 0 && position != mDragPosition) {
					((DragAdapter) getAdapter()).exchange(mDragPosition, position);
					mDragPosition = position;
					isChange = true;
				}
				// Moves are consumed while dragging, so the grid does not scroll under the finger.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragPosition = INVALID_POSITION;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
