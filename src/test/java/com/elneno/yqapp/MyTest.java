/*
 * Exercises the My tab and the screens reached from it. Logged out, every entry leads to login.
 * Logged in, it shows the user the server returns, opens its entries and logs out by clearing the
 * token both in the app and on the server. Other tests switch the stored token under a running
 * MyActivity to check that the photo follows the account, read the self info screen, and change
 * the word size through its dialog. clickOpens clicks a view and returns the class of the activity
 * then started, and text reads a TextView.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.AboutActivity;
import com.elneno.yqapp.activity.FeedbackActivity;
import com.elneno.yqapp.activity.LoginActivity;
import com.elneno.yqapp.activity.MyActivity;
import com.elneno.yqapp.activity.SelfInfoActivity;
import com.elneno.yqapp.activity.SettingActivity;
import com.elneno.yqapp.activity.UserInfoGuideFirstActivity;
import com.elneno.yqapp.app.Constants;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

public class MyTest extends AppTestBase {

	private static String clickOpens(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Only the started component's class name is compared; the intent's extras are not
		// checked.
		return startedBy(activity).getComponent().getClassName();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutAsksForLoginFirst() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(View.VISIBLE, my.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.myInfo).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.loginout_button).getVisibility());
		// The store, comment and read entries all need an account, so each click lands on login,
		// just as the login button does.
		for (int id : new int[] { R.id.loginButton, R.id.storeTV, R.id.commentTV, R.id.readTV }) {
			assertEquals(LoginActivity.class.getName(), clickOpens(my, id));
		}
	}

	@Test
	public void loggedInShowsTheServersUserOpensItsEntriesAndLogsOut() {
		loginAsSeedUser();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// The user's data arrives from the server after setup, and the auth status turning to the
		// authenticated text marks that it has been shown.
		waitFor(() -> text(my, R.id.authStatus).equals("已认证"));
		assertEquals("张三", text(my, R.id.nickName));
		assertEquals("13800000001", text(my, R.id.userPhone));
		assertEquals(View.GONE, my.findViewById(R.id.loginButton).getVisibility());
		assertEquals(FeedbackActivity.class.getName(), clickOpens(my, R.id.feedbackLayout));
		assertEquals(AboutActivity.class.getName(), clickOpens(my, R.id.aboutLayout));
		assertEquals(SettingActivity.class.getName(), clickOpens(my, R.id.settingLayout));
		assertEquals(SelfInfoActivity.class.getName(), clickOpens(my, R.id.myInfo));

		my.findViewById(R.id.loginout_button).performClick();
		// Logging out stores "0" as the token, the value the rest of this class uses for logged
		// out, and the server drops the seed token too.
		waitFor(() -> "0".equals(app.getProperty(Constants.USER_TOKEN)));
		assertEquals(LoginActivity.class.getName(), startedBy(my).getComponent().getClassName());
		assertFalse(server.data().get("tokens").has("seed-token-1"));
	}

	@Test
	public void theFormerAccountsPhotoGoesWithIt() {
		loginAsSeedUser();
		((ObjectNode) server.data().get("tokens")).put("token-2", 2);
		ActivityController<MyActivity> my = Robolectric.buildActivity(MyActivity.class).setup();
		ImageView photo = my.get().findViewById(R.id.imageViewMyPhoto);
		waitFor(() -> photo.getDrawable() instanceof RoundedDrawable);
		// user 2 of the seed has no photo
		app.setProperty(Constants.USER_TOKEN, "token-2");
		// pause then resume makes MyActivity reload the user for whatever token is stored now.
		my.pause().resume();
		waitFor(() -> text(my.get(), R.id.nickName).equals("13800000002"));
		// User 2 has no photo, so user 1's rounded drawable must have been cleared rather than
		// left in place.
		assertFalse(photo.getDrawable() instanceof RoundedDrawable);
		app.setProperty(Constants.USER_TOKEN, "seed-token-1");
		my.pause().resume();
		waitFor(() -> photo.getDrawable() instanceof RoundedDrawable);
		// With token "0" the screen returns to the logged-out state on resume, without waiting for
		// any server reply.
		app.setProperty(Constants.USER_TOKEN, "0");
		my.pause().resume();
		assertTrue(my.get().findViewById(R.id.loginButton).isShown());
		assertFalse(photo.getDrawable() instanceof RoundedDrawable);
	}

	@Test
	public void selfInfoShowsTheServersValues() {
		loginAsSeedUser();
		SelfInfoActivity self = Robolectric.buildActivity(SelfInfoActivity.class, new Intent()).setup().get();
		// A non-empty company name marks that the server's answer has been applied to every field.
		waitFor(() -> text(self, R.id.company_name_textview).length() > 0);
		assertEquals("张三", text(self, R.id.nick_name_textview));
		assertEquals("张三", text(self, R.id.true_name_textview));
		assertEquals("示例科技有限公司", text(self, R.id.company_name_textview));
		// Tapping the true name row leads to the first step of the user info guide.
		assertEquals(UserInfoGuideFirstActivity.class.getName(), clickOpens(self, R.id.truenameLayout));
	}

	@Test
	public void settingsShowsAndChangesTheWordSize() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With no word size stored yet, the middle size is shown.
		assertEquals("中", text(setting, R.id.wordSize));
		setting.findViewById(R.id.wordSizeLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_wordsize_big).performClick();
		waitFor(() -> text(setting, R.id.wordSize).equals("大"));
		assertEquals(Constants.WORD_SIZE_BIG, app.getProperty(Constants.WORD_SIZE));
		// The dialog closes itself once a size is picked.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
