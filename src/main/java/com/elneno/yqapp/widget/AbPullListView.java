/*
 * List with pull-to-refresh and load-more at the bottom. The header's height follows the finger
 * while the top of the list is visible. Releasing past mRefreshHeight calls startRefresh, which
 * notifies the listener's onRefresh. When scrolling stops with the last data row visible,
 * startLoadMore calls onLoadMore. mRefreshing and mLoading stop either action from starting again
 * until the owner calls stopRefresh or stopLoadMore.
 */
package com.elneno.yqapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

/**
 * 下拉刷新、滑到底部加载更多的列表。
 * The refresh header is the list's first header view (position 0); the load-more footer is its
 * last footer view. Neither is selectable.
 */
public class AbPullListView extends ListView implements AbsListView.OnScrollListener {

	private HeaderView mHeaderView;
	private FooterView mFooterView;
	private AbOnListViewListener mListener;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 means no gesture is in progress; ACTION_DOWN records the start, and UP or CANCEL resets
	 * it.
	 */
	private float mLastY = -1;
	/** 下拉超过此高度松开即刷新，也是刷新时头部的高度 */
	private int mRefreshHeight;

	public AbPullListView(Context context) {
		super(context);
		init(context);
	}

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 50 dp in pixels, e.g. 100 px at density 2.0.
		mRefreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new HeaderView(context);
		mHeaderView.setVisibleHeight(0);
		// Added with isSelectable false and height 0, so the header always sits at adapter
		// position 0 and starts hidden.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new FooterView(context);
		addFooterView(mFooterView, null, false);
		setOnScrollListener(this);
	}

	public HeaderView getHeaderView() {
		return mHeaderView;
	}

	public FooterView getFooterView() {
		return mFooterView;
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		mListener = listener;
	}

	/** 显示正在刷新并通知刷新 */
	public void startRefresh() {
		mRefreshing = true;
		// The header is fixed at the threshold height while refreshing, and drags are ignored
		// until stopRefresh.
		mHeaderView.setVisibleHeight(mRefreshHeight);
		mHeaderView.show(true, "正在刷新...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.setVisibleHeight(0);
		mHeaderView.show(false, "下拉刷新");
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.show(false, null);
	}

	private void startLoadMore() {
		mLoading = true;
		mFooterView.show(true, "正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE without a recorded DOWN counts as zero movement instead of jumping by the raw
			// screen coordinate.
			float dy = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderView.getVisibleHeight();
			// Changes the header only at the top of the list. A downward move opens it, and once
			// it is open an upward move can shrink it again.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// 阻尼：头部只跟随一半的手指距离
				height = Math.max(0, height + (int) (dy / 2));
				mHeaderView.setVisibleHeight(height);
				mHeaderView.show(false, height > mRefreshHeight ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing) {
				// On release, a header taller than the threshold starts a refresh; otherwise it
				// collapses to 0.
				if (mHeaderView.getVisibleHeight() > mRefreshHeight) {
					startRefresh();
				} else {
					mHeaderView.setVisibleHeight(0);
				}
			}
			break;
		}
		// The list still handles every touch, so normal scrolling keeps working while the header
		// is resized.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时最后一条数据可见即加载更多；刷新或加载中不重复触发
		int lastData = getCount() - getFooterViewsCount() - 1;
		// Example: 1 header, 10 rows and 1 footer give a count of 12 and lastData 10, so loading
		// starts once position 10 is visible. An empty list gives lastData 0, which is below the
		// header count, so nothing loads.
		if (scrollState == SCROLL_STATE_IDLE && !mLoading && !mRefreshing
				&& lastData >= getHeaderViewsCount() && getLastVisiblePosition() >= lastData) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** 进度圈加一行文字 */
	static class StateView extends LinearLayout {
		LinearLayout content;
		ProgressBar progressBar;
		TextView textView;

		StateView(Context context) {
			super(context);
			content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			// The spinner is 24 dp square, and the text is indented by half that.
			int size = (int) (24 * context.getResources().getDisplayMetrics().density);
			progressBar = new ProgressBar(context);
			content.addView(progressBar, new LinearLayout.LayoutParams(size, size));
			textView = new TextView(context);
			textView.setPadding(size / 2, 0, 0, 0);
			content.addView(textView);
			addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		void show(boolean loading, String text) {
			progressBar.setVisibility(loading ? VISIBLE : GONE);
			textView.setText(text);
		}
	}

	/** 刷新头：高度随下拉变化，0 即隐藏 */
	public static class HeaderView extends StateView {
		HeaderView(Context context) {
			super(context);
			show(false, "下拉刷新");
		}

		public void setHeaderProgressBarDrawable(Drawable d) {
			progressBar.setIndeterminateDrawable(d);
		}

		void setVisibleHeight(int height) {
			// Only the inner content's height changes, so the outer header row shrinks to nothing
			// at height 0.
			content.getLayoutParams().height = height;
			content.requestLayout();
		}

		int getVisibleHeight() {
			return content.getLayoutParams().height;
		}
	}

	/** 加载更多：只在加载时显示 */
	public static class FooterView extends StateView {
		FooterView(Context context) {
			super(context);
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			content.setPadding(0, padding, 0, padding);
			show(false, null);
		}

		public void setFooterProgressBarDrawable(Drawable d) {
			progressBar.setIndeterminateDrawable(d);
		}

		@Override
		void show(boolean loading, String text) {
			super.show(loading, text);
			// The footer's content is hidden entirely when not loading, so it takes no space at
			// the end of the list.
			content.setVisibility(loading ? VISIBLE : GONE);
		}
	}
}
