/*
 * Covers the SMS-checked register and password-reset flows and the password rules.
 * openPasswordSetting walks from a login-screen link through SendSMSActivity to
 * PasswordSettingActivity: an empty phone is refused, a phone that does not fit the flow gets its
 * refusal toast, and an accepted phone leads on. On that last screen, submit types both passwords
 * and presses the button. Results are checked against the test server's users and tokens.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.LoginActivity;
import com.elneno.yqapp.activity.PasswordSettingActivity;
import com.elneno.yqapp.activity.SendSMSActivity;
import com.elneno.yqapp.activity.UserInfoGuideFirstActivity;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.utils.Crypto;

public class RegisterTest extends AppTestBase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens SendSMSActivity by the login screen's link, refuses refusedPhone with refusal, and goes on with phone. */
	private PasswordSettingActivity openPasswordSetting(int link, String refusedPhone, String refusal, String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register and forgot-password links open the same SMS screen, and the flow decides
		// the refusal: a registered number cannot register again, and an unknown one cannot be
		// reset.
		login.findViewById(link).performClick();
		SendSMSActivity sms = Robolectric.buildActivity(SendSMSActivity.class, startedBy(login)).setup().get();
		sms.findViewById(R.id.verify_button).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.telephone_edit, refusedPhone);
		sms.findViewById(R.id.verify_button).performClick();
		// This refusal comes from the server and so is waited for, unlike the empty-phone check
		// above, which is local.
		waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		type(sms, R.id.telephone_edit, phone);
		sms.findViewById(R.id.verify_button).performClick();
		waitFor(() -> sms.isFinishing());
		return Robolectric.buildActivity(PasswordSettingActivity.class, startedBy(sms)).setup().get();
	}

	private static void submit(Activity activity, String password, String again) {
		type(activity, R.id.password_edit, password);
		type(activity, R.id.againpassword_edit, again);
		activity.findViewById(R.id.register_button).performClick();
	}

	/**
	 * Scans the server's users by cellphone and returns null when none matches.
	 */
	private JsonNode user(String phone) {
		for (JsonNode u : server.data().get("users")) {
			if (u.get("cellphone").asText().equals(phone)) {
				return u;
			}
		}
		return null;
	}

	@Test
	public void registerSavesTheTokenAndOpensTheGuide() {
		PasswordSettingActivity set = openPasswordSetting(R.id.resigsterTextview1, "13800000001", "该手机号码已注册", "13900000009");
		submit(set, "pass#99", "pass#99");
		waitFor(() -> set.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(UserInfoGuideFirstActivity.class.getName(), startedBy(set).getComponent().getClassName());
		String token = app.getProperty(Constants.USER_TOKEN);
		// On the server the stored token maps to the new user's id, so the app kept the token of
		// the new account.
		assertEquals(user("13900000009").get("id"), server.data().get("tokens").get(token));
		assertEquals(Crypto.passwordHash("pass#99"), user("13900000009").get("password").asText());
		assertEquals("13900000009", app.getProperty(Constants.USER_NAME));
	}

	@Test
	public void resetClearsTheTokenAndOpensLogin() {
		// Logging in first lets the test see the reset clear an existing token.
		loginAsSeedUser();
		PasswordSettingActivity set = openPasswordSetting(R.id.fogot_password, "13900000009", "该手机号码未注册", "13800000001");
		submit(set, "new456", "new456");
		waitFor(() -> set.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Intent next = startedBy(set);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// CLEAR_TOP makes login come back over the screens left by the reset flow.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("0", app.getProperty(Constants.USER_TOKEN));
		assertEquals(Crypto.passwordHash("new456"), user("13800000001").get("password").asText());
	}

	@Test
	public void passwordRuleAndConfirmationAreEnforced() {
		// Built directly from an intent with a phone and a title, so no SMS step is needed for the
		// rule checks.
		Intent intent = new Intent().putExtra("phone", "13900000009").putExtra("config_head", "注册");
		PasswordSettingActivity set = Robolectric.buildActivity(PasswordSettingActivity.class, intent).setup().get();
		String rule = set.getString(R.string.register_userpass_hint);
		// Each case is a password, its confirmation and the expected toast. Empty, 5 characters,
		// 21 characters, a space and non-ASCII characters each break the rule shown in the hint;
		// the last two cases are a missing and a different confirmation.
		String[][] cases = { { "", "", "密码不能为空" }, { "abc12", "abc12", rule }, { "abcdefghij0123456789x", "abcdefghij0123456789x", rule },
				{ "abc 123", "abc 123", rule }, { "密码abc123", "密码abc123", rule }, { "abc123", "", "确认密码不能为空" },
				{ "abc123", "abc124", "两次输入密码不一致" } };
		for (String[] c : cases) {
			submit(set, c[0], c[1]);
			// The password is the assertion message, so a failure names its case.
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
		}
		// A condition that is already true lets pending work run once, and the user count staying
		// at two shows that no case reached the server.
		waitFor(() -> true);
		assertEquals(2, server.data().get("users").size());
	}
}
