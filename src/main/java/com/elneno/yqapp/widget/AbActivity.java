/*
 * Base activity used by most screens. It builds a vertical root with an empty title bar on top,
 * and setAbContentView inflates the screen's layout beneath it. Every setContentView overload then
 * fills @AbIocView fields by view id. It also offers a managed progress dialog and short toasts.
 * Subclasses must call super.onCreate before setAbContentView, because the root and title bar are
 * created there.
 */
package com.elneno.yqapp.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.elneno.yqapp.app.Constants;

import java.lang.reflect.Field;

/**
 * 界面基类：标题栏、内容布局、字段注入、进度框和提示
 */
public class AbActivity extends FragmentActivity {
	private static final int DIALOG_PROGRESS = 0;
	private LinearLayout mRootLayout;
	private LinearLayout mTitleBar;
	private ProgressDialog mProgressDialog;
	private String mProgressMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root layout and title bar exist only after this method; calling getTitleBar or
		// setAbContentView before super.onCreate gets null.
		mRootLayout = new LinearLayout(this);
		mRootLayout.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new LinearLayout(this);
		mRootLayout.addView(mTitleBar, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public LinearLayout getTitleBar() {
		return mTitleBar;
	}

	/**
	 * 把布局放在标题栏下面
	 */
	public void setAbContentView(int layoutResID) {
		// Inflating with mRootLayout as parent appends the layout after the title bar and then
		// installs the whole root as the content.
		getLayoutInflater().inflate(layoutResID, mRootLayout);
		setContentView(mRootLayout);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after the views are attached, so findViewById inside initIocView can find
		// them.
		initIocView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initIocView();
	}

	/**
	 * 按@AbIocView(id)给字段赋值
	 */
	private void initIocView() {
		// getDeclaredFields covers only the concrete subclass's own fields, including private
		// ones, and not fields inherited from a superclass. An id missing from the layout sets the
		// field to null.
		for (Field field : getClass().getDeclaredFields()) {
			AbIocView iocView = field.getAnnotation(AbIocView.class);
			if (iocView != null) {
				try {
					field.setAccessible(true);
					field.set(this, findViewById(iocView.id()));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Calls the overridable hook after every resume, once fragments are active.
		onResumeFragments();
	}

	/**
	 * Fragment恢复后调用（support-v4 r7没有此方法）
	 */
	protected void onResumeFragments() {
	}

	public void showProgressDialog() {
		showProgressDialog(Constants.PROGRESSMESSAGE);
	}

	/**
	 * 显示进度框（对话框id为0，removeDialog(0)也可关闭），message为null时用默认提示
	 */
	public void showProgressDialog(String message) {
		// Stores the message for onCreateDialog; a null message falls back to
		// Constants.PROGRESSMESSAGE.
		mProgressMessage = message == null ? Constants.PROGRESSMESSAGE : message;
		showDialog(DIALOG_PROGRESS);
	}

	public void removeProgressDialog() {
		// Does nothing if the dialog has never been created; otherwise it hides the dialog, which
		// stays available to showDialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id produces the progress dialog, and the instance is kept so
		// removeProgressDialog can dismiss it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(mProgressMessage);
		return mProgressDialog;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
