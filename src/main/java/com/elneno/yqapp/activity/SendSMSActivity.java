/*
 * First step of both registration and password recovery: the user enters a phone number, and the
 * server is asked whether it is already registered. The "config_head" extra sets the screen title
 * and also chooses the mode. Register mode needs an unregistered number, and recovery mode needs a
 * registered one. When the check passes, the number and the same heading go on to
 * PasswordSettingActivity and this screen closes.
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
import com.elneno.yqapp.widget.AbActivity;

import org.json.JSONObject;

/**
 * @Description:注册/找回密码 第一步：输入手机号码
 */
public class SendSMSActivity extends AbActivity {
	private MyApplication application;
	final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
	private EditText telephone;
	private TextView configHead;
	/**
	 * Heading text supplied by the caller; it is shown as the title, decides register versus
	 * recovery mode, and is forwarded to the next screen.
	 */
	String configStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_findpasswordfirst);
		application = (MyApplication) getApplication();

		telephone = (EditText) findViewById(R.id.telephone_edit);
		configHead = (TextView) findViewById(R.id.config_head);
		configStr = getIntent().getStringExtra("config_head");
		if (configStr != null) {
			configHead.setText(configStr);
		}
		Button closeBtn = (Button) findViewById(R.id.back_button);
		closeBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				SendSMSActivity.this.finish();
			}
		});

		Button verifyButton = (Button) findViewById(R.id.verify_button);
		verifyButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				String phone = telephone.getText().toString().trim();
				// The number is trimmed and checked only for emptiness, so any non-empty text goes
				// to the server.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(SendSMSActivity.this, "手机号码不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					checkUser(phone);
				}
			}
		});
	}

	/**
	 * 查询手机号是否已注册：注册时须未注册，找回密码时须已注册
	 */
	private void checkUser(final String phone) {
		// Register mode when the heading equals the login_label_reginster string, ignoring case. A
		// null heading gives false, so recovery mode is the default.
		final boolean isRegister = getResources().getString(
				R.string.login_label_reginster).equalsIgnoreCase(configStr);
		AbRequestParams params = new AbRequestParams();
		params.put("user_name", phone);
		// Without a network connection only a toast is shown.
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(SendSMSActivity.this, "请检查网络连接");
		} else {
			mAbHttpUtil.post(Constants.USER_EXIST, params,
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								int code = Integer.parseInt(jsonObject.getString("code"));
								// Outcome table: a non-success code shows "msg". Register mode
								// with info=true shows "already registered". Recovery mode with
								// info=false shows "not registered". Both remaining cases
								// continue.
								if (code != Constants.SUCCESS) {
									Toast.makeText(SendSMSActivity.this,
											jsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
								} else if (isRegister && jsonObject.getBoolean("info")) {
									Toast.makeText(SendSMSActivity.this,
											"该手机号码已注册", Toast.LENGTH_SHORT).show();
								} else if (!isRegister && !jsonObject.getBoolean("info")) {
									Toast.makeText(SendSMSActivity.this,
											"该手机号码未注册", Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(SendSMSActivity.this,
											PasswordSettingActivity.class);
									intent.putExtra("phone", phone);
									intent.putExtra("config_head", configStr);
									startActivity(intent);
									// Finishing here keeps this screen out of the back stack once
									// the password step opens.
									SendSMSActivity.this.finish();
								}
							} catch (Exception e) {
								// Malformed JSON or a non-boolean "info" is only logged, and the
								// user can tap verify again.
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
							showToast("连接超时！");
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
		JPushInterface.onPause(this);
	}

}
