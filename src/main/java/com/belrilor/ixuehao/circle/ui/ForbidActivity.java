/*
 * Shows a paged list of muted users in a RecyclerView, lets the user tick entries, and sends the
 * ticked phones to the server through the 取消禁言 button. initData fetches one page from the stored
 * cursor and appends it. onScrolled calls initData again when the last item becomes fully visible.
 * onItemClick keeps three records of the selection in step: the CommonUtils store under phone +
 * "_forbid", the lists mSelectedList and mPositionList, and the checkNum count that drives the
 * button label. cancalForbid posts the selected phones with the value 0 and, on success, removes
 * those users from the list and resets all selection state.
 */
package com.belrilor.ixuehao.circle.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.ForbidAdapter;
import com.belrilor.ixuehao.circle.utils.CommonUtils;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.imagechooser.log.L;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**禁言名单
 */
public class ForbidActivity extends BaseActivity implements View.OnClickListener, ItemClickSupport.onItemClickListener {
    protected RecyclerView mRecyclerView;
    protected TextView mReturnTv;
    protected TextView mCancalTv;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Adapter built over mDataList; every change to mDataList here is followed by
     * notifyDataSetChanged.
     */
    protected ForbidAdapter mForbidAdapter;
    /**
     * 数据源
     */
    protected List<UserBean> mDataList;

    /**
     * Current user's phone. It prefixes the "_forbid" key, so stored selections are kept per user.
     */
    protected String mPhone;
    /**
     * 选择用户数
     */
    protected volatile int checkNum = 0;
    /**
     * 已选择项的Position
     */
    protected List<Integer> mPositionList;
    /**
     * 已选择的数据
     */
    protected List<UserBean> mSelectedList;
    /**
     * 下次拉取的标记
     */
    protected int mCursor = 0;
    /**
     * 是否已滑动到底部
     */
    protected boolean isShowBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forbid);
        init();
    }

    /**
     * The data and selection lists are created before the adapter that receives mDataList.
     * CommonUtils.remove runs on this user's "_forbid" key before anything loads. initData runs
     * last, after the adapter and the scroll listener are attached.
     */
    private void init() {
        mPositionList = new ArrayList<Integer>();
        mDataList = new ArrayList<UserBean>();
        mSelectedList = new ArrayList<UserBean>();
        mForbidAdapter = new ForbidAdapter(this, mDataList);
        mPhone = UserUtils.getInstance(this).getPhone();
        CommonUtils.remove(ForbidActivity.this, mPhone + "_forbid");
        mRecyclerView = (RecyclerView) findViewById(R.id.forbid_recyclerview);
        mReturnTv = (TextView) findViewById(R.id.forbid_return_tv);
        mCancalTv = (TextView) findViewById(R.id.forbid_cancel_tv);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mForbidAdapter);
        mReturnTv.setOnClickListener(this);
        mCancalTv.setOnClickListener(this);
        // Every scroll event is forwarded to onScrolled, which decides when to load the next page.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ForbidActivity.this.onScrolled(dx, dy);
            }
        });
        mForbidAdapter.setOnItemClickListener(this);
        initData();
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Requests the page at mCursor. A non-empty page is appended and mCursor moves to the
        // response's cursor value. An empty or failed page leaves mCursor unchanged, so the next
        // time the list reaches the bottom the same cursor is requested again.
        SchoolUtils.getForbidList(this, mCursor, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (SchoolUtils.isSuccess(statusCode, response)) {
                    try {
                        // The results array is parsed by fastjson into UserBean objects. If the
                        // cursor key is missing, the rows are already appended but mCursor keeps
                        // its old value.
                        List<UserBean> tempData = com.alibaba.fastjson.JSONObject.parseArray(response.getJSONArray("results").toString(), UserBean.class);
                        if (tempData != null && tempData.size() != 0) {
                            mDataList.addAll(tempData);
                            mForbidAdapter.notifyDataSetChanged();
                            mCursor = response.getInt("cursor");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forbid_return_tv:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.forbid_cancel_tv:
                cancalForbid();
                break;
        }
    }

    /**
     * Toggles one row. If the row's phone is already in the store, it is removed, checkNum drops
     * and the icon resets; otherwise the phone is stored, checkNum rises and the icon shows as
     * ticked. A null holder or a position past the data does nothing. For example, ticking two
     * rows and unticking one leaves checkNum at 1, and the button reads 取消禁言(1人).
     */
    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        L.i("pisition==" + position);
        if (holder != null) {
            if (position < mDataList.size() && CommonUtils.isSelect(this, mPhone + "_forbid", mDataList.get(position).getPhone())) {
                CommonUtils.deleteValue(this, mPhone + "_forbid", mDataList.get(position).getPhone());
                checkNum--;
                ((ForbidAdapter.ViewHolder) holder).check.setImageResource(R.drawable.friend_select);
                mSelectedList.remove(mDataList.get(position));
                // Integer.valueOf makes remove match the list element by value; remove(int) would
                // drop by index instead.
                mPositionList.remove(Integer.valueOf(position));
            } else {
                if (position < mDataList.size()) {
                    CommonUtils.putValue(this, mPhone + "_forbid", mDataList.get(position).getPhone());
                    checkNum++;
                    ((ForbidAdapter.ViewHolder) holder).check.setImageResource(R.drawable.friend_select_ok);
                    mSelectedList.add(mDataList.get(position));
                    mPositionList.add(position);
                }
            }
            if (checkNum == 0) {
                mCancalTv.setText("取消禁言");
            } else {
                mCancalTv.setText("取消禁言(" + checkNum + "人)");
            }
        }
    }

    public void onScrollStateChanged(int newState) {

    }

    /**
     * isShowBottom makes the load fire once per arrival at the bottom. The first onScrolled with
     * the last item fully visible calls initData, later calls while still there do not, and
     * scrolling away resets the flag. With an empty list, size - 1 is -1, which equals
     * RecyclerView's no-position result.
     */
    public void onScrolled(int dx, int dy) {
        if (mLayoutManager.findLastCompletelyVisibleItemPosition() == (mDataList.size() - 1)) {
            if (!isShowBottom) {//没有到底部
                initData();
            }
            isShowBottom = true;
        } else {
            isShowBottom = false;
        }
    }

    /**取消禁言
     */
    public void cancalForbid() {
        // Sends every phone in mSelectedList. On success, removeAll drops the selected beans from
        // mDataList by equals, and then the selection lists, checkNum and the button label are
        // reset. A response that is not a success changes nothing.
        List<String> phone = new ArrayList<String>();
        for (UserBean item : mSelectedList) {
            phone.add(item.getPhone());
        }
        SchoolUtils.postForbidUser(this, phone, 0, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (SchoolUtils.isSuccess(statusCode, response)) {//成功
                    mDataList.removeAll(mSelectedList);
                    mForbidAdapter.notifyDataSetChanged();
                    mPositionList.clear();
                    mSelectedList.clear();
                    checkNum = 0;
                    mCancalTv.setText("取消禁言");
                }
            }
        });

    }
}
