/*
 * Walks the category editor starting from HomeActivity. The seed marks two categories for this
 * device, and Home shows them as tabs after the fixed first one. The "+" cell then opens
 * CustomClassesActivity. There the test removes a category from the grid, and sees a toast refuse
 * the removal of the last remaining one. It adds the category back from another group's list to
 * the end of the grid, drags it before the other, and presses back. Home then restarts
 * MainActivity, whose Home shows the new order, and the server's marks hold that order.
 */
package com.elneno.yqapp;

import static com.elneno.yqapp.HomeTest.home;
import static com.elneno.yqapp.HomeTest.tabTitles;
import static com.elneno.yqapp.HomeTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.node.ArrayNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.CustomClassesActivity;
import com.elneno.yqapp.activity.HomeActivity;
import com.elneno.yqapp.activity.MainActivity;
import com.elneno.yqapp.app.Constants;

public class CustomClassesTest extends AppTestBase {

	/** The texts shown in a grid or list, cell by cell. */
	static List<String> shown(ViewGroup view, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			texts.add(((TextView) view.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Lets the 50 ms delay and the 300 ms move animation run. */
	static void settle() {
		// Advancing the looper clock by a second runs the delayed work, and also lets a pending
		// long-press timeout fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Long press on one cell, then moves onto another cell and lets go. */
	static void longPressAndDrag(ViewGroup grid, int from, int to) {
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		long t = SystemClock.uptimeMillis();
		// The down lands at the centre of the source cell. The settle that follows lets the long
		// press fire, so DragGridView records the drag position.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getX() + a.getWidth() / 2, a.getY() + a.getHeight() / 2, 0));
		settle();
		float x = b.getX() + b.getWidth() / 2, y = b.getY() + b.getHeight() / 2;
		// Moving onto the centre of the target cell is what makes DragGridView call exchange.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	@Test
	public void categoriesMoveKeepOneReorderAndBackRebuildsHomeTabs() {
		app.setProperty(Constants.IS_SELECTED_USERTYPE, "true");
		// this device chose 人工智能 (app 1) and 融资动态 (app 2) before
		ArrayNode marks = server.data().putObject("marks").putArray("imei:test-imei");
		marks.add(1);
		marks.add(11);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// The tabs exist only once Home has set the pager's adapter after its request completes.
		waitFor(() -> tabs(home.get()).getViewPager().getAdapter() != null);
		assertEquals(Arrays.asList("推荐", "人工智能", "融资动态"), tabTitles(home.get()));
		// The "+" cell opens the editor; the intent it started is used to build the editor
		// activity.
		tabs(home.get()).closeLayout.performClick();
		CustomClassesActivity custom = Robolectric.buildActivity(CustomClassesActivity.class, startedBy(home.get())).setup().get();
		GridView grid = custom.findViewById(R.id.SelectClassesGridView);
		ViewGroup list = custom.findViewById(R.id.ClassListView);
		assertEquals(Arrays.asList("推荐", "人工智能", "融资动态"), shown(grid, R.id.item_text));
		assertEquals("新能源", shown(list, R.id.class_name).get(0));

		// 融资动态 leaves the grid for app 2's list
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		settle();
		assertEquals(Arrays.asList("推荐", "人工智能"), shown(grid, R.id.item_text));
		// the last category is kept
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		settle();
		assertEquals("请至少保留一个分类", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("推荐", "人工智能"), shown(grid, R.id.item_text));
		// The radio button switches the list to the group that holds the removed category, which
		// is why it reappears at the list's end.
		custom.findViewById(R.id.radio_cykx).performClick();
		settle();
		assertEquals(Arrays.asList("创业政策", "孵化器", "创业故事", "融资动态"), shown(list, R.id.class_name));
		// and comes back at the grid's end
		list.getChildAt(3).findViewById(R.id.class_name).performClick();
		settle();
		assertEquals(Arrays.asList("推荐", "人工智能", "融资动态"), shown(grid, R.id.item_text));
		assertEquals(Arrays.asList("创业政策", "孵化器", "创业故事"), shown(list, R.id.class_name));

		// The drag goes from cell 2 onto cell 1, so the two categories swap places.
		longPressAndDrag(grid, 2, 1);
		assertEquals(Arrays.asList("推荐", "融资动态", "人工智能"), shown(grid, R.id.item_text));

		// The back key saves the choice and finishes the editor.
		custom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(custom.isFinishing());
		// back on Home, the changed tabs restart the main screen, whose Home syncs the new choice
		home.pause().resume();
		assertEquals(MainActivity.class.getName(), startedBy(home.get()).getComponent().getClassName());
		assertEquals(Arrays.asList("推荐", "融资动态", "人工智能"), tabTitles(home()));
		// The server now holds the marks in the new order, matching the tab order shown.
		assertEquals("[11,1]", server.data().get("marks").get("imei:test-imei").toString());
	}
}
