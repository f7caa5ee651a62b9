/*
 * Collects a new password twice, validates it, and then either registers the phone number or
 * resets that account's password. The choice depends on the header text passed in. onCreate reads
 * "phone" and "config_head" from the intent. The confirm button runs the local checks in order and
 * then picks register or findPassword by comparing configStr with the register label. Both send
 * the password hashed by Crypto.passwordHash through the shared AbHttpUtil, show a progress dialog
 * while the request runs, and on success store or reset the token in MyApplication properties.
 */
package com.elneno.yqapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.utils.Crypto;
import com.elneno.yqapp.widget.AbActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @Description:编辑密码
 */
public class PasswordSettingActivity extends AbActivity {
	private MyApplication application;
	/**
	 * Created as a field initializer with this activity, before onCreate runs.
	 */
	final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
	private EditText password;
	private EditText againPassword;
	private Button makesureButton;
	/**
	 * The phone number from the intent, sent as user_name for a reset and as cellphone for a
	 * registration.
	 */
	public String phString;
	private TextView configHead;
	/**
	 * Serves both as the header text and as the switch between registering and resetting.
	 */
	String configStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_findpasswordsecond);
		application = (MyApplication) PasswordSettingActivity.this
				.getApplication();

		password = (EditText) findViewById(R.id.password_edit);
		againPassword = (EditText) findViewById(R.id.againpassword_edit);
		makesureButton = (Button) findViewById(R.id.register_button);
		configHead = (TextView) findViewById(R.id.config_head);
		Intent intent = this.getIntent();
		phString = intent.getStringExtra("phone");
		configStr = intent.getExtras().getString("config_head");
		// Without a config_head extra, the header keeps the text from the layout.
		if (configStr != null) {
			configHead.setText(configStr);
		}
		Button closeBtn = (Button) findViewById(R.id.back_button);
		closeBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				PasswordSettingActivity.this.finish();
			}
		});

		makesureButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// The checks run in a fixed order: empty password, pattern, empty confirmation,
				// then mismatch. Only the first failing check shows a toast.
				String strPassword = password.getText().toString();
				String strAgainPassword = againPassword.getText().toString();
				if (TextUtils.isEmpty(strPassword)) {
					Toast.makeText(PasswordSettingActivity.this, "密码不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					// Anchored at both ends, so find() must match the whole input: 6 to 20
					// characters from letters, digits and @ ! # $ % ^ & * . ~. For example,
					// "abc123" passes, while "abc12" (5 characters) and "abc 123" (contains a
					// space) fail.
					String regExp = "^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,20}$";
					Pattern p = Pattern.compile(regExp);
					Matcher m = p.matcher(strPassword);

					if (!m.find()) {
						Toast.makeText(
								PasswordSettingActivity.this,
								PasswordSettingActivity.this.getResources()
										.getString(R.string.register_userpass_hint),
								Toast.LENGTH_LONG).show();

					} else if (TextUtils.isEmpty(strAgainPassword)) {
						Toast.makeText(PasswordSettingActivity.this,
								"确认密码不能为空", Toast.LENGTH_LONG).show();
					} else if (!strAgainPassword.equals(strPassword)) {
						Toast.makeText(PasswordSettingActivity.this, "两次输入密码不一致",
								Toast.LENGTH_LONG).show();
					} else {
						// Only a header equal to the register label, ignoring case, leads to
						// registration; any other header resets the password.
						if (configStr
								.equalsIgnoreCase(PasswordSettingActivity.this
										.getResources().getString(
												R.string.login_label_reginster))) {
							register();
						} else {
							findPassword();
						}
					}

				}
			}
		});

	}

	/**
	 * 重新设置密码
	 * */
	private void findPassword() {
		// Hashed from the field's current text, which the click handler has already validated.
		String passwordStr = Crypto.passwordHash(password.getText().toString());
		AbRequestParams params = new AbRequestParams();
		params.put("user_name", phString);
		params.put("new_password", passwordStr);
		// Reset type 2 is sent as the string "2".
		params.put("reset_type", String.valueOf(2));
		// The parameters are built before the network check; when offline, nothing is sent.
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(PasswordSettingActivity.this, "请检查网络连接");
		} else {

			mAbHttpUtil.post("http://api.example/cdpt/api/user_password_reset", params,
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// code is read as a string and parsed; a missing or non-numeric
								// code throws and shows the same error toast as a rejected reset.
								if (Integer.parseInt(jsonObject.getString(
										"code")) == Constants.SUCCESS) {
									// 清除已保存的token
									application.setProperty(
											Constants.USER_TOKEN, "0");
									Toast.makeText(
											PasswordSettingActivity.this,
											"修改成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											PasswordSettingActivity.this,
											LoginActivity.class);
									// After a reset the user has to log in again with the new
									// password; CLEAR_TOP brings back an existing LoginActivity
									// above which this screen is finished.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									PasswordSettingActivity.this
											.startActivity(intent);
									PasswordSettingActivity.this.finish();
								} else {
									Toast.makeText(
											PasswordSettingActivity.this,
											"用户名或密码错误！", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										PasswordSettingActivity.this,
										"用户名或密码错误！", Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onStart() {
							showProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							showToast("连接超时！");
						}

						@Override
						public void onFinish() {
							removeProgressDialog();
						}

					});

		}
	}

	/**
	 * 注册用户
	 */
	private void register() {
		String passwordStr = Crypto.passwordHash(password.getText().toString());
		String cellPhone = phString;
		AbRequestParams params = new AbRequestParams();
		params.put("cellphone", cellPhone);
		params.put("password", passwordStr);
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(PasswordSettingActivity.this, "请检查网络连接");
		} else {
			mAbHttpUtil.post("http://api.example/cdpt/api/user_register", params,
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// msg is read before code is checked, so a reply without msg
								// throws and reaches the catch, which only prints the trace.
								int code = Integer.parseInt(jsonObject.getString("code"));
								String msg = jsonObject.getString("msg");
								if (code == Constants.SUCCESS) {
									// The new token, together with the phone number as both user
									// name and nickname, logs the user in without a login screen;
									// the flow then continues to UserInfoGuideFirstActivity.
									String token = jsonObject
											.getString("access_token");
									// 将token存入application
									application.setProperty(
											Constants.USER_TOKEN, token);
									application.setProperty(
											Constants.USER_NAME, phString);
									application.setProperty(
											Constants.NICK_NAME, phString);
									Toast.makeText(
											PasswordSettingActivity.this,
											"注册成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											PasswordSettingActivity.this,
											UserInfoGuideFirstActivity.class);
									PasswordSettingActivity.this
											.startActivity(intent);
									PasswordSettingActivity.this.finish();
								} else {
									Toast.makeText(
											PasswordSettingActivity.this,
											msg, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onStart() {
							showProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							// Shows whatever body the failed response returned.
							showToast(content);
						}

						@Override
						public void onFinish() {
							removeProgressDialog();
						}

					});

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the JPushInterface.onResume call in onResume.
		JPushInterface.onPause(this);
	}

}
