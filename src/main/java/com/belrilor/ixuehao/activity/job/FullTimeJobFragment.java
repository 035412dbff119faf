/*
 * Lists full-time jobs on top of ParentJob: it loads the filter options from the server or the
 * local cache, runs paged searches, shows the active conditions above the list and handles job
 * applications. Search state lives in fields (city, keyword, job type, company type, checks and
 * publish time), and mPage holds the page to fetch. setBundle, getTypes, refresh, load-more and
 * returned activity results all update those fields and then call search, which refreshes the
 * condition text and sends the request. Applying takes two steps: onApply opens ResumeActivity and
 * remembers the job, and the returned resume reaches apply through onActivityResultForFragment.
 */
package com.belrilor.ixuehao.activity.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.entity.SearchResult;
import com.belrilor.ixuehao.activity.job.entity.UserResumeEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 全职工作的fragment
 */
public class FullTimeJobFragment extends ParentJob {

    /**
     * Overwritten by each getInstance call, so it holds the most recently created fragment.
     */
    private static FullTimeJobFragment instance;
    private Bundle bundle;
    /**
     * Updated by onScroll. For example, with item 10 first and 5 items visible, this becomes 14.
     */
    private int visibleLastIndex; // 最后的可视项索引
    private int visibleCount; // 当前窗口可见项总数

    /**
     * Job and list row chosen in onApply. They are kept until the resume screen returns and apply
     * submits.
     */
    private SearchResult currenResultSearch;
    private int currentPosition;

    protected boolean isNotLoard = false;
    protected boolean isloardMax = false;
    private String keyWord;

    /**
     * 设置参数
     * @param bundle
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
        // A missing keyword, job type or company type becomes empty, but a missing city keeps the
        // current one.
        keyWord = bundle.getString("keyword", "");
        cityName = bundle.getString("cityName", cityName);
        currentType = bundle.getString("jobType", "");
        currentDistance = bundle.getString("companyType", "");
        // Once the view exists, the new conditions search at once from page 1. Otherwise only the
        // fields change.
        if (null != fullSearch) {
            mPage.set(1);
            search(cityName, keyWord);
        }
    }

    /**
     * 初始化实例
     * @return
     */
    public static FullTimeJobFragment getInstance() {
        // Each call builds a new fragment and replaces the stored one.
        instance = new FullTimeJobFragment();
        return instance;
    }

    @Override
    public void initListview() {
        mAutoListView = (ListView) mView.findViewById(R.id.list_contaner);
        emptyView = mView.findViewById(R.id.empty);
        mAutoListView.setEmptyView(emptyView);
        mAutoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll-state change, including the return to idle, hands control to
                // onLoad.
                int itemsLastIndex = mPartTimeJobAdapter.getCount() - 1; // 数据集最后一项的索引
                int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
                onLoad();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        mAutoListView.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        // Heading order matches the arrays filled in onInit: industry, job category, salary range
        // and publish date.
        defaultTitle = new String[] { "行业", "岗位类别", "月薪范围", "发布时间" };
        super.onAttach(activity);
    }

    @Override
    protected void onInit() {
        /** 获取全职的配置信息，失败时使用本地缓存 */
        httpRequestManager.getFullTimeConfig(new TextHttpResponseHandler("utf-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A successful reply fills the four option arrays and caches each one as JSON text
                // under a *_full key, which the failure path reads back.
                JSONObject jsonObject = JSON.parseObject(responseString);
                arrays[0] = jsonObject.getJSONArray("industrys");
                arrays[1] = jsonObject.getJSONArray("types");
                arrays[2] = jsonObject.getJSONArray("salarys");
                arrays[3] = jsonObject.getJSONArray("dates");
                shareManager.saveValue("types_full", arrays[1].toJSONString());
                shareManager.saveValue("salarys_full", arrays[2].toJSONString());
                shareManager.saveValue("industrys_full", arrays[0].toJSONString());
                shareManager.saveValue("dates_full", arrays[3].toJSONString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any failure falls back to the last cached option lists, kept in the same index
                // order.
                arrays[1] = JSON.parseArray(shareManager.getValueByKey("types_full"));
                arrays[2] = JSON.parseArray(shareManager.getValueByKey("salarys_full"));
                arrays[3] = JSON.parseArray(shareManager.getValueByKey("dates_full"));
                arrays[0] = JSON.parseArray(shareManager.getValueByKey("industrys_full"));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved city and filters are loaded before super.onCreateView builds the views.
        // fullSearch is only used after that call returns.
        initData();
        super.onCreateView(inflater, container, savedInstanceState);
        fullSearch.setVisibility(View.VISIBLE);
        // Tapping the condition bar asks the parent fragment to switch to its search screen. The
        // cast requires this fragment to sit inside a FullTimeMainFragment.
        fullSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((FullTimeMainFragment) getParentFragment()).switchSearchFrgment(null);
            }
        });
        dealSearchCondition();
        return mView;
    }

    /**
     * 按指定页码搜索
     * @param city
     * @param key
     * @param page
     */
    protected void search(String city, String key, int page) {
        this.mPage.set(page); // 标记一下是第几页
        search(city, key);
    }

    @Override
    protected void search(String city, String key) {
        /**
         * 城市为空时使用保存的全职城市
         */
        if (TextUtils.isEmpty(city)) {
            city = shareManager.getValueByKey("fulltime_city_name");
        }
        // The resolved city becomes current, so the condition text and later load-more calls use
        // it.
        cityName = city;
        // A null key (resume, city change) keeps the current keyword.
        if (key != null)
            keyWord = key;
        dealSearchCondition();
        final int page = mPage.get();
        // Job type, company type, checks and publish time are sent to the server as they stand,
        // empty values included.
        httpRequestManager.searchFullTimeJob(currentType, currentDistance, currentChecks, currentPublishTime, city,
                keyWord, page, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The reply is merged as the page that was sent, whatever mPage holds now.
                        requestSuccess(page, responseString);
                        // The refresh spinner stops on both success and failure.
                        mSwipeLayout.setRefreshing(false);
                        if (null != mPartTimeJobAdapter) {
                            mPartTimeJobAdapter.setIsfull(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mSwipeLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onLoardMore() {
        // Reuses the current city and keyword. The page is whatever mPage holds at this moment.
        search(cityName, keyWord);
    }

    @Override
    public void onRefresh() {
        mPage.set(1); // 标记一下是第几页
        search(cityName, keyWord, 1);
    }

    @Override
    protected SearchResult getDealResult(int position) {
        SearchResult searchResult = super.getDealResult(position);
        // Every result built for this list is flagged as full-time.
        searchResult.isFull = true;
        return searchResult;
    }

    protected String currentChecks;
    protected String currentDistance;
    protected String currentPublishTime;
    protected String currentType;
    private String cityName;

    /**
     * 显示当前的搜索条件
     */
    private void dealSearchCondition() {

        // Joins city, keyword, job type and company type with "+" and skips empty ones. City X and
        // type Y with no keyword give 当前搜索：X+Y, and with all four empty it shows 当前搜索：无. Checks
        // and publish time are never shown.
        StringBuffer condition = new StringBuffer();
        condition.append("当前搜索：");
        boolean isHas = false;
        if (!TextUtils.isEmpty(cityName)) {
            condition.append(cityName);
            isHas = true;
        }

        if (!TextUtils.isEmpty(keyWord)) {
            if (isHas)
                condition.append("+");
            condition.append(keyWord);
            isHas = true;
        }

        if (!TextUtils.isEmpty(currentType)) {
            if (isHas)
                condition.append("+");
            condition.append(currentType);
            isHas = true;
        }
        if (!TextUtils.isEmpty(currentDistance)) {
            if (isHas)
                condition.append("+");
            condition.append(currentDistance);
            isHas = true;
        }

        if (!isHas) {
            condition.append("无");
        }
        JobUtils.setTextContent(fullSearch, condition.toString());
    }

    @Override
    public void onApply(int position, SearchResult resultSearch) {
        // Stored so apply can submit for this job and updateApply can mark this row once the
        // resume comes back.
        currenResultSearch = resultSearch;
        currentPosition = position;
        Intent intent = new Intent(activity, ResumeActivity.class);
        intent.putExtra("result", resultSearch);
        // Started through the activity, so the result arrives at the activity under
        // FULLTIME_APPLY_REQUESTCODE.
        activity.startActivityForResult(intent, JobConst.FULLTIME_APPLY_REQUESTCODE);
    }

    @Override
    public void isApply() {

        String phone = UserUtils.getInstance(activity).getPhone();
        // The phone number is turned into the request payload by createJsonString. A failed check
        // is ignored.
        String jobsId = createJsonString(phone);
        httpRequestManager.isAppliedFullTimeJob(activity, jobsId, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The reply is handed to isApplyJobResult.
                isApplyJobResult(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });

    }

    /**
     * 申请工作
     */
    private void apply(UserResumeEntity userResumeEntity) {

        // The progress dialog is closed on both the success path and the failure path below.
        cp = ColaProgress.show(getActivity(), "提交简历...", true, false, null);
        httpRequestManager.applyFulltimeJob(activity, currenResultSearch.getJob().getId(), userResumeEntity.phoneNum,
                userResumeEntity.realName, userResumeEntity.major, userResumeEntity.grade, userResumeEntity.eduction,
                userResumeEntity.homeAddress, userResumeEntity.emailAddress, userResumeEntity.interesting,
                userResumeEntity.arrangment, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Only a reply whose success field is true marks the row at
                        // currentPosition as applied. Any other reply shows the failure toast.
                        boolean isOk = JSON.parseObject(responseString).getBooleanValue("success");
                        if (isOk) {
                            updateApply(currentPosition, true);
                        } else {
                            Toast.makeText(activity, "报名失败", Toast.LENGTH_SHORT).show();
                        }
                        if (null != cp && cp.isShowing()) {
                            cp.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(activity, "报名失败", Toast.LENGTH_SHORT).show();
                        if (null != cp && cp.isShowing()) {
                            cp.dismiss();
                        }
                    }
                });

    }

    @Override
    public void onActivityResultForFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultForFragment(requestCode, resultCode, data);
        // The city picker and the research screen both return a city and a keyword. An empty city
        // keeps the current one, and a null keyword keeps the current keyword inside search.
        if (requestCode == JobConst.PARTTIME_CITY_RQUESTCODE || requestCode == JobConst.FULLTIME_RESEARCH) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                String city = data.getStringExtra("cityName");
                String keyWords = data.getStringExtra("key");
                shareManager.saveFullLocation(city, 0, 0);
                if (TextUtils.isEmpty(city)) {
                    city = cityName;
                }
                cityName = city;
                mPage.set(1); // 标记一下是第几页
                // A new condition always restarts from page 1.
                search(city, keyWords, 1);
                if (activity instanceof JobActivity) {
                    ((JobActivity) activity).setLocation(city);
                }
                shareManager.saveFullLocation(city, 0, 0);
            }
        } else if (requestCode == JobConst.FULLTIME_APPLY_REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The application is only sent when the resume screen returns OK with a resume
                // entity.
                UserResumeEntity resultEntity = (UserResumeEntity) data.getSerializableExtra("resume");
                if (resultEntity != null) {
                    apply(resultEntity);
                }
            }
        }
    }

    private void initData() {
        // Restores the saved full-time city, job type and company type, replacing any values
        // setBundle put in these fields.
        cityName = shareManager.getValueByKey("fulltime_city_name");
        currentType = shareManager.getValueByKey("fulltime_jobtype");
        currentDistance = shareManager.getValueByKey("fulltime_companytype");
        if (activity instanceof JobActivity) {
            ((JobActivity) activity).setLocation(cityName);
        }
    }

    @Override
    protected void changeLocation(String cityName, double lat, double lng) {
        // Location changes only go to the full-time location store, and no search starts here.
        AppManager.getAppManager().getShareManager(activity).saveFullLocation(cityName, lat, lng);
    }

    /**
     * No prompt is shown for full-time jobs when the location changes.
     */
    @Override
    protected void isShowLocationDialog(String currentCityName, double currenLatitude, double currentLongtitude,
            String formerCityName, double fromerLatitude, double fromerLongtitude) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void setInitAdatperType() {
        // Marks the adapter as full-time, the same flag that search sets after each reply.
        mPartTimeJobAdapter.setIsfull(true);
    }

    /**
     * Withdrawing an application does nothing for full-time jobs.
     */
    @Override
    public void unApplyJob(int postion, SearchResult resultSearch) {

    }

    @Override
    protected void getTypes(String... strings) {

        // Expects at least four values in this order: company type, job type, checks, publish
        // time. A new filter restarts at page 1.
        currentDistance = strings[0];
        currentType = strings[1];
        currentChecks = strings[2];
        currentPublishTime = strings[3];
        mPage.set(1);
        search(cityName, keyWord);
    }

}
