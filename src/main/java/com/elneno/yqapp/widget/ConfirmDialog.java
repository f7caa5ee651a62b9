/*
 * Builder collects the texts, the positive button's colour and two DialogInterface listeners.
 * create() builds a title-less dialog from the confirm_dialog layout and fills in the title,
 * message and both buttons. Each button is wired to its listener, which receives the dialog and
 * the matching BUTTON_NEGATIVE or BUTTON_POSITIVE code. The constructor is private, so create() is
 * the only way to get an instance. The buttons do not dismiss the dialog themselves; the listeners
 * decide what happens.
 */
package com.elneno.yqapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.raldavio.kykx.R;

/**
 * 确认对话框：标题、内容、取消和确定按钮
 */
public class ConfirmDialog extends Dialog {

	private ConfirmDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String negativeButtonText;
		private String positiveButtonText;
		/**
		 * This holds a colour value that is passed to setTextColor as it is, not a resource id.
		 */
		private int positiveButtonColor;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, int color,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonColor = color;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public ConfirmDialog create() {
			final ConfirmDialog dialog = new ConfirmDialog(context);
			// The no-title feature must be requested before setContentView; Android refuses window
			// features once content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.confirm_dialog);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener receives the dialog itself, so it can dismiss it or leave it
					// open.
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
			Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
			positiveButton.setText(positiveButtonText);
			positiveButton.setTextColor(positiveButtonColor);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			// The dialog is returned unshown; the caller calls show().
			return dialog;
		}
	}
}
