package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.HomeActivity;
import com.elneno.yqapp.activity.MainActivity;
import com.elneno.yqapp.activity.MyActivity;
import com.elneno.yqapp.activity.NoticeActivity;
import com.elneno.yqapp.activity.WelcomeActivity;

import de.greenrobot.event.EventBus;

public class StartTest extends AppTestBase {

	@Test
	public void splashEndsInMainWithItsThreeTabs() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> welcome.isFinishing());
		Intent next = startedBy(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabHost = main.getTabHost();
		assertEquals(HomeActivity.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag("Home")).getContentAsIntent().getComponent().getClassName());
		assertEquals(NoticeActivity.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag("Notice")).getContentAsIntent().getComponent().getClassName());
		assertEquals(MyActivity.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag("my")).getContentAsIntent().getComponent().getClassName());

		((RadioButton) main.findViewById(R.id.radio_notice)).performClick();
		assertEquals(1, tabHost.getCurrentTab());
		((RadioButton) main.findViewById(R.id.radio_my)).performClick();
		assertEquals(2, tabHost.getCurrentTab());
	}

	@Test
	public void myTabIsShownWhenAsked() {
		Intent intent = new Intent().putExtra("tab_name", "my");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertEquals(2, main.get().getTabHost().getCurrentTab());
		assertTrue(((RadioButton) main.get().findViewById(R.id.radio_my)).isChecked());
	}

	@Test
	public void destroyedMainNoLongerTakesEvents() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(EventBus.getDefault().isRegistered(main.get()));
		main.destroy();
		assertFalse(EventBus.getDefault().isRegistered(main.get()));
	}
}
