/*
 * Tests Home's feed lists against the test server: the recommended feed on page 0 and the category
 * feeds on later pages. It covers refresh, load-more, the banner, read-row greying, the offline
 * cache and the user-type prompt. Static helpers reach into a Home built by HomeTest.home and take
 * a page's ListView from the pager adapter. They count or collect its rows without header and
 * footer views, and drag it with synthetic touch events to trigger pull-to-refresh or load-more.
 */
package com.elneno.yqapp;

import static com.elneno.yqapp.HomeTest.home;
import static com.elneno.yqapp.HomeTest.tab;
import static com.elneno.yqapp.HomeTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.DocDetailActivity;
import com.elneno.yqapp.activity.HomeActivity;
import com.elneno.yqapp.activity.SelectUserTypeActivity;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.bean.Doc;
import com.elneno.yqapp.bean.PushDoc;
import com.elneno.yqapp.dao.ReadDocInsideDao;
import com.elneno.yqapp.widget.AbSlidingPlayView;

public class FeedTest extends AppTestBase {

	/** The list of Home's page i (0: the recommended feed). */
	static ListView feed(HomeActivity home, int page) {
		// The pager adapter must already be set, which HomeTest.home waits for.
		return (ListView) ((FragmentPagerAdapter) tabs(home).getViewPager().getAdapter()).getItem(page).getView().findViewById(R.id.mListView);
	}

	static int rows(ListView feed) {
		// Header views, such as the banner, and footer views are included in getCount, so they are
		// taken off.
		return feed.getCount() - feed.getHeaderViewsCount() - feed.getFooterViewsCount();
	}

	/** The rows laid out on screen. */
	static int rowsOnScreen(ListView feed) {
		int n = 0;
		for (int i = 0; i < feed.getChildCount(); i++) {
			// Only row views contain an itemsTitle, so headers and footers laid out on screen are
			// skipped. This shows that no stale row views linger after the adapter empties.
			n += feed.getChildAt(i).findViewById(R.id.itemsTitle) != null ? 1 : 0;
		}
		return n;
	}

	/** The uids of the rows shown. */
	static Set<String> uids(ListView feed) {
		Set<String> uids = new HashSet<String>();
		for (int p = feed.getHeaderViewsCount(); p < feed.getCount() - feed.getFooterViewsCount(); p++) {
			Object row = feed.getItemAtPosition(p);
			// The recommended feed holds PushDoc rows and category feeds hold Doc rows. Any other
			// row type would throw ClassCastException.
			uids.add(row instanceof Doc ? ((Doc) row).uid : ((PushDoc) row).uid);
		}
		return uids;
	}

	static TextView title(ListView feed, int position) {
		// getChildAt counts from the first visible row, so the adapter position is shifted. A row
		// off screen gives null and then a NullPointerException.
		return (TextView) feed.getChildAt(position - feed.getFirstVisiblePosition()).findViewById(R.id.itemsTitle);
	}

	/** A slow finger drag by dy pixels (up when negative) that ends with the list at rest. */
	static void drag(ListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		// An upward drag (load more) starts near the bottom, and a downward drag (refresh) starts
		// near the top.
		float x = list.getWidth() / 2f, y = dy < 0 ? list.getHeight() - 10 : 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves of 40 pixels, one second apart, keep the fling speed near zero, so the list stops
		// where the finger does. For example, -2400 gives 60 moves.
		int steps = Math.abs(dy) / 40;
		for (int i = 1; i <= steps; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 1000 + 1000, MotionEvent.ACTION_UP, x, y + Integer.signum(dy) * steps * 40, 0));
		// Idling one second lets the list's scroll handling, and any load it starts, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void recommendedFeedRefreshesShowsBannerOpensRowAndLoadsMore() {
		HomeActivity home = home();
		ListView feed = feed(home, 0);
		waitFor(() -> rows(feed) == 10);
		// Position 2 follows the headers, the banner being child 1. A pinned row's title is
		// prefixed with a tag and a non-breaking space.
		assertEquals("[置顶]\u00a0人工智能产业发展规划发布", title(feed, 2).getText().toString());
		AbSlidingPlayView banner = (AbSlidingPlayView) feed.getChildAt(1);
		assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
		// the first refresh asks for the user type
		assertEquals(SelectUserTypeActivity.class.getName(), startedBy(home).getComponent().getClassName());

		PushDoc doc = (PushDoc) feed.getItemAtPosition(2);
		feed.performItemClick(feed.getChildAt(2), 2, 2);
		Intent open = startedBy(home);
		assertEquals(DocDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1001", open.getStringExtra("doc_id"));
		assertEquals("1001", open.getStringExtra("id"));
		assertEquals(doc.title, open.getStringExtra("title"));
		assertEquals(doc.summary, open.getStringExtra("summary"));
		// Opening a row records a read mark for its uid.
		assertEquals(1, new ReadDocInsideDao(app).queryDataByUidId("1001").size());

		// Dragging up past the end loads the next 10 rows. Twenty distinct uids show that no row
		// was repeated.
		drag(feed, -2400);
		waitFor(() -> rows(feed) == 20);
		assertEquals(20, uids(feed).size());
	}

	@Test
	public void categoryFeedRefreshesWhenShownGreysReadRowsAndLoadsMore() {
		// Marking the user type as chosen keeps the refresh from starting SelectUserTypeActivity.
		app.setProperty(Constants.IS_SELECTED_USERTYPE, "true");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		waitFor(() -> tabs(home).getViewPager().getAdapter() != null);
		ListView feed = feed(home, 1);
		// A category page stays empty until its tab is shown, and only then does it refresh.
		assertEquals(0, rows(feed));
		tab(home, 1).performClick();
		assertTrue(tab(home, 1).isSelected());
		waitFor(() -> rows(feed) == 10);
		assertEquals("[置顶]\u00a0人工智能产业发展规划发布", title(feed, 1).getText().toString());

		feed.performItemClick(feed.getChildAt(1), 1, 1);
		assertEquals("1001", startedBy(home).getStringExtra("doc_id"));
		// Pausing and resuming Home redraws the list. The row just read turns the abstract colour
		// while unread rows keep the title colour.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.getResources().getColor(R.color.list_item_abstract), title(feed, 1).getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.list_item_title), title(feed, 2).getCurrentTextColor());

		drag(feed, -2400);
		// The second page of this category brings 3 rows, 13 in all.
		waitFor(() -> rows(feed) == 13);
		assertEquals(13, uids(feed).size());
	}

	@Test
	public void offlineFeedsShowTheRowsKeptForThem() {
		HomeActivity online = home();
		waitFor(() -> rows(feed(online, 0)) == 10);
		tab(online, 1).performClick();
		waitFor(() -> rows(feed(online, 1)) == 10);
		Set<String> kept = uids(feed(online, 0)), keptFirst = uids(feed(online, 1));

		// With no active network, a new Home shows the tab titles and per-page uids stored while
		// online, and shows the network toast. Page 2 was never shown online, so nothing was kept
		// for it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HomeActivity offline = home();
		assertEquals(HomeTest.tabTitles(online), HomeTest.tabTitles(offline));
		assertEquals(kept, uids(feed(offline, 0)));
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		tab(offline, 1).performClick();
		assertEquals(keptFirst, uids(feed(offline, 1)));
		tab(offline, 2).performClick();
		assertEquals(0, rows(feed(offline, 2)));
	}

	@Test
	public void emptyRefreshLeavesNoStaleRows() {
		HomeActivity home = home();
		waitFor(() -> rows(feed(home, 0)) == 10);
		tab(home, 1).performClick();
		waitFor(() -> rows(feed(home, 1)) == 10);
		// The server now answers with an empty docs array. A pull-down refresh must clear both the
		// adapter rows and the row views already laid out.
		server.data().putArray("docs");
		drag(feed(home, 1), 400);
		waitFor(() -> rows(feed(home, 1)) == 0 && rowsOnScreen(feed(home, 1)) == 0);
		tab(home, 0).performClick();
		drag(feed(home, 0), 400);
		waitFor(() -> rows(feed(home, 0)) == 0 && rowsOnScreen(feed(home, 0)) == 0);
	}

	@Test
	public void userTypeChoiceIsSentAndRememberedSoTheFeedStopsAsking() {
		HomeActivity home = home();
		ListView feed = feed(home, 0);
		waitFor(() -> rows(feed) == 10);
		// The chooser is opened from the intent Home started on its first refresh.
		SelectUserTypeActivity choose = Robolectric.buildActivity(SelectUserTypeActivity.class, startedBy(home)).setup().get();
		choose.findViewById(R.id.choose_finance_Layout).performClick();
		waitFor(choose::isFinishing);
		// The finance choice is sent as type 6 under the device id, and it is remembered in
		// IS_SELECTED_USERTYPE.
		assertEquals("6", server.data().get("user_types").get("imei:test-imei").asText());
		assertEquals("true", app.getProperty(Constants.IS_SELECTED_USERTYPE));

		Object before = feed.getItemAtPosition(2);
		drag(feed, 400);
		// The refresh replaced the row objects. Because the choice is stored, no chooser opens
		// again.
		waitFor(() -> feed.getItemAtPosition(2) != before);
		assertNull(startedBy(home));
	}

	@Test
	public void userTypeRefusalIsShown() {
		// A token the server refuses brings back the expired-login message. The chooser stays
		// open, and nothing is stored locally or on the server.
		app.setProperty(Constants.USER_TOKEN, "stale-token");
		SelectUserTypeActivity choose = Robolectric.buildActivity(SelectUserTypeActivity.class).setup().get();
		choose.findViewById(R.id.choose_person_Layout).performClick();
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(choose.isFinishing());
		assertNull(app.getProperty(Constants.IS_SELECTED_USERTYPE));
		assertFalse(server.data().has("user_types"));
	}
}
