/*
 * Lets the user choose a small, normal or big reading text size. onCreate highlights the size
 * already stored under Constants.WORD_SIZE and treats a missing or unknown value as normal. A
 * choice saves the size as an application property, closes the dialog, shows a toast and posts the
 * Constants.WORD_SIZE key on the default EventBus, so subscribers can read the new value.
 */
package com.elneno.yqapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;

import de.greenrobot.event.EventBus;

public class WordSizeDialog extends Dialog implements View.OnClickListener{
	LinearLayout main, tooltip;
	ImageView wordSizeSmall, wordSizeNormal, wordSizeBig;
	Button wordSize_cancel;
	Context context;
	String title, text, url;
	private MyApplication application;

	public WordSizeDialog(Context context) {
		super(context, R.style.Translucent_NoTitle);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wordsize);
		setCanceledOnTouchOutside(true);
		
		// The cast requires the application object to be a MyApplication, which holds the stored
		// properties.
		application = (MyApplication) this.context.getApplicationContext();	

		main = (LinearLayout) findViewById(R.id.layout_wordsize_main);
		wordSizeSmall = (ImageView)findViewById(R.id.layout_wordsize_small);
		wordSizeSmall.setOnClickListener(this);
		wordSizeNormal = (ImageView)findViewById(R.id.layout_wordsize_normal);
		wordSizeNormal.setOnClickListener(this);
		wordSizeBig = (ImageView)findViewById(R.id.layout_wordsize_big);
		wordSizeBig.setOnClickListener(this);
		// The cancel button uses the same id as in the share layout, and onClick matches it by
		// that id.
		findViewById(R.id.btn_share_cancel).setOnClickListener(this);

		String wordsize = application.getProperty(Constants.WORD_SIZE);
		// The comparison ignores case, so a stored "SMALL" or "small" both highlight the small
		// button.
		if(null != wordsize && Constants.WORD_SIZE_SMALL.equalsIgnoreCase(wordsize)){
			wordSizeSmall.setImageDrawable(this.context.getResources().getDrawable(R.drawable.btn_icon_wordsize_small_p));
		}else if(null != wordsize && Constants.WORD_SIZE_BIG.equalsIgnoreCase(wordsize)){
			wordSizeBig.setImageDrawable(this.context.getResources().getDrawable(R.drawable.btn_icon_wordsize_big_p));
		}else{
			wordSizeNormal.setImageDrawable(this.context.getResources().getDrawable(R.drawable.btn_icon_wordsize_normal_p));
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_share_cancel:
            dismiss();
            break;
		case R.id.layout_wordsize_small:
			wordSizeSmall.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_icon_wordsize_small_p));
			// The property is saved before the event is posted, so subscribers that read it see
			// the new size.
			application.setProperty(Constants.WORD_SIZE, Constants.WORD_SIZE_SMALL);
			dismiss();
			Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
			// The event is the key string itself, with no size attached; receivers look up the
			// size through the application property.
			EventBus.getDefault().post(Constants.WORD_SIZE);
			break;
		case R.id.layout_wordsize_normal:
			application.setProperty(Constants.WORD_SIZE, Constants.WORD_SIZE_NORMAL);
			dismiss();
			Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(Constants.WORD_SIZE);
			break;
		case R.id.layout_wordsize_big:
			application.setProperty(Constants.WORD_SIZE, Constants.WORD_SIZE_BIG);
			dismiss();
			Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(Constants.WORD_SIZE);
			break;
		}
	}
}
