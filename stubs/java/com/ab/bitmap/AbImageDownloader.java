package com.ab.bitmap;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Replacement for AndBase's AbImageDownloader: shows a url's image in an ImageView through
 * Universal Image Loader (ImageLoader.getInstance(), configured by the application), with the
 * loading, error and no-image drawables given here.
 */
public class AbImageDownloader {

	private int loadingImage;
	private int errorImage;
	private int noImage;

	public AbImageDownloader(Context context) {
	}

	/** Universal Image Loader scales the image to the ImageView's own size, so width, height and type are not used. */
	public void setWidth(int width) {
	}

	public void setHeight(int height) {
	}

	public void setType(int type) {
	}

	public void setLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		this.errorImage = resId;
	}

	public void setNoImage(int resId) {
		this.noImage = resId;
	}

	/** An empty or null url shows the no-image drawable. */
	public void display(ImageView imageView, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageOnFail(errorImage)
				.showImageForEmptyUri(noImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
