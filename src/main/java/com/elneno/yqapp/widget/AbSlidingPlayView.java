/*
 * Pages live in mPages, and the anonymous PagerAdapter reads its count and items from that list.
 * Each addView(View) call appends a page and a matching dot to mPageLine, then notifies the
 * adapter. Whenever the pager selects a page, markPage repaints every dot: white for the current
 * index and gray for the rest. When a parent ListView has been set, dispatchTouchEvent compares
 * the horizontal and vertical travel since the last down event. It stops the list from
 * intercepting once a move is more horizontal than vertical, and releases that on up or cancel.
 */
package com.elneno.yqapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：addView(View) 加入的每个 view 是一页，底部一行圆点标出当前页。
 */
public class AbSlidingPlayView extends FrameLayout {

	private ViewPager mViewPager;
	private LinearLayout mPageLine;
	private List<View> mPages = new ArrayList<View>();
	private ListView mParentListView;
	private float mDownX, mDownY;

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity check is
				// enough to match a view to its key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view is attached on instantiate and detached in destroyItem, so a view
				// given to addView(View) must not already have another parent.
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markPage(position);
			}
		});
		// This two-argument addView is not the overridden one-argument version, so the pager and
		// the dot row become real children here rather than pages.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mPageLine = new LinearLayout(context);
		int padding = dp(6);
		mPageLine.setPadding(padding, padding, padding, padding);
		mPageLine.setGravity(Gravity.CENTER);
		// FrameLayout stacks its children, so Gravity.BOTTOM lays the dot row over the lower edge
		// of the pager.
		addView(mPageLine, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/** 加一页，并加一个圆点 */
	@Override
	public void addView(View view) {
		mPages.add(view);
		View dot = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
		params.setMargins(dp(3), 0, dp(3), 0);
		mPageLine.addView(dot, params);
		mViewPager.getAdapter().notifyDataSetChanged();
		// Repainting after each add gives the new dot its gray background while keeping the
		// current one white; adding the first page yields one dot, at index 0, painted white.
		markPage(mViewPager.getCurrentItem());
	}

	/** 圆点行的水平位置，如 Gravity.RIGHT */
	public void setPageLineHorizontalGravity(int gravity) {
		// CENTER_VERTICAL is OR-ed in so the dots stay vertically centred whatever horizontal
		// gravity the caller passes.
		mPageLine.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	/** 外层列表：横向滑动时不让它拦截触摸 */
	public void setParentListView(ListView listView) {
		mParentListView = listView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mParentListView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// For example, a down at (100,50) followed by a move to (130,60) travels 30 across
				// against 10 down, so the list is told not to intercept.
				if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
					mParentListView.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Hands interception back to the list when the gesture ends, so its own vertical
				// scrolling works on the next touch.
				mParentListView.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		// The event is always passed on, so the pager still receives every touch whether or not
		// the list was told anything.
		return super.dispatchTouchEvent(ev);
	}

	private void markPage(int position) {
		for (int i = 0; i < mPageLine.getChildCount(); i++) {
			// Each dot gets a fresh drawable on every repaint, so no two dots share one drawable's
			// colour.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.GRAY);
			mPageLine.getChildAt(i).setBackground(dot);
		}
	}

	private int dp(int value) {
		// The result is truncated: at density 1.5, dp(8) gives 12 and dp(3) gives 4 rather than
		// 4.5.
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
