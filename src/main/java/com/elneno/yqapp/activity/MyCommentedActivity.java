/*
 * Shows a paginated pull-to-refresh list of documents the user has commented on, reusing the
 * history layout with its title replaced. Pull-down calls refresh, which resets page to 1 and
 * replaces the list; pull-up calls loadMore, which appends the next page and passes the last
 * item's id as begin_id. The page field holds the next page number to request and is shared by
 * both paths: it is advanced before or after a request and stepped back when a load fails or
 * returns nothing. Tapping a row opens DocDetailActivity with that doc's uid, title and summary.
 */
package com.elneno.yqapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.elneno.yqapp.widget.AbPullListView;
import com.elneno.yqapp.widget.ExitActivityManger;

import java.util.ArrayList;
import java.util.List;

public class MyCommentedActivity extends Activity {
	private int page = 1;
	/**
	 * Stamped onto the class_id of every doc after a refresh.
	 */
	private Long category_id = 3L;

	private MyApplication application;

	/**
	 * ListView
	 */
	private AbPullListView mAbPullListView = null;

	/**
	 * 数据列表
	 */
	private List<Doc> list = null;

	/**
	 * Holds the page just parsed; it is copied into list and then cleared.
	 */
	private List<Doc> newList = null;

	private DocListAdapter myListViewAdapter = null;

	/**
	 * 与服务器交互的帮助类
	 */
	private AbHttpUtil mAbHttpUtil;

	/**
	 * Read once in onCreate, so a token change made while this screen is open is only picked up
	 * when the activity is created again.
	 */
	private String loginKey;

	private TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitActivityManger.getInstance().addActivity(this);
		setContentView(R.layout.layout_history);

		application = (MyApplication) getApplication();

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		loginKey = application.getProperty(Constants.USER_TOKEN);

		titleTV = (TextView) findViewById(R.id.config_head);
		titleTV.setText("我的评论");

		// 返回
		Button closeBtn = (Button) findViewById(R.id.back_button);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyCommentedActivity.this.finish();

			}
		});

		// 获取ListView对象
		mAbPullListView = (AbPullListView) findViewById(R.id.mListView);

		// 使ListView下拉效果
		mAbPullListView.getHeaderView()
				.setHeaderProgressBarDrawable(
						this.getResources().getDrawable(
								R.drawable.progress_circular));
		mAbPullListView.getFooterView()
				.setFooterProgressBarDrawable(
						this.getResources().getDrawable(
								R.drawable.progress_circular));

		list = new ArrayList<Doc>();
		// The adapter wraps list itself, so mutating list and calling notifyDataSetChanged is how
		// the rows are updated.
		myListViewAdapter = new DocListAdapter(this, list, false);
		mAbPullListView.setAdapter(myListViewAdapter);

		// 监听列表项被点击
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Doc is carried as a view tag: on the row itself when the row is a TextView,
				// otherwise on its itemsTitle child; a row with no tag is ignored.
				Doc doc = null;
				if (view instanceof TextView) {
					doc = (Doc) view.getTag();
				} else {
					TextView title = (TextView) view
							.findViewById(R.id.itemsTitle);
					doc = (Doc) title.getTag();
				}
				if (doc != null) {
					Intent intent = new Intent(MyCommentedActivity.this,
							DocDetailActivity.class);
					intent.putExtra("doc_id", doc.uid);
					intent.putExtra("title", doc.title);
					intent.putExtra("summary", doc.summary);
					startActivity(intent);
				}

			}

		});
		// 下拉刷新初始化
		initListView();
		// 开始刷新
		mAbPullListView.startRefresh();

	}

	/**
	 * 描述：初始化ListView.
	 */
	public void initListView() {

		/**
		 * 下拉刷新监听
		 */
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// 刷新数据
				refresh();

			}

			@Override
			public void onLoadMore() {
				// 加载更多数据
				loadMore();
			}

		});

	}

	private void refresh() {
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(this, "请检查网络连接");
			mAbPullListView.stopRefresh();
		} else {
			page = 1;
			String url = "http://api.app-server.example/cdpt/api/get_user_commented_doc_list" + "?" + "access_token="
					+ loginKey + "&p=" + page + "&ps=" + Constants.PAGE_SIZE;

			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

				public void onSuccess(int statusCode, String content) {

					try {
						DocList docList = DocList.parseJson(content);
						if (docList.code == Constants.SUCCESS) {
							newList = docList.getInfo();
							// The list is cleared before the result is checked, so a successful
							// empty response leaves an empty list with page still 1. With items,
							// page becomes 2, and the next loadMore requests p=2.
							list.clear();
							myListViewAdapter.notifyDataSetChanged();
							if (newList != null && newList.size() > 0) {
								list.addAll(newList);
								page++;

								for (Doc doc : list) {
									doc.class_id = category_id;
								}

								myListViewAdapter.notifyDataSetChanged();
								newList.clear();
							}
						} else {

							// A non-success code shows the server's msg and leaves the list
							// unchanged.
							UIHelper.ToastMessage(MyCommentedActivity.this,
									docList.msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.ToastMessage(MyCommentedActivity.this, "数据解析失败");
					}

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					UIHelper.ToastMessage(MyCommentedActivity.this, "网络连接失败！");
				}

				@Override
				public void onFinish() {
					mAbPullListView.stopRefresh();
				}

			});
		}
	}

	private void loadMore() {
		if (!application.isNetworkConnected()) {
			mAbPullListView.stopLoadMore();
			UIHelper.ToastMessage(this, "请检查网络连接");
		} else {
			// 开始加载事件
			String url;

			// begin_id is added only when the list has items, since it is taken from the last
			// element.
			if (list.size() == 0) {
				url = "http://api.app-server.example/cdpt/api/get_user_commented_doc_list" + "?" + "access_token="
						+ loginKey + "&p=" + page + "&ps=" + Constants.PAGE_SIZE;
			} else {
				url = "http://api.app-server.example/cdpt/api/get_user_commented_doc_list" + "?" + "access_token="
						+ loginKey + "&p=" + page + "&ps=" + Constants.PAGE_SIZE + "&begin_id="
						+ list.get(list.size() - 1).id;
			}

			// 向服务器异步请求数据开始
			page++;
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

				public void onSuccess(int statusCode, String content) {

					try {
						DocList docList = DocList.parseJson(content);
						if (docList.code == Constants.SUCCESS) {
							newList = docList.getInfo();
							if (newList != null && newList.size() > 0) {
								list.addAll(newList);
								myListViewAdapter.notifyDataSetChanged();
								newList.clear();
							} else {
								page--;
							}
						} else {

							UIHelper.ToastMessage(MyCommentedActivity.this,
									docList.msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.ToastMessage(MyCommentedActivity.this, "数据解析失败");
					}

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					UIHelper.ToastMessage(MyCommentedActivity.this, "网络连接失败！");
					page--;
				}

				@Override
				public void onFinish() {
					// stopLoadMore runs in onFinish so the footer spinner stops on both success
					// and failure.
					mAbPullListView.stopLoadMore();
				}

			});

		}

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
