/*
 * Shows one article in a WebView and lets the user comment on it, bookmark it, share it and change
 * its text size. onCreate reads the title, summary and doc_id extras and builds the page address
 * with the stored login token, then init() sets up and loads the WebView while getCommentCount()
 * fills in the comment counter. Page loading is tracked by WebViewClient callbacks, a 10-second
 * Timer and the tmpProgress field. These post what codes to handler, which runs on the main thread
 * and either hides the progress dialog or swaps the WebView and comment bar for the error image.
 * Tapping that image clears cookies, cache and history and calls init() again, and text-size
 * changes arrive as EventBus string events.
 */
package com.elneno.yqapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.bean.StoreDoc;
import com.elneno.yqapp.dao.StoreDocInsideDao;
import com.elneno.yqapp.widget.AbActivity;
import com.elneno.yqapp.widget.CustomProgressDialog;
import com.elneno.yqapp.widget.ShareDialog;
import com.elneno.yqapp.widget.WordSizeDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/** 
* @ClassName DocDetailActivity
* @Description 文章详情
*/
public class DocDetailActivity extends AbActivity implements View.OnClickListener {
	private GestureDetector mGestureDetector;
	/** 评论栏 **/
	private LinearLayout commentLayout, toCommentList;
	/**
	 * Pop-up menu opened by the more button; every click in onClick and every touch on the WebView
	 * hides it again.
	 */
	private RelativeLayout more_layout;
	/** 加载进度条 **/
	CustomProgressDialog pd;
	/** 网页内容容器 **/
	WebView wv;

	/** 报错提示页面 **/
	ImageView img;
	String version = null;
	private TextView store_textview, sendComment, commentTip, configHead;
	private EditText commentText;
	/**
	 * Filled from intent extras in onCreate; doc_id is sent as news_id in every request and must
	 * be numeric for storeDoc.
	 */
	private String doc_id, detail_title, detail_url, detail_content;
	/**
	 * Token from application properties; null or "0" counts as logged out, and it is re-read in
	 * onResume.
	 */
	String loginKey;
	private Integer commentCount = 0;
	private AbHttpUtil mAbHttpUtil;
	private StoreDocInsideDao storeDao;
	/** 网页加载进度,<b>100</b>为加载完成 **/
	private int tmpProgress = 0;
	/**
	 * Created on the main thread in onCreate, so the Timer thread and WebView callbacks send it
	 * messages instead of touching views directly.
	 */
	Handler handler;
	/**
	 * One timer per page load; it is replaced in onPageStarted and cancelled on page finish, on
	 * refresh and in onDestroy.
	 */
	protected Timer timer;
	private MyApplication application;
	/**
	 * Hidden together with the comment bar whenever the error image is shown.
	 */
	private LinearLayout commentDivder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up before handler and init() run, because their callbacks use pd, img
		// and the comment views.
		setAbContentView(R.layout.layout_doc_detail);
		application = (MyApplication) getApplication();
		getTitleBar().setVisibility(View.GONE);
		// 获得实例对象
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		storeDao = new StoreDocInsideDao(this);
		// Registration is matched by unregister in onDestroy; without it onEventMainThread would
		// never receive text-size events.
		EventBus.getDefault().register(this);

		commentDivder = (LinearLayout) findViewById(R.id.commentDivder);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		more_layout = (RelativeLayout) findViewById(R.id.more_layout);
		configHead = (TextView) findViewById(R.id.config_head);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.more_button).setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img_404_msg);
		img.setOnClickListener(this);
		findViewById(R.id.sendComment).setOnClickListener(this);
		findViewById(R.id.toCommentList).setOnClickListener(this);
		findViewById(R.id.share_textview).setOnClickListener(this);
		store_textview = (TextView) findViewById(R.id.store_textview);
		store_textview.setOnClickListener(this);
		findViewById(R.id.wordsize_textview).setOnClickListener(this);

		commentText = (EditText) findViewById(R.id.commentText);
		pd = new CustomProgressDialog(this, null);
		wv = (WebView) findViewById(R.id.wv);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes: 1 hides the progress dialog once loading reaches 100, and 2 hides the
				// dialog and replaces the page and comment bar with the error image.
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
						commentDivder.setVisibility(View.GONE);
						commentLayout.setVisibility(View.GONE);
						img.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		Intent intent = getIntent();
		// Each of title, summary and doc_id must be present in the extras, or get(...).toString()
		// throws NullPointerException.
		detail_title = intent.getExtras().get("title").toString();
		detail_content = intent.getExtras().get("summary").toString();
		doc_id = intent.getExtras().get("doc_id").toString();
		
		loginKey = application.getProperty(Constants.USER_TOKEN);
		detail_url = "http://app.example/docdetail/detail?access_token="
				+ loginKey + "&uid=" + doc_id + "&user_imei_id="
				+ Constants.USER_IMEI_ID;
		// init() starts the page load; the comment count is requested separately and does not wait
		// for the page.
		init();
		getCommentCount();
		wv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				more_layout.setVisibility(View.GONE);
				// Returning false leaves the touch unconsumed, so the WebView still scrolls and
				// handles taps.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Done before the switch, so any button also closes the menu.
		more_layout.setVisibility(View.GONE);
		Log.e("onClick","onClick!");
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.sendComment:
			sendCommentToServer();
			break;
		case R.id.more_button:
			showMoreLayout();
			break;
		case R.id.toCommentList:
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("id", doc_id);
			startActivity(intent);
			break;
		case R.id.img_404_msg:
			// 刷新
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			// Dropping session cookies, cache and history makes the reload fetch fresh content,
			// and Back cannot return to the failed page.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			wv.clearCache(true);
			wv.clearHistory();

			// Restores exactly the views that message code 2 hid.
			wv.setVisibility(View.VISIBLE);
			commentDivder.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.VISIBLE);

			img.setVisibility(View.GONE);

			init();
			break;
		case R.id.store_textview:
			storeDoc();
			break;
		case R.id.share_textview:
			showShareDialog();
			break;
		case R.id.wordsize_textview:
			showWordSizeDialog();
			break;
		}
	}

	private void showWordSizeDialog() {
		WordSizeDialog dialog = new WordSizeDialog(this);
		dialog.show();
	}

	private void showMoreLayout() {
		more_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 收藏
	 */
	private void storeDoc() {
		// A logged-out user is sent to LoginActivity and nothing is posted.
		if (loginKey == null || "0".equals(loginKey)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			StoreDoc storeDoc = new StoreDoc();
			// Long.valueOf throws NumberFormatException for a non-numeric doc_id before any
			// request is made.
			storeDoc.news_id = Long.valueOf(doc_id);
			AbRequestParams params = new AbRequestParams();

			params.put("access_token", loginKey);
			params.put("news_id", doc_id);
			params.put("handle_type", "0");
			mAbHttpUtil.post("http://app.example/cdpt/api/update_doc_store", params,
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// The server's code is a string parsed to int; a parse or JSON
								// error falls into the catch and shows the same failure toast.
								if (Integer.parseInt(jsonObject.getString(
										"code")) == Constants.SUCCESS) {
									// The toast reuses the label of store_textview followed by
									// success or failure text.
									showToast(store_textview.getText()
											.toString() + "成功");
								} else {
									showToast(store_textview.getText()
											.toString() + "失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(store_textview.getText().toString() + "失败");
							}
						}

						@Override
						public void onStart() {
							showProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							// Transport failures show the library's error message instead of the
							// fixed failure text.
							showToast(error.getMessage());
						}

						@Override
						public void onFinish() {
							removeProgressDialog();
						}
					});
		}
	}

	private void showShareDialog() {
		// Sharing is refused offline, so the dialog never opens without a network.
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(this, "请检查网络连接");
		} else {
			ShareDialog dialog = new ShareDialog(this);
			// Html.fromHtml strips markup from the title and summary so the share text is plain.
			dialog.setTitle(Html.fromHtml(detail_title).toString());
			dialog.setText(Html.fromHtml(detail_content).toString());
			// The shared link carries only the uid, leaving out the access token and device id
			// that detail_url contains.
			dialog.setUrl("http://app.example/docdetail/detail?uid=" + doc_id);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					// Constants.SHARE_STATUS is a static value read when the dialog closes; every
					// non-zero branch resets it to 0, so a later dismissal without sharing shows
					// nothing.
					switch (Constants.SHARE_STATUS) {
					case 0:
						break;
					case 1:
						Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_LONG)
								.show();
						Constants.SHARE_STATUS = 0;
						break;
					case 2:
						Toast.makeText(getApplicationContext(), "分享失败！", Toast.LENGTH_LONG)
								.show();
						Constants.SHARE_STATUS = 0;
						break;
					case 3:
						Toast.makeText(getApplicationContext(), "分享取消！", Toast.LENGTH_LONG)
								.show();
						Constants.SHARE_STATUS = 0;
						break;
					// These server codes each get their own failure message, and any unlisted
					// non-zero value falls to the generic failure toast.
					case 20016:
						Toast.makeText(getApplicationContext(),
								"分享失败:发布内容过于频繁", Toast.LENGTH_LONG).show();
						Constants.SHARE_STATUS = 0;
						break;
					case 20017:
						Toast.makeText(getApplicationContext(),
								"分享失败:提交相似的信息", Toast.LENGTH_LONG).show();
						Constants.SHARE_STATUS = 0;
						break;
					case 20019:
						Toast.makeText(getApplicationContext(),
								"分享失败:提交相同的信息", Toast.LENGTH_LONG).show();
						Constants.SHARE_STATUS = 0;
						break;
					default:
						Toast.makeText(getApplicationContext(), "分享失败！", Toast.LENGTH_LONG)
								.show();
						Constants.SHARE_STATUS = 0;
						break;
					}
				}
			});
			dialog.show();
		}
	}

	private void sendCommentToServer() {
		String comment = commentText.getText().toString();
		// After trimming, an empty or whitespace-only comment does nothing at all.
		comment = comment.trim();
		if (comment.length() > 0) {
			if (loginKey == null || "0".equals(loginKey)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {

				AbRequestParams params = new AbRequestParams();

				params.put("access_token", loginKey);
				params.put("news_id", doc_id);
				params.put("content", comment);
				// The 5000 ms timeout is set on the mAbHttpUtil object and remains set for the
				// later calls made through it.
				mAbHttpUtil.setTimeout(5000);
				mAbHttpUtil.post("http://app.example/cdpt/api/add_doc_comment", params,
						new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									if (Integer.parseInt(jsonObject.getString(
											"code")) == Constants.SUCCESS) {
										// The value is discarded, but getString throws if
										// access_token is missing, which turns a success response
										// into the failure toast.
										jsonObject.getString("access_token");
										Boolean info = jsonObject
												.getBoolean("info");
										String msg = jsonObject
												.getString("msg");
										// info true clears the box and re-requests the count; info
										// false shows the server's msg text.
										if (info) {
											showToast("评论成功");
											commentText.setText("");
											getCommentCount();
										} else {
											showToast(msg);
										}

									} else {
										showToast("评论失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast("评论失败");
								}
							}

							@Override
							public void onStart() {
								showProgressDialog();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								showToast(error.getMessage());
							}

							@Override
							public void onFinish() {
								removeProgressDialog();
							}
						});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so no timeout message reaches views of a destroyed activity.
		pd.dismiss();
		if (timer != null) {
			timer.cancel();
		}
		EventBus.getDefault().unregister(this);
	}

	private void getCommentCount() {
		// Looked up on every call because onPause may call this before any earlier assignment has
		// been used.
		commentTip = (TextView) findViewById(R.id.commentTip);
		String url = "http://app.example/cdpt/api/get_doc_comment_count?access_token="
				+ loginKey + "&news_id=" + doc_id;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (Integer.parseInt(jsonObject.getString("code")) == Constants.SUCCESS) {
						Integer info = jsonObject.getInt("info");
						// For example, info 12 sets the text to 12 followed by the comment-count
						// suffix.
						commentTip.setText(info + "条评论");
					} else {
						showToast("获取评论数失败");
					}
				} catch (Exception e) {
					// Parse errors are only logged, so the previous count stays on screen.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				UIHelper.ToastMessage(DocDetailActivity.this, "网络连接失败！");
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		wv.getSettings().setJavaScriptEnabled(true); // 设置WebView属性 ,能够执行Javascript脚本
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setSupportZoom(true);

		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);

		wv.getSettings().setDomStorageEnabled(true);
		// The agent is reset to a fixed string on every init(), then read back at 469, so the
		// version suffix is appended exactly once per call; for version name 2.0 it becomes
		// "User-Agent:Android; kjkx/2.0".
		wv.getSettings().setUserAgentString("User-Agent:Android");
		// 字体大小设置
		String wordsize = application.getProperty(Constants.WORD_SIZE);
		// The same mapping runs in onEventMainThread; an unset or unknown value gives NORMAL.
		if ((wordsize != null)
				&& Constants.WORD_SIZE_SMALL.equalsIgnoreCase(wordsize)) {
			wv.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		} else if ((wordsize != null)
				&& Constants.WORD_SIZE_BIG.equalsIgnoreCase(wordsize)) {
			wv.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		} else {
			wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		}
		// 修改默认UA
		String ua = wv.getSettings().getUserAgentString();
		String mVersionName = application.getProperty(Constants.VERSION_NAME);
		if (mVersionName != null && ua.indexOf("kjkx") == -1) {
			wv.getSettings().setUserAgentString(
					ua + "; kjkx/" + mVersionName);
		}

		wv.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Network images are held back until onPageFinished so the text renders first.
				wv.getSettings().setBlockNetworkImage(true);
				// Offline, the error view is shown at once and no timeout timer starts.
				if (!application.isNetworkConnected()) {
					wv.setVisibility(View.GONE);
					commentDivder.setVisibility(View.GONE);
					commentLayout.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);
				}else{
					pd.show();
					// 超时10s
					if (timer != null) {
						// Cancels the timer of a previous start, such as a redirect, so timeouts
						// do not stack.
						timer.cancel();
					}
					timer = new Timer();
					TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer thread ten seconds after start; if progress has
							// not reached 100, code 2 shows the error view.
							if (tmpProgress < 100) {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
						}
					};
					// Delay is 10000 ms with a 1 ms period, but the task cancels its own timer on
					// the first run, so it fires once.
					timer.schedule(tt, 10000, 1);
				}
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A finished page cancels the pending timeout so the error view is not shown over
				// it.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				wv.getSettings().setBlockNetworkImage(false);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Message msg = new Message();
				msg.what = 2;
				// Any load error, including those of sub-resources that trigger this callback,
				// switches to the error view.
				handler.sendMessage(msg);
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Stored for the timeout task to read; reaching 100 sends code 1 to hide the
				// dialog.
				tmpProgress = progress;
				if (tmpProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, tmpProgress);
			}
		});
		// 添加下载监听,交给外部应用打开
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		// The address was built in onCreate, so a token changed later by onResume is not used
		// until the activity is recreated.
		wv.loadUrl(detail_url);
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// Downloads are not saved by the WebView; the URL is handed to whatever app handles
			// ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history and only leaves the activity when there is
		// none; other keys go straight to the superclass.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack(); // goBack()表示返回WebView的上一页面
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Picks up a token saved while LoginActivity was in front, so comment and bookmark
		// requests use it on return.
		loginKey = application.getProperty(Constants.USER_TOKEN);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// Re-requests the comment count each time the activity pauses.
		getCommentCount();
	}
	
	/**
	 * 接收EventBus事件
	 */
	public void onEventMainThread(String event) {
		// Only the WORD_SIZE event is handled; the stored size is read again and applied to the
		// current page without reloading it.
		if(Constants.WORD_SIZE.equalsIgnoreCase(event)){
			String wordsize = application.getProperty(Constants.WORD_SIZE);
			if ((wordsize != null)
					&& Constants.WORD_SIZE_SMALL.equalsIgnoreCase(wordsize)) {
				wv.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			} else if ((wordsize != null)
					&& Constants.WORD_SIZE_BIG.equalsIgnoreCase(wordsize)) {
				wv.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			} else {
				wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			}
		}
	}
}
