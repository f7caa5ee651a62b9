/*
 * Shows the progressdialog layout in the CustomProgressDialog style, with the given text in its
 * message view. The content is set in the constructor, so a new instance is ready to show.
 */
package com.elneno.yqapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.raldavio.kykx.R;

/**
 * 加载进度框，message可为null
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.progressdialog);
		((TextView) findViewById(R.id.message)).setText(message);
	}
}
