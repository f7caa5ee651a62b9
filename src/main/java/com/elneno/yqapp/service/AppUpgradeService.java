/*
 * Started service that downloads an APK from the "downloadUrl" extra into the external download
 * folder. While it runs, an ongoing notification shows the progress percentage. The notification
 * channel, builder and RemoteViews are set up in onStartCommand before a worker thread calls
 * download. download calls updateProgress directly from that thread. The outcome, opening the
 * installer or showing a failure toast, is posted back to the main thread, and the service then
 * stops itself.
 */
package com.elneno.yqapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.app.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，通知栏显示进度，下载完成后打开安装界面
 */
public class AppUpgradeService extends Service {
	private static final String CHANNEL_ID = "app_upgrade";
	private static final int NOTIFICATION_ID = 1;

	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	private RemoteViews mRemoteViews;
	/**
	 * Handler on the main looper, used to run the final UI work (starting the installer, toasts,
	 * stopSelf) after the worker thread ends.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		// The target is external storage plus DOWNLOADPATH, named after the app's display name
		// with .apk, so each download overwrites the previous one.
		final File file = new File(Environment.getExternalStorageDirectory().getPath()
				+ Constants.DOWNLOADPATH, getResources().getString(R.string.app_name) + ".apk");

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The channel is created on every start. Recreating an existing channel id is harmless and
		// just updates its name.
		mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		mRemoteViews = new RemoteViews(getPackageName(), R.layout.app_upgrade_notification);
		mBuilder = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setCustomContentView(mRemoteViews)
				.setOngoing(true);
		// Posts the notification at 0% before any bytes arrive, so the progress bar appears at
		// once.
		updateProgress(0);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(downloadUrl, file);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mNotificationManager.cancel(NOTIFICATION_ID);
							// 打开安装界面
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							// NEW_TASK is needed because the installer is started from a service,
							// not an activity.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
							stopSelf();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mNotificationManager.cancel(NOTIFICATION_ID);
							Toast.makeText(AppUpgradeService.this,
									R.string.app_upgrade_download_fail, Toast.LENGTH_SHORT).show();
							stopSelf();
						}
					});
				}
			}
		}).start();
		// NOT_STICKY means the system will not restart the service if it is killed, so a download
		// that was cut off is not retried.
		return START_NOT_STICKY;
	}

	private void download(String downloadUrl, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		// getContentLength is -1 when the server sends no length, and the percent code below
		// handles that case.
		int total = conn.getContentLength();
		file.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			long count = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				// The percent is a whole number from bytes received over total. For example,
				// 1,000,000 of 2,000,000 gives 50. With an unknown total it stays 0.
				int percent = total > 0 ? (int) (count * 100 / total) : 0;
				// The notification is updated only when the percentage changes, which caps it at
				// about 100 updates however many chunks arrive.
				if (percent != lastPercent) {
					lastPercent = percent;
					updateProgress(percent);
				}
			}
		} finally {
			// Runs on both success and failure, so the file stream, network stream and connection
			// are closed before the IOException reaches onStartCommand.
			out.close();
			in.close();
			conn.disconnect();
		}
	}

	// 更新通知栏进度
	private void updateProgress(int percent) {
		// Refreshes the same RemoteViews with a 0-100 bar and a text label like "42%", then
		// reposts under NOTIFICATION_ID to replace the previous notification.
		mRemoteViews.setProgressBar(R.id.app_upgrade_progressbar, 100, percent, false);
		mRemoteViews.setTextViewText(R.id.app_upgrade_progresstext, percent + "%");
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
