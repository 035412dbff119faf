/*
 * Shows a paged ranking of activities for the schedule id passed in the Intent, and opens an
 * activity's detail page when a row is tapped. Each page comes from an HTTP GET, and pulling up at
 * the end of the list asks for the next one. Results are appended to a list the adapter shares, so
 * a notifyDataSetChanged call is all the redraw needs. On the first page that parses, the ids of
 * the user's interesting activities are loaded once into a second shared list for the adapter to
 * use.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.ActivityAdapter;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.utils.InterestLoader;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动排行榜页面
 */
public class ActivityRakingActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        View.OnClickListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView mRakingListView;
    private ListView mChildRakingListView;
    private ActivityAdapter mRakingAdapter;
    /**
     * Count of pages that returned at least one result; the next request asks for page_num + 1.
     */
    private int page_num = 0;
    /**
     * Becomes true once the interest lookup has started, so later pages only refresh the adapter.
     */
    private boolean isAddInterest = false;


    /**
     * Holds -1 when the Intent has no "schedule_id" extra, and then no request is sent.
     */
    private int schedule_id;
    private ImageButton mRakingBack;
    private List<ActivityDetailsFastBean> mActivityDetailsBeanList;
    /**
     * The adapter holds this same list, so ids added here show up after a notifyDataSetChanged
     * call.
     */
    private List<Integer> mInterestActivityList;
    private ColaProgress cp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raking);
        initView();
        initData();
    }

    private void initView() {
        mRakingListView = (PullToRefreshListView) findViewById(R.id.activity_raking_listview);
        // The inner ListView takes the adapter and row clicks, while the outer view handles the
        // pull gesture.
        mChildRakingListView = mRakingListView.getRefreshableView();
        mRakingBack = (ImageButton) findViewById(R.id.activity_raking_back);
    }

    private void initData() {
        mActivityDetailsBeanList = new ArrayList<ActivityDetailsFastBean>();
        mInterestActivityList = new ArrayList<Integer>();
        mRakingAdapter = new ActivityAdapter(this, mActivityDetailsBeanList, mInterestActivityList);
        // Only pulling up past the last row calls onRefresh, which loads the next page.
        mRakingListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mRakingListView.setOnRefreshListener(this);
        mRakingBack.setOnClickListener(this);
        mChildRakingListView.setAdapter(mRakingAdapter);
        mChildRakingListView.setOnItemClickListener(this);

        Intent intent=getIntent();
        schedule_id=intent.getIntExtra("schedule_id",-1);
        if(NetWorkUtil.isNetworkAvailable(this)){
            initNetData();
        } else {
            showToast("请检查您的网络");
        }
    }

    private void initNetData() {
        if (schedule_id != -1) {
            cp = ColaProgress.show(this, "加载中", true, false, null);
            // Asks for the page after the last one loaded, so the first request asks for page 1;
            // page_num moves on only once a page returns results, which are appended, never replaced.
            String url = AppContacts.url("http://203.0.113.30:8888/activity/") + schedule_id + "/top?page_num=" + (page_num + 1);
            // The handler is told to decode the response as UTF-8.
            HttpUtils.get(url, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONArray jsonArray = null;
                    if (response.has("results")) {
                        try {
                            jsonArray = response.getJSONArray("results");
                            List<ActivityDetailsFastBean> tempList = com.alibaba.fastjson.JSONArray.parseArray(jsonArray.toString(), ActivityDetailsFastBean.class);
                            // participants_count comes from the participants array, so an entry
                            // with 3 participants gets a count of 3.
                            for (int i=0;i<tempList.size();i++) {
                                tempList.get(i).setParticipants_count(tempList.get(i).getParticipants().length);
                            }
                            if (tempList != null) {
                                mActivityDetailsBeanList.addAll(tempList);
                                // An empty page leaves page_num alone, so the next pull asks for
                                // the same page again. For example, with pages 1 and 2 loaded and
                                // page 3 empty, the next pull still asks for page 3.
                                if (!tempList.isEmpty()) {
                                    page_num++;
                                }
                                // 首次加载时先取回感兴趣的活动，再刷新列表
                                if (!isAddInterest) {
                                    // The lookup runs asynchronously, so the first page's rows are
                                    // redrawn only when OnCompleted runs.
                                    InterestLoader.loadInterest(ActivityRakingActivity.this, new InterestLoader.InterestListener() {
                                        @Override
                                        public void OnCompleted(List<ActivityDetailsFastBean> list) {
                                            for (ActivityDetailsFastBean bean : list) {
                                                mInterestActivityList.add(bean.getId());
                                            }
                                            mRakingAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    // Set right after the lookup starts, not when it completes, so
                                    // a second page that arrives early does not start another
                                    // lookup.
                                    isAddInterest = true;
                                } else {
                                    mRakingAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mRakingListView.onRefreshComplete();
                    cp.dismiss();
                }
            });
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        initNetData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_raking_back:
                // Closes the screen through the app-wide AppManager instead of calling finish()
                // directly.
                AppManager.getAppManager().finishActivity();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks on the inner ranking list open a detail page.
        if (parent.getId() == mChildRakingListView.getId()) {
                if(NetWorkUtil.isNetworkAvailable(this)){
                Intent intent = new Intent(this, ActivityDetails.class);
                // The click position runs one ahead of the bean index, so position 1 opens the
                // first bean, and the detail page gets that bean's id as the "id" extra.
                intent.putExtra("id", mActivityDetailsBeanList.get(position-1).getId());
                startActivity(intent); }
                else{
                    showToast("请检查您的网络");
                }
        }
    }
}
