/*
 * Lists the comments on one news item in a pull-to-refresh list and posts new comments or replies.
 * The item id arrives as the id intent extra. refresh reloads page 1 and replaces the rows, while
 * loadMore appends the next page; both share the page counter, the list backing CommentListAdapter
 * and the access token. Tapping a row stores that comment's id in the static reCommentId and opens
 * the keyboard, so the next send goes out as a reply; a successful post resets it to 0 and
 * refreshes. Without a token, the send button opens LoginActivity instead, and onResume re-reads
 * the token so a new login takes effect.
 */
package com.elneno.yqapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.listener.AbOnListViewListener;
import com.elneno.yqapp.adapter.CommentListAdapter;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.bean.Comment;
import com.elneno.yqapp.bean.CommentList;
import com.elneno.yqapp.widget.AbActivity;
import com.elneno.yqapp.widget.AbPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 资讯的评价列表
public class CommentListActivity extends AbActivity {

	/**
	 * 1-based page index. loadMore raises it before requesting and lowers it again on any failure
	 * or empty page, so it names the last page that actually delivered rows.
	 */
	private int page = 1;// 页面索引
	private AbPullListView mAbPullListView = null;
	private List<Comment> list = null;
	/**
	 * Holds the page just parsed; it is emptied once its rows are copied into list.
	 */
	private List<Comment> newList = null;

	private CommentListAdapter myListViewAdapter = null;

	private AbHttpUtil mAbHttpUtil;
	private String loginKey;

	private EditText commentText;// 评论输入框
	private TextView sendComment;
	private String id;
	/**
	 * Static, so its value outlives this activity instance; 0 means a plain comment rather than a
	 * reply.
	 */
	public static Integer reCommentId = 0;

	private MyApplication application;// 全局Context

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_comment_list);
		application = (MyApplication) getApplication();

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		loginKey = application.getProperty(Constants.USER_TOKEN);

		Intent intent = this.getIntent();
		// The intent must carry extras with an id entry; otherwise this line throws before the
		// screen is built.
		id = intent.getExtras().get("id").toString();
		// Cleared so that a reply target left in the static field by an earlier screen does not
		// turn the first comment into a reply.
		reCommentId = 0;

		// 关闭评论
		Button closeBtn = (Button) findViewById(R.id.back_button);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		commentText = (EditText) findViewById(R.id.commentText);

		mAbPullListView = (AbPullListView) findViewById(R.id.mListView);

		// 设置进度条的样式
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		// 使用自定义的Adapter
		list = new ArrayList<Comment>();

		// The adapter gets the same list instance, so refresh and loadMore change it in place and
		// only need to call notifyDataSetChanged.
		myListViewAdapter = new CommentListAdapter(this, commentText, list);
		mAbPullListView.setAdapter(myListViewAdapter);

		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Comment comment = null;
				// The click may come from the reply button itself or from its row; either way the
				// Comment is read from that button's tag.
				if (view instanceof ImageButton) {
					comment = (Comment) view.getTag();
				} else {
					ImageButton tv = (ImageButton) view
							.findViewById(R.id.reCommentBtn);
					comment = (Comment) tv.getTag();
				}

				// A click without a tagged Comment is ignored, leaving any earlier reply target
				// unchanged.
				if (comment != null) {
					reCommentId = comment.id;
					commentText.setFocusable(true);
					commentText.setFocusableInTouchMode(true);
					commentText.requestFocus();
					commentText.findFocus();
					InputMethodManager inputManager = (InputMethodManager) commentText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput shows the keyboard if it is hidden, but hides it if it is
					// already visible.
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}

		});

		initListView();
		mAbPullListView.startRefresh();

		sendComment = (TextView) findViewById(R.id.sendComment);
		sendComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String comment = commentText.getText().toString();
				comment = comment.trim();
				// Whitespace-only text is dropped silently: nothing is sent and no message is
				// shown.
				if (comment.length() > 0) {
					// A null token or the string 0 counts as not logged in.
					if (loginKey == null || "0".equals(loginKey)) {
						Intent it = new Intent(CommentListActivity.this,
								LoginActivity.class);
						startActivity(it);
					} else {
						AbRequestParams params = new AbRequestParams();
						params.put("access_token", loginKey);
						params.put("news_id", id);
						// reply_comment_id is only added when a reply target was picked by tapping
						// a row.
						if (reCommentId != 0) {
							params.put("reply_comment_id", reCommentId + "");
						}
						params.put("content", comment);
						// This is set on mAbHttpUtil, which refresh and loadMore also use, so the
						// 5000 ms limit applies to their later requests too.
						mAbHttpUtil.setTimeout(5000);
						mAbHttpUtil.post("http://app-server.example/cdpt/api/add_doc_comment",
								params, new AbStringHttpResponseListener() {

									// 获取数据成功会调用这里
									public void onSuccess(int statusCode,
											String response) {

										try {

											JSONObject jsonObject = new JSONObject(
													response);
											// code arrives as a string and is parsed here; a
											// non-numeric value throws and is reported by the
											// catch as a failed comment.
											int code = Integer.parseInt(jsonObject
													.getString("code"));

											if (code == Constants.SUCCESS) {

												Boolean bool = jsonObject
														.getBoolean("info");
												String msg = jsonObject
														.getString("msg");
												// A false info with a SUCCESS code means the server
												// refused the comment; its msg is shown, and both
												// the typed text and the reply target are kept.
												if (bool) {
													reCommentId = 0;
													showToast("评论成功");
													commentText.setText("");
													// Reloads from page 1, replacing the rows and
													// resetting the page counter.
													refresh();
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

									// 开始执行前
									@Override
									public void onStart() {
										// 显示进度框
										showProgressDialog();
									}

									// 失败，调用
									@Override
									public void onFailure(int statusCode,
											String content, Throwable error) {
										showToast(error.getMessage());
									}

									// 完成后调用，失败，成功
									@Override
									public void onFinish() {
										// 移除进度框
										removeProgressDialog();
									}
								});
					}
				}
			}
		});
	}

	//初始化ListView
	public void initListView() {

		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				refresh();
			}

			@Override
			public void onLoadMore() {
				// 上拉加载更多
				loadMore();
			}
		});

	}

	//下拉刷新
	private void refresh() {
		// stopRefresh is still called when offline, so the pull header is released even though no
		// request runs.
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(this, "请检查网络连接");
			mAbPullListView.stopRefresh();
			return;
		}
		// Resetting the page here means the next loadMore asks for page 2.
		page = 1;
		String url = "http://app-server.example/cdpt/api/get_doc_comment_list?access_token="
				+ loginKey + "&p=" + page + "&ps=10&news_id=" + id;
		// 日志中不输出access_token
		Log.d("url", "get_doc_comment_list p=" + page + " news_id=" + id);
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					CommentList commentList = CommentList.parseJson(content);
					if (commentList.code == Constants.SUCCESS) {
						newList = commentList.getInfo();

						// The old rows are cleared before the size check, so a successful empty
						// reply leaves an empty list. On a non-SUCCESS code or a parse error, the
						// old rows stay.
						list.clear();
						myListViewAdapter.notifyDataSetChanged();
						if (newList != null && newList.size() > 0) {
							list.addAll(newList);
							myListViewAdapter.notifyDataSetChanged();
							// Safe to clear after addAll, because list now holds its own
							// references to the rows.
							newList.clear();
						}
					}else{
						UIHelper.ToastMessage(CommentListActivity.this, commentList.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.ToastMessage(CommentListActivity.this, "数据解析失败");
				}
			}

			// 开始执行前
			@Override
			public void onStart() {

			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				UIHelper.ToastMessage(CommentListActivity.this, "网络连接失败！");
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the refresh indicator stops in
				// either case.
				mAbPullListView.stopRefresh();
			}
		});
	}

	//上拉加载更多
	private void loadMore() {
		if (!application.isNetworkConnected()) {
			mAbPullListView.stopLoadMore();
			UIHelper.ToastMessage(this, "请检查网络连接");
			return;
		}
		page++;
		String url;
		// With no rows yet, only the page number is sent. Otherwise begin_id carries the id of the
		// last row shown; for example, rows ending at id 57 send begin_id=57 with p=2.
		if (list.size() == 0) {
			url = "http://app-server.example/cdpt/api/get_doc_comment_list?access_token="
					+ loginKey + "&p=" + page + "&ps=10&news_id=" + id;
		} else {
			url = "http://app-server.example/cdpt/api"
					+ "/get_doc_comment_list?access_token=" + loginKey
					+ "&p=" + page + "&ps=10&begin_id="
					+ list.get(list.size() - 1).id + "&news_id=" + id;
		}
		// 日志中不输出access_token
		Log.e("url", "get_doc_comment_list p=" + page + " news_id=" + id);

		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					CommentList commentList = CommentList.parseJson(content);
					if (commentList.code == Constants.SUCCESS) {
						newList = commentList.getInfo();

						if (newList != null && newList.size() > 0) {
							list.addAll(newList);
							myListViewAdapter.notifyDataSetChanged();
							newList.clear();
						}else{
							// An empty page undoes the increment, so the next pull asks for the
							// same page again.
							page--;
						}
					}else{
						UIHelper.ToastMessage(CommentListActivity.this, commentList.msg);
						page--;
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.ToastMessage(CommentListActivity.this, "数据解析失败");
					page--;
				}
			}

			// 开始执行前
			@Override
			public void onStart() {

			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				UIHelper.ToastMessage(CommentListActivity.this, "网络连接失败！");
				// Rolled back like the other failure paths, so a network error does not skip a
				// page.
				page--;
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				mAbPullListView.stopLoadMore();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Re-read on every resume, so a token saved while LoginActivity was open is used for the
		// next send and load.
		loginKey = application.getProperty(Constants.USER_TOKEN);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
