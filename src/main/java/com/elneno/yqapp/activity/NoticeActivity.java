/*
 * Shows a paged list of notices fetched over HTTP in a pull-to-refresh list. Tapping a notice
 * saves it as read through ReadDocInsideDao and opens DocDetailActivity with its fields. refresh
 * resets to page 1 and replaces the list's contents, while loadMore moves to the next page and
 * appends, passing the last item's id as begin_id. Both share page, list and newList, and the
 * adapter draws list directly, so every change to list is followed by notifyDataSetChanged.
 * onResume reloads when the user or company flags are set, and offers a login prompt at most once
 * per activity instance.
 */
package com.elneno.yqapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.listener.AbOnListViewListener;
import com.elneno.yqapp.adapter.DocListAdapter;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.bean.Doc;
import com.elneno.yqapp.bean.DocList;
import com.elneno.yqapp.bean.ReadDoc;
import com.elneno.yqapp.dao.ReadDocInsideDao;
import com.elneno.yqapp.widget.AbPullListView;
import com.elneno.yqapp.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity {

	private MyApplication application;

	/**
	 * Read once in onCreate and read again in onResume only when a user or company change flag is
	 * set; it is sent as access_token on every request.
	 */
	private String loginKey;

	/** 当前页 */
	private int page = 1;
	// 当前分类ID
	private Long category_id = 3l;
	// AbListView
	private AbPullListView mAbPullListView = null;
	/**
	 * The same object the adapter was built with, so it is only cleared and filled, never
	 * reassigned.
	 */
	private List<Doc> list = null;
	/**
	 * Holds only the latest response page; it is emptied after its items are copied into list.
	 */
	private List<Doc> newList = null;
	private DocListAdapter myListViewAdapter = null;
	private AbHttpUtil mAbHttpUtil;
	private ReadDocInsideDao readDao;
	/**
	 * Set once the login prompt has been shown, so later resumes of this instance skip it even if
	 * the user is still logged out.
	 */
	private boolean has_notice_tologin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notice);
		application = (MyApplication) NoticeActivity.this.getApplication();
		readDao = new ReadDocInsideDao(NoticeActivity.this);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		loginKey = application.getProperty(Constants.USER_TOKEN);
		mAbPullListView = (AbPullListView) findViewById(R.id.mListView);

		// 设置进度条的样式
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		list = new ArrayList<Doc>();
		// The adapter keeps a reference to list, which is why refresh and loadMore change list in
		// place.
		myListViewAdapter = new DocListAdapter(this, list, true);
		mAbPullListView.setAdapter(myListViewAdapter);
		
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Doc itemValue= null;
				// The Doc is stored as a tag, either on the row itself when it is a bare TextView
				// or on its itemsTitle child; if neither holds a Doc, the click does nothing.
				if(view instanceof TextView){
					itemValue = (Doc) view.getTag();
				}else{
					TextView tvTextTitle = (TextView) view.findViewById(R.id.itemsTitle);
					itemValue = (Doc)tvTextTitle.getTag();
				}
				if(itemValue != null){
					ReadDoc readDoc = new ReadDoc(itemValue.uid, itemValue.title);
					// The read record is saved before the detail screen is started.
					readDao.saveData(readDoc);
					Intent intent = new Intent(NoticeActivity.this, DocDetailActivity.class);
					//传递doc_id
					intent.putExtra("doc_id", itemValue.uid);
					//传递title
					intent.putExtra("title", itemValue.title);
					//传递summary
					intent.putExtra("summary", itemValue.summary);
					// 传递文档ID
					intent.putExtra("id", itemValue.id);
					// 跳转到下一页
					startActivity(intent);
				}
			}
		});
		
		// The listener is installed before startRefresh so that the first load goes through
		// refresh().
		initListView();
		mAbPullListView.startRefresh();

	}

	public void initListView() {
		// 设置监听器
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});

	}

	/**
	 * 下拉刷新数据
	 */
	private void refresh() {
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(NoticeActivity.this, "请检查网络连接");
			// No request is sent here, so no onFinish will run; the header spinner has to be
			// stopped directly.
			mAbPullListView.stopRefresh();
		} else {

			// A refresh always restarts paging, so a later loadMore asks for page 2.
			page = 1;
			// 初始化数据
			String url = "http://api.example/cdpt/api/get_notice_list?"
					+ "access_token=" + loginKey + "&p=" + page + "&ps=10";
			mAbHttpUtil.get(url,
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								DocList info = DocList.parseJson(content);
								if (info.code == Constants.SUCCESS) {
									newList = info.getInfo();
									// 清空列表
									list.clear();
									// Clearing and notifying before the size check means an empty
									// result leaves the list visibly empty instead of showing
									// stale items.
									myListViewAdapter.notifyDataSetChanged();
									if (newList != null && newList.size() > 0) {
										list.addAll(newList);
										// Every refreshed item is stamped with category_id (3);
										// items appended by loadMore are not stamped.
										for (Doc docListInfo : list) {
											docListInfo.class_id = category_id;
										}
										myListViewAdapter.notifyDataSetChanged();
										newList.clear();
									}

								} else {
									UIHelper.ToastMessage(NoticeActivity.this,
											info.msg);
								}
							} catch (Exception e) {
								// Any parse failure, including a null info, lands here; list may
								// already have been cleared by then.
								e.printStackTrace();
								UIHelper.ToastMessage(NoticeActivity.this,
										"数据解析失败");
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							UIHelper.ToastMessage(NoticeActivity.this, "网络连接失败！");
						}

						@Override
						public void onFinish() {
							// onFinish runs after both success and failure, so it is the single
							// place that stops the header spinner.
							mAbPullListView.stopRefresh();
						}

					});

		}
	}

	/**
	 * 获取更多数据
	 */
	private void loadMore() {
		if (!application.isNetworkConnected()) {
			mAbPullListView.stopLoadMore();
			UIHelper.ToastMessage(NoticeActivity.this, "请检查网络连接");
		} else {
			// page is advanced before the request and rolled back on an empty page or a failure.
			// For example, page 2 becomes 3, an empty reply sets it back to 2, and the next pull
			// asks for page 3 again.
			page++;
			// 获取网络数据
			String url = "";
			// begin_id is the id of the last loaded item; with nothing loaded it is left out.
			if (list.size() == 0) {
				url = "http://api.example/cdpt/api/get_notice_list?"
						+ "access_token=" + loginKey + "&p=" + page + "&ps=10";
			} else {
				url = "http://api.example/cdpt/api/get_notice_list?"
						+ "access_token=" + loginKey + "&p=" + page + "&ps=10"
						+ "&begin_id=" + list.get(list.size() - 1).id;
			}
			mAbHttpUtil.get(url,
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {

							try {
								DocList info = DocList.parseJson(content);
								if (info.code == Constants.SUCCESS) {
									newList = info.getInfo();
									if (newList != null && newList.size() > 0) {

										// 将内容加入list
										list.addAll(newList);
										// 更新Adapter显示
										myListViewAdapter.notifyDataSetChanged();
										newList.clear();
									} else {
										page--;
									}
									// Reached on success when both the list and the new page are
									// empty.
									if(list.size() <= 0){
										UIHelper.ToastMessage(NoticeActivity.this,
												"网络连接失败！");
									}

								} else {
									UIHelper.ToastMessage(NoticeActivity.this,
											info.msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								UIHelper.ToastMessage(NoticeActivity.this,
										"数据解析失败");
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							UIHelper.ToastMessage(NoticeActivity.this, "网络连接失败！");
							page--;
						}

						@Override
						public void onFinish() {
							mAbPullListView.stopLoadMore();
						}

					});

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// When the login or company has changed, the token is re-read before reloading; otherwise
		// the adapter is only redrawn.
		if (Constants.USER_CHANGE_FLAG || Constants.COMPANY_CHANGE_FLAG) {
			this.loginKey = application.getProperty(Constants.USER_TOKEN);
			refresh();
		}else{
			myListViewAdapter.notifyDataSetChanged();
		}
		if(!has_notice_tologin){
			String login_key = application.getProperty(Constants.USER_TOKEN);
			// A null token or "0" counts as logged out; the password reset screen stores "0" after
			// a reset.
			if (login_key == null || "0".equalsIgnoreCase(login_key)) {
				ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
				builder.setTitle("登录后将看到您单位的通知，登录吗?")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				builder.setPositiveButton("确定",
						getResources().getColor(R.color.global_blue),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(NoticeActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						});
				builder.create().show();
				has_notice_tologin = true;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the JPushInterface.onResume call in onResume.
		JPushInterface.onPause(this);
	}
}
