package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.HomeActivity;
import com.elneno.yqapp.dao.CategoryInsideDao;
import com.elneno.yqapp.widget.AbSlidingTabView;

public class HomeTest extends AppTestBase {

	@Test
	public void explore() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> server.data().has("marks"));
		waitFor(() -> ((AbSlidingTabView) home.findViewById(R.id.mAbSlidingTabView)).getViewPager().getAdapter() != null);
		AbSlidingTabView tabs = home.findViewById(R.id.mAbSlidingTabView);
		LinearLayout bar = (LinearLayout) tabs.getChildAt(0);
		LinearLayout strip = (LinearLayout) ((HorizontalScrollView) bar.getChildAt(0)).getChildAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) sb.append(((TextView) strip.getChildAt(i)).getText()).append(',');
		System.out.println("TABS " + sb);
		System.out.println("DATA " + server.data().get("marks") + " " + server.data().get("uselog"));
		System.out.println("SELECTED " + new CategoryInsideDao(home).querySelectData().size());
		System.out.println("STARTED " + startedBy(home));
	}
}
