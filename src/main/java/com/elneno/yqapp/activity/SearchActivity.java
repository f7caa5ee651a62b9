/*
 * Runs a search screen that switches between a panel of hot keywords and a paged list of results.
 * Every way of starting a search (the search button, the keyboard search key, tapping a keyword,
 * or changing the range) ends in startRefresh on the pull list. The pull list's listener then
 * calls refresh to rebuild page 1, and scrolling to the bottom calls loadMore to append the next
 * page, with both sharing the page counter. Hot keywords come from a cached comma-joined property,
 * or else from a paged request. Both back paths return from results to the keyword panel and close
 * the screen only when the panel is already showing.
 */
package com.elneno.yqapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity {
	// 搜索按钮
	Button search;
	// 无网络提示图片
	ImageView img;
	// 换一换按钮
	Button change_button;
	/**
	 * The seven hot-keyword slots; their order in hotKeys_textviews decides which keyword each one
	 * shows.
	 */
	TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;

	private MyApplication application;
	private AbHttpUtil mAbHttpUtil;
	/**
	 * Read once in onCreate from the application properties and put into every request URL.
	 */
	private String loginKey;

	/**
	 * Last result page that actually loaded. refresh resets it to 1, and loadMore increments it
	 * before requesting and decrements it on any failed, rejected or empty answer. For example,
	 * after page 2 loads, a failed request for page 3 returns it to 2, so the next scroll asks for
	 * page 3 again.
	 */
	private int page = 1;

	/**
	 * Next hot-keyword page to fetch. It advances after each non-empty answer and goes back to 1
	 * when hasNextPage is false, so the change button cycles through all pages.
	 */
	private int page_hot_keywords = 1;

	private RelativeLayout searchItemLayout;
	private RadioGroup searchRangeGroup;
	private RadioButton rangeAll, rangeTitle;

	// 搜索结果的分类id，默认为3
	private Long category_id = 3L;

	EditText edit_text = null;
	Button clearButton = null;

	// 7个TextView
	ArrayList<TextView> hotKeys_textviews = new ArrayList<TextView>();
	// 热门搜索的父类RelativeLayout
	RelativeLayout recommend_search_layout = null;

	/**
	 * 下拉刷新 上加载更多
	 */
	private AbPullListView mAbPullListView = null;
	/**
	 * list is the adapter's backing list and is only mutated in place; newList holds one response
	 * page and is cleared after its items are copied.
	 */
	private List<Doc> list = null;
	private List<Doc> newList = null;
	/**
	 * Wraps the same list object, so every change to list must be followed by notifyDataSetChanged
	 * for the rows to match.
	 */
	private DocListAdapter myListViewAdapter = null;

	/*
	 * 搜索范围，默认全文搜索 0：全文 1：标题
	 */
	private int searchRange = 0;
	/*
	 * 热搜的分割字符串
	 */
	private String splitStr = ",";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入实体类到Activity管理类中
		ExitActivityManger.getInstance().addActivity(this);
		setContentView(R.layout.layout_search);

		application = (MyApplication) getApplication();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		loginKey = application.getProperty(Constants.USER_TOKEN);

		// 无网络提示图片
		img = (ImageView) findViewById(R.id.img_404_msg);

		/**
		 * RadioButton设置
		 */
		searchItemLayout = (RelativeLayout) findViewById(R.id.searchItemLayout);
		// The range filter stays hidden until a search has been made.
		searchItemLayout.setVisibility(View.GONE);

		searchRangeGroup = (RadioGroup) findViewById(R.id.searchRangeGroup);
		rangeAll = (RadioButton) findViewById(R.id.rangeAll);
		rangeTitle = (RadioButton) findViewById(R.id.rangeTitle);
		searchRangeGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Updates searchRange before the refresh below, so the new request carries
						// the new search_field value.
						if (checkedId == rangeAll.getId()) {
							searchRange = 0;
						} else if (checkedId == rangeTitle.getId()) {
							searchRange = 1;
						}
						String search_text = edit_text.getText().toString();
						if (search_text == null
								|| search_text.trim().equalsIgnoreCase("")) {
							Toast.makeText(SearchActivity.this, "搜索内容不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							// Clearing and notifying empties the visible rows first; startRefresh
							// then leads through the listener to refresh with the new range.
							list.clear();
							myListViewAdapter.notifyDataSetChanged();
							mAbPullListView.startRefresh();
						}
					}
				});

		/**
		 * 热门搜索词
		 */
		tv1 = (TextView) findViewById(R.id.TextView01);
		tv2 = (TextView) findViewById(R.id.TextView02);
		tv3 = (TextView) findViewById(R.id.TextView03);
		tv4 = (TextView) findViewById(R.id.TextView04);
		tv5 = (TextView) findViewById(R.id.TextView05);
		tv6 = (TextView) findViewById(R.id.TextView06);
		tv7 = (TextView) findViewById(R.id.TextView07);
		// The add order fixes the mapping from keyword index to slot, for both the cache and the
		// server reply.
		hotKeys_textviews.add(tv1);
		hotKeys_textviews.add(tv2);
		hotKeys_textviews.add(tv3);
		hotKeys_textviews.add(tv4);
		hotKeys_textviews.add(tv5);
		hotKeys_textviews.add(tv6);
		hotKeys_textviews.add(tv7);

		// 注册屏幕事件, 隐藏软键盘
		recommend_search_layout = (RelativeLayout) findViewById(R.id.RecommendSearchLayout);
		recommend_search_layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				// Returning false leaves the touch unconsumed, so hiding the keyboard does not
				// block the normal handling of the touch.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});

		// 注册键盘回车事件
		edit_text = (EditText) findViewById(R.id.EditText);
		edit_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edit_text.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// An IME search action or an Enter key both start a search. The event is null for
				// pure IME actions, hence the null check. The old rows stay until refresh's
				// success handler clears them.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					recommend_search_layout.setVisibility(View.GONE);
					change_button.setVisibility(View.GONE);

					mAbPullListView.setVisibility(View.VISIBLE);
					searchItemLayout.setVisibility(View.VISIBLE);
					mAbPullListView.startRefresh();
					// Returning true consumes the action so the editor does not also apply its
					// default handling.
					return true;
				}
				return false;
			}
		});

		clearButton = (Button) findViewById(R.id.button_clear);
		// 注册文本编辑事件，控制clearButton显示和隐藏
		edit_text.addTextChangedListener(mTextWatcher);
		// 单击搜索编辑框清空按钮，事件处理
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除edit_text内容
				edit_text.setText("");
			}
		});

		// 热门关键词点击事件
		OnClickListener textViewListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cast holds because this listener is attached only to the keyword TextViews
				// in the loop below.
				TextView text = (TextView) view;

				recommend_search_layout.setVisibility(View.GONE);
				change_button.setVisibility(View.GONE);
				mAbPullListView.setVisibility(View.VISIBLE);

				// The keyword must be in edit_text before startRefresh, because refresh reads the
				// query from edit_text.
				edit_text.setText(text.getText());

				searchItemLayout.setVisibility(View.VISIBLE);
				list.clear();
				myListViewAdapter.notifyDataSetChanged();
				mAbPullListView.startRefresh();
			}
		};

		// 遍历7个TextView,并添加点击事件
		for (TextView textView : hotKeys_textviews) {
			textView.setOnClickListener(textViewListener);
		}

		/**
		 * 返回按钮
		 */
		Button search_close = (Button) findViewById(R.id.back_button);
		// 注册返回键事件
		search_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The panel's visibility acts as the mode flag: GONE means results are showing, so
				// back restores the panel instead of finishing.
				int visible = recommend_search_layout.getVisibility();
				if (visible == View.GONE) {
					recommend_search_layout.setVisibility(View.VISIBLE);
					change_button.setVisibility(View.VISIBLE);
					mAbPullListView.setVisibility(View.GONE);
					searchItemLayout.setVisibility(View.GONE);
				} else {
					finish();
				}
			}
		});

		search = (Button) findViewById(R.id.search_button);
		// 注册搜索键事件
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty because of the trim, so "  " shows the
				// toast and sends no request.
				String search_text = edit_text.getText().toString();
				// 如果搜索内容不为空，加载搜索结果
				if (search_text == null || search_text.trim().equalsIgnoreCase("")) {
					Toast.makeText(SearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					recommend_search_layout.setVisibility(View.GONE);
					change_button.setVisibility(View.GONE);
					list.clear();
					myListViewAdapter.notifyDataSetChanged();

					mAbPullListView.setVisibility(View.VISIBLE);
					searchItemLayout.setVisibility(View.VISIBLE);
					mAbPullListView.startRefresh();
				}
			}
		});

		// The listeners registered above read change_button and mAbPullListView; this works only
		// because they fire after onCreate has assigned both.
		change_button = (Button) findViewById(R.id.ChangeButton);
		// 注册换一换按钮事件，刷新热词
		change_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSearchHotKeywords();
			}
		});

		// 获取ListView对象
		mAbPullListView = (AbPullListView) findViewById(R.id.mListView);
		// 设置进度条的样式
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// ListView数据
		list = new ArrayList<Doc>();
		// ListView数据绑定
		myListViewAdapter = new DocListAdapter(this, list, true);
		// The adapter keeps a reference to list, which is why later code clears and refills list
		// rather than replacing it.
		mAbPullListView.setAdapter(myListViewAdapter);

		// 设置列表项点击事件
		mAbPullListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Doc doc = null;
				// The Doc comes from the tag on the row if the row is itself a TextView, otherwise
				// from the tag on its itemsTitle child. Without a tag, doc stays null and nothing
				// opens.
				if (view instanceof TextView) {
					doc = (Doc) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.itemsTitle);
					doc = (Doc) tv.getTag();
				}
				// 跳转到文档详情页
				if (doc != null) {
					Intent intent = new Intent(SearchActivity.this, DocDetailActivity.class);
					// Both doc.uid (as doc_id) and doc.id are passed, as separate extras.
					intent.putExtra("doc_id", doc.uid);
					intent.putExtra("title", doc.title);
					intent.putExtra("summary", doc.summary);
					intent.putExtra("id", doc.id);
					startActivity(intent);
				}
			}
		});

		// 初始化热门搜索词
		String hotkeywords = application.getProperty("hotkeywords");
		// For example, a cached "a,b,c" fills the first three slots, and the other four keep their
		// layout text. Words after the seventh are ignored. Only an absent or empty cache triggers
		// a request.
		if (hotkeywords != null && hotkeywords.length() > 0) {
			String[] wordsArr = hotkeywords.split(splitStr);
			for (int i = 0; i < hotKeys_textviews.size() && i < wordsArr.length; i++) {
				TextView textView = hotKeys_textviews.get(i);
				textView.setText(wordsArr[i]);
			}
		} else {
			getSearchHotKeywords();
		}
		// 初始化下拉刷新、加载更多
		initListView();
	}

	public void initListView() {

		// 设置下拉刷新监听器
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

	private void refresh() {
		// Without a network no request is sent, so the spinner has to be stopped here; otherwise
		// no onFinish would ever stop it.
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(this, "请检查网络连接");
			// 刷新失败，停止刷新
			mAbPullListView.stopRefresh();
			return;
		}
		// A refresh always starts over at page 1, whatever loadMore had reached.
		page = 1;
		String search_text = edit_text.getText().toString();
		// Ten results per page; search_field is 0 for full text and 1 for titles only. The query
		// is URL-encoded, so a keyword like "a b" is sent as "a+b".
		String url = "http://app.example/cdpt/api/search?access_token=" + loginKey + "&keywords=" + encodeParam(search_text)
				+ "&p=" + page + "&ps=10&search_field=" + searchRange;

		// Logs the request URL with the token value replaced by ***.
		Log.e("url", url.replace("access_token=" + loginKey, "access_token=***"));

		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				UIHelper.ToastMessage(SearchActivity.this, "网络连接失败！");
			}

			@Override
			public void onFinish() {
				// 刷新结束，停止刷新
				mAbPullListView.stopRefresh();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					DocList docList = DocList.parseJson(content);
					if (docList.code == Constants.SUCCESS) {
						// 放入新数据
						newList = docList.getInfo();
						// 刷新之前，先清空列表
						list.clear();
						myListViewAdapter.notifyDataSetChanged();
						if (newList != null && newList.size() > 0) {
							list.addAll(newList);
							// Each Doc from a refresh gets class_id set to category_id (3 by
							// default); rows appended by loadMore keep their parsed value.
							for (Doc doc : list) {
								doc.class_id = category_id;
							}
							myListViewAdapter.notifyDataSetChanged();
							// addAll has already copied the elements into list, so clearing
							// newList leaves the displayed rows intact.
							newList.clear();
						}
					} else {
						// A non-success code empties the list and shows the server's msg.
						list.clear();
						myListViewAdapter.notifyDataSetChanged();
						UIHelper.ToastMessage(SearchActivity.this, docList.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error leaves the list as it was before this response.
					UIHelper.ToastMessage(SearchActivity.this, "数据获取失败");
				}
			}
		});
	}

	private void loadMore() {
		if (!application.isNetworkConnected()) {
			// 加载失败，停止加载
			mAbPullListView.stopLoadMore();
			UIHelper.ToastMessage(this, "请检查网络连接");
			return;
		}
		// Increments before building the URL so the request asks for the next page; after a
		// refresh, page goes from 1 to 2.
		page += 1;
		String search_text = edit_text.getText().toString();
		String url = "";
		if (list.size() == 0) {
			url = "http://app.example/cdpt/api/search?access_token=" + loginKey + "&keywords=" + encodeParam(search_text)
					+ "&p=" + page + "&ps=10&search_field=" + searchRange;
		} else {
			url = "http://app.example/cdpt/api/search?access_token=" + loginKey + "&keywords=" + encodeParam(search_text)
					+ "&p=" + page + "&ps=10&search_field=" + searchRange;
		}

		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				UIHelper.ToastMessage(SearchActivity.this, "网络连接失败！");
				// Rolls back so the failed page is requested again on the next scroll.
				page -= 1;
			}

			@Override
			public void onFinish() {
				// 加载结束，停止加载
				mAbPullListView.stopLoadMore();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					DocList docList = DocList.parseJson(content);
					if (docList.code == Constants.SUCCESS) {
						// 放入新数据
						newList = docList.getInfo();
						if (newList != null && newList.size() > 0) {
							list.addAll(newList);
							myListViewAdapter.notifyDataSetChanged();
							newList.clear();
						} else {
							// An empty page rolls back too, so repeated scrolling at the end keeps
							// asking for the same page number.
							page -= 1;
						}
					} else {
						page -= 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.ToastMessage(SearchActivity.this, "数据获取失败");
					page -= 1;
				}
			}
		});

	}

	private static String encodeParam(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the fallback that returns
			// the raw value does not run in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 搜索输入框字符变化监听事件，当搜索输入框有内容，则出现清除按钮
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE rather than GONE keeps the clear button's space, so the input field does
			// not shift as text appears.
			if (edit_text.getText().toString() != null && !edit_text.getText().toString().equals("")) {
				clearButton.setVisibility(Button.VISIBLE);
			} else {
				clearButton.setVisibility(Button.INVISIBLE);
			}
		}
	};

	/**
	 * 异步请求搜索热门词
	 */
	private void getSearchHotKeywords() {
		// Without a network the keyword panel and change button are replaced by the offline image,
		// and no request is sent.
		if (!application.isNetworkConnected()) {
			recommend_search_layout.setVisibility(View.GONE);
			change_button.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			return;
		}

		// Seven keywords per page, one for each slot.
		String url = "http://app.example/cdpt/api/get_hot_keywords_list?access_token=" + loginKey + "&p="
				+ page_hot_keywords + "&ps=7";
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					int code = jsonObj.getInt("code");
					String msg = jsonObj.getString("msg");
					boolean hasNextFlag = jsonObj.getBoolean("hasNextPage");
					if (code == Constants.SUCCESS) {
						// Builds the same comma-joined form that onCreate splits; keywords x and y
						// become "x,y".
						String hotwords = "";
						JSONArray jsonArray = jsonObj.getJSONArray("info");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < hotKeys_textviews.size() && i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								TextView textView = hotKeys_textviews.get(i);
								textView.setText(json.getString("keyword"));
								if (i > 0) {
									hotwords += splitStr + json.getString("keyword");
								} else {
									hotwords += json.getString("keyword");
								}

							}
							// For example, if page 3 comes back with hasNextPage false, the
							// counter goes from 4 back to 1 and the next click starts again.
							page_hot_keywords += 1;
							if (!hasNextFlag) {
								page_hot_keywords = 1;
							}

							// 写入本地数据
							application.setProperty("hotkeywords", hotwords);
						}
					} else {
						UIHelper.ToastMessage(SearchActivity.this, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.ToastMessage(SearchActivity.this, "请求失败");
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// 请求结束，停止加载
				mAbPullListView.stopLoadMore();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				UIHelper.ToastMessage(SearchActivity.this, "网络连接失败！");
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	    // JPushInterface.onResume and onPause are called as a pair with the activity's own resume
	    // and pause.
	    JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    JPushInterface.onPause(this);
	}

	// 返回键：结果页返回热门搜索，否则关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same rule as the on-screen back button: from results go back to the keyword panel,
		// otherwise finish.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			int visible = recommend_search_layout.getVisibility();
			if (visible == View.GONE) {
				recommend_search_layout.setVisibility(View.VISIBLE);
				change_button.setVisibility(View.VISIBLE);
				mAbPullListView.setVisibility(View.GONE);
				searchItemLayout.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

}
