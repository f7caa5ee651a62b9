/*
 * Shows the signed-in user's nickname, real name and organisation, fetched once in onCreate from
 * GET_USER_INFO with the stored access token. The response's "info" object fills three text views.
 * A row opens UserInfoGuideFirstActivity to edit the names. AbActivity's progress dialog covers
 * the request from onStart to onFinish.
 */
package com.elneno.yqapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.widget.AbActivity;

import org.json.JSONObject;

/**
 * @Description:个人信息
 */
public class SelfInfoActivity extends AbActivity {
	private MyApplication application;
	final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
	TextView nickNameTV, trueNameTV, companyNameTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_selfinfo);
		application = (MyApplication) getApplication();

		nickNameTV = (TextView) findViewById(R.id.nick_name_textview);
		trueNameTV = (TextView) findViewById(R.id.true_name_textview);
		companyNameTV = (TextView) findViewById(R.id.company_name_textview);

		Button closeBtn = (Button) findViewById(R.id.back_button);
		closeBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				SelfInfoActivity.this.finish();
			}
		});

		// 修改真实姓名、单位
		findViewById(R.id.truenameLayout).setOnClickListener(new View.OnClickListener() {
			// The profile is not reloaded when the user returns from this screen, because
			// getUserInfo runs only in onCreate.
			public void onClick(View arg0) {
				Intent intent = new Intent(SelfInfoActivity.this,
						UserInfoGuideFirstActivity.class);
				startActivity(intent);
			}
		});

		getUserInfo();
	}

	private void getUserInfo() {
		// When there is no network, only a toast is shown and no request is sent.
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(this, "请检查网络连接");
		} else {
			// The token is appended as the query parameter access_token, taken from
			// MyApplication's shared config.
			String url = Constants.GET_USER_INFO + "?" + "access_token="
					+ application.getProperty(Constants.USER_TOKEN);

			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
				public void onSuccess(int statusCode, String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Reading "code" with getString and then parseInt accepts both a JSON
						// number and a numeric string, e.g. 200 and "200" both give 200.
						int code = Integer.parseInt(jsonObject.getString("code"));
						if (code == Constants.SUCCESS) {
							// "info" must contain user_name, contact_name and entity_name. A
							// missing key throws and is caught below, leaving the text views
							// unchanged.
							JSONObject info = jsonObject.getJSONObject("info");
							nickNameTV.setText(info.getString("user_name"));
							trueNameTV.setText(info.getString("contact_name"));
							companyNameTV.setText(info.getString("entity_name"));
						} else {
							Toast.makeText(SelfInfoActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Parse failures are only logged, so the user sees the layout's default
						// text.
						e.printStackTrace();
					}
				}

				@Override
				public void onStart() {
					// Progress dialog shown when the request starts; onFinish removes it after
					// either success or failure.
					showProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					showToast("网络连接失败！");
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
