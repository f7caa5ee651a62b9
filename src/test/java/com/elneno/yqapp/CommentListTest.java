/*
 * Drives CommentListActivity against the seeded backend, reading rows by asking the wrapped
 * adapter for fresh row views and flattening their texts. It checks the first page of ten rows,
 * pulls a second page by scrolling near the end, and sends a reply, first while logged out and
 * then after logging in. It also checks that a reply begun and left on one page is not applied to
 * another document's page. A separate test checks that a refresh returning no comments empties the
 * list.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.CommentListActivity;
import com.elneno.yqapp.activity.LoginActivity;
import com.elneno.yqapp.widget.AbPullListView;

public class CommentListTest extends AppTestBase {

	/** Row i as the list shows it: writer, text, and the quoted comment's writer and text when shown. */
	private static String row(AbPullListView lv, int i) {
		// A null convertView makes the adapter build a new row each time, so the text reflects the
		// adapter's current data rather than what is on screen.
		View v = rows(lv).getView(i, null, lv);
		// The quoted part is appended only when reItems is visible, giving rows such as "writer
		// text > quotedWriter quotedText".
		String quote = v.findViewById(R.id.reItems).getVisibility() == View.VISIBLE
				? " > " + text(v, R.id.reItemsTitle) + " " + text(v, R.id.reItemsText) : "";
		return text(v, R.id.itemsTitle) + " " + text(v, R.id.itemsText) + quote;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListAdapter rows(AbPullListView lv) {
		// AbPullListView wraps its data adapter together with its header and footer, so counts
		// here are data rows only.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void listsQuotesLoadsMoreAndRepliesAfterLogin() {
		Intent intent = new Intent(app, CommentListActivity.class).putExtra("id", "1001");
		ActivityController<CommentListActivity> controller = Robolectric.buildActivity(CommentListActivity.class, intent).setup();
		CommentListActivity page = controller.get();
		AbPullListView lv = (AbPullListView) page.findViewById(R.id.mListView);
		waitFor(() -> rows(lv).getCount() == 10);
		assertEquals("13800000002 关注后续进展。", row(lv, 0));
		assertEquals("13800000002 同意楼上。 > 张三 期待配套细则。", row(lv, 9));

		// Selecting near the end and then reporting an idle scroll state is what makes the list
		// load its next page, which adds two rows.
		lv.setSelection(lv.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(lv).getCount() == 12);
		assertEquals("13800000002 规划很及时。", row(lv, 11));

		// reply to "看申报指南。" (row 7): logged out it asks for a login, back from it the reply is sent
		rows(lv).getView(7, null, lv).findViewById(R.id.reCommentBtn).performClick();
		((EditText) page.findViewById(R.id.commentText)).setText("谢谢");
		page.findViewById(R.id.sendComment).performClick();
		// With no token saved, sending opens LoginActivity instead of posting.
		assertEquals(LoginActivity.class.getName(), startedBy(page).getComponent().getClassName());
		loginAsSeedUser();
		// Pausing and resuming stands in for coming back from the login screen to the same page,
		// so the reply target and text are still set.
		controller.pause().resume();
		page.findViewById(R.id.sendComment).performClick();
		// After a successful send, the list reloads its first page of ten, with the new reply on
		// top.
		waitFor(() -> rows(lv).getCount() == 10 && row(lv, 0).startsWith("张三 谢谢"));
		assertEquals("张三 谢谢 > 张三 看申报指南。", row(lv, 0));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		JsonNode comments = server.data().get("comments");
		// The newest stored comment records 5, the id of the comment it answers.
		assertEquals(5, comments.get(comments.size() - 1).get("reply_comment_id").asInt());

		// a reply started here and left: a comment on doc 1014 is no reply
		rows(lv).getView(7, null, lv).findViewById(R.id.reCommentBtn).performClick();
		// The page is destroyed while a reply is pending; the next page, for another document,
		// must start with no reply target.
		controller.pause().stop().destroy();
		CommentListActivity other = Robolectric.buildActivity(CommentListActivity.class,
				new Intent(app, CommentListActivity.class).putExtra("id", "1014")).setup().get();
		((EditText) other.findViewById(R.id.commentText)).setText("在社区。");
		other.findViewById(R.id.sendComment).performClick();
		// Waits until the newest stored comment is the one just sent.
		waitFor(() -> "在社区。".equals(comments.get(comments.size() - 1).path("comment_content").asText()));
		// 0 means the comment answers no other comment.
		assertEquals(0, comments.get(comments.size() - 1).get("reply_comment_id").asInt());
	}

	@Test
	public void emptyRefreshAfterAFullOneLeavesNoRows() {
		CommentListActivity page = Robolectric.buildActivity(CommentListActivity.class,
				new Intent(app, CommentListActivity.class).putExtra("id", "1001")).setup().get();
		AbPullListView lv = (AbPullListView) page.findViewById(R.id.mListView);
		waitFor(() -> rows(lv).getCount() == 10);
		// putArray replaces the stored comments with an empty array, so the refresh returns
		// nothing.
		server.data().putArray("comments");
		lv.startRefresh();
		// The list holds only its header and footer views, so no data rows are left over from the
		// previous fill.
		waitFor(() -> lv.getCount() == lv.getHeaderViewsCount() + lv.getFooterViewsCount());
	}
}
