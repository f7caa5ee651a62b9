/*
 * Process-wide Application that configures ImageLoader and JPush once at startup. It keeps every
 * app setting as a string in a single private SharedPreferences file, named by
 * Constants.APP_CONFIG, through getProperty and setProperty. isNetworkConnected is the
 * connectivity check that activities call before sending requests.
 */
package com.elneno.yqapp.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局应用类：保存配置属性，判断网络状态
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载器须先配置才能显示图片
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 推送初始化
		JPushInterface.init(this);
	}

	/**
	 * 读取配置属性，不存在时返回null
	 */
	public String getProperty(String key) {
		// Every key shares one preferences file, and only string values are stored.
		return getSharedPreferences(Constants.APP_CONFIG, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	/**
	 * 保存配置属性
	 */
	public void setProperty(String key, String value) {
		// commit writes synchronously before returning, so a getProperty call straight afterwards
		// sees the new value.
		getSharedPreferences(Constants.APP_CONFIG, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting already counts as available.
		return ni != null && ni.isConnectedOrConnecting();
	}
}
