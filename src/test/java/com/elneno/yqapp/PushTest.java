/*
 * Checks the push integration. The registration id the app stores once the main looper has run is
 * sent to the server with a login. Push notifications of the recommended and notice types put dots
 * on the home and notice tabs, using the selected variant on whichever tab is current.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.LoginActivity;
import com.elneno.yqapp.activity.MainActivity;

public class PushTest extends AppTestBase {

	@Test
	public void registrationIdIsSavedAndSentWithTheLogin() throws Exception {
		// Running the pending main-thread work lets the registration id reach the properties
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String regId = app.getProperty("registrationID");
		assertNotNull(regId);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_edit)).setText("13800000001");
		((EditText) login.findViewById(R.id.password_edit)).setText("abc123");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> login.isFinishing());
		// The seed user logged in here is the first entry of the server's users, and its stored
		// registration id must equal the app's.
		assertEquals(regId, server.data().get("users").get(0).get("jpush_registration_id").getTextValue());
	}

	@Test
	public void notificationsDotTheirTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioButton home = main.findViewById(R.id.radio_home);
		RadioButton notice = main.findViewById(R.id.radio_notice);
		notify("new_recommended");
		notify("new_notice");
		// Home is the current tab at start, so its dot uses the selected drawable while the notice
		// tab gets the plain dot.
		assertEquals(R.drawable.home_select_dot, topIcon(home));
		assertEquals(R.drawable.notice_dot, topIcon(notice));

		// After switching to the notice tab the roles swap: notice gets the selected dot and home
		// the plain one.
		notice.performClick();
		notify("new_notice");
		assertEquals(R.drawable.notice_select_dot, topIcon(notice));
		notify("new_recommended");
		assertEquals(R.drawable.home_dot, topIcon(home));
	}

	/** A notification as the push service hands it to the app. */
	private void notify(String type) {
		// Built as the push service's broadcast: the notification-received action, an extras JSON
		// whose type field names the tab, and the app's package as target.
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}").setPackage(app.getPackageName());
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast before notify returns, so the tab icons
		// can be checked right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int topIcon(RadioButton button) {
		// Index 1 of the compound drawables is the top one, and the resource it was created from
		// identifies the dot variant.
		return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
	}
}
