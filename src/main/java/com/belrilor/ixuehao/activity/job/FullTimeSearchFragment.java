/*
 * Drives the full-time job search form: it fetches the industry and job-type option lists when
 * attached, restores the last city and filters from shared preferences, and lets the user change
 * them through a city picker, a selector dialog or a keyword dialog. Every search path ends by
 * handing a Bundle of cityName, jobType and companyType (plus keyword from the dialog) to the
 * parent FullTimeMainFragment through switchJobFragment. Picker results come back through the host
 * activity, which forwards them to onActivityResultForFragment because the fragment registers
 * itself as a listener. A selector click first records which array and TextView are active, and
 * the item callback then reads that pair.
 */
package com.belrilor.ixuehao.activity.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.entity.UserResumeEntity;
import com.belrilor.ixuehao.activity.ui.CityActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class FullTimeSearchFragment extends BaseFragment implements ActivityToFragmentListener, FullJobSelectorDialog.OnSelectorItemClickListener, SearchResultDialog.OnSearchClickListener {
    private View mView;
    private TextView searchView;
    private TextView selectCity;
    private TextView jobType;
    private TextView companyType;
    private Button searchBtn;
    /**
     * Default city, shown and sent when neither shared preferences nor the city picker supply a
     * non-empty name.
     */
    private String cityName = "全国 ";
    private DoClickListener doClickListener;
    /**
     * Index 0 holds the industry list and index 1 the job-type list from the config response; both
     * stay null until that request succeeds.
     */
    private JSONArray[] arrays = new JSONArray[2];
    /**
     * Set together with currentArray when a selector is opened, so onSelectorItemClick knows which
     * list the clicked position indexes and which label to update.
     */
    private TextView currentView = null;
    /**
     * Hold the selected item's val field, not its displayed title; these are the values put into
     * every search bundle.
     */
    private String currentJobValue, currentComapnyValue;
    private SearchResultDialog alertDailog;
    private FullJobSelectorDialog dialog;
    private View recommend,resume;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Asynchronous: the arrays are filled only when the response arrives, so a selector opened
        // earlier receives whatever the arrays hold at that moment.
        httpRequestManager.getFullTimeConfig(new TextHttpResponseHandler("utf-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                arrays[0] = object.getJSONArray("industrys");
                arrays[1] = object.getJSONArray("types");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fulltimejob_search_fragment, null);
        doClickListener = new DoClickListener();
        searchView = (TextView) mView.findViewById(R.id.filter_edit);
        selectCity = (TextView) mView.findViewById(R.id.select_city);
        jobType = (TextView) mView.findViewById(R.id.job_type);
        companyType = (TextView) mView.findViewById(R.id.company_type);
        searchBtn = (Button) mView.findViewById(R.id.search_btn);
        // Registers with the host activity so its onActivityResult forwards results here; the
        // pickers below are started through the activity, so their results reach this fragment
        // only by that route.
        activity.setlistener(this);
        resume = mView.findViewById(R.id.resume);
        recommend = mView.findViewById(R.id.recommend);
        resume.setOnClickListener(doClickListener);
        recommend.setOnClickListener(doClickListener);
        searchView.setOnClickListener(doClickListener);
        searchBtn.setOnClickListener(doClickListener);
        selectCity.setOnClickListener(doClickListener);
        jobType.setOnClickListener(doClickListener);
        companyType.setOnClickListener(doClickListener);
        dialog = new FullJobSelectorDialog(activity);
        dialog.setOnSelectorItemClickListener(this);
        alertDailog = new SearchResultDialog(activity);
        alertDailog.isFull = true;
        alertDailog.setListener(this);
        // Must run after the TextViews are bound, because it writes the restored values into them.
        initData();
        return mView;
    }

    @Override
    public void onActivityResultForFragment(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker leaves the city and resume untouched.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                // The city picker is started with the part-time request code from this fragment
                // too, so city results land in this branch.
                if (requestCode == JobConst.PARTTIME_CITY_RQUESTCODE) {
                    String cityname = data.getStringExtra("cityName");
                    // An empty or missing name keeps the previous city, but the save with zero
                    // coordinates and the display below still run with it.
                    if (!TextUtils.isEmpty(cityname)) {
                        cityName = cityname;
                    }
                    AppManager.getAppManager().getShareManager(activity).saveFullLocation(cityName, 0d, 0d);
                    selectCity.setText(cityName);
                    if (activity instanceof JobActivity) {
                        ((JobActivity) activity).setLocation(cityName);
                    }
                } else if (requestCode == JobConst.FULLTIME_UPDATERESUME_REQUESTCODE) {
                    // The resume screen returns the edited entity as a Serializable extra; when it
                    // is absent nothing is updated locally.
                    UserResumeEntity entity = (UserResumeEntity) data.getSerializableExtra("resume");
                    if (entity != null) {
                        UserUtils.getInstance(activity).updateResume(entity);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onReceiveLocation(String cityName, double lat, double lng) {
    }

    /**
     * One listener for all form views, dispatching on the clicked view id.
     */
    class DoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Built for every click but used only by the resume and city cases, which both carry
            // isFull=true to the started activity.
            Intent intent = new Intent();
            intent.putExtra("isFull", true);
            switch (v.getId()) {

                case R.id.resume:
                    intent.setClass(activity, ResumeActivity.class);
                    activity.startActivityForResult(intent, JobConst.FULLTIME_UPDATERESUME_REQUESTCODE);
                    break;
                case R.id.recommend:
                    // 直接进行推荐job的显示
                    Bundle bundle1 = new Bundle();
                    // Same bundle as the search button, without a keyword; the cast requires the
                    // parent fragment to be a FullTimeMainFragment.
                    bundle1.putString("cityName", cityName);
                    bundle1.putString("jobType", currentJobValue);
                    bundle1.putString("companyType", currentComapnyValue);
                    ((FullTimeMainFragment) getParentFragment()).switchJobFragment(bundle1);
                    break;
                case R.id.filter_edit:
                    // Keyword entry happens in the dialog, which calls onSearchClick back with the
                    // typed text.
                    alertDailog.show();
                    break;
                case R.id.select_city:
                    intent.setClass(activity, CityActivity.class);
                    activity.startActivityForResult(intent, JobConst.PARTTIME_CITY_RQUESTCODE);
                    break;
                case R.id.job_type:
                    // The dialog and the later item callback must index the same array, so the
                    // job-type list is kept in currentArray alongside the label to update.
                    currentArray = arrays[1];

                    currentView = jobType;
                    dialog.setDatas(currentArray, "岗位类别");
                    dialog.show();
                    break;
                case R.id.company_type:
                    // Industry list, paired with the company-type label.
                    currentArray = arrays[0];

                    currentView = companyType;
                    dialog.setDatas(currentArray, "行业类别");
                    dialog.show();

                    break;
                case R.id.search_btn: {
                    Bundle bundle = new Bundle();
                    // Sends the current city and the selected val codes without a keyword.
                    bundle.putString("cityName", cityName);
                    bundle.putString("jobType", currentJobValue);
                    bundle.putString("companyType", currentComapnyValue);
                    ((FullTimeMainFragment) getParentFragment()).switchJobFragment(bundle);
                }
            }
        }
    }

    private JSONArray currentArray = null;

    @Override
    public void onSelectorItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the dialog list built from currentArray, so it indexes that same
        // array.
        JSONObject typeObj = currentArray.getJSONObject(position);
        String typeName;
        // The label prefers title and falls back to val, while the stored filter is always val;
        // for example an item with title A and val B shows A and sends B.
        if (typeObj.containsKey("title")) {
            typeName = typeObj.getString("title");
        } else {
            typeName = typeObj.getString("val");
        }
        currentView.setText(typeName);
        // Chooses the filter to update by the id of the view that opened the dialog; any other
        // view is treated as the company selector.
        if (currentView.getId() == R.id.job_type) {
            // 岗位类型
            currentJobValue = typeObj.getString("val");
        } else {
            currentComapnyValue = typeObj.getString("val");
        }


    }


    @Override
    public void onSearchClick(String keyWord) {
        // Same filters as the search button plus the typed keyword.
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyWord);
        bundle.putString("cityName", cityName);
        bundle.putString("jobType", currentJobValue);
        bundle.putString("companyType", currentComapnyValue);
        ((FullTimeMainFragment) getParentFragment()).switchJobFragment(bundle);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initData() {
        // Restores the last full-time filters; the TextViews show the saved val strings, which can
        // differ from the titles shown after a fresh pick.
        String city_name = shareManager.getValueByKey("fulltime_city_name");
        currentJobValue = shareManager.getValueByKey("fulltime_jobtype");
        currentComapnyValue = shareManager.getValueByKey("fulltime_companytype");
        jobType.setText(currentJobValue);
        companyType.setText(currentComapnyValue);
        // An empty saved city keeps the default.
        if (!TextUtils.isEmpty(city_name)) {
            cityName = city_name;
        }
        selectCity.setText(cityName);
        // Mirrors the city into the activity's title bar when hosted by JobActivity.
        if (activity instanceof JobActivity) {
            ((JobActivity) activity).setLocation(cityName);
        }
    }
}
