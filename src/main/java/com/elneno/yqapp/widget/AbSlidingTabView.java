/*
 * Builds a vertical layout in code. At the top is a 40dp bar holding a horizontally scrolling row
 * of text tabs, with the closeLayout cell at its right end; below it a ViewPager fills the rest.
 * addItemViews appends one tab per title, stores the fragments and installs a fresh
 * FragmentPagerAdapter over the stored list. removeAllItemViews clears the tabs, drops the adapter
 * and removes the old fragments, so the next addItemViews starts clean. Tab clicks set the pager's
 * page, and page changes call selectTab, which recolours the tabs and scrolls the chosen one
 * toward the middle.
 */
package com.elneno.yqapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部标签条（可横向滚动，右端是“+”按钮 closeLayout）加下面的 ViewPager 分页。
 * The hosting activity must be a FragmentActivity: the pages are its support fragments.
 */
public class AbSlidingTabView extends LinearLayout {

	/** 标签条右端的“+”，由使用者设置点击 */
	public RelativeLayout closeLayout;

	private HorizontalScrollView mTabScrollView;
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private FragmentManager mFragmentManager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * The text colours are read on every selectTab call, so changing them takes effect at the next
	 * selection; the background resource is applied only when a tab is created.
	 */
	private int mTabTextColor = Color.BLACK;
	private int mTabSelectColor = Color.BLACK;
	private int mTabBackgroundResource = 0;

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The cast throws ClassCastException when the view is inflated with a context that is not
		// a FragmentActivity.
		mFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
		float density = getResources().getDisplayMetrics().density;

		LinearLayout tabBar = new LinearLayout(context);
		mTabScrollView = new HorizontalScrollView(context);
		mTabScrollView.setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mTabScrollView.addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Width 0 with weight 1 gives the scroll view all the width left over after the fixed
		// close cell.
		tabBar.addView(mTabScrollView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		closeLayout = new RelativeLayout(context);
		TextView plus = new TextView(context);
		plus.setText("+");
		plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		RelativeLayout.LayoutParams plusParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		plusParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		closeLayout.addView(plus, plusParams);
		// The close cell is a 40dp square; at density 2 that is 80 px on each side.
		tabBar.addView(closeLayout, new LayoutParams((int) (40 * density), LayoutParams.MATCH_PARENT));
		addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * density)));

		mViewPager = new ViewPager(context);
		// FragmentPagerAdapter 需要容器有 id
		mViewPager.setId(View.generateViewId());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Height 0 with weight 1 lets the pager take all the height below the 40dp tab bar.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setTabTextColor(int color) {
		mTabTextColor = color;
	}

	public void setTabSelectColor(int color) {
		mTabSelectColor = color;
	}

	public void setTabBackgroundResource(int resid) {
		mTabBackgroundResource = resid;
	}

	/**
	 * 清空标签和分页。旧页面的 fragment 从 FragmentManager 移除：FragmentPagerAdapter 按容器 id
	 * 和位置给 fragment 起名，不移除的话重建后同一位置会取回旧的 fragment。
	 */
	public void removeAllItemViews() {
		mTabLayout.removeAllViews();
		// A null adapter makes the pager hand its current pages back to the old
		// FragmentPagerAdapter, which detaches them; that is why the loop below also removes
		// fragments that are detached rather than added.
		mViewPager.setAdapter(null);
		if (!mFragments.isEmpty()) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			for (Fragment f : mFragments) {
				if (f.isAdded() || f.isDetached()) {
					ft.remove(f);
				}
			}
			ft.commit();
			// Runs the removal at once rather than later, so the fragments are gone from the
			// manager before a following addItemViews installs a new adapter.
			mFragmentManager.executePendingTransactions();
			mFragments.clear();
		}
	}

	/** 每个标题一个标签，对应同位置的 fragment；列表被复制，调用者可以再改自己的列表 */
	public void addItemViews(List<String> tabTexts, List<Fragment> fragments) {
		// Fragments are appended, not replaced, and tab i pairs with fragment i. Tabs and pages
		// line up only while the title list and the fragment list grow by the same length on every
		// call.
		mFragments.addAll(fragments);
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < tabTexts.size(); i++) {
			// The position comes from the current child count rather than from i, so tabs added by
			// a later call keep numbering on; with 3 tabs already present, the next title gets
			// position 3.
			final int position = mTabLayout.getChildCount();
			TextView tab = new TextView(getContext());
			tab.setText(tabTexts.get(i));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
			if (mTabBackgroundResource != 0) {
				tab.setBackgroundResource(mTabBackgroundResource);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabLayout.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// A new adapter is installed on every call so the pager re-reads the grown fragment count.
		mViewPager.setAdapter(new FragmentPagerAdapter(mFragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		});
		// The highlight for the page the pager now shows is applied directly, without waiting for
		// a page change.
		selectTab(mViewPager.getCurrentItem());
	}

	/** 标出当前页的标签并把它滚到可见处 */
	private void selectTab(int position) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? mTabSelectColor : mTabTextColor);
		}
		// getChildAt returns null when position has no tab, for example when no tabs were added,
		// so the scroll step is skipped.
		View tab = mTabLayout.getChildAt(position);
		if (tab != null) {
			// Centres the tab in the visible strip: a tab at left 300 and width 100, in a strip
			// 400 wide, scrolls to 300 - (400 - 100) / 2 = 150. HorizontalScrollView clamps
			// targets that fall below 0.
			mTabScrollView.smoothScrollTo(tab.getLeft() - (mTabScrollView.getWidth() - tab.getWidth()) / 2, 0);
		}
	}
}
