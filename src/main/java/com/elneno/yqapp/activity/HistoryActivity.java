/*
 * Shows the user's reading history in a pull-to-refresh list, fetched page by page. onCreate wires
 * the list and starts a refresh at once. refresh replaces the list with page 1, and loadMore
 * appends the page after the last shown id. Nothing is cached locally, and opening a row records
 * no read. page always holds the next page to fetch: after a non-empty first page refresh leaves
 * it at 2, and loadMore sends it and then raises it.
 */
package com.elneno.yqapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.raldavio.kykx.R;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.listener.AbOnListViewListener;
import com.elneno.yqapp.adapter.DocListAdapter;
import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.app.UIHelper;
import com.elneno.yqapp.bean.Doc;
import com.elneno.yqapp.bean.DocList;
import com.elneno.yqapp.widget.AbPullListView;
import com.elneno.yqapp.widget.ExitActivityManger;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的阅读
 *
 */
public class HistoryActivity extends Activity {

    private TextView titleTV;
    /**
     * Next page to request. It starts at 1, becomes 2 once page 1 brings items, and loadMore sends
     * the current value before raising it.
     */
    private int page = 1;
    private AbPullListView mAbPullListView = null;
    /**
     * Backing list of the adapter, changed only in place so the adapter keeps seeing it.
     */
    private List<Doc> list = null;
    private List<Doc> newList = null;
    private DocListAdapter myListViewAdapter = null;
    private AbHttpUtil mAbHttpUtil;
    private String loginKey;
    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitActivityManger.getInstance().addActivity(this);
        setContentView(R.layout.layout_history);

        application = (MyApplication) getApplication();
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        loginKey = application.getProperty(Constants.USER_TOKEN);

        titleTV = (TextView) findViewById(R.id.config_head);
        titleTV.setText("我的阅读");

        Button closeBtn = (Button) findViewById(R.id.back_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mAbPullListView = (AbPullListView) findViewById(R.id.mListView);

        mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

        list = new ArrayList<Doc>();

        myListViewAdapter = new DocListAdapter(this, list, false);
        mAbPullListView.setAdapter(myListViewAdapter);

        mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Doc doc;
                // A row is either a bare TextView tagged with its Doc, or a layout whose
                // itemsTitle view carries the tag.
                if (view instanceof TextView) {
                    doc = (Doc) view.getTag();
                }
                else {
                    TextView text = (TextView) view.findViewById(R.id.itemsTitle);
                    doc = (Doc) text.getTag();
                }

                // Only doc_id, title and summary are passed; no "id" extra is sent and no read
                // record is saved.
                if (doc != null) {
                    // 打开详情
                    Intent intent = new Intent(HistoryActivity.this, DocDetailActivity.class);
                    intent.putExtra("doc_id", doc.uid);
                    intent.putExtra("title", doc.title);
                    intent.putExtra("summary", doc.summary);
                    startActivity(intent);
                }
            }
        });

        initListView();

        // Loading starts as soon as the screen is built, since there is no cached content to show
        // first.
        mAbPullListView.startRefresh();
    }

    public void initListView() {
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
        // Offline there is nothing to fall back on, so the header is stopped here and a warning is
        // shown.
        if (!application.isNetworkConnected()) {
            UIHelper.ToastMessage(this, "请检查网络连接");
            mAbPullListView.stopRefresh();
        }
        else {
            // The request asks for page 1; on success with items, page becomes 2 so loadMore asks
            // for page 2 next.
            page = 1;
            String url = "http://api.example/cdpt/api/historydocs?access_token=" + loginKey + "&p=" + page + "&ps=10";
            mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                // 获取数据成功会调用这里
                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        DocList docList = DocList.parseJson(content);
                        if (docList.code == Constants.SUCCESS) {
                            newList = docList.getInfo();
                            // The list is cleared even when the server returns no items, leaving
                            // it empty.
                            list.clear();
                            myListViewAdapter.notifyDataSetChanged();
                            if (newList != null && newList.size() > 0) {
                                // Example: page goes 1 to 2 here, so the next load-more request
                                // sends p=2.
                                page++;
                                list.addAll(newList);
                                myListViewAdapter.notifyDataSetChanged();
                                newList.clear();
                            }
                        }
                        else {
                            UIHelper.ToastMessage(HistoryActivity.this, docList.msg);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.ToastMessage(HistoryActivity.this, "数据解析失败");
                    }
                }

                // 开始执行前
                @Override
                public void onStart() {
                }

                // 失败，调用
                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    UIHelper.ToastMessage(HistoryActivity.this, "网络连接失败！");
                }

                // 完成后调用，失败，成功
                @Override
                public void onFinish() {
                    mAbPullListView.stopRefresh();
                }

            });

        }
    }

    private void loadMore() {
        if (!application.isNetworkConnected()) {
            mAbPullListView.stopLoadMore();
            UIHelper.ToastMessage(HistoryActivity.this, "请检查网络连接");
        }
        else {

            // The URL is built with the current page before raising it, so p names the page being
            // fetched. Example: after a refresh page is 2, the request sends p=2, and page becomes
            // 3.
            String url;
            // With an empty list there is no last id, so begin_id is left out.
            if (list.size() == 0) {
                url = "http://api.example/cdpt/api/historydocs?access_token=" + loginKey + "&p=" + page + "&ps=10";
            }
            else {
                url = "http://api.example/cdpt/api/historydocs?access_token=" + loginKey + "&p=" + page + "&ps=10&begin_id=" + list.get(list.size() - 1).id;
            }

            page++;

            mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                // 获取数据成功会调用这里
                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        DocList docList = DocList.parseJson(content);

                        if (docList.code == Constants.SUCCESS) {
                            newList = docList.getInfo();
                            if (newList != null && newList.size() > 0) {
                                list.addAll(newList);
                                myListViewAdapter.notifyDataSetChanged();
                                newList.clear();
                            }
                            else {
                                // An empty page steps page back, so the same page is asked for
                                // again. Example: a request for p=3 leaves page at 4, and it goes
                                // back to 3.
                                page--;
                            }
                        }
                        else {
                            UIHelper.ToastMessage(HistoryActivity.this, docList.msg);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.ToastMessage(HistoryActivity.this, "数据解析失败");
                    }
                }

                // 开始执行前
                @Override
                public void onStart() {
                }

                // 失败，调用
                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    UIHelper.ToastMessage(HistoryActivity.this, "网络连接失败！");
                    // A network failure also steps page back to the page just requested.
                    page--;
                }

                // 完成后调用，失败，成功
                @Override
                public void onFinish() {
                    // Runs after success or failure, so the footer spinner always stops.
                    mAbPullListView.stopLoadMore();
                }

            });
        }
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
