/*
 * Shows one category's documents in a pull-to-refresh list. It first fills the list from the local
 * cache, then replaces it with pages fetched over HTTP. onCreateView builds the adapter over the
 * shared list field, loads the cache for category_id, and wires the pull and load-more gestures to
 * refresh and loadMore. refresh sets page back to 1, swaps the list for the first server page and
 * rewrites the cache for the category. loadMore asks for the page after the last shown id and
 * steps page back when nothing arrives. setUserVisibleHint triggers the first refresh when the tab
 * is first shown, and again only after ten minutes hidden.
 */
package com.elneno.yqapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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
import com.elneno.yqapp.bean.ReadDoc;
import com.elneno.yqapp.dao.DocInsideDao;
import com.elneno.yqapp.dao.ReadDocInsideDao;
import com.elneno.yqapp.widget.AbPullListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocListFragment extends Fragment {
    private Activity mActivity = null;// 主Activity

    private View view;
    /**
     * Backing list of the adapter. It is only changed in place and never replaced, so the adapter
     * always sees the current rows.
     */
    private List<Doc> list = null;
    /**
     * Holds the latest parsed page only between parsing and copying. It is cleared once its items
     * are added to list.
     */
    private List<Doc> newList = null;
    private AbPullListView mAbPullListView = null;

    private AbHttpUtil mAbHttpUtil;
    private String loginKey;

    /**
     * Page number sent as p. refresh sets it to 1, and loadMore raises it before the request and
     * lowers it again whenever the request yields no rows.
     */
    private int page = 1;
    private boolean hasNextPage = false;
    private DocListAdapter myListViewAdapter = null;

    private LayoutInflater mInflater;

    private List<Doc> topList;
    /**
     * Cached documents for this category, read once in onCreateView. refresh also uses them to
     * refill an empty list when there is no network.
     */
    private List<Doc> historyDocList;
    private MyApplication application;
    private DocInsideDao docDao = null;
    /**
     * Read from the fragment arguments. If "category_id" is absent, Bundle.getLong yields 0.
     */
    private Long category_id;
    private Context context = null;
    private int width;
    private int height;
    private ReadDocInsideDao readDao;

    /**
     * True until the fragment is first made visible; that first showing always triggers a refresh.
     */
    private boolean first = true;
    /**
     * 600000 ms is ten minutes. A tab hidden at least this long refreshes when shown again.
     */
    private long refreshTime = 600000;// 刷新的间隔时间-毫秒
    /**
     * Time the fragment was created or last hidden, compared with refreshTime in
     * setUserVisibleHint.
     */
    private long startTime = new Date().getTime();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        context = getActivity().getApplicationContext();
        application = (MyApplication) mActivity.getApplication();

        readDao = new ReadDocInsideDao(context);

        mAbHttpUtil = AbHttpUtil.getInstance(mActivity);

        loginKey = application.getProperty(Constants.USER_TOKEN);

        mInflater = inflater;

        //获取分辨率
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度 (in Pixel)   
        height = metric.heightPixels;   // 屏幕高度 (in Pixel)

        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced here.
        category_id = getArguments().getLong("category_id");

        view = inflater.inflate(R.layout.pull_list, null);
        mAbPullListView = (AbPullListView) view.findViewById(R.id.mListView);

        mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

        list = new ArrayList<Doc>();

        myListViewAdapter = new DocListAdapter(mActivity, list, true);
        mAbPullListView.setAdapter(myListViewAdapter);

        mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Doc doc;
                // A row is either a bare TextView tagged with its Doc, or a layout whose
                // itemsTitle view carries the tag; both shapes are handled.
                if (view instanceof TextView) {
                    doc = (Doc) view.getTag();
                }
                else {
                    TextView text = (TextView) view.findViewById(R.id.itemsTitle);
                    doc = (Doc) text.getTag();
                }

                // Rows that carry no Doc tag do nothing when clicked.
                if (doc != null) {
                    // 记录已读并打开详情
                    ReadDoc rd = new ReadDoc(doc.uid, doc.title);
                    // The read record is saved before the detail screen opens; onResume redraws
                    // the list when the user comes back.
                    readDao.saveData(rd);

                    Intent intent = new Intent(mActivity, DocDetailActivity.class);
                    intent.putExtra("doc_id", doc.uid);
                    intent.putExtra("title", doc.title);
                    intent.putExtra("summary", doc.summary);
                    intent.putExtra("id", doc.id);
                    startActivity(intent);
                }
            }
        });

        docDao = new DocInsideDao(context);

        // 显示历史记录
        historyDocList = docDao.queryDataByClassId(category_id.toString());

        initListView();

        // Cached rows appear at once; the network load comes later, from setUserVisibleHint.
        list.addAll(historyDocList);
        myListViewAdapter.notifyDataSetChanged();


        return view;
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
        // Offline, the list is refilled from the cache only when it is empty, so rows already
        // showing stay. The header is stopped here because no HTTP callback will run.
        if (!application.isNetworkConnected()) {
            if (list.size() <= 0) {
                list.addAll(historyDocList);
                myListViewAdapter.notifyDataSetChanged();
            }
            UIHelper.ToastMessage(mActivity, "请检查网络连接");
            mAbPullListView.stopRefresh();
        }
        else {
            // A refresh always asks for page 1, and its reply replaces the whole list.
            page = 1;
            String url = "http://api.example/v3/cdpt/api/docs?access_token=" + loginKey + "&class_id=" + category_id + "&p=" + page + "&ps=10";
            mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                // 获取数据成功会调用这里
                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        DocList docList = DocList.parseJson(content);

                        if (docList.code == Constants.SUCCESS) {
                            newList = docList.getInfo();
                            // The list is cleared even when the page comes back empty. The cache
                            // is rewritten only when items arrive, so an empty reply leaves the
                            // old cached rows in place.
                            list.clear();
                            myListViewAdapter.notifyDataSetChanged();
                            if (newList != null && newList.size() > 0) {
                                list.addAll(newList);
                                // Each server item is stamped with category_id, so
                                // queryDataByClassId can find it in the cache later.
                                for (Doc doc : list) {
                                    doc.class_id = category_id;
                                }
                                // Old cache rows for this category are deleted before saving, so
                                // the cache holds exactly the latest first page, for example 10
                                // rows with ps=10.
                                docDao.delByClassId(category_id.toString());
                                docDao.saveList(list);

                                myListViewAdapter.notifyDataSetChanged();
                                newList.clear();
                            }
                        }
                        else {
                            UIHelper.ToastMessage(mActivity, docList.msg);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.ToastMessage(mActivity, "数据解析失败");
                    }
                }

                // 开始执行前
                @Override
                public void onStart() {
                }

                // 失败，调用
                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    UIHelper.ToastMessage(mActivity, "网络连接失败！");
                }

                // 完成后调用，失败，成功
                @Override
                public void onFinish() {
                    // onFinish runs after both success and failure, so the pull header always
                    // stops.
                    mAbPullListView.stopRefresh();
                }

            });

        }
    }

    private void loadMore() {
        if (!application.isNetworkConnected()) {
            UIHelper.ToastMessage(mActivity, "请检查网络连接");
            mAbPullListView.stopLoadMore();
        }
        else {
            // The page is raised before sending, and every path that brings no rows lowers it
            // again. Example: with page 1, a pull-up sends p=2; an empty reply sets page back to
            // 1, so the next try asks for p=2 again.
            page++;
            String url;
            // With an empty list there is no last id, so begin_id is left out of the request.
            if (list.size() == 0) {
                url = "http://api.example/v3/cdpt/api/docs?access_token=" + loginKey + "&class_id=" + category_id + "&p=" + page + "&ps=10";
            }
            else {
                // begin_id is the id of the last row shown, sent together with p.
                url = "http://api.example/v3/cdpt/api/docs?access_token=" + loginKey + "&class_id=" + category_id + "&p=" + page + "&ps=10&begin_id=" + list.get(list.size() - 1).id;
            }
            mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                // 获取数据成功会调用这里
                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        DocList docList = DocList.parseJson(content);

                        System.out.println(content);

                        if (docList.code == Constants.SUCCESS) {
                            newList = docList.getInfo();
                            if (newList != null && newList.size() > 0) {
                                // New rows are appended, and the cache is not touched, so only the
                                // first page survives a restart.
                                list.addAll(newList);
                                myListViewAdapter.notifyDataSetChanged();
                                newList.clear();
                            }
                            else {
                                page--;
                            }
                        }
                        else {
                            UIHelper.ToastMessage(mActivity, docList.msg);
                            page--;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.ToastMessage(mActivity, "数据解析失败");
                        page--;
                    }
                }

                // 开始执行前
                @Override
                public void onStart() {
                }

                // 失败，调用
                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    UIHelper.ToastMessage(mActivity, "网络连接失败！");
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // The first showing always refreshes, whatever the time.
            if (first) {
                mAbPullListView.startRefresh();
                first = false;
            }
            else {
                long endTime = new Date().getTime();
                // Example: hidden at t=0 and shown at t=600000 ms, the list refreshes and scrolls
                // to the top. Shown at t=599999 ms, nothing happens.
                if (endTime - startTime >= refreshTime) {
                    mAbPullListView.startRefresh();
                    mAbPullListView.setSelection(0);
                }
            }
        }
        else {
            // Hiding the tab restarts the ten-minute timer.
            startTime = new Date().getTime();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Redraws the rows on return, for example after the detail screen opened by a row click.
        myListViewAdapter.notifyDataSetChanged();
    }

}
