/*
 * Shows a short toast for the given context and message.
 */
package com.elneno.yqapp.app;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
}
