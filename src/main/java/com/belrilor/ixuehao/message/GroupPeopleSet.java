/*
 * Shows the members of one chat group as a paged grid, loading member profiles 24 at a time from
 * the app server and letting the group owner remove members. initView loads the group through the
 * chat SDK, keeps its member id list in groupList, and calls getData for the first page; each
 * pull-up at the bottom advances current and requests the next slice. getData posts the slice's
 * ids as JSON, the success callback forwards the response to handler, and handler appends the
 * parsed profiles to adapterList, which backs the grid adapter. A long press by the owner toggles
 * delete mode; tapping a cell then either opens that member's profile through UserTask or, in
 * delete mode, arms the cell's delete button, which calls remove.
 */
package com.belrilor.ixuehao.message;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.OncreateGroupActivity;
import com.belrilor.ixuehao.me.entity.UserPhoneEntity;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.me.entity.UsersEntity;
import com.belrilor.ixuehao.message.adapter.GridViewSet;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;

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

public class GroupPeopleSet extends BaseActivity implements AdapterView.OnItemLongClickListener, View.OnClickListener, AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ScrollView>{


    private GridViewSet adapter;
    private TextView grouppeople_back;
    private ScrollGridView gridView;
    private TextView add_group_people;
    /**
     * Member ids from the group, in the order used for paging; grid position i is treated as index
     * i here, since pages are appended in this same order.
     */
    private List<String> groupList;
    private EMGroup group;
    private String groupid;
    /**
     * Delete mode flag, toggled by the owner's long press and cleared by the back key, and passed
     * to the adapter through setIsShowDelete.
     */
    private boolean isShowDelete=false;
    private ColaProgress cp;
    private List<UserPhoneResponseEntity> adapterList;
    private PullToRefreshScrollView scrollView;
    /**
     * Exclusive end index of the last requested page of 24 member ids; it starts at 24 so the
     * first page covers indexes 0 to 23, and each pull-up adds 24.
     */
    private int current=24;
    /**
     * Set once the request covering the final member has been sent; after that getData only shows
     * a no-more-members toast and stops the refresh spinner.
     */
    private boolean isAll=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_gridview);
        initView();

    }

    private void initView() {
           // Requires the starting Intent to carry extras with "groupid"; the group is then
           // fetched from the server synchronously and cached locally.
           groupid = getIntent().getExtras().getString("groupid");
            try {
                group = EMGroupManager.getInstance().getGroupFromServer(groupid);
                // 保存到本地
                EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
            } catch (EaseMobException e) {
                e.printStackTrace();
                showToast("没有此群信息");
            }

        adapterList = new ArrayList<>();
        groupList = new ArrayList<String>();
        // If the fetch failed, groupList stays empty, so getData sends a request with no users and
        // marks paging complete.
        if (group!=null){
            groupList=group.getMembers();
        }

        grouppeople_back = ((TextView) findViewById(R.id.grouppeople_back));
        gridView = ((ScrollGridView) findViewById(R.id.group_gridview));
        scrollView= (PullToRefreshScrollView) findViewById(R.id.group_scrollview);
        // Only pull-up from the bottom is enabled, which is why onPullDownToRefresh is empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView.setOnRefreshListener(this);

        adapter = new GridViewSet(adapterList, this, groupid);
        gridView.setAdapter(adapter);

        add_group_people = (TextView) findViewById(R.id.add_group_people);
        //判断当前用户是不是群主，是-显示添加成员按钮 不是-不显示添加成员按钮
            try {
                // A second server fetch decides whether the add-member button is shown: visible
                // only when the current chat user is the owner. If this fetch throws, the button
                // keeps its layout visibility and its click listener is still attached below.
                EMGroup emgroup = EMGroupManager.getInstance().getGroupFromServer(groupid);
                EMGroupManager.getInstance().createOrUpdateLocalGroup(emgroup);
                if (EMChatManager.getInstance().getCurrentUser().equals(emgroup.getOwner())){
                    add_group_people.setVisibility(View.VISIBLE);
                }else{
                    add_group_people.setVisibility(View.GONE);
                }

            } catch (EaseMobException e) {
                e.printStackTrace();
            }



        gridView.setOnItemLongClickListener(this);
        add_group_people.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        grouppeople_back.setOnClickListener(this);
        getData(current);
    }

    private void getData(int current) {
        String participantsUrl = AppContacts.url("http://203.0.113.10:8888/user/multi");
        UsersEntity ambassadorBean = new UsersEntity();
        UserPhoneEntity[] mUserPhoneEntities;
        if(isAll){
            showToast("已无更多成员");
            scrollView.onRefreshComplete();
        }else{
            // This condition means more than 24 members. With 30 members, the first call with
            // current 24 builds 24 entries for indexes 0 to 23; the next pull-up passes 48, which
            // is not below 30, so the array gets 30 - 48 + 24 = 6 entries for indexes 24 to 29 and
            // isAll is set.
            if(groupList.size()>=24&&groupList.size()!=24){
                if(current<groupList.size()){
                    // This is true whenever current is below the size, so every page before the
                    // last has exactly 24 entries.
                    if(groupList.size()-current>0||groupList.size()-current==0){
                        mUserPhoneEntities = new UserPhoneEntity[24];
                    }else{
                        mUserPhoneEntities = new UserPhoneEntity[groupList.size()-current];
                    }
                }else{
                    mUserPhoneEntities = new UserPhoneEntity[groupList.size()-current+24];
                    isAll=true;
                }
            }else{
                // With 24 or fewer members everything fits in one request; current is still 24 on
                // this first call, so current - 24 + i equals i.
                mUserPhoneEntities = new UserPhoneEntity[groupList.size()];
                isAll=true;
            }
            // Both branches fill the array the same way, reading member ids starting at index
            // current - 24.
            if(mUserPhoneEntities.length==24){
                for (int i = 0; i < 24; i++) {
                    mUserPhoneEntities[i] = new UserPhoneEntity();
                    mUserPhoneEntities[i].setPhone(groupList.get(current-24+i));
                }
            }else{
                for (int i = 0; i < mUserPhoneEntities.length; i++) {
                    mUserPhoneEntities[i] = new UserPhoneEntity();
                    mUserPhoneEntities[i].setPhone(groupList.get(current-24+i));
                }
            }
            ambassadorBean.setUsers(mUserPhoneEntities);
            StringEntity entity = null;
            try {
                // The users array is serialized with fastjson into a UTF-8 body; entity stays null
                // only if that encoding is rejected.
                entity = new StringEntity(JSON.toJSONString(ambassadorBean).toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpUtils.post(this, participantsUrl, initHeader(), "application/json", entity, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Only a 200 response is forwarded to handler, with code 1002; failures are
                    // only logged.
                    if (statusCode == 200) {
                        Message message = Message.obtain();
                        message.obj = response;
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("Failure", "msg=" + errorResponse);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure, so the pull-to-refresh spinner stops either
                    // way.
                    scrollView.onRefreshComplete();
                }
            });
        }
    }
    /**
     * Receives server responses on the main looper, so adapterList and the grid are changed on the
     * UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1002) {
                JSONObject obj = (JSONObject) msg.obj;//返回值
                try {
                    // Reads the "results" array, parses each element into UserPhoneResponseEntity
                    // and appends them after earlier pages; a parsing error is printed and the
                    // list is left as it was.
                    JSONArray jsonArray = obj.getJSONArray("results");
                    List<UserPhoneResponseEntity> temp = JSON.parseArray(jsonArray.toString(), UserPhoneResponseEntity.class);
                    adapterList.addAll(temp);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the owner can toggle delete mode; for other users the long press changes nothing.
        // Returning false leaves the event unconsumed.
        if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())){
            if(isShowDelete){
                isShowDelete=false;
            }else{
                isShowDelete=true;
            }
            adapter.setIsShowDelete(isShowDelete);
        }
     return false;
    }

    @Override
    public void onClick(View view) {
        if(view.getId()== R.id.add_group_people){
            Intent intent=new Intent(this,OncreateGroupActivity.class);
            intent.putExtra("groupID",groupid);
            // The group id and type 1 are passed to OncreateGroupActivity; after starting it,
            // finishActivity is called on AppManager.
            intent.putExtra("type",1);

            startActivity(intent);
            AppManager.getAppManager().finishActivity();
        }else if(view.getId()==R.id.grouppeople_back){
            AppManager.getAppManager().finishActivity();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves delete mode if it is on and only otherwise finishes; returning true
        // consumes every key, including keys other than back.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if(isShowDelete){
                adapter.setIsShowDelete(!isShowDelete);
                isShowDelete = false;
            }else{
                AppManager.getAppManager().finishActivity();
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        if(!isShowDelete){
            // Takes the member id at the tapped position in groupList and requests that user's
            // record by appending the id to the user URL; UserTask opens the profile when the
            // request succeeds.
            new UserTask(groupList.get(position)).execute(new String[]{AppContacts.url("http://203.0.113.10:8888/user/")+groupList.get(position)});
        }else if(isShowDelete){
            // In delete mode the tap deletes nothing by itself; it attaches a listener to that
            // cell's delete view, so the delete button acts only after the cell has been tapped.
            GridViewSet.ViewHolder holder = (GridViewSet.ViewHolder) view.getTag();
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Comparing the tapped member with the current user stops the owner, the only
                    // user who can enter delete mode, from removing themself.
                    if (EMChatManager.getInstance().getCurrentUser().equals(groupList.get(position))){
                        showToast("无法删除群主");
                    }else{
                        new SweetAlertDialog(GroupPeopleSet.this, SweetAlertDialog.NORMAL_TYPE)
                                .setCancelText("取消")
                                .setConfirmText("确定")
                                .setTitleText("确定删除此人吗")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                                        // Confirming starts the removal; the dialog is dismissed
                                        // right after remove starts its thread, without waiting
                                        // for the result.
                                        remove(groupid,groupList.get(position));

                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }

                }
            });
        }
    }

    private void remove(final String groupid, final String userid) {
        // The chat SDK calls block, so they run on a new thread, and UI changes are posted back
        // with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
        try {
            EMGroupManager.getInstance().removeUserFromGroup(groupid, userid);
            // 更新本地数据
            group= EMGroupManager.getInstance().getGroup(groupid);
            // This server copy, not the local group read just above, supplies the updated member
            // list used on the UI thread.
            final EMGroup group= EMGroupManager.getInstance().getGroupFromServer(groupid);
            EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            adapter=null;
            groupList=group.getMembers();
            // Removes only the first displayed profile whose phone equals the removed id, then
            // builds a new adapter over the same adapterList.
            for (int i = 0; i < adapterList.size(); i++) {
                if (userid.equals(adapterList.get(i).getPhone())) {
                    adapterList.remove(i);
                    break;
                }
            }
            adapter = new GridViewSet(adapterList, GroupPeopleSet.this, groupid);
            gridView.setAdapter(adapter);
            Toast.makeText(GroupPeopleSet.this,"删除成功",Toast.LENGTH_SHORT).show();
                }
            });

        } catch (EaseMobException e) {
            // On failure the stack trace is printed and no toast or grid change follows.
            e.printStackTrace();
        }
            }
        }).start();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Advances the window by 24 before requesting, so the new page covers the next 24 member
        // ids.
        current+=24;
        getData(current);
    }

    /**
     * Fetches one user's JSON record off the UI thread and opens AttentionActivity with its
     * "phone" value.
     */
    class UserTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the member id passed at construction.
         */
        String md5;
        public UserTask(String md5) {
            this.md5 = md5;
        }

        @Override
        protected String doInBackground(String... url) {
            HttpClient mHttpClient = new DefaultHttpClient();
            HttpGet mHttpGet = new HttpGet(url[0]);
            mHttpGet.addHeader("Content-Type", "application/json");
            HttpResponse mHttpResponse = null;
            try {
                mHttpResponse = mHttpClient.execute(mHttpGet);
                // Returns the body as UTF-8 text only for status 200; any other status or an I/O
                // error yields null.
                if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(mHttpResponse
                            .getEntity(),"utf-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String input) {
            super.onPostExecute(input);
            // 请求失败时没有返回内容
            if (input == null) {
                return;
            }
            String otherPhone = null;
            try {
                JSONObject o = new JSONObject(input);
                // A missing "phone" key throws JSONException, which is printed, and no activity is
                // started.
                otherPhone = o.getString("phone");
                Intent intent = new Intent(GroupPeopleSet.this, AttentionActivity.class);
                intent.putExtra("otherPhone", otherPhone);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }
}
