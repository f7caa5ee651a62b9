/*
 * Shows the user's saved documents in a pull-to-refresh list, fetched from a remote API ten items
 * per page. A pull-down refresh resets paging and replaces the list. Load-more appends the next
 * page, anchored on the id of the last loaded item. The shared page counter is advanced before or
 * after each request and rolled back when nothing arrives. A long press or a swipe delete button
 * opens a confirm dialog, which posts the removal to the server, deletes the local record and then
 * restarts a refresh.
 */
package com.elneno.yqapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.elneno.yqapp.widget.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.listener.AbOnListViewListener;
import com.elneno.yqapp.adapter.StoreDocListAdapter;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.bean.Doc;
import com.elneno.yqapp.bean.DocList;
import com.elneno.yqapp.bean.StoreDoc;
import com.elneno.yqapp.dao.StoreDocInsideDao;
import com.elneno.yqapp.widget.AbPullListView;
import com.elneno.yqapp.widget.ConfirmDialog;
import com.elneno.yqapp.widget.ExitActivityManger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *收藏的文件列表
 */
public class StoreActivity extends AbActivity implements  View.OnClickListener,AdapterView.OnItemLongClickListener{
	private MyApplication application;
	private AbPullListView mAbPullListView = null;
	/**
	 * Number of the next page to request; refresh sets it to 1 and, after a successful response,
	 * to 2, so load-more continues from there.
	 */
	private int page = 1;
	private String loginKey;
	/**
	 * Backing list shared with the adapter; it is only changed in place (clear/addAll), so the
	 * adapter keeps seeing the same instance.
	 */
	private List<Doc> list = null;
	/**
	 * Holds each response's items only until they are copied into list.
	 */
	private List<Doc> newList = null;
	private AbHttpUtil mAbHttpUtil;
	private StoreDocListAdapter myListViewAdapter = null;
	private StoreDocInsideDao storeDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitActivityManger.getInstance().addActivity(this);
		setContentView(R.layout.layout_save);
		application=(MyApplication) getApplication();
 		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The token is read once here and reused in every request URL and in the delete post; a
		// null or "0" token is treated as logged out when deleting.
		loginKey=application.getProperty(Constants.USER_TOKEN);
		storeDao=new StoreDocInsideDao(this);

		findViewById(R.id.back_button).setOnClickListener(this);
		mAbPullListView = (AbPullListView)findViewById(R.id.mListView);

		//设置进度条的样式
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		list = new ArrayList<Doc>();
		myListViewAdapter= new StoreDocListAdapter(this,list,this);
		mAbPullListView.setAdapter(myListViewAdapter);

		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Doc item = null;
				// The document is found through the tag on the row view or on its itemsTitle view,
				// not through position, so header rows that carry no Doc tag are ignored.
				if(view instanceof TextView){
					item = (Doc)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.itemsTitle);
					item = (Doc)tv.getTag();
				}
				if (item != null) {
					Intent intent = new Intent(StoreActivity.this, DocDetailActivity.class);
					intent.putExtra("doc_id", item.uid);
					intent.putExtra("title", item.title);
					intent.putExtra("summary",item.summary);
					StoreActivity.this.startActivity(intent);
				}

			}
		});
		mAbPullListView.setOnItemLongClickListener(this);

		//一些初始化操作 
		initListView();
		//开始就加载
		mAbPullListView.startRefresh();



	}
	/**
	 * 设置列表的刷新和加载更多监听
	 */ 
	public void initListView(){

		//设置监听器
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			//刷新监听
			@Override
			public void onRefresh() {
				refresh();
			}

			//加载更多监听
			@Override
			public void onLoadMore() {
				loadMore();
 			}
		});
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(this, "请检查网络连接");
			mAbPullListView.stopRefresh();
		} else {
			//先置空
			page = 1;
			// Always requests the first page of ten, with no begin_id.
			String url = "http://api.example/cdpt/api/get_doc_store_list?access_token="+loginKey+"&p="+page+"&ps=10";
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
 				//成功
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						//转对象，赋值
						DocList docList = DocList.parseJson(content);
						if (docList.code==Constants.SUCCESS) {
							//通过UI  更新
 							page=page+1;
							newList = docList.getInfo();
 							// The list is cleared only on a successful response, so a failed
 							// refresh leaves the old items on screen.
 							list.clear();
							myListViewAdapter.notifyDataSetChanged();

							if(newList!=null && newList.size()>0){
							list.addAll(newList);
							myListViewAdapter.notifyDataSetChanged();
							newList.clear();
							}

						} else {
							UIHelper.ToastMessage(StoreActivity.this, docList.msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.ToastMessage(StoreActivity.this, "数据解析失败");
					}

				}

				//失败
				@Override
				public void onFailure(int statusCode, String content,
									  Throwable error) {
					UIHelper.ToastMessage(StoreActivity.this, "网络连接失败！");
				}

				//开始
				@Override
				public void onStart() {
				}

				//完成
				@Override
				public void onFinish() {
					// Runs after both success and failure, so the refresh indicator always stops.
					mAbPullListView.stopRefresh();
				}

			});

		}
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {

		if (!application.isNetworkConnected()) {
			mAbPullListView.stopLoadMore();
			UIHelper.ToastMessage(this, "请检查网络连接");
		} else {
			String url = "";
			// With an empty list there is no anchor item, so only the page number is sent;
			// otherwise begin_id carries the id of the last loaded document.
			if(list.size()==0){
				url = "http://api.example/cdpt/api/get_doc_store_list?access_token="+loginKey+"&p="+page+"&ps=10";
			}else{
 				url = "http://api.example/cdpt/api/get_doc_store_list?access_token="+loginKey+"&p="+page+"&ps=10&begin_id="+list.get(list.size()-1).id;
			}
			// The page is advanced before the response arrives. Example: with page 2 it requests
			// p=2, and page becomes 3; an empty result or a network failure sets it back to 2 so
			// the same page is tried again.
			page=page+1;
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
 				//成功
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						//转对象，赋值
						DocList docList = DocList.parseJson(content);

						if (docList.code==Constants.SUCCESS) {
							newList = docList.getInfo();
  							if(newList!=null && newList.size()>0){
								list.addAll(newList);
								myListViewAdapter.notifyDataSetChanged();
								newList.clear();
							}else{
								// Nothing new arrived, so the page advanced before the request is
								// taken back.
								page=page-1;
							}

						} else {
							UIHelper.ToastMessage(StoreActivity.this, docList.msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.ToastMessage(StoreActivity.this, "数据解析失败");
					}

				}

				//失败
				@Override
				public void onFailure(int statusCode, String content,
									  Throwable error) {
					UIHelper.ToastMessage(StoreActivity.this, "网络连接失败！");
 					page=page-1;

				}

				//开始
				@Override
				public void onStart() {

				}

				//完成
				@Override
				public void onFinish() {
					mAbPullListView.stopLoadMore();
				}

			});
		}
 	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_button:
				finish();
				break;
			case R.id.tv_item_swipe_delete:
				// The row's adapter position is stored in the view's tag under R.id.position and
				// is bounds-checked against list before the dialog opens.
				int position= (int) v.getTag(R.id.position);
				if(list !=null && position>=0 && position <list.size()){
 					showDeleteDialog(position);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * position indexes list directly; the uid is read only when the user confirms, at
	 * list.get(position).
	 */
	void showDeleteDialog(final int position){
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		builder.setTitle("确认删除该条收藏吗?").setMessage("确认删除该条收藏吗?").setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("确定",
				getResources().getColor(R.color.global_blue),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
						deleteStoreDoc(list.get(position).uid);
					}
				});
		builder.create().show();
	}

	/**
	 * 删除本地和服务器上的收藏，未登录时跳转登录
	 */
	private void deleteStoreDoc(String doc_id){
		// A null or "0" token sends the user to the login screen instead of posting the removal.
		if(loginKey!=null && !"0".equals(loginKey)){
			String url= "http://api.example/cdpt/api/update_doc_store";
			StoreDoc storeDoc=new StoreDoc();
			storeDoc.news_id=Long.valueOf(doc_id);
			AbRequestParams params = new AbRequestParams();
			params.put("access_token", loginKey);
			params.put("news_id",doc_id);
			// handle_type "1" is sent with the document id and token to update_doc_store.
			params.put("handle_type", "1");

			mAbHttpUtil.post(url,params, new AbStringHttpResponseListener(){
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						JSONObject object=new JSONObject(content);
						// The code field is read as a string and parsed as an integer; any parse
						// or JSON error lands in the catch below and shows no toast.
						int status=Integer.parseInt(object.getString("code"));
						if(status==Constants.SUCCESS){
							// The local copy is deleted only after the server reports success; the
							// returned value is just logged.
							Log.e("flag",String.valueOf(storeDao.delData(doc_id)));
							showToast("删除成功");
							//重新加载列表
							mAbPullListView.startRefresh();
						}else{
							showToast("删除失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				//开始执行前
				@Override
				public void onStart() {
					// The progress dialog opened here is closed in onFinish, which runs on both
					// success and failure.
					showProgressDialog();
				}
				//失败，调用
				@Override
				public void onFailure(int statusCode, String content,
									  Throwable error) {
					showToast(error.getMessage());
				}

				//完成后调用，失败，成功都调用
				@Override
				public void onFinish() {
					removeProgressDialog();
				}

			});
		}else{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		//列表有头部，位置需减一
		if(list !=null && position-1>=0 && position-1 <list.size()){
			showDeleteDialog(position-1);
		}
		// Returning true consumes the long press, so the normal item click does not also fire.
		return true;
	}
 }
