/*
 * Builds ImageLoader display options with placeholder drawables for loading and failure, memory
 * and disk caching, and rounded corners sized in density-independent units.
 */
package com.elneno.yqapp.utils;

import android.content.Context;

import cn.raldavio.kykx.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoadOptions {

	/**
	 * 圆角图片，加载中和失败时显示占位图
	 */
	public static DisplayImageOptions getPicRounded(Context context) {
		// A 25 dp corner radius converted to pixels, e.g. density 3.0 gives 75 px.
		int radius = (int) (25 * context.getResources().getDisplayMetrics().density);
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading)
				.showImageOnFail(R.drawable.image_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
	}
}
