/*
 * Shows the about screen and runs an on-demand update check. A tap on the check button first reads
 * the installed version code from the package manager, then requests the latest version from the
 * server. The success callback fills the latest-version fields and calls checkNewVersion. That
 * method either offers a dialog that starts AppUpgradeService with the download address or, when
 * the app is already current, shows a toast and deletes any previously downloaded installer. Push
 * tracking is resumed and paused together with the activity.
 */
package com.elneno.yqapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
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
import com.elneno.yqapp.bean.Version;
import com.elneno.yqapp.bean.VersionInfo;
import com.elneno.yqapp.service.AppUpgradeService;
import com.elneno.yqapp.widget.AbActivity;

import java.io.File;

@SuppressWarnings("deprecation")
public class AboutActivity extends AbActivity {

	/**
	 * Stays 0 if reading the package info fails, so any server version of 1 or more then counts as
	 * newer.
	 */
	private int mVersionCode;
	/**
	 * Overwritten by the server's version_code in the success callback before checkNewVersion
	 * compares it.
	 */
	private int mLatestVersionCode = 1;// 默认最新版本为1
	/**
	 * After a reply this holds HTML: each introduce line followed by a <br>, which the dialog
	 * renders with Html.fromHtml.
	 */
	private String mLatestVersionUpdate = "mLatestVersionUpdate";// 新版本描述

	private String mVersionName;
	/**
	 * Handed to AppUpgradeService as the downloadUrl extra when the user confirms the upgrade.
	 */
	private String mLatestVersionDownload = "";// 新版本下载地址
	private Button button_check_update;// 检查更新
	private Button button_version_intro;// 软件信息
	private TextView version_string;// 版本描述


	private MyApplication application;// 全局Context
	private String loginKey;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局界面
		setAbContentView(R.layout.layout_about);


		application = (MyApplication) getApplication();
		context =  application.getApplicationContext();
		// Read once here and sent as access_token in the version request; unlike the comment
		// screen, it is not re-read on resume.
		loginKey = application.getProperty(Constants.USER_TOKEN);

		button_check_update = (Button) findViewById(R.id.setting_check_update);
		button_version_intro = (Button) findViewById(R.id.about_version_intro);
		
		version_string = (TextView) findViewById(R.id.version_string);
		version_string.setText("版本号 3.2.1");// 设置版本号



		button_version_intro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				it.setClass(AboutActivity.this, VersionIntroActivity.class);
				startActivity(it);
			}

		});

		// 检查更新
		button_check_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The local version is read first because the comparison happens later, inside the
				// asynchronous request's callback.
				initLocalVersion();
				getNewVersion();
			}
		});

		//隐藏标题栏
		this.getTitleBar().setVisibility(View.GONE);

		Button close = (Button)findViewById(R.id.back_button);
		// 监听关闭事件
		close.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// 获取当前版本号
	public void initLocalVersion() {
		try {
			// GET_CONFIGURATIONS is passed as the flag, but only versionCode and versionName are
			// taken from the result.
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			mVersionCode = pinfo.versionCode;
			mVersionName = pinfo.versionName;
			Log.e("mVersionCode:", String.valueOf(mVersionCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取最新版本号
	public void getNewVersion() {

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);
		// When offline, no request is sent and the user only sees a toast.
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(context, "请检查网络连接");
		} else {
			String url = "http://app-server.example/cdpt/api/getversion?access_token=" + loginKey + "&device_platform=1";
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {

					try {
						VersionInfo vi = VersionInfo.parseJson(content);
						// Any other code shows the server's msg; a parse exception or missing
						// field falls into the catch and shows the parse-failure toast.
						if (vi.code == Constants.SUCCESS) {
							Version v = vi.getInfo();
							mLatestVersionCode = v.version_code;
							mLatestVersionUpdate = "";
							// Example: introduce of A and B gives A<br>B<br>.
							for(String str : v.introduce){
								mLatestVersionUpdate += str + "<br>";
							}
							mLatestVersionDownload = v.download_address;
							// Called from inside the callback because the latest-version fields
							// are filled only at this point.
							checkNewVersion();
						}else{
							UIHelper.ToastMessage(context, vi.msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.ToastMessage(context, "数据解析失败");
					}
				}

				// 开始执行前
				@Override
				public void onStart() {

				}

				// 失败，调用
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					UIHelper.ToastMessage(context, "网络连接失败！");
				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {

				}
			});

		}
	}

	// 检查更新
	public void checkNewVersion() {
		// Example: installed 5 and server 6 shows the dialog; installed 6 and server 6 falls
		// through to the branch below.
		if (mVersionCode < mLatestVersionCode) {
			// 显示将更新日志,并提示用户更新
			new AlertDialog.Builder(AboutActivity.this)
					.setTitle(R.string.check_new_version)
					.setMessage(Html.fromHtml(mLatestVersionUpdate))
					.setPositiveButton(R.string.app_upgrade_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											AboutActivity.this,
											AppUpgradeService.class);
									intent.putExtra("downloadUrl",
											mLatestVersionDownload);
									// The service receives only the download address; the negative
									// button just closes the dialog.
									startService(intent);
								}
							})
					.setNegativeButton(R.string.app_upgrade_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
		}

		// 当前版本号大于等于服务器版本号执行
		if (mVersionCode >= mLatestVersionCode) {
			// The two ifs have complementary conditions, so exactly one of them runs per check.
			Toast.makeText(this, R.string.check_new_version_latest,
					Toast.LENGTH_SHORT).show();

			// 删除已下载的安装包
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ Constants.DOWNLOADPATH, getResources().getString(
					R.string.app_name) + ".apk");
			// The installer is named after the app_name resource plus .apk, under DOWNLOADPATH on
			// external storage. It is removed only when no newer version exists, so the file is
			// kept while an upgrade is still pending.
			if (file.exists()) {
				file.delete();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the push library is told each time this screen
		// enters or leaves the foreground.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
