/*
 * Hosts three tabs (home, notices and my) that are switched through a RadioGroup instead of the
 * TabHost indicators. At startup it chooses the static DBInsideHelper.DBNAME from the login state:
 * a shared name when there is no token, otherwise one prefixed by the user name. It subscribes to
 * EventBus string events and swaps tab icons to show new-item dots. mCurrentRadioId remembers the
 * last checked button so its plain icon can be restored on the next switch.
 */
package com.elneno.yqapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.raldavio.kykx.R;

import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.dao.CategoryInsideDao;
import com.elneno.yqapp.db.DBInsideHelper;
import com.elneno.yqapp.utils.CacheUtil;
import com.elneno.yqapp.widget.ExitActivityManger;

import de.greenrobot.event.EventBus;

public class MainActivity extends TabActivity {

    private MyApplication application;// 全局应用类
    String loginKey;
    private CategoryInsideDao categoryDao = null;
    TabHost tabHost;
    // RadioGroup
    RadioGroup radioGroup;
    RadioButton homeRadioBtn;
    RadioButton noticeRadioBtn;

    // 当前选中的 RadioButton ID
    int mCurrentRadioId = R.id.radio_home;
    public ProgressDialog mProgressDialog;
    private String mProgressMessage = "请稍候...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers itself with ExitActivityManger before any layout work.
        ExitActivityManger.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        application = (MyApplication) getApplication();
        loginKey = application.getProperty(Constants.USER_TOKEN);
        CacheUtil.init(); // 初始化缓存资源

        EventBus.getDefault().register(this);

        // 未登录时使用公共数据库，登录后按用户名区分数据库
        if (loginKey == null || loginKey.equalsIgnoreCase("0")) {
            loginKey = "0";
            application.setProperty(Constants.USER_TOKEN, loginKey);
            DBInsideHelper.DBNAME = "cdpt.db";
        } else {
            DBInsideHelper.DBNAME = application.getProperty(Constants.USER_NAME) + "cdpt.db";
        }

        tabHost = getTabHost();
        // Home
        tabHost.addTab(tabHost.newTabSpec("Home").setIndicator("Home").setContent(new Intent(this, HomeActivity.class)));
        // Notice
        tabHost.addTab(tabHost.newTabSpec("Notice").setIndicator("Notice").setContent(new Intent(this, NoticeActivity.class)));
        // my
        tabHost.addTab(tabHost.newTabSpec("my").setIndicator("my").setContent(new Intent(this, MyActivity.class)));

        // The listener is attached before any check() call below, so checking a button from code
        // also runs the tab switch.
        radioGroup = (RadioGroup) this.findViewById(R.id.radiogroup);
        // RadioGroup监听事件
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        homeRadioBtn = (RadioButton) this.findViewById(R.id.radio_home);
        noticeRadioBtn = (RadioButton) this.findViewById(R.id.radio_notice);

        Bundle bundle = this.getIntent().getExtras(); // 得到传来的数据(Bundle)
        // A "my" value in the "tab_name" extra selects the my button. That check fires the
        // listener, which moves the TabHost to index 2.
        if (bundle != null && bundle.get("tab_name").toString().equals("my")) {
            tabHost.setCurrentTab(3);
            radioGroup.check(R.id.radio_my);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus to balance the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * RadioGroup 切换监听
     */
    @SuppressLint("NewApi")
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Resets the previously checked button to its plain icon, which also clears any dot on
            // it. The my button has no icon swap.
            if (mCurrentRadioId == R.id.radio_home) {
                homeRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home), null, null);
            } else if (mCurrentRadioId == R.id.radio_notice) {
                noticeRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.notice), null, null);
            }
            // 将点击过的 按钮ID 缓存
            mCurrentRadioId = checkedId;
            // Maps each button to its tab index in the order the tabs were added: home 0, notice
            // 1, my 2.
            switch (checkedId) {
                case R.id.radio_home:
                    tabHost.setCurrentTab(0);
                    homeRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_select), null, null);
                    break;

                case R.id.radio_notice:
                    tabHost.setCurrentTab(1);
                    noticeRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.notice_select), null, null);
                    break;

                case R.id.radio_my:
                    tabHost.setCurrentTab(2);
                    break;
            }
        }
    };

    // 在主线程接收 EventBus 字符串事件，在对应标签上显示新消息红点
    public void onEventMainThread(String event) {

        Log.d("MainActivity", event);
        if ("new_recommended".equals(event)) {
            // Uses the dotted selected icon if the home tab is current, otherwise the plain dotted
            // icon. The dot stays until the user switches away from that tab.
            if (radioGroup.getCheckedRadioButtonId() == R.id.radio_home) {
                homeRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_select_dot), null, null);
            } else
                homeRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_dot), null, null);
        } else if ("new_notice".equals(event)) {
            if (radioGroup.getCheckedRadioButtonId() == R.id.radio_notice) {
                noticeRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.notice_select_dot), null, null);
            } else
                noticeRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.notice_dot), null, null);
        }
    }

}
