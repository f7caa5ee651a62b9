/*
 * Creates the external download folder, the same path AppUpgradeService writes to, including any
 * missing parent folders.
 */
package com.elneno.yqapp.utils;

import android.os.Environment;

import com.elneno.yqapp.app.Constants;

import java.io.File;

public class CacheUtil {

	/**
	 * 创建下载目录
	 */
	public static void init() {
		new File(Environment.getExternalStorageDirectory() + Constants.DOWNLOADPATH).mkdirs();
	}
}
