package com.ab.view.listener;

/**
 * Replacement for AndBase's AbOnListViewListener: pull to refresh and load more of a list.
 */
public interface AbOnListViewListener {

	void onRefresh();

	void onLoadMore();
}
