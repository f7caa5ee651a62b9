package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;


import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.DocDetailActivity;
import com.elneno.yqapp.activity.StoreActivity;
import com.elneno.yqapp.bean.Doc;
import com.elneno.yqapp.widget.AbPullListView;

import backend.BackendServer;

public class StoreTest extends AppTestBase {

	@Override
	protected BackendServer startServer() throws Exception {
		ObjectNode seed = SearchTest.defaultSeed();
		ArrayNode stores = seed.with("stores").putArray("user:1");
		for (int uid = 1001; uid <= 1012; uid++) {
			stores.add(String.valueOf(uid));
		}
		return BackendServer.start(seed.toString());
	}

	private static void touch(View list, int action, float x, float y) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The row that shows the list's position. */
	private static ViewGroup row(AbPullListView list, int position) {
		return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Confirms the deletion asked, and waits for the favourites shown again to have uid at position. */
	private static void confirmAndWait(AbPullListView list, int position, String uid) {
		assertEquals("确认删除该条收藏吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(() -> uid.equals(((Doc) list.getItemAtPosition(position)).uid) && !list.isLayoutRequested());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(12, list.getCount());
	}

	@Test
	public void favouritesLoadMoreDeleteBySwipeOrLongPressAndOpen() {
		loginAsSeedUser();
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		AbPullListView list = store.findViewById(R.id.mListView);
		waitFor(() -> list.getAdapter().getCount() == 12);
		SearchTest.scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 14);
		// 回到顶部
		list.setSelection(0);
		waitFor(() -> !list.isLayoutRequested());

		// 左滑第一行露出删除，点删除并确认
		float y = row(list, 1).getTop() + 20;
		View delete = row(list, 1).findViewById(R.id.tv_item_swipe_delete);
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 270, y);
		touch(list, MotionEvent.ACTION_MOVE, 200, y);
		touch(list, MotionEvent.ACTION_UP, 200, y);
		assertEquals(View.VISIBLE, delete.getVisibility());
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, MotionEvent.ACTION_UP, 300, y);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		confirmAndWait(list, 1, "1011");
		assertEquals("[\"1001\",\"1002\",\"1003\",\"1004\",\"1005\",\"1006\",\"1007\",\"1008\",\"1009\",\"1010\",\"1011\"]",
				server.data().get("stores").get("user:1").toString());

		// 长按第二行删除
		row(list, 2).getChildAt(1).performLongClick();
		confirmAndWait(list, 2, "1009");
		assertEquals("[\"1001\",\"1002\",\"1003\",\"1004\",\"1005\",\"1006\",\"1007\",\"1008\",\"1009\",\"1011\"]",
				server.data().get("stores").get("user:1").toString());

		// 点一行打开文档
		row(list, 1).getChildAt(1).performClick();
		Intent detail = startedBy(store);
		assertEquals(DocDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1011", detail.getStringExtra("doc_id"));
	}

	@Test
	public void deletingTheLastFavouriteLeavesNoOldRows() {
		loginAsSeedUser();
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		AbPullListView list = store.findViewById(R.id.mListView);
		waitFor(() -> list.getCount() == 12);
		list.setSelection(10);
		waitFor(() -> !list.isLayoutRequested());
		// 其余收藏已在别处删除，删掉下面这最后一条
		server.data().with("stores").putArray("user:1").add("1003");
		row(list, 10).getChildAt(1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getCount());
	}
}
