package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for JPush's Android client API (cn.jpush.android.api.JPushInterface), which no
 * reachable registry serves. There is no push server: init() makes one registration id per
 * install and hands it to the app as the REGISTRATION broadcast, as the push service does.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("registration_id", id).commit();
		}
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.putExtra(EXTRA_REGISTRATION_ID, id);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** Usage statistics hook; nothing to report here. */
	public static void onResume(Context context) {
	}

	/** Usage statistics hook; nothing to report here. */
	public static void onPause(Context context) {
	}
}
