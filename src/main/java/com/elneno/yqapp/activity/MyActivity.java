/*
 * Renders the user's own page, switching between a logged-out view (login button) and a logged-in
 * view (profile panel and logout button) based on the stored USER_TOKEN property, where null or
 * "0" means no session. onCreate wires every click target to onClick and sets a first visibility;
 * onResume then recomputes the full layout each time the screen shows and, when logged in, calls
 * getUserInfo to fill name, phone, avatar and verification badge from the server. Taps on profile,
 * favourites, comments and history are routed to LoginActivity instead while logged out. loginout
 * calls the server exit endpoint and, on success or expired token, writes "0" into USER_TOKEN and
 * opens the login screen.
 */
package com.elneno.yqapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.utils.ImageLoadOptions;
import com.elneno.yqapp.widget.ExitActivityManger;

import org.json.JSONObject;

public class MyActivity extends BaseActivity implements View.OnClickListener {

	Button loginout_button;
	private MyApplication application;
	ImageView login_imageview;
	Button login_button;
	RelativeLayout myInfoLayout;

	/**
	 * One HTTP helper shared by the logout and profile requests; its listener callbacks run code
	 * that updates this activity's views and progress dialog.
	 */
	final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
	TextView nickNameTV, userPhoneTV, authStatusTV, storeTV, commentTV, readTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		ExitActivityManger.getInstance().addActivity(this);
		setContentView(R.layout.layout_my);

		login_button = (Button) findViewById(R.id.loginButton);
		login_imageview = (ImageView) findViewById(R.id.imageViewMyPhoto);

		findViewById(R.id.feedbackLayout).setOnClickListener(this);

		findViewById(R.id.aboutLayout).setOnClickListener(this);
		findViewById(R.id.settingLayout).setOnClickListener(this);

		loginout_button = (Button) findViewById(R.id.loginout_button);

		myInfoLayout = (RelativeLayout) findViewById(R.id.myInfo);
		nickNameTV = (TextView) findViewById(R.id.nickName);
		userPhoneTV = (TextView) findViewById(R.id.userPhone);
		authStatusTV = (TextView) findViewById(R.id.authStatus);
		storeTV = (TextView) findViewById(R.id.storeTV);

		commentTV = (TextView) findViewById(R.id.commentTV);
		readTV = (TextView) findViewById(R.id.readTV);

		login_button.setOnClickListener(this);

		login_imageview.setOnClickListener(this);
		myInfoLayout.setOnClickListener(this);

		loginout_button.setOnClickListener(this);

		storeTV.setOnClickListener(this);
		commentTV.setOnClickListener(this);
		readTV.setOnClickListener(this);
		// 登录状态
		String loginKey = application.getProperty(Constants.USER_TOKEN);
		// Only the login button and profile panel are set here; the logout button's visibility is
		// left to onResume, which Android always runs after onCreate.
		if (loginKey != null && !loginKey.equals("0")) {
			login_button.setVisibility(View.GONE);
			myInfoLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The three profile views share one branch, so tapping the button, the avatar or the info
		// panel behaves the same.
		case R.id.loginButton:
		case R.id.imageViewMyPhoto:
		case R.id.myInfo:
			// Each branch re-reads the token at tap time rather than using a cached value, so a
			// logout done moments earlier is seen immediately.
			String loginKey = application.getProperty(Constants.USER_TOKEN);

			if (loginKey == null || loginKey.equalsIgnoreCase("0")) {
				// The reset-task flag is set only on the login route; the logged-in destinations
				// open with a plain intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setClass(this, LoginActivity.class);
			} else {
				intent.setClass(this, SelfInfoActivity.class);
			}
			this.startActivity(intent);
			break;
		case R.id.storeTV:
			String loginKey2 = application.getProperty(Constants.USER_TOKEN);
			if (loginKey2 == null || loginKey2.equalsIgnoreCase("0")) {
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setClass(this, LoginActivity.class);
			} else {
				intent.setClass(this, StoreActivity.class);
			}
			this.startActivity(intent);
			break;
		case R.id.commentTV:
			String loginKey3 = application.getProperty(Constants.USER_TOKEN);
			if (loginKey3 == null || loginKey3.equalsIgnoreCase("0")) {
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setClass(this, LoginActivity.class);
			} else {
				intent.setClass(this, MyCommentedActivity.class);
			}
			this.startActivity(intent);
			break;
		case R.id.readTV:
			String loginKey4 = application.getProperty(Constants.USER_TOKEN);
			if (loginKey4 == null || loginKey4.equalsIgnoreCase("0")) {
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setClass(this, LoginActivity.class);
			} else {
				intent.setClass(this, HistoryActivity.class);
			}
			this.startActivity(intent);
			break;
		case R.id.feedbackLayout:
			// 意见反馈
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);

			break;

		case R.id.aboutLayout:

			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.settingLayout:

			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;

		case R.id.loginout_button:

			// The flag is set before the request is sent, so it stays true even when the device is
			// offline or the server rejects the logout.
			Constants.USER_CHANGE_FLAG = true;

			loginout();
			break;
		}
	}

	private void loginout() {

		// A missing registration id is turned into an empty string so the URL carries
		// "jpush_registration_id=" rather than the text "null" that string concatenation of a null
		// would produce.
		String jpush_registration_id = application.getProperty("registrationID");

		if (jpush_registration_id == null || jpush_registration_id.equals("")) {
			jpush_registration_id = "";
		}

		Log.e("jpush_registration_id", jpush_registration_id);

		Log.e("user_imei_id", Constants.USER_IMEI_ID);

		// Offline, only a toast is shown: no request is made and the stored token is left as it
		// was.
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(this, "请检查网络连接");
		} else {
			// The exit request carries the push registration id, the current access token and the
			// device IMEI id as query parameters.
			String url = "http://api.app-server.example/cdpt/api/user_exit" + "?" + "jpush_registration_id="
					+ jpush_registration_id + "&" + "access_token="
					+ application.getProperty(Constants.USER_TOKEN) + "&"
					+ "user_imei_id=" + Constants.USER_IMEI_ID;

			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

				public void onSuccess(int statusCode, String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						int code = Integer.parseInt(jsonObject.getString("code"));
						String msg = jsonObject.getString("msg");
						// SUCCESS and TOKEN_EXP are handled alike, since either way the local
						// token is reset; any other code shows the server's msg and keeps the
						// session.
						if (code != Constants.SUCCESS
								&& code != Constants.TOKEN_EXP) {

							Toast.makeText(MyActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						} else {

							// Writing "0" is what every login check in this class reads as logged
							// out, so when the user comes back onResume shows the logged-out
							// layout.
							application
									.setProperty(Constants.USER_TOKEN, "0");

							Intent intent = new Intent();
							intent.setClass(MyActivity.this,
									LoginActivity.class);
							startActivity(intent);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onStart() {

					// The dialog opened here is closed in onFinish, which runs after either
					// success or failure.
					showProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					if (error != null) {
						if (error.getMessage() != null) {
							Log.e("onFailure", error.getMessage());
						}
					}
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
		// onResume runs both after onCreate and on return from other screens such as
		// LoginActivity, so the layout always follows whatever token login or logout last stored.
		String loginKey = application.getProperty(Constants.USER_TOKEN);
		if (loginKey != null && !loginKey.equalsIgnoreCase("0")) {
			getUserInfo();
			login_button.setVisibility(View.GONE);
			myInfoLayout.setVisibility(View.VISIBLE);
			loginout_button.setVisibility(View.VISIBLE);
		} else {
			login_button.setVisibility(View.VISIBLE);
			loginout_button.setVisibility(View.GONE);
			myInfoLayout.setVisibility(View.GONE);
			// Resetting the avatar to the placeholder keeps a previous user's picture from staying
			// visible after logout.
			login_imageview.setImageResource(R.drawable.image_no);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void getUserInfo() {

		// With no network the cached USER_NAME is put on the login button and no request is made.
		if (!application.isNetworkConnected()) {
			String user_name = application.getProperty(Constants.USER_NAME);
			login_button.setText(user_name);
			UIHelper.ToastMessage(this, "请检查网络连接");
		} else {

			String url = "http://api.app-server.example/cdpt/api/get_user_info" + "?" + "access_token="
					+ application.getProperty(Constants.USER_TOKEN);

			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
				public void onSuccess(int statusCode, String content) {
					System.out.println(content);
					try {
						JSONObject jsonObject = new JSONObject(content);

						// getJSONObject throws when "info" is absent, before code is checked, so
						// any response without an info object ends in the catch block with no view
						// updated.
						int code = Integer.parseInt(jsonObject.getString("code"));

						JSONObject info = jsonObject.getJSONObject("info");

						if (code == Constants.SUCCESS) {

							if (info != null) {

								// getString throws if user_name or cellphone is missing, which
								// skips the avatar and badge updates that follow; empty values
								// leave the previous text in place.
								String userName = info.getString("user_name");
								if (userName != null
										&& !userName.equalsIgnoreCase("")) {
									nickNameTV.setText(userName);
								}

								String phoneOrEmail = info
										.getString("cellphone");
								if (phoneOrEmail != null
										&& !phoneOrEmail.equalsIgnoreCase("")) {
									userPhoneTV.setText(phoneOrEmail);
								}

								String head_pic = "";

								if (info.has("head_pic")) {
									head_pic = info.getString("head_pic");
								}

								// The placeholder is set first so it shows while the loader
								// fetches the picture, and stays when head_pic is absent or empty.
								login_imageview.setImageResource(R.drawable.image_no);
								if (head_pic != null
										&& !head_pic.equalsIgnoreCase("")) {
									ImageLoader.getInstance().displayImage(
											head_pic, login_imageview,
											ImageLoadOptions
													.getPicRounded(MyActivity.this));

								}

								// Status mapping: 1 means verification in progress, 2 verified, 3
								// failed; anything else, including a missing field defaulting to
								// 0, shows unverified.
								int verifiy_status = 0;

								if (info.has("verifiy_status")) {
									verifiy_status = info
											.getInt("verifiy_status");
								}

								if (verifiy_status == 1) {
									authStatusTV.setText("认证中");
									authStatusTV
											.setCompoundDrawablesWithIntrinsicBounds(
													getResources()
															.getDrawable(
																	R.drawable.ic_auth_status_ing),
													null, null, null);
								} else if (verifiy_status == 2) {
									authStatusTV.setText("已认证");
									authStatusTV
											.setCompoundDrawablesWithIntrinsicBounds(
													getResources()
															.getDrawable(
																	R.drawable.ic_auth_status_yes),
													null, null, null);
								} else if (verifiy_status == 3) {
									authStatusTV.setText("认证失败");
									authStatusTV
											.setCompoundDrawablesWithIntrinsicBounds(
													getResources()
															.getDrawable(
																	R.drawable.ic_auth_status_error),
													null, null, null);
								} else {
									authStatusTV.setText("未认证");
									authStatusTV
											.setCompoundDrawablesWithIntrinsicBounds(
													getResources()
															.getDrawable(
																	R.drawable.ic_auth_status_no),
													null, null, null);
								}

							}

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
					// On failure the cached user name is shown; unlike logout, no failure toast is
					// raised.
					String user_name = application
							.getProperty(Constants.USER_NAME);
					login_button.setText(user_name);
				}

				@Override
				public void onFinish() {
					removeProgressDialog();
				}
			});

		}

	}

}
