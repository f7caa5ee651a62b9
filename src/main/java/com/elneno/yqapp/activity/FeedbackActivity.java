/*
 * Collects feedback text and an optional contact, then posts both with the user token. The post
 * button is enabled only while the content field is non-empty, and it is disabled while a request
 * is running. Success closes the screen; every error toast re-enables the button for another try.
 * JPush is told when the screen resumes and pauses.
 */
package com.elneno.yqapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.widget.AbActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 反馈意见
 *
 */
public class FeedbackActivity extends AbActivity {
    String version = null;
    Button btn_post;
    Context context;
    EditText edt_content;
    EditText edt_contact;
    private MyApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局xml
        setAbContentView(R.layout.layout_feedback);
        application = (MyApplication) getApplication();

        context = this.getApplicationContext();

        // 隐藏标题栏
        getTitleBar().setVisibility(View.GONE);

        Button close = (Button) findViewById(R.id.back_button);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FeedbackActivity.this.finish();
            }
        });

        btn_post = (Button) findViewById(R.id.btn_feedback_post);
        btn_post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The button is disabled before sending so repeated taps do not send duplicates.
                // feedBack's error paths enable it again.
                btn_post.setEnabled(false);
                feedBack();
            }
        });

        edt_content = (EditText) findViewById(R.id.edt_feedback_content);
        edt_contact = (EditText) findViewById(R.id.edt_feedback_contact);

        edt_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Length is checked before trimming, so spaces alone enable the button.
                if (arg0.length() > 0) {
                    btn_post.setEnabled(true);
                }
                else {
                    btn_post.setEnabled(false);
                }
            }
        });
    }

    private void feedBack() {
        // Both values are trimmed and then URL-encoded as UTF-8 because they travel in the query
        // string. If encoding throws, the raw trimmed text is used instead.
        String content = edt_content.getText().toString().trim();
        String contact = edt_contact.getText().toString().trim();
        try {
            content = URLEncoder.encode(content, "utf8");
            contact = URLEncoder.encode(contact, "utf8");
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);

        mAbHttpUtil.setDebug(true);

        // This only warns; execution continues to the request.
        if (!application.isNetworkConnected()) {
            UIHelper.ToastMessage(context, "请检查网络连接");
        }

        // Every field travels in the query string of the POST URL.
        String url = "http://api.example/cdpt/api/user_feedback" + "?access_token=" + application.getProperty(Constants.USER_TOKEN) + "&device_platform=" + 1 + "&content=" + content + "&contact=" + contact;
        mAbHttpUtil.post(url, new AbStringHttpResponseListener() {
            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jContent = new JSONObject(content);
                    // The reply must be JSON with an integer "code". Constants.SUCCESS closes the
                    // screen; any other code shows "msg" and allows a retry.
                    if (jContent.getInt("code") == Constants.SUCCESS) {
                        Toast.makeText(context, "您的意见已反馈!", Toast.LENGTH_LONG).show();
                        FeedbackActivity.this.finish();
                    }
                    else {
                        UIHelper.ToastMessage(context, jContent.getString("msg"));
                        btn_post.setEnabled(true);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.ToastMessage(context, "数据解析失败！");
                    btn_post.setEnabled(true);
                }
            }

            // 开始执行前
            @Override
            public void onStart() {
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // An HTTP failure also re-enables the button so the user can resend.
                UIHelper.ToastMessage(context, "网络连接失败！");
                btn_post.setEnabled(true);
            }

            // 完成后调用，失败，成功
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
