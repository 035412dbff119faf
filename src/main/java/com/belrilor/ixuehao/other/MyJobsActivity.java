/*
 * Shows the jobs the user applied to, one page at a time. init wires a RecyclerView to a
 * MyJobsAdapter that shares mDataList, then requests page 1. initData calls OtherUtils.getMyJobs
 * for page_num. Page 1 replaces the list and later pages are appended, and page_num advances only
 * when a non-empty page arrives. Scrolling until the last item is fully visible requests the next
 * page. isLoading blocks overlapping requests, and isShowBottom makes each arrival at the bottom
 * trigger one load.
 */
package com.belrilor.ixuehao.other;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONArray;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名:MyJobsActivity
 * @描述: 我的工作
 */
public class MyJobsActivity extends BaseActivity implements View.OnClickListener, ItemClickSupport.onItemClickListener {
    protected ImageButton mJobsReturnBtn;
    protected RecyclerView mJobsRecyclerView;
    protected MyJobsAdapter mJobsAdapter;
    /**
     * The adapter holds this same list instance, so changing it and then notifying the adapter
     * updates the rows.
     */
    protected List<JobResponseBean> mDataList;
    /**
     * Next page to request, starting at 1 and advanced after each non-empty page.
     */
    protected int page_num;
    /**
     * True while the last item was already fully visible at the previous scroll event; this keeps
     * continued scrolling at the bottom from requesting again.
     */
    protected boolean isShowBottom;
    /**
     * True while a page request is in flight.
     */
    protected boolean isLoading;
    protected LinearLayoutManager mLayoutManager;

    /**
     * Paging state is set here, before onCreate runs init and the first request.
     */
    public MyJobsActivity() {
        page_num = 1;
        isShowBottom = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjobs);
        init();
    }

    private void init() {
        mDataList = new ArrayList<JobResponseBean>();
        mJobsRecyclerView = (RecyclerView) findViewById(R.id.jobs_recycler_view);
        mJobsReturnBtn = (ImageButton) findViewById(R.id.jobs_returns_btn);
        mLayoutManager = new LinearLayoutManager(this);
        mJobsRecyclerView.setLayoutManager(mLayoutManager);
        mJobsAdapter = new MyJobsAdapter(mDataList);
        mJobsRecyclerView.setAdapter(mJobsAdapter);
        mJobsAdapter.setOnItemClickListener(this);
        mJobsReturnBtn.setOnClickListener(this);
        // Only onScrolled is overridden; it forwards dx and dy to the activity's own onScrolled.
        mJobsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                MyJobsActivity.this.onScrolled(dx, dy);
            }
        });
        // Runs after the adapter is attached, so the first page has a list and adapter to fill.
        initData();
    }

    private void initData() {
        // A scroll trigger that arrives while a request is in flight is dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;
        OtherUtils.getMyJobs(this, page_num, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so a failed request does not block later
                // loads.
                isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (SchoolUtils.isSuccess(statusCode, response)) {
                    try {
                        List<JobResponseBean> tempData = JSONArray.parseArray(response.getJSONArray("results")
                                .toString(), JobResponseBean.class);
                        if (tempData == null || tempData.size() == 0) {
                            // An empty page changes neither the list nor page_num, so the next
                            // arrival at the bottom asks for the same page again.
                            return;
                        }
                        // With page_num 1 the old rows are cleared first; after this page is
                        // added, page_num becomes 2 and later pages append.
                        if (page_num == 1 && mDataList != null) {
                            mDataList.clear();
                        }
                        mDataList.addAll(tempData);
                        mJobsAdapter.notifyDataSetChanged();
                        page_num++;
                    } catch (JSONException e) {
                        // A body without a "results" array ends here; page_num is unchanged.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jobs_returns_btn:
                AppManager.getAppManager().finishActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

    }

    public void onScrollStateChanged(int newState) {

    }

    /**
     * With 10 items, a load fires when position 9 becomes fully visible. With an empty list, the
     * position call returns RecyclerView.NO_POSITION (-1), which equals size - 1, so the condition
     * also holds.
     */
    public void onScrolled(int dx, int dy) {
        // load the next page once when the last item comes into view
        if ((mLayoutManager != null && mDataList != null)
                && mLayoutManager.findLastCompletelyVisibleItemPosition() == mDataList.size() - 1) {
            if (!isShowBottom) {
                initData();
            }
            // Set after the check so that repeated scroll events at the bottom load only once;
            // scrolling away resets it in the else branch.
            isShowBottom = true;
        } else {
            isShowBottom = false;
        }
    }

}
