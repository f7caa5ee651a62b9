/*
 * Drives DocDetailActivity under Robolectric against the test server. Each test opens doc 1001
 * through open, which waits for the comment count to load. The test then works the page through
 * the more-button menu, the comment box, the share and word-size dialogs and the WebView's client
 * callbacks. Assertions read the URL the WebView last loaded, the latest toast or dialog, the
 * intent the page started, and what the server recorded. The detail URL carries the token, uid
 * 1001 and the device id, so a logged-out page loads it with the literal null as token.
 */
package com.elneno.yqapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Timer;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.CommentListActivity;
import com.elneno.yqapp.activity.DocDetailActivity;
import com.elneno.yqapp.activity.LoginActivity;
import com.elneno.yqapp.app.Constants;

public class DocDetailTest extends AppTestBase {

	/**
	 * %s is the access token. String.format writes null there when no one is logged in, which the
	 * logged-out test expects.
	 */
	private static final String PAGE = "http://app.example/docdetail/detail?access_token=%s&uid=1001&user_imei_id=test-imei";

	/** Opens doc 1001 with the extras the feeds give it. */
	private DocDetailActivity open(String summary) {
		Intent intent = new Intent(app, DocDetailActivity.class).putExtra("doc_id", "1001")
				.putExtra("title", "人工智能产业发展规划发布").putExtra("summary", summary).putExtra("id", 1);
		DocDetailActivity page = Robolectric.buildActivity(DocDetailActivity.class, intent).setup().get();
		// The comment count label marks the page's load as done, so tests act only after it shows
		// the 12 comments doc 1001 starts with.
		waitFor(() -> "12条评论".equals(text(page, R.id.commentTip)));
		return page;
	}

	private static String text(DocDetailActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The actions sit in a pop-up opened from the more button, so the button is clicked first and
	 * the item second.
	 */
	private static void menu(DocDetailActivity page, int id) {
		page.findViewById(R.id.more_button).performClick();
		page.findViewById(id).performClick();
	}

	@Test
	public void pageCommentFavouriteCommentListAndRetry() {
		loginAsSeedUser();
		DocDetailActivity page = open("规划提出三年内培育一批人工智能骨干企业。");
		WebView wv = (WebView) page.findViewById(R.id.wv);
		assertEquals(String.format(PAGE, "seed-token-1"), shadowOf(wv).getLastLoadedUrl());

		((EditText) page.findViewById(R.id.commentText)).setText(" 细则何时出台？ ");
		// The comment is sent trimmed: the server record has no surrounding spaces, the count goes
		// from 12 to 13, and the box is cleared.
		page.findViewById(R.id.sendComment).performClick();
		waitFor(() -> "13条评论".equals(text(page, R.id.commentTip)));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(page, R.id.commentText));
		// The comment just sent is the last entry in the server's comments array. news_id and
		// user_id print as bare numbers, and the seed user's id is 1.
		JsonNode comments = server.data().get("comments"), sent = comments.get(comments.size() - 1);
		assertEquals("1001 1 细则何时出台？", sent.get("news_id") + " " + sent.get("user_id") + " " + sent.get("comment_content").asText());

		menu(page, R.id.store_textview);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Favourites are kept under the key user:1 as a list of doc ids as strings.
		assertEquals("[\"1001\"]", server.data().get("stores").get("user:1").toString());

		page.findViewById(R.id.toCommentList).performClick();
		Intent list = startedBy(page);
		assertEquals(CommentListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1001", list.getStringExtra("id"));

		// a link in the page fails: the error view replaces the page, and its tap loads the doc again
		wv.loadUrl("http://app.example/elsewhere");
		// The failure is raised by calling the client's onReceivedError directly. The page then
		// hides the WebView and shows the error image.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR", "http://app.example/elsewhere");
		waitFor(() -> page.findViewById(R.id.img_404_msg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, wv.getVisibility());
		// Tapping the error image swaps the views back and reloads the doc's own URL, not the link
		// that failed.
		page.findViewById(R.id.img_404_msg).performClick();
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.img_404_msg).getVisibility());
		assertEquals(String.format(PAGE, "seed-token-1"), shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void loggedOutCommentAndFavouriteOpenLoginAndEmptyCommentIsNotSent() {
		DocDetailActivity page = open("规划提出三年内培育一批人工智能骨干企业。");
		// With no login, the token slot holds the literal null.
		assertEquals(String.format(PAGE, "null"), shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

		((EditText) page.findViewById(R.id.commentText)).setText("   ");
		// Whitespace alone starts nothing, not even the login page, so the blank check comes
		// before the login check.
		page.findViewById(R.id.sendComment).performClick();
		assertNull(startedBy(page));

		((EditText) page.findViewById(R.id.commentText)).setText("好");
		page.findViewById(R.id.sendComment).performClick();
		// Non-blank text while logged out opens the login page instead of posting the comment.
		assertEquals(LoginActivity.class.getName(), startedBy(page).getComponent().getClassName());

		menu(page, R.id.store_textview);
		assertEquals(LoginActivity.class.getName(), startedBy(page).getComponent().getClassName());
	}

	@Test
	public void shareToEachPlatformShowsTooltipThenResult() {
		DocDetailActivity page = open("规划提出三年内培育一批人工智能骨干企业。");
		int[] buttons = { R.id.layout_share_wx_friend, R.id.layout_share_wx_collect, R.id.layout_share_wx_moment,
				R.id.layout_share_qq_friend, R.id.layout_share_wb_sina };
		for (int button : buttons) {
			// Toasts are reset so that each platform's result toast is checked on its own.
			ShadowToast.reset();
			menu(page, R.id.share_textview);
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(button).performClick();
			// A tap swaps the platform grid for a tooltip. The dialog then closes by itself, and
			// the success toast follows.
			assertEquals(View.GONE, dialog.findViewById(R.id.layout_share_main).getVisibility());
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_share_tooltip).getVisibility());
			waitFor(() -> !dialog.isShowing());
			assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void wordSizeIsSavedAndApplied() {
		DocDetailActivity page = open("规划提出三年内培育一批人工智能骨干企业。");
		WebSettings settings = ((WebView) page.findViewById(R.id.wv)).getSettings();
		// NORMAL is the size before any choice has been made.
		assertEquals(WebSettings.TextSize.NORMAL, settings.getTextSize());
		menu(page, R.id.wordsize_textview);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.layout_wordsize_big).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The choice is kept as an app property, so a freshly opened page below also starts at
		// LARGER.
		assertEquals(Constants.WORD_SIZE_BIG, app.getProperty(Constants.WORD_SIZE));
		assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
		DocDetailActivity next = open("规划提出三年内培育一批人工智能骨干企业。");
		assertEquals(WebSettings.TextSize.LARGER, ((WebView) next.findViewById(R.id.wv)).getSettings().getTextSize());
	}

	@Test
	public void sharedLinkCarriesNoTokenNorDeviceIdAndOpensTheDoc() throws Exception {
		loginAsSeedUser();
		DocDetailActivity page = open("规划提出三年内培育一批人工智能骨干企业。");
		menu(page, R.id.share_textview);
		// The share dialog holds its link in a private field named url, which is read by
		// reflection.
		String url = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "url");
		// The shared link keeps only uid and drops access_token and user_imei_id. Fetching it from
		// the server still returns the doc's page with its title.
		assertEquals("http://app.example/docdetail/detail?uid=1001", url);
		assertTrue(new String(new URL(url).openStream().readAllBytes(), UTF_8).contains("<h1>人工智能产业发展规划发布</h1>"));
		// Sharing leaves the WebView on the URL that carries the token.
		assertEquals(String.format(PAGE, "seed-token-1"), shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void redirectCancelsTheEarlierTimeoutTimer() {
		DocDetailActivity page = open("规划提出三年内培育一批人工智能骨干企业。");
		WebView wv = (WebView) page.findViewById(R.id.wv);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Two page starts in a row mimic a redirect. The timer from the first start is read before
		// the second start replaces it, and it must be cancelled once the page finishes.
		client.onPageStarted(wv, "http://app.example/docdetail/detail?uid=1001", null);
		Timer first = ReflectionHelpers.getField(page, "timer");
		client.onPageStarted(wv, String.format(PAGE, "null"), null);
		client.onPageFinished(wv, String.format(PAGE, "null"));
		assertTrue(cancelled(first));
	}
}
