/*
 * Tests HomeActivity's tab strip, which is built from a category sync with the server and kept in
 * CategoryInsideDao. home builds the activity and waits until the pager has an adapter, which
 * means the tabs exist. tab walks the strip's nested layouts to reach one tab. FeedTest reuses
 * these helpers.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.CustomClassesActivity;
import com.elneno.yqapp.activity.HomeActivity;
import com.elneno.yqapp.activity.MainActivity;
import com.elneno.yqapp.activity.SearchActivity;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.dao.CategoryInsideDao;
import com.elneno.yqapp.widget.AbSlidingTabView;

public class HomeTest extends AppTestBase {

	/** Home as the Home tab starts it, once its tabs are built (after the category sync when there is one). */
	static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> tabs(home).getViewPager().getAdapter() != null);
		return home;
	}

	static AbSlidingTabView tabs(HomeActivity home) {
		return (AbSlidingTabView) home.findViewById(R.id.mAbSlidingTabView);
	}

	/** The tab strip's tab at position i. */
	static TextView tab(HomeActivity home, int i) {
		LinearLayout bar = (LinearLayout) tabs(home).getChildAt(0);
		// The strip nests a LinearLayout, a HorizontalScrollView and another LinearLayout whose
		// children are the tabs. getChildAt returns null past the last tab, which ends the loop in
		// tabTitles.
		return (TextView) ((LinearLayout) ((HorizontalScrollView) bar.getChildAt(0)).getChildAt(0)).getChildAt(i);
	}

	static List<String> tabTitles(HomeActivity home) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; tab(home, i) != null; i++) {
			titles.add(tab(home, i).getText().toString());
		}
		return titles;
	}

	@Test
	public void firstStartSyncsCategoriesIntoTabsAndOpensPlusAndSearch() {
		app.setProperty(Constants.IS_SELECTED_USERTYPE, "true");
		HomeActivity home = home();
		// nothing chosen yet: the sync answers app 1's first five categories as the selection
		assertEquals(Arrays.asList("推荐", "人工智能", "新能源", "生物医药", "新材料", "电子信息"), tabTitles(home));
		CategoryInsideDao categories = new CategoryInsideDao(app);
		assertEquals(5, categories.querySelectData().size());
		// The unselected remainder splits by app: four for app 1 and four for app 2.
		assertEquals("[航空航天, 海洋工程, 节能环保, 智能装备]", categories.queryUnSelecKjkxtData().toString());
		assertEquals(4, categories.queryUnSelecCykxtData().size());

		// closeLayout is the strip's plus button, which opens category customising.
		tabs(home).closeLayout.performClick();
		assertEquals(CustomClassesActivity.class.getName(), startedBy(home).getComponent().getClassName());
		home.findViewById(R.id.search_button).performClick();
		assertEquals(SearchActivity.class.getName(), startedBy(home).getComponent().getClassName());
	}

	@Test
	public void failedSyncLeavesOnlyTheRecommendedTabAndRetriesOnReturn() {
		app.setProperty(Constants.IS_SELECTED_USERTYPE, "true");
		// Port 1 makes every request fail to connect. Only the recommended tab remains and the
		// network toast shows. On resume, Home starts MainActivity again.
		System.setProperty("http.proxyPort", "1");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> tabs(home.get()).getViewPager().getAdapter() != null);
		assertEquals(Arrays.asList("推荐"), tabTitles(home.get()));
		assertEquals("网络连接失败！", ShadowToast.getTextOfLatestToast());
		home.pause().resume();
		assertEquals(MainActivity.class.getName(), startedBy(home.get()).getComponent().getClassName());
	}
}
