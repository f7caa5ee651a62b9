/*
 * Shows a paged list of pushed documents under a two-image banner, filled from a remote endpoint
 * and cached in a local database. onCreateView builds the list, banner and adapter, then fills the
 * list from the cached rows so something shows before the network answers; onActivityCreated then
 * starts the first pull-to-refresh. refresh() reloads page 1 and replaces both the shared list and
 * the cache, while loadMore() advances page and appends. The adapter reads the same list object,
 * so every change to it is followed by notifyDataSetChanged, and tapping a row records it as read
 * before opening the detail screen.
 */
package com.elneno.yqapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.listener.AbOnListViewListener;
import com.elneno.yqapp.adapter.PushDocListAdapter;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.bean.PushDoc;
import com.elneno.yqapp.bean.PushDocList;
import com.elneno.yqapp.bean.ReadDoc;
import com.elneno.yqapp.dao.PushDocInsideDao;
import com.elneno.yqapp.dao.ReadDocInsideDao;
import com.elneno.yqapp.widget.AbPullListView;
import com.elneno.yqapp.widget.AbSlidingPlayView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushDocListFragment extends Fragment {
	private Activity mActivity = null;
	/**
	 * Backing list handed to the adapter; it is mutated in place and never reassigned after
	 * onCreateView, so the adapter always sees the current rows.
	 */
	private List<PushDoc> list = null;
	/**
	 * Holds the latest server page only until it is copied into list, after which it is cleared.
	 */
	private List<PushDoc> newList = null;

	private AbPullListView mAbPullListView = null;
	/**
	 * Page number sent as the p parameter; refresh resets it to 1, and loadMore increments it
	 * first and undoes the increment on any failed or empty result.
	 */
	private int page = 1;
	
	private LayoutInflater mInflater;
	
	private boolean hasNextPage = false;
	private PushDocListAdapter myListViewAdapter = null;
	private AbSlidingPlayView mSlidingPlayView = null;
	private List<PushDoc> topList;
	private AbHttpUtil mAbHttpUtil;
    private String loginKey;
    private MyApplication application;
    private int width;
	private int height;
	/**
	 * Sent as category_id in every request; it is never changed here, so requests always use 0.
	 */
	private Long category_id = 0L;
	
	private ReadDocInsideDao readDao;
	private PushDocInsideDao pushDocDao = null;
	/**
	 * Rows read from the local cache once at creation; used as fallback content when the list is
	 * empty and there is no network.
	 */
	private List<PushDoc> historyPushDocList;
	
	private Context context = null;
	
	/**
	 * Ten minutes in milliseconds (10 * 60 * 1000 = 600000), the least hidden time before becoming
	 * visible again forces a refresh.
	 */
	private long refreshTime = 10 * 60 * 1000;
	/**
	 * Time the fragment was last hidden; it starts at construction time so the first visibility
	 * check measures from creation.
	 */
	private long startTime = new Date().getTime();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		mActivity = this.getActivity();
		context = mActivity.getApplicationContext();		
		application = (MyApplication) mActivity.getApplication();
		readDao = new ReadDocInsideDao(context);
		
		mAbHttpUtil = AbHttpUtil.getInstance(mActivity);
		
		loginKey = application.getProperty(Constants.USER_TOKEN);
		mInflater = inflater;
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
	
		// The banner must exist before addHeaderView and setAdapter below, since it is added as a
		// list header ahead of the adapter.
		View view = mInflater.inflate(R.layout.pull_list, null);
		mAbPullListView = (AbPullListView) view.findViewById(R.id.mListView);
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

		mSlidingPlayView = new AbSlidingPlayView(mActivity);
		mSlidingPlayView.setPageLineHorizontalGravity(Gravity.RIGHT);
		// Banner height is half the screen width, e.g. a 1080-pixel-wide screen gives a
		// 540-pixel-tall banner.
		mSlidingPlayView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,width*1/2));
		//初始化列表项容器
		list = new ArrayList<PushDoc>();
		
		//实例化适配器
		myListViewAdapter = new PushDocListAdapter(mActivity, list);
		mAbPullListView.addHeaderView(mSlidingPlayView);
		mSlidingPlayView.setParentListView(this.mAbPullListView);
		//设置适配器
		mAbPullListView.setAdapter(myListViewAdapter);				
		
		//点击条目展示消息详情
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PushDoc doc = null;
				// A row view may itself be the title TextView or a container holding it; in both
				// cases the PushDoc is read from the title view's tag, which the adapter is
				// expected to set.
				if(view instanceof TextView){
        			doc = (PushDoc)view.getTag();  
        		}else{
        			TextView tt =(TextView)view.findViewById(R.id.itemsTitle);
        			doc = (PushDoc)tt.getTag();
        		}
				if(doc!=null){
	        		ReadDoc readBean = new ReadDoc(doc.uid,doc.title);
	        		// Records the document as read before opening it, so when onResume calls
	        		// notifyDataSetChanged the list can reflect the new read state.
	        		readDao.saveData(readBean);
					
					Intent intent = new Intent(mActivity, DocDetailActivity.class);
					intent.putExtra("title", doc.title);
					intent.putExtra("summary", doc.summary);
					intent.putExtra("doc_id", doc.uid);
					intent.putExtra("id", doc.news_id);
					startActivity(intent);
				}
			}			
		});
		
		getLocalTopLine();
		
		pushDocDao = new PushDocInsideDao(context);
		// Cache must be loaded before the empty-list check below uses it.
		historyPushDocList = pushDocDao.queryData();
		initListView();
		// The list is still empty at this point, so the cached rows are shown until the first
		// refresh replaces them.
		if(list.size()<=0){
			//历史列表数据放入list数组中
			list.addAll(historyPushDocList);
			myListViewAdapter.notifyDataSetChanged();
		}
		return view;
	
	}
		
	/**
	 * 设置本地轮播图
	 */
	private void getLocalTopLine() {
		// 创建广告页
		View mPlayView1 = mInflater.inflate(R.layout.play_view_item, null);		
		ImageView mImageView1 = (ImageView)mPlayView1.findViewById(R.id.mPlayImage);
		mImageView1.setImageResource(R.drawable.banner01);		
		mSlidingPlayView.addView(mPlayView1);
		
		View mPlayView3 = mInflater.inflate(R.layout.play_view_item, null);
		ImageView mImageView3 = (ImageView)mPlayView3.findViewById(R.id.mPlayImage);
		mImageView3.setImageResource(R.drawable.banner02);
		mSlidingPlayView.addView(mPlayView3);
	}
	
	/**
	 * 初始化列表监听
	 */
	
	public void initListView() {
		//设置监听器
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
		// Without a network, cached rows are shown only if nothing is listed yet, and the header
		// spinner is stopped at once because no request will finish it.
		if(!application.isNetworkConnected()){
			//历史列表数据放入list数组中
			if(list.size()<=0){
				list.addAll(historyPushDocList);
				myListViewAdapter.notifyDataSetChanged();
			}
			UIHelper.ToastMessage(mActivity, "请检查网络连接");
			mAbPullListView.stopRefresh();
		}else{
			// A refresh always starts again from the first page, with 10 rows per page.
			page = 1;	    			
			String url = "http://api.example/v3/cdpt/api/pushdocs?access_token="+loginKey+
					"&category_id="+category_id+"&p="+page+"&ps=10&user_imei_id="+Constants.USER_IMEI_ID;
			mAbHttpUtil.get(url,new AbStringHttpResponseListener(){
        		 @Override  
                 public void onSuccess(int statusCode, String content) {  
                 //获取数据
                 try {
                 	PushDocList pushDocList = PushDocList.parseJson(content);
                 	if(pushDocList.code==Constants.SUCCESS){
            			newList = pushDocList.getInfo();
                 		// The list is cleared even when the server returns no rows, so a
                 		// successful but empty answer leaves the screen empty while the cache is
                 		// kept.
                 		list.clear();
               		myListViewAdapter.notifyDataSetChanged();
						if (newList != null && newList.size() > 0) {
                            list.addAll(newList);
                            // The cache is replaced only with a non-empty first page, so it always
                            // holds the latest first page that had content.
                            pushDocDao.delAll();
                            pushDocDao.saveList(list);
							myListViewAdapter.notifyDataSetChanged();
							// list keeps its own copies of the references, so clearing newList
							// does not remove the rows just added.
							newList.clear();
						}
                     }else{
                    	 UIHelper.ToastMessage(mActivity, pushDocList.msg);
                     }
                 } catch (Exception e) {                	
					e.printStackTrace();
					UIHelper.ToastMessage(mActivity, "数据解析失败");
				 }
             }

				@Override
        		public void onStart() {
        			
        		}
        		
        		@Override
        		public void onFailure(int statusCode, String content, Throwable error) {
        			UIHelper.ToastMessage(mActivity, "网络连接失败！");
        		}
        		
        		@Override
        		public void onFinish() {
        			mAbPullListView.stopRefresh();
        			// After every refresh, a user-type choice screen opens until the stored flag
        			// reads true; a missing property parses as false.
        			if(!Boolean.valueOf(application.getProperty(Constants.IS_SELECTED_USERTYPE))){
        				//弹出选择框层
                    	Intent intent = new Intent();
                    	intent.setClass(mActivity, SelectUserTypeActivity.class);           	
                    	startActivity(intent);
                    }
        		}
			});			
		}		
	}

    private void loadMore() {        
		if(!application.isNetworkConnected()){
			mAbPullListView.stopLoadMore();
			UIHelper.ToastMessage(mActivity, "请检查网络连接");
		}else{			
			// page is incremented before the request so the URL asks for the next page; every
			// failure path below decrements it again.
			page++;
			String url;
			if(list.size()==0){
					url = "http://api.example/v3/cdpt/api/pushdocs?access_token="+loginKey+
					"&category_id="+category_id+"&p="+page+"&ps=10&user_imei_id="+Constants.USER_IMEI_ID;
			}else{
					// With rows present, the news_id of the last row is sent as begin_id, e.g. a
					// last row with news_id 500 gives begin_id=500.
					url = "http://api.example/v3/cdpt/api/pushdocs?access_token="+loginKey+
					"&category_id="+category_id+"&p="+page+"&ps=10&user_imei_id="+Constants.USER_IMEI_ID+"&begin_id="+list.get(list.size()-1).news_id;
			}
			mAbHttpUtil.get(url,new AbStringHttpResponseListener(){
        		 @Override  
                 public void onSuccess(int statusCode, String content) {  
                     // 获取数据  
                 try {
                 	PushDocList pushDocList = PushDocList.parseJson(content);
                 	if(pushDocList.code==Constants.SUCCESS){
            			newList = pushDocList.getInfo();                    	
						if (newList != null && newList.size() > 0) {
							list.addAll(newList);							
							myListViewAdapter.notifyDataSetChanged();
							newList.clear();
						}else{
							// An empty page means no more data, so page is rolled back and the
							// next pull asks for the same page again.
							page--;
						}
                     }else{
                    	 UIHelper.ToastMessage(mActivity, pushDocList.msg);
                    	 page--;
                     }
                 } catch (Exception e) {                	
					e.printStackTrace();
					UIHelper.ToastMessage(mActivity, "数据解析失败");
					page--;
				 }
             }

				@Override
        		public void onStart() {
        			
        		}
        		
        		@Override
        		public void onFailure(int statusCode, String content, Throwable error) {
        			UIHelper.ToastMessage(mActivity, "网络连接失败！");
        			// Rolls back the increment made before the request so a retry asks for the
        			// same page.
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the first refresh once the hosting activity exists; refresh and its callbacks use
		// the activity for toasts and intents.
		mAbPullListView.startRefresh();
	}
    
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
        	long endTime = new Date().getTime();
        	// Refreshes only if the fragment was hidden at least refreshTime, e.g. hidden at 0 ms
        	// and shown at 600000 ms triggers it, at 599999 ms it does not, and the list is
        	// scrolled back to the top.
        	if(endTime-startTime>=refreshTime){
        		mAbPullListView.startRefresh();
        		mAbPullListView.setSelection(0); 
        	}
        	
        }else{
        	// Stamps the moment the fragment is hidden, which the next visible call measures
        	// against.
        	startTime = new Date().getTime();   	
        }
    }
    
	@Override
	public void onResume() {
		super.onResume();
			 // Rebinds the rows on return from the detail screen so a document just opened can
			 // show as read.
			 myListViewAdapter.notifyDataSetChanged();
	}
}
