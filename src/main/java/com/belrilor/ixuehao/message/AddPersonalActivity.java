/*
 * Screen that turns a one-to-one chat into a group chat: it shows the chat partner in a header
 * row, pages through the current user's followed users and lets the user tick extra members.
 * getattennume seeds hashMap with one unticked entry per followed user, and getMyatten appends
 * each page to friendLists, binding the adapter on the first page. Row clicks keep hashMap and
 * checkNum in step. On confirm, userList and userNameList are rebuilt from the partner, the user
 * and the ticked rows; OncreateGroup then creates the group off the main thread, stores it
 * locally, posts a join notice and opens the group chat.
 */
package com.belrilor.ixuehao.message;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.OncreateGroupAdapter;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.json.JsonFriend;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加联系人进行群聊
 */
public class AddPersonalActivity extends BaseActivity {
    private TextView addpersonal_title;
    private RelativeLayout invite_head_group;
    private TextView addpersonal_back, addpersonal_nume;
    /**
     * Only the most recent page as parsed from the response; it is replaced on each load.
     */
    private List<SearchFriendEntity> friendList;
    /**
     * Every loaded page, minus the chat partner; the adapter is built on this same list, so later
     * pages appear through notifyDataSetChanged.
     */
    private List<SearchFriendEntity> friendLists;
    private ListView myListView;
    private OncreateGroupAdapter adatper;
    private PullToRefreshListView pullListView;
    public LinearLayout pull_to_load_footer_content;
    private Handler handler;
    public TextView pull_to_load_footer_hint_textview;
    /**
     * Rows per request, sent as page_size with each getMyatten call.
     */
    private int page_size = 10;
    public ProgressBar pull_to_load_footer_progressbar;
    /**
     * Paging position sent to the server; 0 asks for the first page, and after each successful
     * load it is overwritten by the response's cursor value.
     */
    private int cursor = 0;
    public View view;
    /**
     * Tick state keyed by friendLists index; it is shared with OncreateGroupAdapter through
     * setIsSelected and read on confirm.
     */
    private HashMap<Integer, Boolean> hashMap;
    private String otherPhone, otherName;
    /**
     * userList holds the members to invite and starts with the partner only; alreadyList holds the
     * user's own phone and is handed to the adapter.
     */
    private List<String> userList, alreadyList;
    /**
     * Names for the join notice, in order: the partner, the user's own nickname, then the ticked
     * friends.
     */
    private List<String> userNameList;
    private EMGroup emGroup;
    private GroupDaoImpl groupDao;
    private ColaProgress cp;
    /**
     * Count of ticked rows; it drives the confirm label and the confirm guard.
     */
    private int checkNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpersonal);
        initView();
    }

    private void initView() {
        // 操作数据库的类
        groupDao = new GroupDaoImpl(this);
        // 已经在群中的人
        alreadyList = new ArrayList<String>();
        alreadyList.add(UserUtils.getInstance(AddPersonalActivity.this)
                .getPhone());
        userList = new ArrayList<String>();
        userNameList = new ArrayList<String>();
        hashMap = new HashMap<Integer, Boolean>();
        // Runs before the first page is requested, so hashMap gets a false entry for each followed
        // user; the confirm loop unboxes hashMap.get for every key.
        getattennume();
        // The launching intent must carry the otherPhone and otherName extras.
        otherPhone = getIntent().getExtras().getString("otherPhone");
        otherName = getIntent().getExtras().getString("otherName");
        // These two names sit at indexes 0 and 1, which is why confirm keeps the first two entries
        // of userNameList and the first entry of userList.
        userNameList.add(otherName);
        userNameList.add(UserUtils.getInstance(this).getNickName());
        userList.add(otherPhone);
        addpersonal_title = (TextView) findViewById(R.id.addpersonal_title);
        addpersonal_title.setText("发起群聊");
        invite_head_group = (RelativeLayout) findViewById(R.id.invite_head_group);
        invite_head_group.setVisibility(View.GONE);
        addpersonal_back = (TextView) findViewById(R.id.addpersonal_back);
        addpersonal_nume = (TextView) findViewById(R.id.addpersonal_nume);
        pullListView = (PullToRefreshListView) findViewById(R.id.add_pulllistview);
        handler = new Handler();
        friendList = new ArrayList<SearchFriendEntity>();
        friendLists = new ArrayList<SearchFriendEntity>();
        myListView = pullListView.getRefreshableView();
        // Pull-to-refresh is off; more pages load only through the last-item listener.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        registerForContextMenu(myListView);
        // The footer holds the loading hint that the last-item listener shows while the next page
        // is due.
        myListView.addFooterView(addFooterBaseView());
        myListView.addHeaderView(addhead());
        pullListView.setOnLastItemVisibleListener(onLastItemVisibleListener);
        getMyatten();

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int arg2,
                                    long arg3) {
                // Rows without a ViewHolder tag, such as the inflated header and footer, do
                // nothing.
                OncreateGroupAdapter.ViewHolder holder = (OncreateGroupAdapter.ViewHolder) view.getTag();
                if (holder != null) {
                    holder.oncreate_item_checkbox.toggle();
                    if (holder.oncreate_item_checkbox.isChecked()) {
                        checkNum += 1;
                        // The list position minus 2 becomes the key that confirm uses as the
                        // friendLists index.
                        hashMap.put(arg2 - 2, true);
                    } else {
                        checkNum -= 1;
                        hashMap.put(arg2 - 2, false);
                    }
                    // Example: after two rows are ticked the label reads 确定(2人); unticking both
                    // returns it to 确定.
                    if (checkNum == 0) {
                        addpersonal_nume.setText("确定");
                    } else {
                        addpersonal_nume.setText("确定" + "(" + checkNum + "人)");
                    }
                }
            }
        });

        addpersonal_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        addpersonal_nume.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // One tick plus the partner and the user gives at least three people, the minimum
                // the toast in the else branch names.
                if (checkNum >= 1) {
                    cp = ColaProgress.show(AddPersonalActivity.this, "正在创建", true,
                            false, null);
                    // A confirm after a failed one starts from the partner and the user's own name again.
                    userList.subList(1, userList.size()).clear();
                    userNameList.subList(2, userNameList.size()).clear();

                    // Walks every key, as the picked ones need not be contiguous. Picked friends
                    // are added as the MD5 of their phone.
                    for (Integer i : hashMap.keySet()) {
                        if (hashMap.get(i)) {
                            userList.add(MD5Util.getmd5(friendLists.get(i)
                                    .getPhone()));
                            userNameList.add(friendLists.get(i).getNickname());
                        }
                    }
                    // Without a network, only the dialog is dismissed; the picks stay in userList
                    // until the next confirm clears them.
                    if (NetWorkUtil
                            .isNetworkAvailable(AddPersonalActivity.this)) {
                        new OncreateGroup().start();
                    } else {
                        cp.dismiss();
                    }
                } else {
                    showToast("发起群聊不能少于3人");
                }
            }
        });
    }

    /**
     * 创建群聊并发送加入群聊的消息
     */
    class OncreateGroup extends Thread {
        @Override
        public void run() {
            super.run();
            // Copies userList into the array form that createPrivateGroup takes.
            String[] members = new String[userList.size()];
            for (int i = 0; i < userList.size(); i++) {
                members[i] = userList.get(i);
            }
            try {
                for (int i = 0; i < members.length; i++) {
                    Log.i("member", members[i]);
                }
                // Runs on this worker thread; on EaseMobException the catch only dismisses the
                // dialog, so no row is saved, no message is sent and no screen opens.
                emGroup = EMGroupManager.getInstance().createPrivateGroup(
                        "普通群聊", "", members, true, 2000);
                // sqlite保存群信息
                GroupSqlEntity groupSqlEntity = new GroupSqlEntity();
                groupSqlEntity.setActivityid("");
                groupSqlEntity.setGroupid(emGroup.getGroupId());
                groupSqlEntity.setGroupimage("");
                groupSqlEntity.setName(emGroup.getGroupName());
                groupSqlEntity.setGrouptype("普通");
                // The row is written before the notice is built, so if a later step throws
                // EaseMobException the group stays stored.
                groupDao.insert(groupSqlEntity);

                cp.dismiss();
                StringBuffer content = new StringBuffer();
                // Joins the names with commas and no trailing comma: A, B and C give A,B,C, and
                // the text becomes A,B,C加入了群聊.
                for (int j = 0; j < userNameList.size(); j++) {
                    if (j == userNameList.size() - 1) {
                        content.append(userNameList.get(j));
                    } else {
                        content.append(userNameList.get(j) + ",");
                    }
                }
                //把邀请的人群 插入本地
                EMConversation conversation = EMChatManager.getInstance()
                        .getConversation(emGroup.getGroupId());
                // The notice is added to the group's local conversation and then sent through
                // EMChatManager.
                EMMessage message = EMMessage
                        .createSendMessage(EMMessage.Type.TXT);
                message.setChatType(EMMessage.ChatType.GroupChat);
                TextMessageBody txtBody = new TextMessageBody(content
                        .toString() + "加入了群聊");
                message.addBody(txtBody);
                message.setAttribute("activity", true); // 是否是活动里的聊天
                message.setAttribute("invitetype", 7); // 7 是加入群聊的模版
                // Addresses the message to the new group's id.
                message.setReceipt(emGroup.getGroupId());
                conversation.addMessage(message);
                EMChatManager.getInstance().sendMessage(message);

                // Opens the new group chat, passing the group id, the group chat type and msgtypes
                // 1.
                Intent intent = new Intent(AddPersonalActivity.this,
                        ChatActivity.class);
                intent.putExtra("groupId", emGroup.getGroupId());
                intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                intent.putExtra("msgtypes", 1);
                startActivity(intent);
                // 关闭发起群聊页面和ChatActivity,选人页面
                AppManager.getAppManager().finishActivity(ChatActivity.activityInstance);
                AppManager.getAppManager().finishActivity(PersonalChatSetActivity.activityInstance);
                AppManager.getAppManager().finishActivity();
            } catch (EaseMobException e) {
                e.printStackTrace();
                cp.dismiss();
            }
        }
    }

    /**
     * Inflates the footer and keeps references to its parts, so the last-item listener can show or
     * hide the loading content.
     */
    protected View addFooterBaseView() {
        view = getLayoutInflater()
                .inflate(R.layout.pull_to_load_footer, null);
        pull_to_load_footer_content = (LinearLayout) view
                .findViewById(R.id.pull_to_load_footer_content);
        pull_to_load_footer_progressbar = (ProgressBar) view
                .findViewById(R.id.pull_to_load_footer_progressbar);
        pull_to_load_footer_hint_textview = (TextView) view
                .findViewById(R.id.pull_to_load_footer_hint_textview);
        return view;
    }

    /**
     * Fires when the list reaches its end and waits 2000 ms on the handler created in initView
     * before asking for the next page.
     */
    private PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            pull_to_load_footer_content.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 数据加载
                    getMyatten();
                    // The footer is hidden right after getMyatten is called, not when its response
                    // arrives.
                    pull_to_load_footer_content.setVisibility(View.GONE);
                }
            }, 2000);
        }

    };

    /**
     * Requests one page of followed users starting at cursor; the response handler merges that
     * page into friendLists.
     */
    private void getMyatten() {
        RequestParams params = new RequestParams();
        params.put("cursor", cursor);
        params.put("page_size", page_size);
        HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/")
                        + UserUtils.getInstance(AddPersonalActivity.this).getPhone()
                        + "/follows?", params, new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                                          org.json.JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // A failed result shows the server's error text and leaves the list and
                        // the cursor unchanged.
                        if (JsonLoginRegiste.isSuccess(response)) {
                            if (response != null) {
                                friendList.clear();
                                // 当前页的关注用户
                                friendList = JsonFriend.getAttend(response,
                                        AddPersonalActivity.this);
                                // A null parse result counts as an empty page, so the addAll below
                                // still runs.
                                if (friendList == null) {
                                    friendList = new ArrayList<SearchFriendEntity>();
                                }
                                friendLists.addAll(friendList);
                                // 去掉当前私聊对象
                                for (int i = 0; i < friendLists.size(); i++) {
                                    // otherPhone may hold either the raw phone or its MD5, so both
                                    // forms are compared.
                                    if (friendLists.get(i).getPhone()
                                            .equals(otherPhone)
                                            || MD5Util.getmd5(friendLists.get(i).getPhone()).equals(otherPhone)) {
                                        friendLists.remove(i);
                                    }
                                }
                                // The adapter is created only while cursor is 0; later pages reach
                                // it because it holds friendLists itself.
                                if (cursor == 0) {
                                    adatper = new OncreateGroupAdapter(
                                            friendLists,
                                            AddPersonalActivity.this,
                                            alreadyList);
                                    OncreateGroupAdapter.setIsSelected(hashMap);
                                    myListView.setAdapter(adatper);
                                }
                                try {
                                    // If the response has no cursor, the old value stays and the
                                    // next load asks for the same page again.
                                    cursor = response.getInt("cursor");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                adatper.notifyDataSetChanged();
                                OncreateGroupAdapter.setIsSelected(hashMap);
                                adatper.notifyDataSetChanged();
                            }
                        } else {
                            showToast(JsonLoginRegiste.getError(response));
                        }
                    }

                }

        );
    }

    /**
     * 包含一个私聊对象的头像
     *
     * @return
     */
    private View addhead() {
        // Builds the partner's header row; its picture and nickname fill in when the profile
        // request answers and stay unset if icon or nickname is missing.
        View header = LayoutInflater.from(this).inflate(
                R.layout.addpersonal_head_layout, null);
        final ImageView addpersonal_head = (ImageView) header
                .findViewById(R.id.addpersonal_head);
        final TextView addpersonal_name = (TextView) header
                .findViewById(R.id.addpersonal_name);
        HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + otherPhone, new JsonHttpResponseHandler() {

            public void onSuccess(
                    int statusCode,
                    Header[] headers,
                    org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        ImageLoader.getInstance().displayImage(response.getString("icon"), addpersonal_head, Config.messageOptions);
                        addpersonal_name.setText(response.getString("nickname"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return header;
    }

    /**
     * 获取这个用户的关注联系人数量
     */
    public void getattennume() {
        // Reads the user's own profile and puts false for indexes 0 to n-1, where n is the length
        // of interest_people; three followed users give keys 0, 1 and 2. An error response shows a
        // toast and adds no keys.
        HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + UserUtils.getInstance(AddPersonalActivity.this).getPhone(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    public void onSuccess(
                            int statusCode,
                            Header[] headers,
                            org.json.JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {
                            if (JsonLoginRegiste.isSuccess(response)) {
                                // 获得该用户关注的所有好友信息
                                JSONArray array;
                                try {
                                    array = response.getJSONArray("interest_people");
                                    for (int i = 0; i < array.length(); i++) {
                                        hashMap.put(i, false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                showToast(JsonLoginRegiste.getError(response));
                            }
                        }
                    }


                });
    }
}
