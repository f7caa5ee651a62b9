/*
 * Shows the home screen as a tab strip: the first tab is a recommendation list, and each further
 * tab is a document list for one selected category read from the local category store. On creation
 * it picks the per-user database name. It then either syncs the selected categories with the
 * server and rewrites the store before building tabs, or builds tabs straight from the store. It
 * also reads the installed version and, unless a prompt was shown recently, asks the server for
 * the latest one and can start the upgrade service. Once per calendar day it sends device and
 * version details. On resume, a pending tab-change or user-change flag starts MainActivity and
 * finishes activities through the exit manager.
 */
package com.elneno.yqapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.slidingmenu.SlidingMenu;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.bean.Category;
import com.elneno.yqapp.bean.CategoryFromJSON;
import com.elneno.yqapp.bean.Version;
import com.elneno.yqapp.bean.VersionInfo;
import com.elneno.yqapp.dao.CategoryInsideDao;
import com.elneno.yqapp.db.DBInsideHelper;
import com.elneno.yqapp.service.AppUpgradeService;
import com.elneno.yqapp.widget.AbSlidingTabView;
import com.elneno.yqapp.widget.ExitActivityManger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	/**
	 * Replaced from the server response in getNewVersion before checkNewVersion compares it with
	 * mVersionCode.
	 */
	private int mLatestVersionCode = 1;
    /**
     * HTML text for the update dialog, rebuilt from the server's introduce lines, each followed by
     * <br>.
     */
    private String mLatestVersionUpdate = "mLatestVersionUpdate";
    
    /**
     * Passed to the upgrade service as downloadUrl; replaced by the server's download_address
     * after a successful version check.
     */
    private String mLatestVersionDownload = "http://203.0.113.3:8003/public/download/kykx.apk";
	private int mVersionCode;
	private String mVersionName;
	
	private MyApplication application;
	private Context context;
	private AbHttpUtil mAbHttpUtil;
	private String loginKey;
	private String lastUploadDay;
	private String today;
	/**
	 * Cleared by initLocalVersion when the last prompt lies within Constants.DIFFTIME, which skips
	 * getNewVersion in onCreate.
	 */
	private boolean showUpdate = true;
	private Date lastShowUpdateTime ;

	private SlidingMenu menu;
	private AbSlidingTabView mAbSlidingTabView;
	/**
	 * tabTexts and mFragments are parallel: the label at index i belongs to the fragment at index
	 * i.
	 */
	private List<String> tabTexts = new ArrayList<String>();
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	
	private CategoryInsideDao categoryDao = null;
	private List<Category> selectedList;
	/**
	 * Categories of app1 and app2 that the server reports as not selected; filled during sync and
	 * saved to the store next to the selected ones.
	 */
	private List<Category> kjkx_unselect_categoryList = new ArrayList<Category>();
    private List<Category> cykx_unselect_categoryList = new ArrayList<Category>();
    private RelativeLayout closeLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.sliding_menu_content);
		application = (MyApplication)getApplication();
		context = application.getApplicationContext();
		loginKey = application.getProperty(Constants.USER_TOKEN);
		mAbHttpUtil = AbHttpUtil.getInstance(context);
		
		getTitleBar().setVisibility(View.GONE);
		Button search_button = (Button)findViewById(R.id.search_button);
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		// A missing or "0" token means no user, so "0" is stored and the shared database name is
		// used; otherwise the name is prefixed with the user name. The name is set before the DAO
		// below is constructed.
		if(null == loginKey || loginKey.equalsIgnoreCase("0")) {
			loginKey = "0";
			application.setProperty(Constants.USER_TOKEN, loginKey);
			DBInsideHelper.DBNAME = "cdpt.db";
		} else {
			DBInsideHelper.DBNAME = application.getProperty(Constants.USER_NAME)+"cdpt.db";
		}
		
		categoryDao = new CategoryInsideDao(this);
		List<Category> categoryListTmp = categoryDao.querySelectData();
		String isTabChanged = application.getProperty("isTabChanged");
		// An empty selection forces a sync, so a first run fetches categories instead of showing
		// only the recommendation tab.
		if(categoryListTmp.size() <= 0) {
			isTabChanged = "true";
			application.setProperty("isTabChanged", "true");
		}
		// The flags are cleared before syncing because onResume, which runs right after onCreate,
		// would otherwise start MainActivity again at once; a failed sync sets the property back
		// to "true".
		if((Constants.USER_CHANGE_FLAG || "true".equals(isTabChanged))) {
			Constants.isTabChanged = false;
			application.setProperty("isTabChanged", "false");
			Constants.USER_CHANGE_FLAG = false;
			syncUserAndGetCategory();
		} else {
			initSlidingTab();
		}
		
		// Must precede the version check: it sets mVersionCode and may clear showUpdate.
		initLocalVersion();
		if(showUpdate) {
			getNewVersion();
		}
		getInfo();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}
	/**
	 * Both lists are fields, so they are cleared before the tabs are rebuilt from the store's
	 * current selection.
	 */
	private void initSlidingTab() {
		mAbSlidingTabView = (AbSlidingTabView) findViewById(R.id.mAbSlidingTabView);
		closeLayout = mAbSlidingTabView.closeLayout;
		closeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,CustomClassesActivity.class);
				startActivity(intent);
			}
		});
		// A limit of 99 keeps every tab's fragment alive instead of recreating pages while
		// swiping.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(99);
		mAbSlidingTabView.setTabTextColor(getResources().getColor(R.color.top_tab_color));
		mAbSlidingTabView.setTabSelectColor(getResources().getColor(
				R.color.top_tab_select_color));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mFragments.clear();
		tabTexts.clear();
		Log.d("init SlidingTabFrament","开始时间"+new Date());
		// The recommendation tab is always index 0; category tabs follow in the order
		// querySelectData returns.
		PushDocListFragment page = new PushDocListFragment();
		mFragments.add(page);
		tabTexts.add("推荐");
		List<Category> currentList = categoryDao.querySelectData();
		for(Category c: currentList) {
			DocListFragment page1 = new DocListFragment();
			Bundle bd = new Bundle();
			// class_id is narrowed to int and then widened into the long that the fragment
			// receives as category_id.
			bd.putLong("category_id", c.class_id.intValue());
			page1.setArguments(bd);
			mFragments.add(page1);
			tabTexts.add(c.class_name);
		}
		mAbSlidingTabView.removeAllItemViews();
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
	}
	/**
	 * Uploads only when no day is stored or the stored day differs from today's yyyy-MM-dd string.
	 * The day is written only in the success callback, so a failed or offline upload is retried on
	 * the next launch that day.
	 */
	private void getInfo() {
		TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTm.getDeviceId();
        String imsi = mTm.getSubscriberId();
        String mtype = android.os.Build.MODEL;
        String mtyb = android.os.Build.BRAND;
        String numer = mTm.getLine1Number();
        String memory = getTotalMemory();
        String lastUploadDay = application.getProperty("lastUploadDay");
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Kept in a field because the upload success callback stores it as lastUploadDay.
        today = format.format(now);
        if (lastUploadDay != null) {
        	if(!today.equals(lastUploadDay))
        		uploadMessage(imei, imsi , mtype, mtyb, numer, memory);
        } else {
        	uploadMessage(imei, imsi , mtype, mtyb, numer, memory);
        }
	}
	/**
	 * Each non-null value except imei is URL-encoded before going into the query string; a null
	 * value is concatenated as the text "null".
	 */
	private void uploadMessage(String imei, String imsi, String mtype, String mtyb, String numer, String memory) {
		if(null != imsi) {
			imsi = URLEncoder.encode(imsi);
		}
		if(null != mtype) {
			mtype = URLEncoder.encode(mtype);
		}
		if(null != mtyb) {
			mtyb = URLEncoder.encode(mtyb);
		}
		if(null != numer) {
			numer = URLEncoder.encode(numer);
		}
		if(null != memory) {
			memory = URLEncoder.encode(memory);
		}
		// Nothing is sent or queued when there is no network.
		if(application.isNetworkConnected()) {
			String url = "http://app-server.example/cdpt/api/uselog?access_token="+loginKey+"&imeiid="+imei+"&imsiid="+imsi+"&mtype="+mtype+"&mtyb="+mtyb+"&phone="+numer+"&memory="+memory+"&version_code="+mVersionCode+"&version_name="+mVersionName; 
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode,String content) {
					Log.d("手机信息",statusCode + "");
					application.setProperty("lastUploadDay", today);
				}
				
				@Override
				public void onStart() {
		
				}

				@Override
				public void onFinish() {
		
				}
	
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					System.out.println(1);
				}
			});
		}
	}
	/**
	 * The first line of /proc/meminfo holds MemTotal in kB as its second whitespace-separated
	 * field. For "MemTotal: 2048000 kB" the split gives [MemTotal:, 2048000, kB], so totalRam
	 * becomes 2048000 × 1024 bytes, which Formatter turns into a readable size. On IOException
	 * totalRam stays 0.
	 */
	private String getTotalMemory() {
        String path = "/proc/meminfo";
        String firstLine = null;
        long totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader brBufferedReader = new BufferedReader(fileReader, 8192);
            firstLine = brBufferedReader.readLine();
            String[] arrayOfString = firstLine.split("\\s+");
            // Logs each token, with the whole line as the tag.
            for (String num : arrayOfString) {
                Log.i(firstLine, num + "\t");
            }
            totalRam = Integer.parseInt(arrayOfString[1]) * 1024L;
            brBufferedReader.close();
        } catch (IOException e) {
        }
       return Formatter.formatFileSize(getBaseContext(), totalRam);
    }
	
	/**
     * 获取当前用户的版本号
     */
    public void initLocalVersion() {
        // Stores versionCode and versionName as application properties, then checks when the
        // update prompt was last shown.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo pinfo = manager.getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            mVersionCode = pinfo.versionCode;
            mVersionName = pinfo.versionName;
            application.setProperty(Constants.VERSION_NAME, mVersionName);
            application.setProperty(Constants.VERSION_CODE, String.valueOf(mVersionCode));
            String lastDateStr = application.getProperty("showupdatetime");
            if(lastDateStr != null) {
	            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        try {
		            lastShowUpdateTime = format.parse(lastDateStr);
		            Date now = new Date();
		            // The difference is in milliseconds, so Constants.DIFFTIME is compared as
		            // milliseconds; an unparsable stored time leaves showUpdate true.
		            if((now.getTime() - lastShowUpdateTime.getTime()) <= Constants.DIFFTIME) {
		            	showUpdate = false;
		            }
		        } catch(ParseException e) {
		            e.printStackTrace();
		        }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取服务器最新的版本号
     */
    public void getNewVersion() {
    	// When offline, only a toast is shown and no request is made.
    	if (!application.isNetworkConnected()) {
    		UIHelper.ToastMessage(context,"网络连接失败！");
		} else {
	    	String url = "http://app-server.example/cdpt/api/getversion?access_token="+loginKey+"&device_platform=1";
	    	mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
	
	    		@Override
	    		public void onSuccess(int statusCode, String content) {	
	    			try {
	    				// With a success code, the introduce lines become HTML, e.g. ["a","b"]
	    				// gives "a<br>b<br>", and checkNewVersion runs. Any other code toasts the
	    				// server's msg; any exception toasts a parse-error message.
	    				VersionInfo vi = VersionInfo.parseJson(content);
	    				if(vi.code == Constants.SUCCESS) {
	    					Version v = vi.getInfo();
	    					mLatestVersionCode = v.version_code;
	    					mLatestVersionUpdate = "";
	    					for(String str : v.introduce) {
	    						mLatestVersionUpdate = mLatestVersionUpdate + str + "<br>";
	    					}
	    					mLatestVersionDownload = v.download_address;
	    					checkNewVersion();
	    				} else {
	    					UIHelper.ToastMessage(context, vi.msg);
	    				}
	    			} catch(Exception e) {
	    				e.printStackTrace();
	    				UIHelper.ToastMessage(context,"数据解析失败");
	    			}
	    		}
	
	    		@Override
	    		public void onFailure(int statusCode, String content, Throwable error) {
	    			UIHelper.ToastMessage(context,"网络连接失败！");
	    		}
	    		@Override
	    		public void onStart() {	
	    		
	    		}
	
	    		@Override
	    		public void onFinish() {
	    	
	    		}
	    		
	    	});
    	}
    }
    public void checkNewVersion() {
    	// Records the prompt time in the same format initLocalVersion parses, then shows the
    	// dialog. Confirming starts AppUpgradeService with the download address; cancelling does
    	// nothing.
    	if (mVersionCode < mLatestVersionCode) {
    		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		String t = format.format(new Date());
    		application.setProperty("showupdatetime", t);
			new AlertDialog.Builder(this)
					.setTitle(R.string.check_new_version)
					.setMessage(Html.fromHtml(mLatestVersionUpdate))
					.setPositiveButton(R.string.app_upgrade_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(HomeActivity.this,
											AppUpgradeService.class);
									intent.putExtra("downloadUrl",
											mLatestVersionDownload);
									startService(intent);
								}
							})
					.setNegativeButton(R.string.app_upgrade_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
		}
		// When the installed code is current, a package file named after the app under
		// Constants.DOWNLOADPATH on external storage is deleted if present.
		if (mVersionCode >= mLatestVersionCode) {
			File updateFile = new File(
					Environment.getExternalStorageDirectory().getPath()
							+ Constants.DOWNLOADPATH, getResources()
							.getString(R.string.app_name) + ".apk");
			if (updateFile.exists()) {
				updateFile.delete();
			}
		}
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private void syncUserAndGetCategory() {
        // Selected class ids are sent comma-terminated: ids 3 and 7 give "3,7,"; an empty
        // selection sends "".
        String favor_class_id = "";
        String jpush_registration_id = application.getProperty("registrationID");
        if(jpush_registration_id == null || jpush_registration_id.equals("")) 
			jpush_registration_id = "";
        categoryDao = new CategoryInsideDao(this);
        // selectedList is kept in a field because the success callback merges into it and saves
        // it.
        selectedList = categoryDao.querySelectData();
        for(Category gs : selectedList) {
        	favor_class_id = favor_class_id + gs.class_id.toString() + ",";
        }
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setDebug(true);
        AbRequestParams params = new AbRequestParams();
        params.put("access_token", loginKey);
		params.put("user_imei_id", Constants.USER_IMEI_ID);
		params.put("user_push_class", "1");
		params.put("user_id", "0");
		params.put("jpush_registration_id", jpush_registration_id);
		params.put("favor_class_id", favor_class_id);

		mAbHttpUtil.post("http://app-server.example/cdpt/api/sync_user_push_mark", params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				showProgressDialog(null);
			}
			
			
			@Override
			public void onFinish() {		
				// Runs after both success and failure, so tabs are always built; after a failure
				// they come from the unchanged store.
				initSlidingTab();
				removeDialog(0);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jContent = new JSONObject(content);
					// Any other code leaves the store untouched, and tabs are built from the
					// existing data.
					if (jContent.getInt("code") == Constants.SUCCESS) {
			            JSONObject jInfo = jContent.getJSONObject("info");
			            JSONObject kjkx = jInfo.getJSONObject("app1");
			            JSONArray kSelected = kjkx.getJSONArray("selected");
			            JSONArray kAll = kjkx.getJSONArray("all");
			            List<Category> kSelected_category = new CategoryFromJSON().getCategoryList(kSelected);
			            List<Category> kAll_list = new CategoryFromJSON().getCategoryList(kAll);
			            // When neither the server nor the device has an app1 selection, the first
			            // five app1 categories become selected: with 8 available the first 5, with
			            // 3 all of them.
			            if(kSelected_category.size() <= 0 && selectedList.size()<=0) {
			            	kSelected_category.addAll(kAll_list.subList(0, kAll_list.size()>5?5:kAll_list.size()));
			            }
			            // Entries already in selectedList (matched by Category.equals) overwrite
			            // the local copy's fields in place; new ones are marked selected and
			            // appended.
			            for(Category every : kSelected_category) {
			            	if(selectedList.contains(every)) {
			            		Category changeCategory = selectedList.get(selectedList.indexOf(every));
			            		changeCategory._id = every._id;
		            			changeCategory.app_id = every.app_id;
		            			changeCategory.class_id = every.class_id;
		            			changeCategory.class_name = every.class_name;
		            			changeCategory.app_name = every.app_name;
		            			changeCategory.channel_id = every.channel_id;
		            			every.isselect = true;
			            	} else {
			            		every.isselect = true;
			            		selectedList.add(every);
			            	}
			            }
			            List<Category> removedKjkyList = new ArrayList<Category>();
			            // Drops app1 entries the server no longer selects; app2 entries are left
			            // for the second pass.
			            for(Category every : selectedList) {
			            	if((every.app_id == 1) && (!kSelected_category.contains(every))) {
			            		removedKjkyList.add(every);
			            	}
			            }
			            selectedList.removeAll(removedKjkyList);
			            // Unselected app1 categories are everything in all minus the selected
			            // ones.
			            kAll_list.removeAll(kSelected_category);
			            kjkx_unselect_categoryList.addAll(kAll_list);
			            
			            JSONObject cykx = jInfo.getJSONObject("app2");
			            JSONArray cSelected = cykx.getJSONArray("selected");
			            JSONArray cAll = cykx.getJSONArray("all");
			            List<Category> cykx_all_categoryList = new CategoryFromJSON().getCategoryList(cAll);
			            List<Category> cykx_select_categoryList = new CategoryFromJSON().getCategoryList(cSelected);
			            // Same merge as for app1, applied to the app2 lists.
			            for(Category every : cykx_select_categoryList) {
			            	if(selectedList.contains(every)) {
			            		Category changeCategory = selectedList.get(selectedList.indexOf(every));
			            		changeCategory._id = every._id;
		            			changeCategory.app_id = every.app_id;
		            			changeCategory.class_id = every.class_id;
		            			changeCategory.class_name = every.class_name;
		            			changeCategory.app_name = every.app_name;
		            			changeCategory.channel_id = every.channel_id;
		            			every.isselect = true;
			            	} else {
			            		every.isselect = true;
			            		selectedList.add(every);
			            	}
			            }
			            List<Category> removedCykyList = new ArrayList<Category>();
			            // Drops app2 entries the server no longer selects.
			            for(Category every : selectedList) {
			            	if((every.app_id == 2) && (!cykx_select_categoryList.contains(every))) {
			            		removedCykyList.add(every);
			            	}
			            }
			            selectedList.removeAll(removedCykyList);
			            cykx_all_categoryList.removeAll(cykx_select_categoryList);
			            cykx_unselect_categoryList.addAll(cykx_all_categoryList);
			            
			            // The store is wiped and rewritten with the selected entries, then
			            // unselected app2, then unselected app1; an exception earlier in parsing
			            // leaves it as it was.
			            categoryDao.delAll();
			            categoryDao.saveList(selectedList);
			            categoryDao.saveList(cykx_unselect_categoryList);
			            categoryDao.saveList(kjkx_unselect_categoryList);
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.ToastMessage(context,"数据解析失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Restores the flag so the next onResume restarts MainActivity and the next
				// creation syncs again.
				application.setProperty("isTabChanged", "true");
				UIHelper.ToastMessage(context,"网络连接失败！");				
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Home onResume", "onResume");
		JPushInterface.onResume(this);
		String isTabChanged = application.getProperty("isTabChanged");
		// A pending tab change or user change restarts the flow through MainActivity and finishes
		// the activities held by ExitActivityManger.
		if("true".equals(isTabChanged) || Constants.USER_CHANGE_FLAG) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			this.startActivity(intent);
			ExitActivityManger.getInstance().finish();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with JPushInterface.onResume in onResume.
		JPushInterface.onPause(this);
	}
	
}
