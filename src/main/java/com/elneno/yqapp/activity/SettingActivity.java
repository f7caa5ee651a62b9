/*
 * Settings screen that shows the current text-size choice and opens WordSizeDialog to change it.
 * The label is read from MyApplication's WORD_SIZE property at startup and again whenever the
 * dialog is dismissed, so it always matches what is stored.
 */
package com.elneno.yqapp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.widget.WordSizeDialog;

/**
 * @Description:设置
 */
public class SettingActivity extends Activity {
	private MyApplication application;
	TextView wordSizeTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		application = (MyApplication) getApplication();

		wordSizeTV = (TextView) findViewById(R.id.wordSize);
		showWordSize();

		Button closeBtn = (Button) findViewById(R.id.back_button);
		closeBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				SettingActivity.this.finish();
			}
		});

		// 字号设置
		findViewById(R.id.wordSizeLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				WordSizeDialog dialog = new WordSizeDialog(SettingActivity.this);
				// Re-reads the stored size after the dialog closes, however it was closed, so the
				// label tracks any change the dialog saved.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						showWordSize();
					}
				});
				dialog.show();
			}
		});
	}

	/** 显示当前字号，未设置时为中号 */
	private void showWordSize() {
		String wordsize = application.getProperty(Constants.WORD_SIZE);
		// Calling equalsIgnoreCase on the constants means a missing (null) property is compared
		// safely and falls through to the medium label.
		if (Constants.WORD_SIZE_SMALL.equalsIgnoreCase(wordsize)) {
			wordSizeTV.setText("小");
		} else if (Constants.WORD_SIZE_BIG.equalsIgnoreCase(wordsize)) {
			wordSizeTV.setText("大");
		} else {
			wordSizeTV.setText("中");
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
