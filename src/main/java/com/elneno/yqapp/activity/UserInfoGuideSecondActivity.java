/*
 * Second page of the user guide, where the user picks interest categories from nine check boxes
 * and the choice is synced to the server before moving on to MainActivity. onCreate wires the
 * boxes and buttons, then calls getAllCategory, which sets each box's text to a category name and
 * its tag to that category's class_id. The confirm button calls syncUserAndGetCategory. It posts
 * the tags of the checked boxes with the token and push registration id, then rebuilds the local
 * category table from the reply, saving the selected categories of app1 and app2 first and the
 * unselected ones after. onFinish of that request opens MainActivity whatever the reply was.
 */
package com.elneno.yqapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.bean.Category;
import com.elneno.yqapp.bean.CategoryFromJSON;
import com.elneno.yqapp.dao.CategoryInsideDao;
import com.elneno.yqapp.db.DBInsideHelper;
import com.elneno.yqapp.widget.AbActivity;
import com.elneno.yqapp.widget.ExitActivityManger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户操作指引 第二页面 选择兴趣订阅
 *
 */
public class UserInfoGuideSecondActivity extends AbActivity  {

	final AbHttpUtil  mAbHttpUtil = AbHttpUtil.getInstance(this);
	
	private Button makesureButton;  
	
	/**
	 * Categories listed in all but not in selected for app1 and app2. Both lists are cleared and
	 * refilled on each successful sync, and saved after selectedList.
	 */
	private List<Category> kjkx_unselect_categoryList = new ArrayList<Category>();
	private List<Category> cykx_unselect_categoryList = new ArrayList<Category>();
	/**
	 * Kept categories in box order: entry i labels classViewList entry i.
	 */
	ArrayList<Category> categoryList = new  ArrayList<Category>();
	/**
	 * The nine boxes in layout order. A box's tag stays null until getAllCategory labels it, and
	 * untagged boxes are skipped when syncing.
	 */
	ArrayList<CheckBox> classViewList = new  ArrayList<CheckBox>();
	private MyApplication application;
	private CategoryInsideDao categoryDao=null;
	/**
	 * Read in onCreate. syncUserAndGetCategory replaces a null token with "0" and stores that
	 * value back.
	 */
	String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_userinforguidesecond);
		
		application=(MyApplication)getApplication();
		token=application.getProperty(Constants.USER_TOKEN);
		
		makesureButton=(Button) findViewById(R.id.makesure_button);
		
		classViewList.add((CheckBox)findViewById(R.id.checkBox1));
		classViewList.add((CheckBox)findViewById(R.id.checkBox2));
		classViewList.add((CheckBox)findViewById(R.id.checkBox3));
		classViewList.add((CheckBox)findViewById(R.id.checkBox4));
		classViewList.add((CheckBox)findViewById(R.id.checkBox5));
		classViewList.add((CheckBox)findViewById(R.id.checkBox6));
		classViewList.add((CheckBox)findViewById(R.id.checkBox7));
		classViewList.add((CheckBox)findViewById(R.id.checkBox8));
		classViewList.add((CheckBox)findViewById(R.id.checkBox9));
		
		// One listener serves all boxes. It runs after the box has toggled, so isChecked already
		// gives the new state: checked text turns white, unchecked text goes back to title_color.
		View.OnClickListener checkBoxListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox ck=(CheckBox) v;
				if (ck.isChecked()){
					ck.setTextColor(getResources().getColor(R.color.white));
				}else{
					ck.setTextColor(getResources().getColor(R.color.title_color));
				}
			}
		};
		
		for (CheckBox ck : classViewList) {
			ck.setOnClickListener(checkBoxListener);	
		}
		
		//获取全部栏目信息
		getAllCategory();
		
		Button closeBtn = (Button) findViewById(R.id.back_button);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoGuideSecondActivity.this.finish();
			}
		});
		
		makesureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//同步用户选择的标签并获取当前用户选择标签的所有属性值 
				syncUserAndGetCategory();
			}
		});
	}

	/**
	 * 获取全部栏目信息
	 */
	private void getAllCategory(){
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setDebug(true);
		 
		//提示用户检查网络连接
		if (!application.isNetworkConnected()) {
			UIHelper.ToastMessage(this, "请检查网络连接");
		}
		// The token and device id are sent as query parameters. The logged copy below masks only
		// the token.
		String url="http://app.example/cdpt/api/selected_and_all_category?access_token="+token+"&user_imei_id="+Constants.USER_IMEI_ID;
		
		Log.d("url", url.replace("access_token="+token, "access_token=***"));
		
		mAbHttpUtil.get(url,new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try{
					JSONObject json = new JSONObject(content);
					final int code = json.getInt("code"); 
					json.getString("msg");
					// Only Constants.SUCCESS is handled. Any other code leaves the boxes
					// unlabelled and shows no message.
					switch(code){
						case Constants.SUCCESS:
							JSONObject info=json.getJSONObject("info");
							
							if(info==null){	
								UIHelper.ToastMessage(UserInfoGuideSecondActivity.this, "分类信息取得失败");																
							}else{	
								
								JSONArray jsonArray=info.getJSONArray("all");
								
								// Entries whose app_id is not 1 are skipped, so box i gets the
								// i-th kept entry. For example, with app_ids 1, 2, 1 the first and
								// third entries label checkBox1 and checkBox2. The tag holds
								// class_id as an Integer, which the sync later appends to the id
								// string.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonCategory = jsonArray.getJSONObject(i);
									if(jsonCategory.getInt("app_id")==1){
										Category category=new Category();
										category.class_id=jsonCategory.getInt("class_id");
										category.class_name=jsonCategory.getString("class_name");
										categoryList.add(category);
										CheckBox ck=classViewList.get(categoryList.size()-1);
										ck.setText(category.class_name);
										ck.setTag(category.class_id);
										
										// Stops once nine entries are kept, so classViewList.get
										// never goes past the last box.
										if(categoryList.size()>=classViewList.size()) break; 
									}
								}
										
							}
							break;
					}
							
				}catch(Exception e){	
					e.printStackTrace();
					UIHelper.ToastMessage(UserInfoGuideSecondActivity.this, "数据解析失败！");
				} 
				
			}
						
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				UIHelper.ToastMessage(UserInfoGuideSecondActivity.this, "网络连接失败！");
			}
						
			@Override
			public void onStart() { 
			}
						
			@Override
			public void onFinish() {
			}
					
		});
	}
	
	/**
	 * 同步用户选择 并请求数据
	 */
	private void syncUserAndGetCategory(){
		
		// Becomes a comma-terminated list of the tags of checked boxes. For example, checked boxes
		// tagged 12 and 30 give "12,30,"; with nothing checked the string stays empty.
		String favor_class_id="";	
		String jpush_registration_id=application.getProperty("registrationID");
		
		if(jpush_registration_id==null || jpush_registration_id.equals("")){
			jpush_registration_id ="";
		}
		
		// A null or "0" token is normalised to "0", saved, and paired with the plain database
		// name. Any other token gets a name prefixed with the stored user name. DBNAME is static
		// and is set here, before categoryDao is constructed below.
		if(token==null || token.equalsIgnoreCase("0")){
			token="0";
			application.setProperty(Constants.USER_TOKEN, token);
			DBInsideHelper.DBNAME = "cdpt.db";
		}else{
			DBInsideHelper.DBNAME=application.getProperty(Constants.USER_NAME) + "cdpt.db";
		}
		
		this.categoryDao=new CategoryInsideDao(this);	
		// Replaced on every confirm press, so only this request's reply fills it.
		this.selectedList=new ArrayList<Category>();
		
		for (CheckBox ck : classViewList) {
			if(ck.isChecked() && ck.getTag()!=null){
				favor_class_id=favor_class_id+ck.getTag()+",";
			}
		}
		
		final AbHttpUtil  mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setDebug(true);
		
		AbRequestParams params =new AbRequestParams();
		
		params.put("access_token", this.token);
		params.put("user_imei_id", Constants.USER_IMEI_ID);
		params.put("user_push_class", "1");
		params.put("user_id", "0");
		params.put("jpush_registration_id", jpush_registration_id);
		params.put("favor_class_id", favor_class_id);
		
		// Used only for the masked log line. The request itself posts params to the bare URL.
		String url="http://app.example/cdpt/api/sync_user_push_mark?access_token="+token+"&user_imei_id="+Constants.USER_IMEI_ID+"&user_push_class=1&user_id=0"+"&jpush_registration_id="+jpush_registration_id+"&favor_class_id="+favor_class_id;

		Log.e("url", url.replace("access_token="+token, "access_token=***"));
		mAbHttpUtil.post("http://app.example/cdpt/api/sync_user_push_mark", params, new AbStringHttpResponseListener() {
			
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try{	
					Log.e("content", content);
					JSONObject jContent = new JSONObject(content);
					switch(jContent.getInt("code")){
		                case Constants.SUCCESS:	
		                	JSONObject jInfo=jContent.getJSONObject("info");
		                	
		                	//选择的端分类集合
	            			JSONObject kjkx = jInfo.getJSONObject("app1");
	            			JSONArray kSelected= kjkx.getJSONArray("selected");	
	            			JSONArray kAll= kjkx.getJSONArray("all");
	            			
	            			List<Category> kSelected_category= new CategoryFromJSON().getCategoryList(kSelected);
	            			List<Category> kAll_list= new CategoryFromJSON().getCategoryList(kAll);
	            			// With no app1 selection in the reply, the first five app1 categories
	            			// are treated as selected. With eight in all, five are taken; with
	            			// three, all three.
	            			if(kSelected_category.size() <=0 && selectedList.size() <=0){
	            				kSelected_category.addAll(kAll_list.subList(0, kAll_list.size()>5? 5 : kAll_list.size()));
	            			}
	            			
	            			// Merges using Category.equals. A category already in selectedList has
	            			// its fields overwritten with the server's values and keeps its
	            			// position; a new one is marked selected and appended.
	            			for (Category every : kSelected_category) {
	  
	            				//判断是否已经包含了    
	            				 if (selectedList.contains(every)) {
	            					//则保留selectedList中的 键值
	            					 Category changeCategory = selectedList.get(selectedList.indexOf(every));
	            					 changeCategory._id = every._id;
	            					 changeCategory.app_id = every.app_id;
	            					 changeCategory.class_id = every.class_id;
	            					 changeCategory.class_name = every.class_name;
	            					 changeCategory.app_name = every.app_name;
	            					 changeCategory.channel_id = every.channel_id;
	            					 every.isselect = true;
	            				 }else{
	            					 every.isselect = true;
	            					 selectedList.add(every);
	            				 }
	            				 
	            			}
	            			
	            			// removeAll also uses Category.equals. Defaults added above are
	            			// removed from the unselected set as well, so they are not saved
	            			// twice.
	            			kAll_list.removeAll(kSelected_category);
	            			kjkx_unselect_categoryList.clear();
	            			kjkx_unselect_categoryList.addAll(kAll_list);
	            			
	            			//产业快讯
	            			JSONObject cykx=jInfo.getJSONObject("app2");
	            			JSONArray cSelected= cykx.getJSONArray("selected");
	            			JSONArray cAll = cykx.getJSONArray("all");
	            			List<Category> cykx_all_categoryList= new CategoryFromJSON().getCategoryList(cAll);
	            			List<Category> cykx_select_categoryList= new CategoryFromJSON().getCategoryList(cSelected);
	            			
	            			// Same merge as for app1, but with no default picks when nothing is
	            			// selected.
	            			for (Category every : cykx_select_categoryList) {   				     				
            					//判断是否已经包含了    
            				     if (selectedList.contains(every)) {
            					//则保留selectedList中的 键值
            					 Category changeCategory = selectedList.get(selectedList.indexOf(every));
            					 changeCategory._id = every._id;
            					 changeCategory.app_id = every.app_id;
            					 changeCategory.class_id = every.class_id;
            					 changeCategory.class_name = every.class_name;
            					 changeCategory.app_name = every.app_name;
            					 changeCategory.channel_id = every.channel_id;
            					 every.isselect = true;
            				 }else{
            					 every.isselect = true;
            					 selectedList.add(every);
            				 }
            			}
	            			
	            	        cykx_all_categoryList.removeAll(cykx_select_categoryList);
	            	        cykx_unselect_categoryList.clear();
	            	        cykx_unselect_categoryList.addAll(cykx_all_categoryList); 	            	        
	            	        
	           	            // The table is emptied first. Rows are then written in order:
	           	            // selected, unselected app2, unselected app1. A parse error before
	           	            // this point leaves the stored categories as they were.
	           	            categoryDao.delAll();
	            	        categoryDao.saveList(selectedList);
	            	        
	            	        //未选择标签
	            	        categoryDao.saveList(cykx_unselect_categoryList);
	            	        categoryDao.saveList(kjkx_unselect_categoryList);
		                    
		                    break;
		            }
					
				}catch(Exception ex){
					
					ex.printStackTrace();
					
					UIHelper.ToastMessage(UserInfoGuideSecondActivity.this, "数据解析失败！");
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				UIHelper.ToastMessage(UserInfoGuideSecondActivity.this, "网络连接失败！");
			}
			
			@Override
			public void onStart() {
				showProgressDialog();
			}
			
			// MainActivity is opened here, not in onSuccess, so moving on does not depend on the
			// reply's code or on parsing.
			@Override
			public void onFinish() {
				removeProgressDialog();
				Intent intent = new Intent();
				intent.setClass(UserInfoGuideSecondActivity.this, MainActivity.class);
				UserInfoGuideSecondActivity.this.startActivity(intent);
				ExitActivityManger.getInstance().finish();
			}
		});	
		
	}
	
	/**
	 * Null until the first confirm press, and read only inside the sync callback.
	 */
	private List<Category> selectedList;
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// JPush is notified on every resume and pause, each time after the superclass call.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
