/*
 * Hosts the job home screen, where a part-time/full-time tab pair switches the embedded
 * MainJobFragment's own tab and toggles the city and search buttons in the title bar. City picking
 * and searching start other activities for a result, and each returned result is first passed to
 * every listener registered through setlistener before the activity handles the city result
 * itself. The chosen city is stored in shared preferences for both job types and shown in the
 * title bar. A second back press within two seconds of the first closes every activity through
 * AppManager.
 */
package com.belrilor.ixuehao.activity.job;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.CityActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.T;

import java.util.ArrayList;

/**
 * @category 兼职/全职职位首页
 */
public class JobActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private MainJobFragment fragment;
    private TextView location;
    private ImageButton searchBtn;
    private ImageButton backUp;
    private RadioGroup choseTabGroup;
    private RadioButton parttimeJob, fulltimeJob;
    /**
     * True while the full-time tab is active; onClick reads it to decide whether the search screen
     * is started for a result.
     */
    public boolean isFull = true;


    /**
     * Fragments registered here receive onActivityResult calls, since results for activities
     * started by this activity are delivered to the activity, not to the fragments.
     */
    ArrayList<ActivityToFragmentListener> listenerList = new ArrayList<ActivityToFragmentListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_job);
        location = (TextView) findViewById(R.id.activity_location);
        searchBtn = (ImageButton) findViewById(R.id.activity_time_line_more);
        backUp = (ImageButton) findViewById(R.id.activity_time_line_back);
        // The back button is reused as a location button: hidden until the part-time tab is
        // chosen, given the position icon and a fixed size.
        backUp.setVisibility(View.INVISIBLE);
        backUp.setOnClickListener(this);
        backUp.setBackgroundResource(R.drawable.nav_position);
        backUp.setLayoutParams(getParams_2());
        findViewById(R.id.activity_time_line_name).setVisibility(View.GONE);
        location.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        // Shows the general saved city at start; the full-time fragment can later overwrite this
        // text through setLocation.
        String cityName = AppManager.getAppManager().getShareManager(this).getValueByKey("city_name");
        if (!TextUtils.isEmpty(cityName)) {
            setLocation(cityName);
        }
        choseTabGroup = (RadioGroup) findViewById(R.id.activity_home_group);
        parttimeJob = (RadioButton) findViewById(R.id.activity_home_left);
        fulltimeJob = (RadioButton) findViewById(R.id.activity_home_right);
        choseTabGroup.setOnCheckedChangeListener(this);
        // onCheckedChanged uses this reference, so the mainjob fragment must resolve here.
        fragment = (MainJobFragment) getSupportFragmentManager().findFragmentById(R.id.mainjob);
        choseTabGroup.setVisibility(View.VISIBLE);
    }

    private RelativeLayout.LayoutParams getParams_2() {
        // A 30dp square converted to pixels with DensityUtil.dip2px, vertically centred with a
        // 10dp left margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 30));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = DensityUtil.dip2px(this, 10);
        return params;
    }

    public void setLocation(String cityName) {
        location.setText(cityName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the reused back button and the location text open the city picker with the same
            // request code, so onActivityResult treats them alike.
            case R.id.activity_time_line_back:
            case R.id.activity_location:
                Intent intent = new Intent(this, CityActivity.class);
                startActivityForResult(intent, JobConst.PARTTIME_CITY_RQUESTCODE);
                break;

            case R.id.activity_time_line_more:
                Intent intents = new Intent(this, SearchResultActivity.class);
                // Only the full-time tab expects a result from the search screen, tagged
                // FULLTIME_RESEARCH so listeners can tell it apart.
                if (isFull) {
                    startActivityForResult(intents, JobConst.FULLTIME_RESEARCH);
                } else {
                    startActivity(intents);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners run first, so the full-time fragment updates its city and preferences before
        // the activity sets the title text below; each listener sees every request and result code
        // and must filter them itself.
        for (ActivityToFragmentListener listener : listenerList) {
            System.out.println(listener.getClass().getName() + "???????????");
            listener.onActivityResultForFragment(requestCode, resultCode, data);
        }
        switch (resultCode) {
            case RESULT_OK: {
                if (requestCode == JobConst.PARTTIME_CITY_RQUESTCODE) {
                    // Unlike the fragment, an empty name is not filtered out here; the city is
                    // saved through both saveFullLocation and saveLocation with zero coordinates.
                    String cityName = data.getStringExtra("cityName");
                    location.setText(cityName);
                    AppManager.getAppManager().getShareManager(activity).saveFullLocation(cityName, 0d, 0d);
                    AppManager.getAppManager().getShareManager(activity).saveLocation(cityName, 0d, 0d);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void setlistener(ActivityToFragmentListener listener) {
        // No duplicate check, so a listener registered twice is called twice per result; it is
        // also added to the application-wide listenerArray.
        listenerList.add(listener);
        ((BaseApplication) getApplication()).listenerArray.add(listener);
    }

    @Override
    public void removeListener(ActivityToFragmentListener listener) {
        // The application-wide list is cleaned only when the listener is in this activity's list;
        // ArrayList.remove drops the first matching entry only.
        if (listenerList.contains(listener)) {
            listenerList.remove(listener);
            ((BaseApplication) getApplication()).listenerArray.remove(listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int radioId) {
        switch (radioId) {
            // Part-time: shows the city and search controls and checks the part-time tab inside
            // MainJobFragment so both tab bars agree.
            case R.id.activity_home_left:
                location.setVisibility(View.VISIBLE);
                backUp.setVisibility(View.VISIBLE);
                isFull = false;
                searchBtn.setVisibility(View.VISIBLE);
                parttimeJob.setBackgroundResource(R.drawable.nav_cut_right_choose_frame);
                fragment.mRadioGroup.check(R.id.partofjob);
                parttimeJob.setTextColor(Color.parseColor("#323232"));
                fulltimeJob.setTextColor(getResources().getColor(R.color.white));
                fulltimeJob.setBackgroundColor(getResources().getColor(R.color.transparent));

                break;
            case R.id.activity_home_right:
                // Full-time: hides the title-bar city and search controls; the full-time fragment
                // shows its own city field.
                searchBtn.setVisibility(View.GONE);
                backUp.setVisibility(View.INVISIBLE);
                isFull = true;
                location.setVisibility(View.INVISIBLE);
                fulltimeJob.setBackgroundResource(R.drawable.nav_cut_left_choose_frame);
                fragment.mRadioGroup.check(R.id.all_time_job);
                fulltimeJob.setTextColor(Color.parseColor("#323232"));
                parttimeJob.setTextColor(getResources().getColor(R.color.white));
                parttimeJob.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
        }
    }


    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long mExitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A press at 10000 ms shows the hint and stores 10000; a press at 11500 ms is 1500 ms
        // later, not over 2000, so all activities finish. Back is always consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000)// System.currentTimeMillis()无论何时调用，肯定大于2000
            {
                T.showShort(this, "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().finishAllActivity();
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
