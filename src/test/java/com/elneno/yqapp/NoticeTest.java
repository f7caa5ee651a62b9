/*
 * Checks the notice tab against the default seed plus eight public notices, ids 101 to 108. Logged
 * out, the list shows public notices, loads one more page at the end, and asks once whether to log
 * in. After logging in and flagging a user change, a resume reloads the list with the seed
 * company's notices. Opening one of them records it as read, so its title colour differs after the
 * next resume.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.DocDetailActivity;
import com.elneno.yqapp.activity.LoginActivity;
import com.elneno.yqapp.activity.NoticeActivity;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.dao.ReadDocInsideDao;
import com.elneno.yqapp.widget.AbPullListView;

import backend.BackendServer;

public class NoticeTest extends AppTestBase {

	@Override
	protected BackendServer startServer() throws Exception {
		// company_id 0 puts these among the notices visible without login, which the logged-out
		// count below relies on.
		return SearchTest.startWithDocs(8, "{\"id\": %1$d, \"uid\": \"6%1$d\", \"title\": \"平台公告%1$d\", \"summary\": \"公告内容。\","
				+ " \"site_name\": \"平台公告\", \"pictures\": \"\", \"media_class\": 1, \"click_count\": 1, \"age_min\": %1$d0, \"company_id\": 0}");
	}

	@Test
	public void noticesAskOnceToLogInThenShowTheCompanysAndOpenAsRead() {
		ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class).setup();
		NoticeActivity notice = controller.get();
		AbPullListView list = notice.findViewById(R.id.mListView);
		// 未登录：3条公共公告加8条，先显示10条，再加载1条
		waitFor(() -> list.getAdapter().getCount() == 12);
		SearchTest.scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 13);

		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("登录后将看到您单位的通知，登录吗?", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		ask.findViewById(R.id.positiveButton).performClick();
		assertEquals(LoginActivity.class.getName(), startedBy(notice).getComponent().getClassName());
		controller.pause().resume();
		// Resuming must not ask again, so the latest dialog is still the same one.
		assertEquals(ask, ShadowDialog.getLatestDialog());

		// 登录回来：刷新后有本单位的2条通知
		loginAsSeedUser();
		// USER_CHANGE_FLAG is static, so setting it makes this resume reload for the new account,
		// and the test clears it again before ending.
		Constants.USER_CHANGE_FLAG = true;
		controller.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 12);
		SearchTest.layOut(list);
		// Child 2 is the second data row, because child 0 is the header.
		TextView title = list.getChildAt(2).findViewById(R.id.itemsTitle);
		assertTrue(title.getText().toString().endsWith("示例科技年度工作会议通知"));

		// The colour before opening is kept so the test can show that a read notice is drawn
		// differently afterwards.
		int unread = title.getCurrentTextColor();
		shadowOf(list).performItemClick(2);
		Intent detail = startedBy(notice);
		assertEquals(DocDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3004", detail.getStringExtra("doc_id"));
		// Opening the notice stores its uid in the local table that ReadDocInsideDao queries.
		assertEquals(1, new ReadDocInsideDao(notice).queryDataByUidId("3004").size());
		Constants.USER_CHANGE_FLAG = false;
		// Cleared so that this resume is not taken as a user change; the new layout pass redraws
		// the rows.
		controller.pause().resume();
		SearchTest.layOut(list);
		assertNotEquals(unread, ((TextView) list.getChildAt(2).findViewById(R.id.itemsTitle)).getCurrentTextColor());
	}
}
