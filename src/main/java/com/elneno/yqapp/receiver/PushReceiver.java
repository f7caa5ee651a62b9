/*
 * Broadcast receiver for JPush. A registration broadcast stores the device's registration id in
 * MyApplication's config under "registrationID". A received notification whose JSON extras carry a
 * type of NEW_RECOMMENDED or NEW_NOTICE is posted on the default EventBus. The event is the type
 * string itself, so subscribers must accept String events.
 */
package com.elneno.yqapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接收：保存注册id，收到新推荐/新通知时发出EventBus事件
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// Stored through setProperty, so it is read back with getProperty("registrationID").
			String regId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
			((MyApplication) context.getApplicationContext()).setProperty("registrationID", regId);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			try {
				JSONObject extra = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
				// optString returns an empty string when "type" is absent, which matches neither
				// constant, so nothing is posted.
				String type = extra.optString("type");
				if (Constants.NEW_RECOMMENDED.equals(type) || Constants.NEW_NOTICE.equals(type)) {
					// The event object is the plain type string, and subscribers compare it with
					// the same constants.
					EventBus.getDefault().post(type);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
