package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.HomeActivity;
import com.elneno.yqapp.widget.AbSlidingTabView;

public class FeedTest extends AppTestBase {

	static ListView list(HomeActivity home, int page) {
		AbSlidingTabView tabs = home.findViewById(R.id.mAbSlidingTabView);
		Fragment f = ((FragmentPagerAdapter) tabs.getViewPager().getAdapter()).getItem(page);
		return f.getView().findViewById(R.id.mListView);
	}

	static void swipeUp(ListView lv) {
		long t = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f, y = lv.getHeight() - 10;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 60; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 61000, MotionEvent.ACTION_UP, x, y - 2400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static String titles(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(R.id.itemsTitle);
			if (t != null) sb.append(t.getText()).append(" | ");
		}
		return sb.toString();
	}

	@Test
	public void explore() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> ((AbSlidingTabView) home.findViewById(R.id.mAbSlidingTabView)).getViewPager().getAdapter() != null);
		waitFor(() -> list(home, 0).getAdapter().getCount() > 4);
		ListView lv = list(home, 0);
		System.out.println("COUNT " + lv.getAdapter().getCount() + " h=" + lv.getHeight() + " children=" + lv.getChildCount() + " last=" + lv.getLastVisiblePosition());
		System.out.println("ROWS " + titles(lv));
		swipeUp(lv);
		System.out.println("after swipe last=" + lv.getLastVisiblePosition() + " count=" + lv.getAdapter().getCount());
		waitFor(() -> lv.getAdapter().getCount() > 13);
		System.out.println("after wait count=" + lv.getAdapter().getCount() + " toast=" + ShadowToast.getTextOfLatestToast());
		System.out.println("ROWS " + titles(lv));
		System.out.println("STARTED " + startedBy(home));
	}
}
