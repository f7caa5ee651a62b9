package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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

	private static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	/** Confirms the deletion asked, and waits for the favourites shown again to have uid at position. */
	private static void confirmAndWait(AbPullListView list, int position, String uid) {
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		for (int i = 0; i < 100; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(20); } catch (Exception e) {} }
		System.out.println("DBG toast=" + ShadowToast.getTextOfLatestToast() + " count=" + list.getCount() + " first=" + ((Doc) list.getItemAtPosition(1)).uid);
		waitFor(() -> uid.equals(((Doc) list.getItemAtPosition(position)).uid));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(12, list.getCount());
		shadowOf(list).populateItems();
	}

	@Test
	public void favouritesLoadMoreDeleteBySwipeOrLongPressAndOpen() {
		loginAsSeedUser();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		AbPullListView list = store.findViewById(R.id.mListView);
		waitFor(() -> list.getAdapter().getCount() == 12);
		SearchTest.scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 14);

		// 左滑第一行露出删除，点删除并确认
		View row = list.getChildAt(1);
		View delete = row.findViewById(R.id.tv_item_swipe_delete);
		touch(row, MotionEvent.ACTION_DOWN, 90);
		touch(row, MotionEvent.ACTION_MOVE, 60);
		touch(row, MotionEvent.ACTION_MOVE, 5);
		touch(row, MotionEvent.ACTION_UP, 5);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		confirmAndWait(list, 1, "1011");
		assertEquals("[\"1001\",\"1002\",\"1003\",\"1004\",\"1005\",\"1006\",\"1007\",\"1008\",\"1009\",\"1010\",\"1011\"]",
				server.data().get("stores").get("user:1").toString());

		// 长按第二行删除
		((ViewGroup) list.getChildAt(2)).getChildAt(1).performLongClick();
		confirmAndWait(list, 2, "1009");
		assertEquals(10, server.data().get("stores").get("user:1").size());
		assertFalse(server.data().get("stores").get("user:1").toString().contains("1010"));

		// 点一行打开文档
		((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
		Intent detail = startedBy(store);
		assertEquals(DocDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1011", detail.getStringExtra("doc_id"));
	}
}
