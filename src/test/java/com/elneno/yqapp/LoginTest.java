/*
 * Drives the login screen through its buttons and checks the results against the test backend's
 * data. A successful login stores the account in the app properties. Empty fields or a wrong
 * password leave the screen open with a toast and add no token. Each test first opens the screen
 * the way My's login button does, then types and presses through submit.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.LoginActivity;
import com.elneno.yqapp.activity.MyActivity;
import com.elneno.yqapp.app.Constants;

public class LoginTest extends AppTestBase {

	/** The login screen as My's login button opens it. */
	private LoginActivity openLogin() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.loginButton).performClick();
		// Building LoginActivity from the intent My started gives it the same extras a user's tap
		// would.
		return Robolectric.buildActivity(LoginActivity.class, startedBy(my)).setup().get();
	}

	private static void submit(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.username_edit)).setText(user);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	@Test
	public void loginSavesTheAccountAndCloses() {
		LoginActivity login = openLogin();
		submit(login, "13800000001", "abc123");
		// The login answer arrives asynchronously, and the screen finishing marks that it was
		// handled, so properties are read only after that.
		waitFor(() -> login.isFinishing());
		String token = app.getProperty(Constants.USER_TOKEN);
		// the server compares the stored hash with the one sent, so it was sent hashed
		assertEquals(1, server.data().get("tokens").get(token).asInt());
		assertEquals("1", app.getProperty(Constants.USER_ID));
		assertEquals("13800000001", app.getProperty(Constants.USER_NAME));
		assertEquals("张三", app.getProperty(Constants.NICK_NAME));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		LoginActivity login = openLogin();
		// Empty fields are refused before any request is made, so the toast can be read at once
		// without waiting.
		submit(login, "13800000001", "");
		assertEquals("用户名、密码不能为空！", ShadowToast.getTextOfLatestToast());
		submit(login, "", "abc123");
		assertEquals("用户名、密码不能为空！", ShadowToast.getTextOfLatestToast());
		submit(login, "13800000001", "abc124");
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// The token count stays at one, so the refused attempt created no token on the server.
		assertEquals(1, server.data().get("tokens").size());
	}
}
