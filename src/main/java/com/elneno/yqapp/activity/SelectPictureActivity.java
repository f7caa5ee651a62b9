/*
 * Lets the user pick an image from a gallery app or take one with the camera, then copies it into
 * the app's cache directory. onClick starts the chosen external activity for a result, and
 * onActivityResult writes the image to a new file. It returns that file's absolute path to the
 * caller under "filePath" with RESULT_OK.
 */
package com.elneno.yqapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.elneno.yqapp.app.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @Description:选择图片（相册或拍照），图片存入缓存目录，以 filePath 返回
 */
public class SelectPictureActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and compared again in onActivityResult to
	 * tell the two sources apart.
	 */
	final public int ALBUM = 1;
	final public int CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);

		findViewById(R.id.choose_album).setOnClickListener(this);
		findViewById(R.id.choose_cam).setOnClickListener(this);
		findViewById(R.id.choose_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_album:
			Intent album = new Intent(Intent.ACTION_GET_CONTENT);
			album.setType("image/*");
			startActivityForResult(album, ALBUM);
			break;
		case R.id.choose_cam:
			// 没有 FileProvider，不传 EXTRA_OUTPUT，取相机返回的图片 "data"
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
			break;
		case R.id.choose_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a missing result intent returns before setResult, so this chooser
		// screen stays open for another try.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Each result gets a new file named from the current time in milliseconds, so an earlier
		// pick is not overwritten.
		File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			// Gallery results are copied byte for byte in 4 KB chunks, so the file keeps the
			// source's original encoding even though its name ends in .jpg.
			if (requestCode == ALBUM) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
			} else {
				// Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra,
				// and it is re-encoded here as JPEG at quality 100.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			UIHelper.ToastMessage(this, "读取图片失败");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("filePath", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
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
