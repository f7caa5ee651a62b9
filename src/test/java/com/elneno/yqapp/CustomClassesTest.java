package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.CustomClassesActivity;
import com.elneno.yqapp.activity.HomeActivity;
import com.elneno.yqapp.widget.AbSlidingTabView;

public class CustomClassesTest extends AppTestBase {

	static String grid(GridView g) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) sb.append(((TextView) g.getChildAt(i).findViewById(R.id.item_text)).getText()).append(',');
		return sb.toString();
	}
	static String list(ListView g) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) sb.append(((TextView) g.getChildAt(i).findViewById(R.id.class_name)).getText()).append(',');
		return sb.toString();
	}

	@Test
	public void explore() {
		server.data().putObject("marks").putArray("imei:test-imei").add(1);
		((org.codehaus.jackson.node.ArrayNode) server.data().get("marks").get("imei:test-imei")).add(11);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AbSlidingTabView tabs = home.findViewById(R.id.mAbSlidingTabView);
		waitFor(() -> tabs.getViewPager().getAdapter() != null);
		tabs.closeLayout.performClick();
		Intent i = startedBy(home);
		while (i != null && !i.getComponent().getClassName().endsWith("CustomClassesActivity")) i = startedBy(home);
		CustomClassesActivity cc = Robolectric.buildActivity(CustomClassesActivity.class, i).setup().get();
		GridView g = cc.findViewById(R.id.SelectClassesGridView);
		ListView l = cc.findViewById(R.id.ClassListView);
		System.out.println("GRID " + grid(g) + " LIST " + list(l));
		g.performItemClick(g.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("GRID " + grid(g) + " LIST " + list(l));
		g.performItemClick(g.getChildAt(1), 1, 1);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		cc.findViewById(R.id.radio_cykx).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("GRID " + grid(g) + " LIST " + list(l));
		l.getChildAt(l.getChildCount() - 1).findViewById(R.id.class_name).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("GRID " + grid(g) + " LIST " + list(l));
		drag(g, 2, 1);
		System.out.println("AFTER DRAG GRID " + grid(g) + " " + ((com.elneno.yqapp.widget.DragGridView) g).isChange);
		cc.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		System.out.println("finishing " + cc.isFinishing() + " prop " + app.getProperty("isTabChanged"));
		Robolectric.buildActivity(HomeActivity.class).get();
	}

	static void drag(GridView g, int from, int to) {
		android.view.View a = g.getChildAt(from), b = g.getChildAt(to);
		long t = android.os.SystemClock.uptimeMillis();
		float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
		g.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, ax, ay, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
		g.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_MOVE, bx, by, 0));
		g.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1200, android.view.MotionEvent.ACTION_UP, bx, by, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
