/*
 * Checks the double-press exit on HomeActivity: one back-key down shows the press-again toast and
 * leaves the activity running.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.KeyEvent;

import com.elneno.yqapp.activity.HomeActivity;

public class ExitTest extends AppTestBase {

	/** The second press within two seconds ends the process (System.exit), so only the first is pressed here. */
	@Test
	public void firstBackOnATabPageOnlyWarns() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A single down event is enough to trigger the warning.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}
}
