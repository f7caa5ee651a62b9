/*
 * Shows the about page in a WebView, with a progress dialog while it loads and an error image if
 * loading stalls. A Handler on the main thread maps message 0 to showing the dialog, 1 to hiding
 * it, and 2 to hiding it and swapping the WebView for the image. init creates the WebView and the
 * dialog before the Handler exists, but nothing loads until postUrl at the end of onCreate, by
 * which time the Handler is set. Each page start arms a 10-second timeout that sends 2 if progress
 * is still below 100. Progress reaching 100 sends 1, and page finish cancels the timeout.
 */
package com.elneno.yqapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.raldavio.kykx.R;

import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.widget.AbActivity;
import com.elneno.yqapp.widget.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class VersionIntroActivity extends AbActivity {

	WebView wv;
	ImageView img;
	CustomProgressDialog pd;
	
	private MyApplication application;
	protected Timer timer;
	
	private String url;
	String version = null;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_version); 
		application=(MyApplication)getApplication();
		
		this.getTitleBar().setVisibility(View.GONE);
		
		Button closeBtn = (Button) findViewById(R.id.back_button);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		img = (ImageView) findViewById(R.id.img_404_msg);
		
		init();
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
					if (!Thread.currentThread().isInterrupted()) {
						switch (msg.what) {
						case 0:
							pd.show();
							break;
		
						case 1:
							pd.hide();
							break;
							
						case 2:
							pd.hide();	
							wv.setVisibility(View.GONE);
							img.setVisibility(View.VISIBLE);
							break;
		
						}
					}
					super.handleMessage(msg);
				}
		};
				
		url="http://app.example/about/about_app?version_code=55&device_platform=1";
		// Queued before the load starts so the dialog is shown while the page loads.
		handler.sendEmptyMessage(0);
		wv.postUrl(url, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null if no page ever started. pd is always created by init, so it can be
		// dismissed unconditionally.
		if (timer != null) timer.cancel();
		pd.dismiss();
		ShareSDK.stopSDK();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		wv =  (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		String ua = wv.getSettings().getUserAgentString();
		wv.getSettings().setUserAgentString(ua + "; kjkx/" + "1.0.7");
		wv.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				//10秒后仍未加载完成则显示错误图片
				if (timer != null) timer.cancel();
				timer=new Timer();
				TimerTask tt=new TimerTask() {	
					@Override
					public void run() {								
						// The check runs on the UI thread because WebView methods such as
						// getProgress must be called there. If progress reached 100, the task does
						// nothing.
						runOnUiThread(new Runnable() { public void run() {
						if(wv.getProgress()<100){
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
							timer.cancel();
							timer.purge();
						}
						}});
					}
				};
				
				timer.schedule(tt, 10000);  
				
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				//页面加载完成，取消超时计时
				timer.cancel();
				timer.purge();
				
			}
		});
		
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only progress 100 hides the dialog; lower values leave it showing.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
		
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		
		pd = new CustomProgressDialog(this, null);
				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first steps through the WebView history. Only when there is no history is the key
		// passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK&& wv.canGoBack())
		{
			wv.goBack();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){	
			return super.onKeyDown(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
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
	
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Download links are not fetched here; the URL is handed to whatever activity handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
}
