/*
 * Checks the two per-user document lists, documents the user commented on and reading history,
 * against a seed whose history for user 1 holds three doc ids. Each test logs in as the seed user,
 * opens the screen and waits for its rows. It then compares the titles in order and taps the last
 * row, which must open DocDetailActivity with that doc's id. The third test empties the history on
 * the server and refreshes while the list is scrolled down.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.DocDetailActivity;
import com.elneno.yqapp.activity.HistoryActivity;
import com.elneno.yqapp.activity.MyCommentedActivity;
import com.elneno.yqapp.widget.AbPullListView;

import backend.BackendServer;

public class MyListsTest extends AppTestBase {

	@Override
	protected BackendServer startServer() throws Exception {
		ObjectNode seed = SearchTest.defaultSeed();
		// readingHistory expects the third row, the one it opens, to carry 1005, the first id of
		// this array.
		seed.with("history").put("user:1", new ObjectMapper().readTree("[\"1005\", \"1016\", \"1003\"]"));
		return BackendServer.start(seed.toString());
	}

	/** Waits for the list of the screen to show the titles, newest first, then opens the last row. */
	private static Intent showsThenOpensLast(Activity screen, String... titles) {
		AbPullListView list = screen.findViewById(R.id.mListView);
		// The count is the number of rows plus two fixed views of the pull list: two titles give
		// 4, and an empty list gives 2, as the last test shows.
		waitFor(() -> list.getCount() == titles.length + 2);
		// Rows only have child views after a layout pass. Child 0 is the header, so title i sits
		// at child i + 1.
		SearchTest.layOut(list);
		for (int i = 0; i < titles.length; i++) {
			String shown = ((TextView) list.getChildAt(i + 1).findViewById(R.id.itemsTitle)).getText().toString();
			assertTrue(shown, shown.endsWith(titles[i]));
		}
		// Position titles.length is the last title's row, because position 0 is the header: with
		// two titles, that is position 2.
		shadowOf(list).performItemClick(titles.length);
		Intent detail = startedBy(screen);
		assertEquals(DocDetailActivity.class.getName(), detail.getComponent().getClassName());
		return detail;
	}

	@Test
	public void myCommentedDocs() {
		loginAsSeedUser();
		MyCommentedActivity screen = Robolectric.buildActivity(MyCommentedActivity.class).setup().get();
		assertEquals("我的评论", ((TextView) screen.findViewById(R.id.config_head)).getText().toString());
		Intent detail = showsThenOpensLast(screen, "动力电池回收体系建设加快", "人工智能产业发展规划发布");
		assertEquals("1001", detail.getStringExtra("doc_id"));
	}

	@Test
	public void readingHistory() {
		loginAsSeedUser();
		HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals("我的阅读", ((TextView) screen.findViewById(R.id.config_head)).getText().toString());
		Intent detail = showsThenOpensLast(screen, "机器人企业获专项资金支持", "新能源汽车补贴政策调整", "图像识别芯片量产");
		assertEquals("1005", detail.getStringExtra("doc_id"));
	}

	@Test
	public void historyRefreshedEmptyLeavesNoOldRows() {
		loginAsSeedUser();
		AbPullListView list = Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.mListView);
		waitFor(() -> list.getCount() == 5);
		// Selecting row 3 and waiting for layout leaves the list scrolled when the refresh starts,
		// which is the case where old rows could linger.
		list.setSelection(3);
		waitFor(() -> !list.isLayoutRequested());
		// 刷新时已向下滚动，答复为空
		server.data().with("history").putArray("user:1");
		list.startRefresh();
		// The adapter count drops to the two fixed views, and the list's own count must agree, so
		// no stale rows are left.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getCount());
	}
}
