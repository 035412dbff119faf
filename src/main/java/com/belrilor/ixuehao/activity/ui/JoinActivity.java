/*
 * Shows an event's launcher, ambassadors and participants from the phone lists and launcher phone
 * passed in the intent extras. The launcher profile is fetched by a plain HttpClient GET inside
 * MyTask. Ambassador and participant profiles are posted as phone batches to a multi-user endpoint
 * through HttpUtils, and their JSON replies reach the handler as messages 1001 and 1002, which
 * append to the lists the two grid adapters hold. Participants are paged 20 at a time: each
 * pull-up adds 20 to current and requests the next slice until isAll is set, while ambassadors are
 * requested once as a single batch. Tapping a grid item or the launcher image opens
 * AttentionActivity for that person's phone.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.JoinAmbassadorAdapter;
import com.belrilor.ixuehao.activity.adapter.JoinPeopleAdapter;
import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.entity.UserPhoneEntity;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.me.entity.UsersEntity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DialogUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView> {
    /**
     * Set to pull-from-end only in initData, so a pull-up is what loads the next participant page.
     */
    private PullToRefreshScrollView mPullToRefreshScrollView = null;// 下拉刷新
    /**
     * Filled from the default display and used only to size the launcher layout.
     */
    private DisplayMetrics dm = null;
    /**
     * Shown in initData; dismissed once the launcher request ends.
     */
    private ColaProgress cp;

    private ScrollGridView mAmbassador = null;// 组织者
    private ScrollGridView mPeople = null;// 参加者
    private JoinAmbassadorAdapter mJoinAmbassadorAdapter = null;
    private JoinPeopleAdapter mPeopleAdapter = null;
    /**
     * Same list instance the participant adapter was built with, so addAll followed by
     * notifyDataSetChanged in the handler updates the grid.
     */
    private List<UserPhoneResponseEntity> mPeopleResponseList;
    /**
     * Backing list of the ambassador adapter, filled by message 1001.
     */
    private List<UserPhoneResponseEntity> userPhoneResponseEntity;

    private ImageButton mJoinBack = null;
    private ImageButton mLauncherImage = null;
    private TextView mLauncherName = null;

    private UserBean mLauncherBean;// 发起者对象

    private RelativeLayout mJoinLauncherLayout = null;
    private LinearLayout mAmbassadorLayout = null;
    private LinearLayout mPeopleLayout = null;

    private String phone; // 发起者手机号
    /**
     * Exclusive end index of the participant slice last requested: starts at 20, so the first page
     * is list positions 0 to 19, and onPullUpToRefresh adds 20 before each further request.
     */
    private int current = 20;// 当前页面数据
    /**
     * Once true, getParticipantsData only shows a toast and ends the refresh; it is set when the
     * last slice has been requested or the participant list is empty.
     */
    private boolean isAll = false; // 参与者数据是否已全部加载

    /**
     * Raw phone lists from the intent; onItemClick indexes them by grid position to find the phone
     * to open.
     */
    private ArrayList<String> mAmbassadorList;
    private ArrayList<String> mParticipantsList;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ambassador batch: the "results" array is parsed into entities; a null or empty parse
            // shows a "no more data" toast instead of appending.
            if (msg.what == 1001) {
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    JSONArray jsonArray = obj.getJSONArray("results");
                    List<UserPhoneResponseEntity> temp = JSON.parseArray(jsonArray.toString(),
                            UserPhoneResponseEntity.class);
                    if (null == temp || 0 == temp.size()) {
                        showToast("没有更多数据");
                    } else {
                        userPhoneResponseEntity.addAll(temp);
                        mJoinAmbassadorAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (msg.what == 1002) {
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    JSONArray jsonArray = obj.getJSONArray("results");
                    List<UserPhoneResponseEntity> temp = JSON.parseArray(jsonArray
                            .toString(), UserPhoneResponseEntity.class);
                    mPeopleResponseList.addAll(temp);
                    mPeopleAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        // initView must run before initData, which uses every view it looks up.
        initView();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the bitmaps the shared ImageLoader keeps in memory while this screen is not
        // visible.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAmbassadorList != null) {
            mAmbassadorList.clear();
        }
        if (mParticipantsList != null) {
            mParticipantsList.clear();
        }
    }

    /**
     * Only looks up views, so it has to follow setContentView.
     */
    private void initView() {
        mAmbassador = (ScrollGridView) findViewById(R.id.activity_join_ambassador);
        mPeople = (ScrollGridView) findViewById(R.id.activity_join_people);
        mLauncherImage = (ImageButton) findViewById(R.id.activity_join_launcher_image);
        mJoinBack = (ImageButton) findViewById(R.id.activity_join_back);

        mJoinLauncherLayout = (RelativeLayout) findViewById(R.id.activity_join_launcher_layout);
        mAmbassadorLayout = (LinearLayout) findViewById(R.id.activity_join_ambassador_layout);
        mPeopleLayout = (LinearLayout) findViewById(R.id.activity_join_people_layout);
        mLauncherName = (TextView) findViewById(R.id.activity_join_launcher_name);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_join_scroll_view);
    }

    private void initData() {
        mPeopleResponseList = new ArrayList<UserPhoneResponseEntity>();
        userPhoneResponseEntity = new ArrayList<UserPhoneResponseEntity>();
        mJoinAmbassadorAdapter = new JoinAmbassadorAdapter(this, userPhoneResponseEntity);
        mPeopleAdapter = new JoinPeopleAdapter(this, mPeopleResponseList);
        mAmbassador.setAdapter(mJoinAmbassadorAdapter);
        mPeople.setAdapter(mPeopleAdapter);
        // Dismissed in MyTask.onPostExecute, whether or not the launcher response parsed, or at
        // once without a network.
        cp = ColaProgress.show(this, "加载中", true, false, null);
        // The launcher layout gets a quarter of the screen width; for example, a 1080 px wide
        // display gives 270 px.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mJoinLauncherLayout.setLayoutParams(new LinearLayout.LayoutParams(
                dm.widthPixels / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
        // 为GridView添加监听
        mAmbassador.setOnItemClickListener(this);
        mPeople.setOnItemClickListener(this);
        mLauncherImage.setOnClickListener(this);
        mJoinBack.setOnClickListener(this);
        mAmbassador.setOnItemClickListener(this);
        mPeople.setOnItemClickListener(this);
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshScrollView.setOnRefreshListener(this);
        // A missing extra leaves the list null; both the null and the empty case are handled
        // below.
        mAmbassadorList = getIntent().getStringArrayListExtra("ambassadors");
        mParticipantsList = getIntent().getStringArrayListExtra("participants");
        phone = getIntent().getStringExtra("phone");
        // With no ambassadors, the ambassador layout is made visible and no request is made;
        // otherwise all ambassadors go out in one request.
        if (null == mAmbassadorList || 0 == mAmbassadorList.size()) {
            mAmbassadorLayout.setVisibility(View.VISIBLE);
        } else {
            getAmbassadorData(mAmbassadorList);
        }
        // With no participants, isAll is set at once, so a later pull-up only reports that there
        // is no more data.
        if (null == mParticipantsList || 0 == mParticipantsList.size()) {
            mPeopleLayout.setVisibility(View.VISIBLE);
            isAll = true;
        } else {
            // First page: with current at 20 this asks for list positions 0 to 19.
            getParticipantsData(current, mParticipantsList);
        }
        // Without a network MyTask is never started, so the dialog is dismissed here because
        // nothing else would dismiss it.
        if (NetWorkUtil.isNetworkAvailable(JoinActivity.this)) {
            // The launcher phone is appended to the user path; a missing extra leaves phone null
            // and the string "null" is appended.
            String str = AppContacts.url("http://203.0.113.10:8888/user/") + phone;
            new MyTask().execute(str);
        } else {
            showToast("请检查您的网络");
            cp.dismiss();
        }
    }

    //获得组织者数据
    private void getAmbassadorData(List<String> mList) {
        // Builds one UserPhoneEntity per phone, serializes the UsersEntity with fastjson into a
        // UTF-8 JSON body, and posts it; a 200 reply is handed to the handler as message 1001.
        String ambassadorUrl = AppContacts.url("http://203.0.113.10:8888/user/multi");
        UsersEntity ambassadorBean = new UsersEntity();
        UserPhoneEntity[] mUserPhoneEntities = new UserPhoneEntity[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            mUserPhoneEntities[i] = new UserPhoneEntity();
            mUserPhoneEntities[i].setPhone(mList.get(i));
        }
        ambassadorBean.setUsers(mUserPhoneEntities);
        StringEntity entity = null;
        try {
            entity = new StringEntity(JSON.toJSONString(ambassadorBean).toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils.post(this, ambassadorUrl, initHeader(), "application/json", entity,
                new JsonHttpResponseHandler("utf-8") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Only status 200 is forwarded; any other success code is dropped.
                        if (statusCode == 200) {
                            Message message = Message.obtain();
                            message.obj = response;
                            message.what = 1001;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Failures are only logged, so the ambassador grid stays as it was.
                        Log.i("Failure", "msg=" + errorResponse);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    //获得参与者数据
    private void getParticipantsData(int current, List<String> mList) {
        // The current parameter shadows the field; the callers pass the field. Every slice starts
        // at current - 20.
        if (isAll) {
            showToast("已无更多数据");
            int i = current - 20;
            mPullToRefreshScrollView.onRefreshComplete();
        }
        else {
            String participantsUrl = AppContacts.url("http://203.0.113.10:8888/user/multi");
            UsersEntity ambassadorBean = new UsersEntity();
            UserPhoneEntity[] mUserPhoneEntities;
            // The outer test holds only for lists longer than 20. Lists of 20 or fewer go to the
            // else branch and are sent whole in one request, with isAll set.
            if (mList.size() >= 20 && mList.size() != 20) {
                // While current is below the list size, a full page of 20 is requested. Once
                // current reaches or passes the size, the remainder size - current + 20 is
                // requested and isAll is set. For a list of 45: current 20 gives positions 0 to
                // 19, current 40 gives 20 to 39, and current 60 gives 5 entries, 40 to 44.
                if (current < mList.size()) {
                    if (mList.size() - current <= 0 && mList.size() - current != 0) {
                        mUserPhoneEntities = new UserPhoneEntity[mList.size() - current];
                    } else {
                        mUserPhoneEntities = new UserPhoneEntity[20];
                    }
                } else {
                    mUserPhoneEntities = new UserPhoneEntity[mList.size() - current + 20];
                    isAll = true;
                }
            }
            else {
                isAll = true;
                mUserPhoneEntities = new UserPhoneEntity[mList.size()];
            }
            // Both branches fill entry i from list position current - 20 + i.
            if (mUserPhoneEntities.length == 20) {
                for (int i = 0; i < 20; i++) {
                    mUserPhoneEntities[i] = new UserPhoneEntity();
                    mUserPhoneEntities[i].setPhone(mList.get(current - 20 + i));
                }
            }
            else {
                for (int i = 0; i < mUserPhoneEntities.length; i++) {
                    mUserPhoneEntities[i] = new UserPhoneEntity();
                    mUserPhoneEntities[i].setPhone(mList.get(current - 20 + i));
                }
            }
            ambassadorBean.setUsers(mUserPhoneEntities);
            StringEntity entity = null;
            try {
                entity = new StringEntity(JSON.toJSONString(ambassadorBean).toString(),
                        "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpUtils.post(this, participantsUrl, initHeader(), "application/json", entity,
                    new JsonHttpResponseHandler("utf-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // A 200 reply goes to the handler as message 1002, which appends the
                            // page.
                            if (statusCode == 200) {
                                Message message = Message.obtain();
                                message.obj = response;
                                message.what = 1002;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.i("Failure", "msg=" + errorResponse);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Ends the pull-up animation whether the request succeeded or failed.
                            mPullToRefreshScrollView.onRefreshComplete();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A grid tap needs a network and a non-empty logged-in phone; without a login the login
        // dialog is shown instead.
        if (NetWorkUtil.isNetworkAvailable(this)) {
            if (UserUtils.getInstance(this).getPhone() == null
                    || UserUtils.getInstance(this).getPhone().equals("")) {
                DialogUtils.showLoginDialog(this);
            } else {
                // The parent's view id tells which grid was tapped, and so which intent list the
                // position indexes.
                if (parent.getId() == mAmbassador.getId()) {
                    Intent intentStart = new Intent(this, AttentionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("otherPhone", mAmbassadorList.get(position));
                    intentStart.putExtras(bundle);
                    startActivity(intentStart);
                } else if (parent.getId() == mPeople.getId()) {
                    Intent intentStart = new Intent(this, AttentionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("otherPhone", mParticipantsList.get(position));
                    intentStart.putExtras(bundle);
                    startActivity(intentStart);
                }
            }
        } else {
            showToast("请检查您的网络");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mJoinBack.getId()) {
            // The back button closes the screen through AppManager's finishActivity.
            AppManager.getAppManager().finishActivity();
        } else if (id == mLauncherImage.getId()) {
            // Unlike a grid tap, the launcher image needs only a network, not a login.
            if (NetWorkUtil.isNetworkAvailable(this)) {
                Intent intentStart = new Intent(this, AttentionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("otherPhone", phone);
                intentStart.putExtras(bundle);
                startActivity(intentStart);
            } else {
                showToast("请检查您的网络");
            }
        }
    }

    //获取发起者
    class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Each run creates its own client, and the finally block shuts down that client's
            // connection manager.
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(params[0]);
            try {
                HttpResponse response = client.execute(get);
                // Returns the UTF-8 body only for status 200; any other status, or a protocol or
                // IO error, yields null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity(),
                            "utf-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A body with an "errno" key is an error reply. Only errno 200017 shows the toast that
            // the launcher phone does not exist; other errno values are ignored. Any other body is
            // parsed as a UserBean, and its nickname and icon are shown.
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("errno")) {
                        if (object.getString("errno").equals("200017")) {
                            Toast.makeText(JoinActivity.this, "发起者手机号不存在！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        mLauncherBean = JSON
                                .parseObject(result.toString(), UserBean.class);
                        mLauncherName.setText(mLauncherBean.getNickname());
                        // 异步下载图片资源
                        ImageLoader.getInstance().displayImage(mLauncherBean.getIcon(),
                                mLauncherImage, Config.headOptions);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs after every branch, including a null result and a JSONException, so the dialog
            // always closes once the task finishes.
            cp.dismiss();
        }
    }

    /**
     * Left empty because the mode allows only pull-from-end.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // For example, 20 becomes 40, which requests list positions 20 to 39.
        current += 20;//当前显示数据
        getParticipantsData(current, mParticipantsList);
    }
}
