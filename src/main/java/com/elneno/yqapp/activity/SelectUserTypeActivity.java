/*
 * Asks the user to choose one of five user types and reports the choice to the server. Each
 * option's layout maps in onClick to a Constants user-type value, which setUserType posts together
 * with the stored access token. Only a success code from the server stores the
 * IS_SELECTED_USERTYPE flag and closes the screen. Any other outcome leaves the screen open so the
 * user can choose again.
 */
package com.elneno.yqapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.widget.AbActivity;

import org.json.JSONObject;

/**
 * 选择用户类型，选定后上报服务器并记住已选择
 *
 */
public class SelectUserTypeActivity extends AbActivity implements View.OnClickListener {
    /**
     * Application context used by the response callbacks for toasts, so a toast can still show
     * after this activity has finished.
     */
    Context context;
    private MyApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局xml
        setAbContentView(R.layout.activity_select_usertype);
        application = (MyApplication) getApplication();

        context = this.getApplicationContext();

        // 隐藏标题栏
        getTitleBar().setVisibility(View.GONE);

        findViewById(R.id.choose_company_Layout).setOnClickListener(this);
        findViewById(R.id.choose_highschool_Layout).setOnClickListener(this);
        findViewById(R.id.choose_public_Layout).setOnClickListener(this);
        findViewById(R.id.choose_finance_Layout).setOnClickListener(this);
        findViewById(R.id.choose_person_Layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_company_Layout:
                setUserType(Constants.UserTypeCompany);
                break;
            case R.id.choose_highschool_Layout:
                setUserType(Constants.UserTypeHighSchool);
                break;
            case R.id.choose_public_Layout:
                setUserType(Constants.UserTypePublic);
                break;
            case R.id.choose_finance_Layout:
                setUserType(Constants.UserTypeFinance);
                break;
            case R.id.choose_person_Layout:
                setUserType(Constants.UserTypePerson);
                break;
        }
    }

    /**
     * Posts access_token, user_imei_id and user_type to SETUSERTYPE. The type goes as a decimal
     * string, so a type value of 3 is sent as "3".
     */
    private void setUserType(int userType) {
        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        AbRequestParams params = new AbRequestParams();
        // The token comes from MyApplication's shared config and is null if it was never stored.
        params.put("access_token", application.getProperty(Constants.USER_TOKEN));
        params.put("user_imei_id", Constants.USER_IMEI_ID);
        params.put("user_type", String.valueOf(userType));
        mAbHttpUtil.post(Constants.SETUSERTYPE, params, new AbStringHttpResponseListener() {
            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jContent = new JSONObject(content);
                    // Only the success code saves the choice and closes the screen. Any other code
                    // shows the server's "msg" text and keeps the screen open.
                    if (jContent.getInt("code") == Constants.SUCCESS) {
                        // Stored as the string "true" under IS_SELECTED_USERTYPE in the same
                        // preferences file that getProperty reads.
                        application.setProperty(Constants.IS_SELECTED_USERTYPE, "true");
                        SelectUserTypeActivity.this.finish();
                    }
                    else {
                        UIHelper.ToastMessage(context, jContent.getString("msg"));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.ToastMessage(context, "数据解析失败！");
                }
            }

            // onStart and onFinish do nothing, so no progress dialog is shown while the request
            // runs.
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Network or HTTP failure shows a toast. The flag is not saved and the screen
                // stays open.
                UIHelper.ToastMessage(context, "网络连接失败！");
            }

            @Override
            public void onFinish() {
            }
        });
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
