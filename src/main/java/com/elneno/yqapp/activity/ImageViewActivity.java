/*
 * Full-screen image viewer. Callers pass an image URL through startActivity, onCreate hands it to
 * the shared ImageLoader, and any tap on the image closes the screen. The loader must already be
 * configured, which MyApplication.onCreate does when the process starts.
 */
package com.elneno.yqapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description:查看图片，点击关闭
 */
public class ImageViewActivity extends Activity {

	/**
	 * Static launcher that keeps the "url" extra key private to this class; onCreate reads the
	 * value back under the same key.
	 */
	public static void startActivity(Context context, String url) {
		Intent intent = new Intent(context, ImageViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);

		ImageView image = (ImageView) findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), image);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ImageViewActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush session tracking pairs this onResume call with the onPause call below, and every
		// screen in the app repeats the pair.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
