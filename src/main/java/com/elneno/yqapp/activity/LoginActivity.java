/*
 * Shows the sign-in form and sends the typed user name, the hashed password, the push registration
 * ID and the stored IMEI in one POST request. A success response stores the token, user ID, user
 * name and nickname in the application properties, sets Constants.USER_CHANGE_FLAG and closes the
 * screen. The register and forgot-password links both open SendSMSActivity and differ only by the
 * "config_head" extra. getUserInfo reads profile fields with the stored token and may open a guide
 * screen. Push tracking is paired with the activity lifecycle in onResume and onPause.
 */
package com.elneno.yqapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.bean.User;
import com.elneno.yqapp.utils.Crypto;
import com.elneno.yqapp.widget.AbActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 登陆 界面
 */
public class LoginActivity extends AbActivity {
    private static final String TAG = "LoginActivity";
    private MyApplication application;// 全局应用类
    @AbIocView(id = R.id.layoutpic2)
    private LinearLayout full_screen_layout;
    @AbIocView(id = R.id.password_edit)
    private EditText inputPassword;
    @AbIocView(id = R.id.username_edit)
    private EditText inputUsername;
    private List<User> userList = null;
    public int totalCount = 0;
    /**
     * One HTTP helper serves both the login POST and the user-info GET.
     */
    final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        application = (MyApplication) getApplication();
        getTitleBar().setVisibility(View.GONE);
        // One listener serves four views and chooses its action by view id. Register and
        // forgot-password go to the same activity, with a different "config_head" string from
        // resources.
        View.OnClickListener onclick = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A new Intent is built on every click; the back-button case never uses it.
                Intent intent = new Intent();

                switch (v.getId()) {
                    case R.id.back_button:
                        LoginActivity.this.finish();
                        break;
                    case R.id.fogot_password:
                        intent.putExtra("config_head", getResources().getString(R.string.my_button_updatepass));
                        intent.setClass(LoginActivity.this, SendSMSActivity.class);
                        startActivity(intent);
                        break;
                    // Both register labels fall into the same case, so either one opens the
                    // registration flow.
                    case R.id.resigsterTextview1:
                    case R.id.resigsterTextview2:
                        intent.putExtra("config_head", getResources().getString(R.string.login_label_reginster));
                        intent.setClass(LoginActivity.this, SendSMSActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };

        TextView register_textview1 = (TextView) findViewById(R.id.resigsterTextview1);
        register_textview1.setOnClickListener(onclick);
        TextView register_textview2 = (TextView) findViewById(R.id.resigsterTextview2);
        register_textview2.setOnClickListener(onclick);

        TextView fogot_password_textview = (TextView) findViewById(R.id.fogot_password);
        fogot_password_textview.setOnClickListener(onclick);
        Button close = (Button) findViewById(R.id.back_button);
        close.setOnClickListener(onclick);
        /*
         * 已保存的用户名则回填
         */
        String username = application.getProperty(Constants.USER_NAME);
        // Only a non-empty saved name is filled in. The password is never restored, so the user
        // always types it again.
        if (username != null && username.length() > 0) {
            inputUsername.setText(username);

        }
        Button button = (Button) findViewById(R.id.login_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();

            }
        });
        // Pressing Done on the password keyboard hides the keyboard and then runs the same login()
        // as the button. It returns true only for IME_ACTION_DONE, so other editor actions keep
        // their default handling.
        inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            inputPassword.getWindowToken(), 0);
                    login();
                    handled = true;
                }
                return handled;
            }
        });

        // Tapping the background layout hides the soft keyboard, using the window token of the
        // tapped view.
        View.OnClickListener keyboard_hide = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        };
        full_screen_layout.setClickable(true);
        full_screen_layout.setOnClickListener(keyboard_hide);
    }

    /**
     * Validates the input, builds the request parameters and posts them. All results come back
     * through the listener callbacks, not as a return value.
     */
    private void login() {

        String username = inputUsername.getText().toString();
        String password = inputPassword.getText().toString();

        // Empty fields stop the method here with a toast, before any hashing or network check.
        if (username == null || password == null || username.equals("") || password.equals("")) {
            Toast.makeText(this, "用户名、密码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String jpush_registration_id = application.getProperty("registrationID");
        // A missing registration ID becomes an empty string, so the parameter is still sent, just
        // with no value.
        if (jpush_registration_id == null || jpush_registration_id.equals("")) {
            jpush_registration_id = "";
        }

        // The typed password is replaced by its Crypto.passwordHash value before the parameters
        // are built, so only the hashed form goes into the request.
        password = Crypto.passwordHash(password);

        AbRequestParams params = new AbRequestParams();
        params.put("user_name", username);
        params.put("password", password);
        params.put("jpush_registration_id", jpush_registration_id);
        params.put("user_imei_id", application.getProperty("imei"));
        // When offline, the method shows a toast and sends no request.
        if (!application.isNetworkConnected())
            UIHelper.ToastMessage(LoginActivity.this, "请检查网络连接");
        else {
            String loginUrl = "http://api.example/v3/cdpt/api/login";
            System.out.println(loginUrl);
            // onStart shows the progress dialog and onFinish removes it. onSuccess and onFailure
            // handle the outcome in between.
            mAbHttpUtil.post("http://api.example/v3/cdpt/api/login", params, new AbStringHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.d("LoginActivity", "onSuccess");
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // "code" is read as a string and then parsed. A non-numeric value, or a
                        // missing key, throws and lands in the catch below, so nothing is shown to
                        // the user.
                        int code = Integer.parseInt(jsonObject.getString("code"));
                        String msg = jsonObject.getString("msg");
                        if (code == Constants.SUCCESS) {
                            String token = jsonObject.getString("access_token");
                            JSONObject info = jsonObject.getJSONObject("info");
                            String nickName = info.getString("user_name");
                            String user_id = info.getString("id");

                            // The stored user name is the typed input. The nickname comes from the
                            // server's info.user_name.
                            application.setProperty(Constants.USER_TOKEN, token);
                            application.setProperty(Constants.USER_ID, user_id);
                            application.setProperty(Constants.USER_NAME, username);
                            application.setProperty(Constants.NICK_NAME, nickName);
                            // A static flag is raised to mark that the signed-in user changed.
                            // This class only ever sets it to true.
                            Constants.USER_CHANGE_FLAG = true;
                            LoginActivity.this.finish();

                        } else {
                            // Any code other than Constants.SUCCESS shows the server's msg and
                            // keeps the screen open for another try.
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    Log.d("LoginActivity", "onStart");
                    showProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    // Every failure shows the same timeout message, whatever the status code or
                    // error.
                    showToast("连接超时！");
                }

                @Override
                public void onFinish() {
                    Log.d("LoginActivity", "onFinish");
                    removeProgressDialog();
                }
            });
        }
    }

    /**
     * Fetches profile data with the stored token passed as a query parameter. It saves
     * entity_name, sex and contact_name, and opens UserInfoGuideFirstActivity when entity_name is
     * empty.
     */
    private void getUserInfo() {
        if (!application.isNetworkConnected())
            UIHelper.ToastMessage(LoginActivity.this, "请检查网络连接");
        else {

            String url = "http://api.example/cdpt/api/get_user_info?access_token=" + application.getProperty(Constants.USER_TOKEN);
            Log.d("Constants.GET_USER_INFO", "http://api.example/cdpt/api/get_user_info");
            mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    System.out.println(content);
                    Log.d("LoginActivity", content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int code = Integer.parseInt(jsonObject.getString("code"));
                        String msg = jsonObject.getString("msg");

                        // info is read before code is checked. An error response must therefore
                        // still contain info for its msg toast to be reached.
                        JSONObject info = jsonObject.getJSONObject("info");
                        if (code == Constants.SUCCESS) {

                            String entity_name = info.getString("entity_name");
                            String contact_name = info.getString("contact_name");
                            String sex = info.getString("sex");
                            application.setProperty("entity_name", entity_name);
                            application.setProperty("sex", sex);
                            application.setProperty("contact_name", contact_name);
                            // An empty entity_name is treated as an unfinished profile and opens
                            // the first guide screen.
                            if (entity_name == null || entity_name.equalsIgnoreCase("")) {
                                Intent intent = new Intent(LoginActivity.this, UserInfoGuideFirstActivity.class);
                                startActivity(intent);
                            }

                        } else {
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    Log.d("LoginActivity", "onStart");
                    showProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    showToast("连接超时！");
                }

                @Override
                public void onFinish() {
                    Log.d("LoginActivity", "onFinish");
                    removeProgressDialog();
                    // The activity finishes after every request, whether it succeeded or failed,
                    // and always after the dialog is removed.
                    LoginActivity.this.finish();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told when this screen becomes visible and when it leaves the foreground.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
