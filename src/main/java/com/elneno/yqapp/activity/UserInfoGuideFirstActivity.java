/*
 * Collects the user's real name, sex, employer and an optional licence photo as the first step of
 * a profile setup guide, then posts them to the server and moves on to the second guide step. On
 * creation it fetches the full company list into two parallel lists that feed the employer
 * autocomplete and map a typed name to its company id. Tapping the photo area opens a picker
 * activity, whose result is uploaded; the returned URL is shown and remembered. The confirm button
 * checks the name and employer before addUserInfo sends everything, and a successful save records
 * a per-user preference flag.
 */
package com.elneno.yqapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.bean.Category;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoGuideFirstActivity extends BaseActivity{

	private MyApplication application;
	private Button makesureButton;
	private AutoCompleteTextView entity_name;
	private EditText user_true_name;
	
	String token;
	private RadioGroup radioGroupSex;
	RadioButton radioMan;
	RadioButton radioWoMan;
	/**
	 * One HTTP helper is shared by the company list request, the photo upload and the profile
	 * post; each request shows a progress dialog in onStart and removes it in onFinish.
	 */
	final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
	
	ImageView licenceIV;
	/**
	 * Stays empty until an upload succeeds; after that, taps on the licence image open the viewer
	 * instead of the picker.
	 */
	String licenceImageUrl = "";
	private AbImageDownloader mAbImageDownloader = null;
	/**
	 * Filled in step with companyIDList, so the same index gives a company's name and its id as a
	 * string.
	 */
	ArrayList<String> companyNameList = new ArrayList<String>();
	ArrayList<String> companyIDList = new ArrayList<String>();
	ArrayList<Category> categoryList=new ArrayList<Category>();
	private Button skipButton;
	/**
	 * Integer.MAX_VALUE means no company has been resolved; addUserInfo leaves out entity_id while
	 * it holds this value.
	 */
	private int selectCompanyID = Integer.MAX_VALUE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_userinforguidefirst);
		
		application = (MyApplication)getApplication();
		// Read once here; the request methods read the token again from the application each time
		// they run.
		token = application.getProperty(Constants.USER_TOKEN);
		
		mAbImageDownloader = new AbImageDownloader(UserInfoGuideFirstActivity.this);
		mAbImageDownloader.setWidth(50);
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		
		user_true_name = (EditText) findViewById(R.id.username_edit);
		radioGroupSex = (RadioGroup)findViewById(R.id.radioGroupSex);
        radioMan = (RadioButton)findViewById(R.id.radioMan);
        radioWoMan = (RadioButton)findViewById(R.id.radioWoMan);
        entity_name = (AutoCompleteTextView) findViewById(R.id.entity_name_edit);
        makesureButton = (Button) findViewById(R.id.makesure_button);
        licenceIV = (ImageView)findViewById(R.id.licence_imageview);
        skipButton = (Button)findViewById(R.id.skip_button);
        
        // The request is asynchronous, so the lists are still empty when the adapter below is
        // built; the adapter wraps the same list object that the response later fills.
        getCompanyNameList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_autocomplete_dropdown, companyNameList);
        entity_name.setAdapter(adapter);
        
        entity_name.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    			String selectedItem = (String) parent.getItemAtPosition(position);
    			// Only warns; the confirm button repeats the name lookup, so picking a suggestion
    			// never sets the company id by itself.
    			if(selectedItem!=null &&!selectedItem.equalsIgnoreCase("")){
    				if(companyNameList.indexOf(selectedItem) == -1) {
            			Toast.makeText(UserInfoGuideFirstActivity.this, "单位名称不存在,请重新输入！", Toast.LENGTH_SHORT).show();
            		} 
    			}			
    		}  
        });
        
        //商标张贴照
        licenceIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                if(licenceImageUrl!=null&&!licenceImageUrl.equalsIgnoreCase("")){
                	ImageViewActivity.startActivity(UserInfoGuideFirstActivity.this, licenceImageUrl);
                }else{
                	showPicturePicker(false); 
                } 
            }
        });
        
        // Unlike the image view, the surrounding layout always opens the picker, which lets an
        // uploaded photo be replaced.
        findViewById(R.id.licence_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	showPicturePicker(false);  
            }
        });
		
		Button closeBtn = (Button) findViewById(R.id.back_button);
		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish(); // 退出
			}
		});
		
		makesureButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				String strTruename = user_true_name.getText().toString();
				String strEntityName = entity_name.getText().toString();
				// Checks run in order: real name, then employer text, then whether the employer is
				// a known company; only the first failing check shows a message.
				if(TextUtils.isEmpty(strTruename)){
					Toast.makeText(UserInfoGuideFirstActivity.this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(strEntityName)){
					Toast.makeText(UserInfoGuideFirstActivity.this, "单位名称不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(companyNameList.indexOf(strEntityName) == -1) {
						Toast.makeText(UserInfoGuideFirstActivity.this, "单位名称不存在,请重新输入！", Toast.LENGTH_SHORT).show();
	        		} else {
	        			// indexOf returns the first match, so with duplicate names the first id
	        			// wins. Example: names ["A","B"] and ids ["7","9"]; typing "B" gives index
	        			// 1, id "9", so selectCompanyID becomes 9.
	        			String idStr = companyIDList.get(companyNameList.indexOf(strEntityName));
	        			selectCompanyID = Integer.valueOf(idStr);
	        			if(selectCompanyID == Integer.MAX_VALUE || selectCompanyID == -1) {
	        				Toast.makeText(UserInfoGuideFirstActivity.this, "单位名称不存在,请重新输入！", Toast.LENGTH_SHORT).show();
	        			} else {
	        				addUserInfo();
	        			}
	        		}
				}
			}
		});
		
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoGuideFirstActivity.this, UserInfoGuideSecondActivity.class);
				startActivity(intent);
				// Skipping finishes this activity, so back from the second step does not return
				// here.
				finish();
			}
		});
	}
	
	//加图片对话框
	void showPicturePicker(boolean isCrop) {
        Intent intent = new Intent();
        intent.setClass(this, SelectPictureActivity.class);
        // The picker returns its choice as the "filePath" extra, which onActivityResult hands to
        // onGetPicture.
        intent.putExtra("msg", "vehicleImg");
        startActivityForResult(intent, GETPHOTO);
    }
    final public int GETPHOTO = 1;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Cancelled picks and other request codes are ignored, so the current photo and
        // licenceImageUrl stay as they were.
        if (requestCode == GETPHOTO && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("filePath");
            onGetPicture(filePath);
        }
    }
	
	private void addUserInfo(){
		AbRequestParams params = new AbRequestParams();
		params.put("access_token", application.getProperty(Constants.USER_TOKEN)); 
		String jpush_registration_id = application.getProperty("registrationID");
		// A missing registration id becomes an empty string, so the parameter is always sent.
		if(jpush_registration_id == null || jpush_registration_id.equals("")) {
			jpush_registration_id = "";
		}
		params.put("jpush_registration_id", jpush_registration_id);
		params.put("user_name", application.getProperty(Constants.USER_NAME));
		params.put("contact_name", user_true_name.getText().toString());
		params.put("entity_name", entity_name.getText().toString());
		if(selectCompanyID != Integer.MAX_VALUE) {
			params.put("entity_id", String.valueOf(selectCompanyID));
		}
		// Any state other than radioMan checked, including neither button checked, is sent as "2".
		if(radioMan.isChecked()){
			params.put("sex", "1");
			application.setProperty("sex", "1");
		}else{
			params.put("sex", "2");
			application.setProperty("sex", "2");
		}
		// These values and the sex above are stored locally before the network check, so they are
		// kept even when the request is never sent.
		application.setProperty("entity_name", entity_name.getText().toString());
		application.setProperty("contact_name", user_true_name.getText().toString());
		
		if (!application.isNetworkConnected())
		{
			UIHelper.ToastMessage(UserInfoGuideFirstActivity.this, "请检查网络连接");
		}
		else
		{
			String addUserInfoURL = "http://app.example/cdpt/api/add_user_info";
			mAbHttpUtil.post(addUserInfoURL, params, new AbStringHttpResponseListener()
			{

				@Override
				public void onSuccess(int statusCode, String content)
				{
					System.out.println(content);
					try
					{
						JSONObject jsonObject = new JSONObject(content);
						// The code arrives as a JSON string and is parsed to an int; a missing
						// field or a non-numeric value throws, and the catch below only prints the
						// trace, so the user sees no message.
						int code = Integer.parseInt(jsonObject.getString("code"));
						String msg = jsonObject.getString("msg");

						if (code == Constants.SUCCESS)
						{
							// user info saved, go to the next guide step
							Intent intent = new Intent(UserInfoGuideFirstActivity.this, UserInfoGuideSecondActivity.class);
							// This activity is not finished here, so it stays on the back stack
							// behind the second step.
							startActivity(intent);
							
							// Runs only after a success code, so the guide is marked as done only
							// when the server accepted the data.
							setUserInfoPref();
						}
						else
						{
							Toast.makeText(UserInfoGuideFirstActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onStart()
				{
					showProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error)
				{
					showToast("连接超时！");
				}
				
				@Override
				public void onFinish() {
					removeProgressDialog();
				}
			});
		}
	}
	
	//get company name list
	private void getCompanyNameList(){
		if (!application.isNetworkConnected())
		{
			UIHelper.ToastMessage(UserInfoGuideFirstActivity.this, "请检查网络连接");
		}
		else
		{
				String url = "http://app.example/cdpt/api/get_company_list?access_token="
						+ application.getProperty(Constants.USER_TOKEN)+"&p=1&ps=10000";
				Log.d("url", "http://app.example/cdpt/api/get_company_list?p=1&ps=10000");
				mAbHttpUtil.get(url, new AbStringHttpResponseListener(){

					@Override
					public void onSuccess(int statusCode, String content)
					{
						System.out.println(content);

						try
						{
							JSONObject jsonObject = new JSONObject(content);
							int code = Integer.parseInt(jsonObject.getString("code"));
							if(code == Constants.SUCCESS){
								
								JSONArray jsonArray = jsonObject.getJSONArray("info");
								// An empty or absent info array leaves both lists empty, and every
								// typed employer then fails the confirm check.
								if(jsonArray!=null && jsonArray.length() > 0){
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject company = jsonArray.getJSONObject(i);
										companyNameList.add(company.getString("company_name"));
										// company_id is read as an int and stored as text; the
										// confirm button turns it back into an int with
										// Integer.valueOf.
										companyIDList.add(String.valueOf(company.getInt("company_id")));
									}
									
								}
							} else {
								Toast.makeText(UserInfoGuideFirstActivity.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();	
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onStart()
					{
						showProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error)
					{
						showToast("连接超时！");
					}

					@Override
					public void onFinish()
					{
						removeProgressDialog();
					}
				});
		}
	}
	
	private void setUserInfoPref(){
		String username = application.getProperty(Constants.USER_NAME);
		// The preference file is scoped to the user by prefixing the name: user "u1" gives
		// "u1my_pref", and a null username falls back to plain "my_pref".
		String pref_name ="my_pref";
		if(username != null){
			pref_name = username + pref_name;
		}
		SharedPreferences settings = getSharedPreferences(pref_name, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The flag is stored as the string "true", not as a boolean, so readers must compare
		// strings.
		editor.putString("guide_set_userinfo", "true");
		editor.commit();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		//移动分析
		JPushInterface.onResume(this);
	}
	
	@Override 
	protected void onPause() { 
		super.onPause();
		//移动分析
		JPushInterface.onPause(this);	   
	}
	
    //图片回调
    void onGetPicture(String filePath)
	{   
		// A null path, as when the picker returns no "filePath" extra, uploads nothing and leaves
		// the current photo in place.
		if (filePath != null)
		{	
			//上传图片
			File file = new File(filePath);
			
			Log.e("onGetPicture", filePath);
				
			if (!application.isNetworkConnected())
			{
				UIHelper.ToastMessage(UserInfoGuideFirstActivity.this, "请检查网络连接");
			}
			else
			{
				String url = "http://app.example/cdpt/api/file_upload";
				AbRequestParams params = new AbRequestParams();
				
				params.put("file", file);
				
				params.put("access_token", application.getProperty(Constants.USER_TOKEN)); 
				// The file_type and savePath values are passed through as given, with the file and
				// the access token, in one multipart post.
				params.put("file_type", "2"); 
				params.put("savePath", "verifiy"); 
				Log.e("onGetPicture", "http://app.example/cdpt/api/file_upload");
				mAbHttpUtil.post(url,params,new AbStringHttpResponseListener()
				{
					@Override
					public void onSuccess(int statusCode, String content)
					{
						System.out.println(content);
						try
						{
							Log.e("content", content);
							JSONObject jsonObject = new JSONObject(content);
							if(Integer.parseInt(jsonObject.getString("code"))==Constants.SUCCESS)
							{
								// jsonObject is reassigned to the nested info object, which must
								// hold a "url" string.
								jsonObject = jsonObject.getJSONObject("info");
								String picUrl = jsonObject.getString("url");
								
								// An empty URL is treated as no result: the image and
								// licenceImageUrl keep their previous values.
								if(picUrl!=null&&!picUrl.equalsIgnoreCase("")){
									// The downloader uses the 50x50 size and the loading, error
									// and no-image drawables set in onCreate.
									mAbImageDownloader.display(licenceIV, picUrl);
									licenceImageUrl = picUrl;
								}
							}
							else
							{
								// On a failure code the server's msg text is shown as it is,
								// without translation.
								Toast.makeText(UserInfoGuideFirstActivity.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();			
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					@Override
					public void onStart()
					{
						showProgressDialog();
					}
					@Override
					public void onFailure(int statusCode, String content, Throwable error)
					{
						showToast("连接超时！");
					}
					@Override
					public void onFinish()
					{
						removeProgressDialog();
					}
				});
			}	
		}
	}
    
}
