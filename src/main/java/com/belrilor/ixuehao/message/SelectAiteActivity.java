/*
 * Lets the user pick people from a list and returns the picks to the caller through the launching
 * intent. The "limited" extra chooses the source. When it is set, the phones passed in are posted
 * to the multi-user endpoint, and only those users are listed. Otherwise the user's follows and
 * then fans are paged in, and each pull-up chains one follows request into one fans request. Taps
 * toggle rows in PersonUtils and in local lists, and confirming returns the earlier picks plus the
 * new ones with RESULT_OK.
 */
package com.belrilor.ixuehao.message;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.entity.UserPhoneEntity;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.me.entity.UsersEntity;
import com.belrilor.ixuehao.me.json.JsonFriend;
import com.belrilor.ixuehao.message.adapter.SelectPersonAdapter;
import com.belrilor.ixuehao.message.utils.PersonUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Is its own click, row-tap and pull-to-refresh listener, so all input paths share the selection
 * fields below.
 */
public class SelectAiteActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private TextView addpersonal_back;
    private TextView addpersonal_nume;

    private PullToRefreshListView pullListView;
    private ListView myListView;
    private SelectPersonAdapter adatper;
    private RelativeLayout invite_head_group;
    private int fans_cursor = 0;// 粉丝游标
    private int attention_cursor = 0;// 关注游标
    private int page_size = 10;// 传给服务器一页多大
    /**
     * Summed over the follows request and the fans request of one pull-up, then reset to zero.
     */
    private int newCount = 0;// 加载到的新数据个数

    private TextView addpersonal_title;
    private String title;
    /**
     * Names handed in by the caller; in limited mode they are replaced by the nicknames fetched
     * from the server.
     */
    private List<String> alreadyNameList;
    private List<String> alreadyPhoneList;
    private List<SearchFriendEntity> mDataList;
    /**
     * Read from the "limited" extra, default false; when true, only the caller's phones are listed
     * and paging is off.
     */
    private boolean Limited;

    /**
     * Number of rows toggled on in this screen; the confirm button needs at least one.
     */
    private int checkNum;
    private String phone;
    /**
     * Nicknames picked in this screen only, returned as "new_select".
     */
    private ArrayList<String> nameList;
    /**
     * Built only on confirm: caller's phones followed by hashed phones of the new picks.
     */
    private ArrayList<String> userList;
    private ArrayList<String> userNameList;
    public View view;

    private List<SearchFriendEntity> mSelectedList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpersonal);
        // Resets PersonUtils' selection state for this activity before any row can be toggled.
        PersonUtils.getInstance().clear(SelectAiteActivity.this);
        initView();
    }

    private void initView() {
        addpersonal_title = (TextView) findViewById(R.id.addpersonal_title);
        invite_head_group = (RelativeLayout) findViewById(R.id.invite_head_group);
        invite_head_group.setVisibility(View.GONE);
        addpersonal_back = (TextView) findViewById(R.id.addpersonal_back);
        addpersonal_nume = (TextView) findViewById(R.id.addpersonal_nume);
        pullListView = (PullToRefreshListView) findViewById(R.id.add_pulllistview);
        // Missing list extras fall back to empty lists below, so later loops and the adapter never
        // see null.
        alreadyPhoneList = getIntent().getExtras().getStringArrayList("selected_phone");
        alreadyNameList = getIntent().getExtras().getStringArrayList("selected_name");
        if (alreadyNameList == null) {
            alreadyNameList = new ArrayList<>();
        }
        if (alreadyPhoneList == null) {
            alreadyPhoneList = new ArrayList<>();
        }
        title = getIntent().getExtras().getString("title");
        Limited = getIntent().getExtras().getBoolean("limited", false);
        addpersonal_title.setText(title);
        phone = UserUtils.getInstance(this).getPhone();
        nameList = new ArrayList<>();
        userList = new ArrayList<>();
        userNameList = new ArrayList<>();
        mSelectedList = new ArrayList<>();
        mDataList = new ArrayList<SearchFriendEntity>();
        // Only pull-up is enabled, so paging happens solely through onPullUpToRefresh.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView.setOnRefreshListener(this);
        myListView = pullListView.getRefreshableView();
        myListView.setDivider(null);
        adatper = new SelectPersonAdapter(mDataList, this, alreadyPhoneList);
        myListView.setAdapter(adatper);
        // The list view is both registered for a context menu and given this activity as row-tap
        // listener.
        registerForContextMenu(myListView);
        myListView.setOnItemClickListener(this);
        addpersonal_back.setOnClickListener(this);
        addpersonal_nume.setOnClickListener(this);
        // The first load happens right away. In limited mode it is a single fixed fetch; otherwise
        // it starts the follows-then-fans chain from cursor 0.
        if (Limited) {
            getLimitData();
        } else {
            getData(0);
        }
    }

    private void getLimitData() {
        if (alreadyNameList == null) {
            alreadyNameList = new ArrayList<>();
        }
        String participantsUrl = AppContacts.url("http://203.0.113.1:8888/user/multi");
        UsersEntity ambassadorBean = new UsersEntity();
        // The array is sized to the caller's phones, so an empty list posts an empty users array.
        UserPhoneEntity[] mUserPhoneEntities = new UserPhoneEntity[alreadyPhoneList.size()];
        for (int i = 0; i < alreadyPhoneList.size(); i++) {
            mUserPhoneEntities[i] = new UserPhoneEntity(alreadyPhoneList.get(i));
        }
        ambassadorBean.setUsers(mUserPhoneEntities);
        StringEntity entity = null;
        try {
            // Serializes the wrapper with fastjson into the JSON body; if the charset is rejected,
            // the exception is printed and entity stays null.
            entity = new StringEntity(JSONObject.toJSONString(ambassadorBean).toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils.post(SelectAiteActivity.this, participantsUrl, initHeader(), "application/json", entity,
                new JsonHttpResponseHandler("utf-8") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          org.json.JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Only HTTP 200 fills the list; other codes reaching onSuccess change
                            // nothing.
                            if (statusCode == 200) {
                                JSONArray jsonArray = response.getJSONArray("results");
                                List<UserPhoneResponseEntity> temp = com.alibaba.fastjson.JSONArray.parseArray(jsonArray.toString(),
                                        UserPhoneResponseEntity.class);
                                // Cleared first, so after the loop the names line up one to one
                                // with the returned users.
                                alreadyNameList.clear();
                                for (int i = 0; i < temp.size(); i++) {
                                    SearchFriendEntity entity = new SearchFriendEntity();
                                    entity.setIcon(temp.get(i).getInfo().getIcon());
                                    entity.setSex(temp.get(i).getInfo().getSex());
                                    entity.setPhone(temp.get(i).getPhone());
                                    entity.setNickname(temp.get(i).getInfo().getNickname());
                                    entity.setSchool(temp.get(i).getInfo().getSchool());
                                    mDataList.add(entity);
                                    // The names of the fetched users replace alreadyNameList,
                                    // so they are returned again on confirm.
                                    alreadyNameList.add(temp.get(i).getInfo().getNickname());
                                }
                                adatper.notifyDataSetChanged();
                                // The fetched set is complete, so pulling is switched off to stop
                                // the follows/fans paging from mixing in.
                                pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          org.json.JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Failures are only logged; the list stays empty and no toast is shown.
                        Log.i("Failure", "msg=" + errorResponse);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    private void getData(int type) {

        RequestParams params = new RequestParams();
        // Each request asks for page_size (10) entries from its own cursor.
        params.put("page_size", page_size);
        String url;
        // 0表示关注，1表示粉丝.
        if (type == 0) {
            params.put("cursor", attention_cursor);
            url = AppContacts.url("http://203.0.113.1:8888//user/") + phone + "/follows?";
        } else {
            params.put("cursor", fans_cursor);
            url = AppContacts.url("http://203.0.113.1:8888//user/") + phone + "/fans?";
        }
        HttpUtils.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (JsonLoginRegiste.isSuccess(response)) {
                    if (response != null) {
                        // Each new entry is checked by phone against everything already listed.
                        // The matching tempList objects are collected and removed before
                        // appending, so a person who is both followed and a fan is shown once.
                        List<SearchFriendEntity> tempList = JsonFriend.getAttend(response, SelectAiteActivity.this);
                        if (tempList != null && tempList.size() != 0) {
                            List<SearchFriendEntity> repeatList = new ArrayList<>();
                            for (SearchFriendEntity entity : mDataList) {
                                for (SearchFriendEntity tempEntity : tempList) {
                                    if (tempEntity.getPhone().equals(entity.getPhone())) {
                                        repeatList.add(tempEntity);
                                    }
                                }
                            }
                            tempList.removeAll(repeatList);
                            mDataList.addAll(tempList);
                        }
                        // The fans count is added to the follows count. For example, follows
                        // adding 3 and fans adding 0 leaves newCount at 3, so the adapter is
                        // notified and no "all loaded" toast appears.
                        newCount += (tempList == null ? 0 : tempList.size());
                        try {
                            if (type == 0) {
                                // The follows cursor is saved for the next pull, and the fans
                                // request starts only after this response, so the two pages load
                                // in a fixed order.
                                attention_cursor = response.getInt("cursor");
                                getData(1);
                            } else if (type == 1) {
                                // The chain ends here. The fans cursor is stored, the list is
                                // refreshed or the "all loaded" toast shown, and then the counter
                                // and the pull spinner are reset.
                                fans_cursor = response.getInt("cursor");
                                if (newCount == 0) {
                                    showToast("数据已全部加载");
                                } else {
                                    adatper.notifyDataSetChanged();
                                }
                                newCount = 0;
                                pullListView.onRefreshComplete();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // A failed response shows the server's error and ends the refresh, which
                    // aborts the chain without touching the cursors.
                    showToast(JsonLoginRegiste.getError(response));
                    newCount = 0;
                    pullListView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == addpersonal_back.getId()) {
            AppManager.getAppManager().finishActivity();
        } else if (id == addpersonal_nume.getId()) {
            // With nothing picked, the toast is shown and the screen stays open.
            if (checkNum >= 1) {
                if (alreadyPhoneList != null) {
                    // userList and userNameList keep the caller's entries first, then the new
                    // picks in tap order.
                    userList.addAll(alreadyPhoneList);
                }
                if (alreadyNameList != null) {
                    userNameList.addAll(alreadyNameList);
                }
                for (int i = 0; i < mSelectedList.size(); i++) {
                    // New phones are hashed with MD5Util, the same form used when checking
                    // alreadyPhoneList in onItemClick.
                    userList.add(MD5Util.getmd5(mSelectedList.get(i).getPhone()));
                    userNameList.add(mSelectedList.get(i).getNickname());
                }

                // The launching intent is reused, so the result also carries the original extras
                // such as title and limited.
                Intent intent = getIntent();
                intent.putStringArrayListExtra("selected_phone", userList);
                intent.putStringArrayListExtra("selected_name", userNameList);
                intent.putStringArrayListExtra("new_select", nameList);
                intent.putStringArrayListExtra("new_select_phone", PersonUtils.getInstance()
                        .getSelectedList(SelectAiteActivity.this));
                setResult(RESULT_OK, intent);
                AppManager.getAppManager().finishActivity();
            } else {
                showToast("发起群聊不能少于3人");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a ViewHolder tag are ignored.
        SelectPersonAdapter.ViewHolder holder = (SelectPersonAdapter.ViewHolder) view.getTag();
        if (holder != null) {
            // The tapped position minus one gives the mDataList index, so position 1 is the first
            // person. Rows that PersonUtils reports as already chosen by the caller are not
            // toggled.
            if (PersonUtils.getInstance().selected(SelectAiteActivity.this, alreadyPhoneList,
                    MD5Util.getmd5(mDataList.get(position - 1).getPhone())) != true) {

                // PersonUtils keys selection by the raw phone. checkNum, mSelectedList and
                // nameList are updated in the same branch, so the count and the lists stay in
                // step.
                if (PersonUtils.getInstance().isSelected(SelectAiteActivity.this, mDataList.get(position - 1).getPhone())) {
                    PersonUtils.getInstance().deleteSelect(SelectAiteActivity.this, mDataList.get(position - 1).getPhone());
                    checkNum--;
                    holder.check.setImageResource(R.drawable.friend_select);
                    mSelectedList.remove(mDataList.get(position - 1));
                    nameList.remove(mDataList.get(position - 1).getNickname());
                } else {
                    PersonUtils.getInstance().putSelect(SelectAiteActivity.this, mDataList.get(position - 1).getPhone());
                    checkNum++;
                    holder.check.setImageResource(R.drawable.friend_select_ok);
                    mSelectedList.add(mDataList.get(position - 1));
                    nameList.add(mDataList.get(position - 1).getNickname());
                }
                // The confirm label shows the count only when it is above zero.
                if (checkNum == 0) {
                    addpersonal_nume.setText("确定");
                } else {
                    addpersonal_nume.setText("确定(" + checkNum + "人)");
                }
            }
        }
    }

    /**
     * Left empty because the mode never allows pull-down.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each pull-up loads the next follows page and then the next fans page from the stored
        // cursors.
        getData(0);
    }
}
