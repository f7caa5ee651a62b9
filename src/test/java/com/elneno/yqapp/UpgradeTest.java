package com.elneno.yqapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Timer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.activity.AboutActivity;
import com.elneno.yqapp.activity.HomeActivity;
import com.elneno.yqapp.activity.VersionIntroActivity;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.service.AppUpgradeService;

import backend.BackendServer;

public class UpgradeTest extends AppTestBase {

	private static final String DOWNLOAD = "http://app-host.example/public/download/app.apk";

	private File apk() {
		return new File(Environment.getExternalStorageDirectory().getPath() + Constants.DOWNLOADPATH, "快讯.apk");
	}

	/** Robolectric's WebView keeps no record of postUrl: this one keeps the address posted to. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		static String posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			posted = url;
		}
	}

	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void aboutOffersTheNewerVersionAndOpensTheIntro() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号 3.2.1", ((TextView) about.findViewById(R.id.version_string)).getText().toString());

		about.findViewById(R.id.setting_check_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新增栏目自定义排序"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(about).peekNextStartedService() != null);
		Intent service = shadowOf(about).getNextStartedService();
		assertEquals(AppUpgradeService.class.getName(), service.getComponent().getClassName());
		assertEquals(DOWNLOAD, service.getStringExtra("downloadUrl"));

		about.findViewById(R.id.about_version_intro).performClick();
		Intent intro = startedBy(about);
		assertEquals(VersionIntroActivity.class.getName(), intro.getComponent().getClassName());
		Robolectric.buildActivity(VersionIntroActivity.class, intro).setup();
		assertEquals("http://app.example/about/about_app?version_code=55&device_platform=1", PostRecordingWebView.posted);
	}

	/** Ten seconds after the (redirected) start the page still loads: the error image shows; closing stops the wait. */
	@Test
	public void versionIntroShowsTheErrorImageWhenThePageIsStillLoadingAfterTenSeconds() throws Exception {
		ActivityController<VersionIntroActivity> closed = Robolectric.buildActivity(VersionIntroActivity.class).setup();
		WebView closedWv = closed.get().findViewById(R.id.wv);
		shadowOf(closedWv).getWebViewClient().onPageStarted(closedWv, "http://app.example/about/about_app", null);
		closed.destroy();
		assertTrue(cancelled(ReflectionHelpers.getField(closed.get(), "timer")));

		VersionIntroActivity intro = Robolectric.buildActivity(VersionIntroActivity.class).setup().get();
		WebView wv = intro.findViewById(R.id.wv);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://app.example/about/about_app", null);
		Timer first = ReflectionHelpers.getField(intro, "timer");
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://app.example/about/about_app?redirected=1", null);
		assertTrue(cancelled(first));
		Thread.sleep(10500);
		waitFor(() -> intro.findViewById(R.id.img_404_msg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, wv.getVisibility());
	}

	@Test
	public void aboutSaysUpToDateAndRemovesTheOldDownload() throws Exception {
		server.stop();
		String seed = new String(BackendServer.class.getResourceAsStream("/backend/seed.json").readAllBytes(), UTF_8);
		server = BackendServer.start(seed.replace("\"version_code\": 56", "\"version_code\": 54"));
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		apk().getParentFile().mkdirs();
		apk().createNewFile();

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.setting_check_update).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertFalse(apk().exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void homeChecksTheVersionAndUploadsTheDeviceLineOnceADay() throws Exception {
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> server.data().path("uselog").size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null
				&& app.getProperty("lastUploadDay") != null);
		assertEquals("55", server.data().get("uselog").get(0).path("version_code").asText());
		assertEquals("3.2.1", server.data().get("uselog").get(0).path("version_name").asText());
		assertTrue(server.data().get("uselog").get(0).path("memory").asText().matches("[0-9.]+ [KMGT]?B"));

		// 同一天再次打开：不再检查版本，也不再上传
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(HomeActivity.class).setup();
		Thread.sleep(1000);
		waitFor(() -> true);
		assertEquals(1, server.data().path("uselog").size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 一天以后：再次检查并上传
		app.setProperty("lastUploadDay", "2000-01-01");
		app.setProperty("showupdatetime", "2000-01-01 00:00:00");
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> server.data().path("uselog").size() == 2 && ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void serviceDownloadsThePackageAndOpensTheInstaller() throws Exception {
		Intent intent = new Intent(app, AppUpgradeService.class).putExtra("downloadUrl", DOWNLOAD);
		Robolectric.buildService(AppUpgradeService.class, intent).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk().getPath(), install.getData().getPath());
		assertEquals("placeholder package /public/download/app.apk", new String(Files.readAllBytes(apk().toPath()), UTF_8));

		// 下载失败：提示并停止
		intent.putExtra("downloadUrl", "http://app-host.example/no/such.apk");
		AppUpgradeService failing = Robolectric.buildService(AppUpgradeService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(failing).isStoppedBySelf());
	}
}
