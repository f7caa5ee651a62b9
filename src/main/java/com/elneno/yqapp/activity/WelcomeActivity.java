/*
 * Shows a fading splash image, settles a persistent device identifier, and then opens MainActivity
 * and closes itself. onCreate reads the saved token and user name, resolves the identifier,
 * creates empty category lists and starts the fade-in, whose end triggers the switch to the main
 * screen. syncUserAndGetCategory posts the token, identifier, push registration id and locally
 * selected class ids. It then merges the returned selected and full category sets for two apps
 * into the local category table. Its onFinish also switches screens, guarded by isloading.
 */
package com.elneno.yqapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.elneno.yqapp.widget.AbActivity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends AbActivity {

	private Animation mWelcomeFadeIn;
	private ImageView welcomeImage;
	private Context context;
	private MyApplication application;
	/**
	 * Stays null until syncUserAndGetCategory builds it, after the database name has been chosen.
	 */
	private CategoryInsideDao categoryDao = null;
	/**
	 * Saved user token; null or "0" is treated as no logged-in user and selects the shared
	 * database name.
	 */
	String loginKey;
	String username;

	/**
	 * Starts as the locally saved selection and, after a successful sync, holds the merged
	 * selection for both apps that is written back.
	 */
	private List<Category> selectedList;
	/**
	 * Categories of the "app2" block that the server lists under all but not under selected.
	 */
	private List<Category> cykx_unselect_categoryList;
	/**
	 * Same as the app2 list, but for the "app1" block.
	 */
	private List<Category> kjkx_unselect_categoryList;
	/**
	 * Set when a sync starts and cleared in onFinish, so each sync leads to at most one switch to
	 * MainActivity.
	 */
	boolean isloading=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SimpleDateFormat   time   =   new   SimpleDateFormat(  "yyyy-MM-dd HH:mm:ss");  
		 String   TimeString   =   time.format(new Date()); 
		Log.d("同步时间","开始启动时间："+TimeString);
		setContentView(R.layout.layout_welcome);
		application = (MyApplication) getApplication();
		context = getApplicationContext();
		loginKey = application.getProperty(Constants.USER_TOKEN);
		username = application.getProperty(Constants.USER_NAME);
		// Must follow the assignment of application above, because it reads and writes properties
		// through it.
		initialLocalConfig();
		selectedList = new ArrayList<Category>();
		kjkx_unselect_categoryList = new ArrayList<Category>();
		cykx_unselect_categoryList = new ArrayList<Category>();
		// 显示启动画面
		welcomeImage = (ImageView) findViewById(R.id.welcome_top);
		initAnim();
	}

	private void initAnim() {
		// The listener is attached before the animation starts, so its end callback always fires
		// for this run.
		mWelcomeFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
		mWelcomeFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
					changeToMain();
				
			}
		});
		// When the fade-in ends, changeToMain opens MainActivity.
		welcomeImage.startAnimation(mWelcomeFadeIn);
	}
	
	/**
	 * Keeps an identifier once stored under "imei", so later launches reuse it instead of asking
	 * the device again.
	 */
	private void initialLocalConfig() {
		String user_imei_id = application.getProperty("imei");
		if (user_imei_id != null && !user_imei_id.equals("")) {
			// 如果用户唯一ID不为空则更新最新ID
			Constants.USER_IMEI_ID = user_imei_id;
		} else {
			// 如果用户唯一ID为空，则判断当前是否有 IMEI
			TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String _user_imei_id = mTm.getDeviceId();
			// An id of two characters or fewer is rejected, and the current time in milliseconds
			// is used instead, e.g. "1700000000000".
			if (_user_imei_id != null && _user_imei_id.length() > 2) {
				// 有IMEI，使用IMEI
				Constants.USER_IMEI_ID = mTm.getDeviceId();
			} else {
				// 没有IMEI，使用当前时间戳代替
				Constants.USER_IMEI_ID = String.valueOf(new Date().getTime());
			}
			// 存储ID到配置中
			application.setProperty("imei", Constants.USER_IMEI_ID);
		}
	}

	private void changeToMain() {
		SimpleDateFormat   time   =   new   SimpleDateFormat(  "yyyy-MM-dd HH:mm:ss");  
		 String   TimeString   =   time.format(new Date()); 
		Log.d("同步时间","跳转时间："+TimeString);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash screen from the back stack, so Back from MainActivity does
		// not return here.
		finish();
	}
	
	private void syncUserAndGetCategory() {
		isloading=true;
		SimpleDateFormat   time   =   new   SimpleDateFormat(  "yyyy-MM-dd HH:mm:ss");  
		 String   TimeString   =   time.format(new Date()); 
		Log.d("同步时间","开始同步时间："+TimeString);
		String favor_class_id = "";
		String jpush_registration_id = "";
		String jpush_id=application.getProperty("registrationID");
		if (jpush_id != null && !jpush_id.equals("")) {
			jpush_registration_id = jpush_id;
		}
		// A missing token is saved as "0", so later reads see the same no-user value.
		if (loginKey == null || loginKey.equalsIgnoreCase("0")) {
			loginKey = "0";
			application.setProperty(Constants.USER_TOKEN, loginKey);
			DBInsideHelper.DBNAME = "cdpt.db";
		} else {
			// A logged-in user gets a database file prefixed with the stored user name, keeping
			// each user's categories apart; the name is set before the DAO is created.
			DBInsideHelper.DBNAME = application.getProperty(Constants.USER_NAME) + "cdpt.db";
		}
		categoryDao = new CategoryInsideDao(this);
		selectedList = categoryDao.querySelectData();
		// Joins class ids with a trailing comma, e.g. ids 3 and 7 give "3,7,"; an empty selection
		// sends "".
		for (Category gs : selectedList) {
			favor_class_id = favor_class_id + gs.class_id.toString() + ",";
		}
		final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setDebug(false);
        //设置参数
        AbRequestParams params = new AbRequestParams();
		params.put("access_token", loginKey);
		params.put("user_imei_id", Constants.USER_IMEI_ID);
		params.put("user_push_class", "1");
		params.put("user_id", "0");
		params.put("jpush_registration_id",jpush_registration_id);
		params.put("favor_class_id",favor_class_id);
        // Four-second timeout; on timeout or error the table is left unchanged, but onFinish still
        // moves on.
        mAbHttpUtil.setTimeout(4000);
		mAbHttpUtil.post("http://sync.service.example/cdpt/api/sync_user_push_mark", params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }
            
			@Override
            public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jContent = new JSONObject(content);
					// Only a code equal to Constants.SUCCESS is processed; any other code stores
					// nothing.
					if (jContent.getInt("code") == Constants.SUCCESS) {
						
						JSONObject jInfo = jContent.getJSONObject("info");
						
						JSONObject kjkx = jInfo.getJSONObject("app1");
						JSONArray kSelected = kjkx.getJSONArray("selected");
						JSONArray kAll = kjkx.getJSONArray("all");
						List<Category> kSelected_category = new CategoryFromJSON().getCategoryList(kSelected);
						List<Category> kAll_list = new CategoryFromJSON().getCategoryList(kAll);
						// When neither the server nor the device has a selection, the first five
						// of all categories become the default; with 3 available, all 3 are taken.
						if(kSelected_category.size()<=0 && selectedList.size()<=0){
							kSelected_category.addAll(kAll_list.subList(
									0, kAll_list.size() > 5 ? 5 : kAll_list.size()));
						}
						// Matches by Category equality: a local match has its fields overwritten
						// with the server's values, and anything new is added as selected.
						for (Category every : kSelected_category) {
							if (selectedList.contains(every)) {
								Category changeCategory = selectedList.get(selectedList.indexOf(every));
								changeCategory._id=every._id;
								changeCategory.app_id=every.app_id;
								changeCategory.class_id=every.class_id;
								changeCategory.class_name=every.class_name;
								changeCategory.app_name=every.app_name;
								changeCategory.channel_id=every.channel_id;
								every.isselect = true;
							} else {
								every.isselect = true;
								selectedList.add(every);
							}
						}
						// App 1 entries the server no longer lists as selected are collected first
						// and removed afterwards, since removing while iterating selectedList
						// would throw.
						List<Category> removedKjkyList = new ArrayList<Category>();
						for (Category every : selectedList) {
							if(every.app_id.intValue()==1){
								if(!kSelected_category.contains(every)){
									removedKjkyList.add(every);
								}
							}
						}
						selectedList.removeAll(removedKjkyList);
						// What remains of the full list after removing the selected ones is the
						// unselected set kept for app 1.
						kAll_list.removeAll(kSelected_category);
						kjkx_unselect_categoryList.addAll(kAll_list);
						
						JSONObject cykx = jInfo.getJSONObject("app2");
						JSONArray cSelected = cykx.getJSONArray("selected");
						JSONArray cAll = cykx.getJSONArray("all");
						List<Category> cykx_all_categoryList = new CategoryFromJSON().getCategoryList(cAll);
						List<Category> cykx_select_categoryList = new CategoryFromJSON().getCategoryList(cSelected);
						// Repeats the app 1 merge for the "app2" block, dropping local app 2
						// entries absent from the server's selection.
						for (Category every : cykx_select_categoryList) {
							if (selectedList.contains(every)) {
								Category changeCategory = selectedList.get(selectedList.indexOf(every));
								changeCategory._id=every._id;
								changeCategory.app_id=every.app_id;
								changeCategory.class_id=every.class_id;
								changeCategory.class_name=every.class_name;
								changeCategory.app_name=every.app_name;
								changeCategory.channel_id=every.channel_id;
								every.isselect = true;
							} else {
								every.isselect = true;
								selectedList.add(every);
							}
						}
						List<Category> removedCykyList = new ArrayList<Category>();
						for (Category every : selectedList) {
							if(every.app_id.intValue()==2){
								if(!cykx_select_categoryList.contains(every)){
									removedCykyList.add(every);
								}
							}
						}
						selectedList.removeAll(removedCykyList);
						cykx_all_categoryList.removeAll(cykx_select_categoryList);
						cykx_unselect_categoryList.addAll(cykx_all_categoryList);
						
						// The table is cleared and rewritten from the three lists, so rows absent
						// from the response disappear.
						categoryDao.delAll();
						categoryDao.saveList(selectedList);
						categoryDao.saveList(cykx_unselect_categoryList);
						categoryDao.saveList(kjkx_unselect_categoryList);
						return;
					}
				} catch (Exception e) {
					// A malformed or incomplete response lands here; if it fails before delAll,
					// the stored categories are untouched.
					e.printStackTrace();
					UIHelper.ToastMessage(context, "数据解析失败！");
				}
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }

            @Override
            public void onFinish() {
            	SimpleDateFormat   time1   =   new   SimpleDateFormat(  "yyyy-MM-dd HH:mm:ss");  
            	String   TimeString1   =   time1.format(new Date()); 
            	Log.d("同步时间","同步结束时间:"+TimeString1);
            	// Runs after success and after failure alike, so the app always moves on once a
            	// sync ends.
            	if(isloading){
     			   changeToMain();
     			   isloading=false;
     		   }
                return;
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush is notified of every resume and pause of this screen.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
