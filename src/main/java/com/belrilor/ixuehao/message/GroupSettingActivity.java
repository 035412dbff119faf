/*
 * Runs the group chat settings screen: it loads the group from the chat server on a worker thread,
 * then shows its name and member count, a capped member grid whose profiles come from a JSON POST,
 * and controls that depend on whether the current user owns the group. Clicks, switches and grid
 * taps reach the listener methods this activity implements. Muting and pinning update local lists,
 * and the grid's leading cells open a person picker whose result onActivityResult turns into add,
 * remove or rename work on worker threads. Exit and disband make their server calls off the main
 * thread, then delete the local group row, post UpdateMessageEvent, broadcast and close screens
 * through AppManager. The group field, the owner flag and nameList are shared by all these paths
 * and only hold real values once the initial load has finished.
 */
package com.belrilor.ixuehao.message;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.entity.UserPhoneEntity;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.me.entity.UsersEntity;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.adapter.GroupNumberAdapter;
import com.belrilor.ixuehao.message.entity.SendMessageEntity;
import com.belrilor.ixuehao.message.utils.SendMessageUtils;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.TopListUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.SwitchButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊天设置
 */
public class GroupSettingActivity extends BaseActivity implements View.OnClickListener,
        ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, SwitchButton.OnChangeListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Codes 1 and 2 go with exitGroup and exitDeleteGroup, and 3 tags the rename screen. All three
     * differ from the picker codes 1001 and 1002, so onActivityResult can tell the results apart.
     */
    private static final int REQUEST_CODE_EXIT = 1;
    private static final int REQUEST_CODE_EXIT_DELETE = 2;
    private static final int UPDATE_GROUP_NAME = 3;
    /**
     * Server copy of the group. It is null until the loading thread in onCreate assigns it, and
     * AddThread and UpdateGroupNameThread reassign it later. The name row checks it for null.
     * onItemClick does not, but the grid only gets its click listener once the group has loaded.
     */
    private EMGroup group;
    /**
     * This request code is for the add-member picker. requestDeleteCode is for the remove picker.
     */
    private final int requestCode = 1001;
    private final int requestDeleteCode = 1002;
    private Button exitBtn;
    private Button deleteBtn;
    /**
     * Static handle to the live screen. It is set in onCreate and set back to null in onDestroy.
     */
    public static GroupSettingActivity instance;
    private RelativeLayout emptyMessage;
    private TextView group_chatset_name;
    private RelativeLayout group_chatset_people;
    private ToggleButton group_chatset_screen;
    private GroupDaoImpl groupDao;
    /**
     * True only when the current chat user equals the group owner. It stays false until the server
     * load finishes, and it decides the grid cap, the remove-cell offset in onItemClick and the
     * refusal to mute.
     */
    private boolean owner = false;
    private RelativeLayout mGroupErcode;
    private TextView mGroupSettingBack;
    private ColaProgress cp;
    private EditText mGroupNameEd;
    private String groupId;
    /**
     * nameList holds member nicknames in the same order as mDataList. mNotificationList holds the
     * ids of groups whose messages arrive without a notification, and it is written back to the
     * chat options whenever the mute switch changes.
     */
    private List<String> nameList, mNotificationList = null;
    private ScrollGridView mGroupSettingGv;
    private GroupNumberAdapter mMemberAdapter;
    private ToggleButton mGroupTop;
    private TextView mGroupTitleTv = null;
    private ImageView mGroupNameMore;

    /**
     * Member profiles shown in the grid, filled from the POST response in getNumberData. Entry 0
     * sits at grid position 1, or at position 2 when the user is the owner.
     */
    private List<UserPhoneResponseEntity> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        // Registering here lets onEventMainThread receive GroupDetailsEvent posts. onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        // The id passed under the key "groupId" is used by every server call, by every local list
        // update and by the SQL row lookup on this screen.
        groupId = getIntent().getStringExtra("groupId");
        instance = this;
        groupDao = new GroupDaoImpl(this);
        nameList = new ArrayList<String>();
        emptyMessage = (RelativeLayout) findViewById(R.id.emptyMessage);
        group_chatset_screen = (ToggleButton) findViewById(R.id.group_chatset_screen);
        exitBtn = (Button) findViewById(R.id.clear_group);
        deleteBtn = (Button) findViewById(R.id.disband_group);
        group_chatset_name = (TextView) findViewById(R.id.group_chatset_name);
        group_chatset_people = (RelativeLayout) findViewById(R.id.group_chatset_people);
        mGroupSettingBack = (TextView) findViewById(R.id.group_chatset_back);
        mGroupNameMore = (ImageView) findViewById(R.id.group_name_more);
        mGroupErcode = (RelativeLayout) findViewById(R.id.activity_group_setting_code);
        mGroupTop = (ToggleButton) findViewById(R.id.activity_group_setting_top);
        mGroupTitleTv = (TextView) findViewById(R.id.group_setting_title_tv);

        // The chat options may return null. It is then replaced with an empty list, so the loop
        // below and the later add or remove calls have a list to work on.
        mNotificationList = EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup();

        if (mNotificationList == null) {
            mNotificationList = new ArrayList<String>();
        }

        // The mute switch is set from the saved list before the checked-change listener is
        // attached below. Because of that order, restoring the state neither writes back to the
        // chat options nor triggers the owner toast.
        for (String str : mNotificationList) {
            if (str.equals(groupId)) {
                group_chatset_screen.toggle();
            }
        }

        // The pin switch is restored the same way, before its listener exists, so it does not
        // insert the id again or send the refresh broadcast.
        if (TopListUtils.getInstance(this).contain(groupId)) {
            mGroupTop.toggle();
        }

        mGroupSettingBack.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        mGroupErcode.setOnClickListener(this);
        group_chatset_screen.setOnCheckedChangeListener(this);
        mGroupTop.setOnCheckedChangeListener(this);
        // 选择聊天成员
        group_chatset_people.setOnClickListener(this);
        // 修改群名称
        group_chatset_name.setOnClickListener(this);
        emptyMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearGroupHistory();
            }
        });

        mDataList = new ArrayList<UserPhoneResponseEntity>();
        mGroupSettingGv = (ScrollGridView) findViewById(R.id.activity_group_setting_gv);
        mGroupSettingGv.setSelector(R.color.transparent);
        // Four columns share the screen width minus 20 dp, as converted by DensityUtil. For
        // example, a 1080 px screen with 20 dp converting to 60 px gives (1080 - 60) / 4 = 255 px
        // per column.
        mGroupSettingGv.setColumnWidth((ScreenUtils.getScreenWidth(this) - DensityUtil.dip2px(this, 20)) / 4);

        // 获取群聊天详情
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // getGroupFromServer blocks on the network, so it runs on this worker thread,
                    // and every view change is posted back with runOnUiThread. An EaseMobException
                    // is only printed, which leaves the layout defaults in place and gives the
                    // grid no adapter.
                    group = EMGroupManager.getInstance().getGroupFromServer(groupId);

                    if (group != null) {
                        GroupSettingActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                group_chatset_name.setText(group.getGroupName());

                                // An empty owner string hides both the exit and the disband
                                // button. Otherwise the current user is compared with the owner:
                                // the owner sees disband and the name arrow, and any other member
                                // sees exit.
                                if (group != null && !"".equals(group.getOwner())) {
                                    if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
                                        exitBtn.setVisibility(View.GONE);
                                        deleteBtn.setVisibility(View.VISIBLE);
                                        owner = true;
                                        mGroupNameMore.setVisibility(View.VISIBLE);
                                    } else {
                                        owner = false;
                                        exitBtn.setVisibility(View.VISIBLE);
                                        deleteBtn.setVisibility(View.GONE);
                                        mGroupNameMore.setVisibility(View.GONE);
                                    }

                                    ((TextView) findViewById(R.id.group_chatset_much))
                                            .setText(group.getAffiliationsCount() + "");

                                    if (group != null) {
                                        mGroupTitleTv.setText("聊天详情(" + group.getAffiliationsCount() + ")");
                                    }

                                    // getNumberData runs after owner has been set just above, so
                                    // the cap it applies to the member list matches the user's
                                    // role.
                                    if (group != null && group.getMembers() != null) {
                                        getNumberData(group.getMembers());
                                    }

                                } else {
                                    exitBtn.setVisibility(View.GONE);
                                    deleteBtn.setVisibility(View.GONE);
                                }

                                // The adapter is created in the same UI runnable that started the
                                // POST. The response callback can only run after this runnable
                                // returns, so mMemberAdapter already exists when it calls
                                // notifyDataSetChanged.
                                mMemberAdapter = new GroupNumberAdapter(GroupSettingActivity.this, mDataList, owner);
                                mGroupSettingGv.setAdapter(mMemberAdapter);
                                mGroupSettingGv.setOnItemClickListener(GroupSettingActivity.this);
                            }
                        });

                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posts the member ids as JSON to the user endpoint, with the headers from initHeader. It
     * fills mDataList with the profiles returned under "results" and nameList with their
     * nicknames, in the same order.
     */
    private void getNumberData(List<String> members) {
        String Url = AppContacts.url("http://203.0.113.10:8888/user/multi");

        // The owner's grid has two leading cells (add and remove) and other members' grids have
        // one (add), so the owner list is cut to 6 ids and others to 7. For example, 10 members
        // give 6 profiles for the owner and 7 for a member.
        if (owner) {
            if (members.size() > 6) {
                members = members.subList(0, 6);
            }
        } else {
            if (members.size() > 7) {
                members = members.subList(0, 7);
            }
        }


        // Each member id is wrapped in a UserPhoneEntity. fastjson serializes the array inside a
        // UsersEntity, and the result is sent as a UTF-8 StringEntity.
        UsersEntity ambassadorBean = new UsersEntity();
        UserPhoneEntity[] mUserPhoneEntities = new UserPhoneEntity[members.size()];
        for (int i = 0; i < members.size(); i++) {
            mUserPhoneEntities[i] = new UserPhoneEntity(members.get(i));
        }
        ambassadorBean.setUsers(mUserPhoneEntities);

        StringEntity entity = null;
        try {
            entity = new StringEntity(JSON.toJSONString(ambassadorBean)
                    .toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils.post(this, Url, initHeader(), "application/json", entity, new JsonHttpResponseHandler("utf-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Both lists are cleared first, so a repeat call replaces their contents
                    // instead of appending. A status other than 200 leaves the old contents. The
                    // nickname loop keeps nameList aligned with mDataList by index, and the
                    // pickers and the comma-joined notices rely on that.
                    if (statusCode == 200) {
                        mDataList.clear();
                        nameList.clear();
                        JSONArray jsonArray = response.getJSONArray("results");
                        List<UserPhoneResponseEntity> temp = JSON.parseArray(jsonArray.toString(), UserPhoneResponseEntity.class);
                        mDataList.addAll(temp);
                        mMemberAdapter.notifyDataSetChanged();

                        for (int i = 0; i < mDataList.size(); i++) {
                            nameList.add(mDataList.get(i).getInfo().getNickname());   //名字列表
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed request is only logged, and the grid keeps whatever it already showed.
                Log.i("Failure", "msg=" + errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public void exitGroup(View view) {
        startActivityForResult(new Intent(this, GroupSettingActivity.class), REQUEST_CODE_EXIT);
    }

    public void exitDeleteGroup(View view) {
        startActivityForResult(new Intent(this, GroupSettingActivity.class).putExtra("deleteToast", "确定要解散此群"),
                REQUEST_CODE_EXIT_DELETE);
    }

    // 清空群消息
    public void clearGroupHistory() {
        // This activity is passed for both listener arguments. Choosing an item comes back through
        // onClick(int), and dismissing the sheet comes back through onCancel, which does nothing.
        ActionSheet.showSheet(this, this, this);
        ActionSheet.settitle("确认清空聊天记录");
        ActionSheet.setcontent("清空");
    }

    /**
     * The handler is created with the activity on the main thread, so the delayed runnables that
     * exitGrop and deleteGrop post from other threads run on the main thread. what 1 shows the
     * name stored under the bundle key "s" and what 2 shows the owner-only toast. Both hide the
     * keyboard for mGroupNameEd.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                group_chatset_name.setText(msg.getData().getString("s"));
                KeyBoardUtils.closeKeybord(mGroupNameEd, GroupSettingActivity.this);
            } else if (msg.what == 2) {
                KeyBoardUtils.closeKeybord(mGroupNameEd, GroupSettingActivity.this);
                T.showShort(GroupSettingActivity.this, "只有群主才能更改名称");
            }
        }
    };

    /**
     * Leaves the group as a plain member. All server calls run on a new thread, and UI work is
     * posted back with runOnUiThread or the handler.
     */
    private void exitGrop() {

        new Thread(new Runnable() {
            public void run() {
                try {

                    // The group is fetched and written to the local group cache before
                    // exitFromGroup is called. Any exception from these three calls skips the
                    // local cleanup and shows the failure toast instead.
                    EMGroup group = EMGroupManager.getInstance().getGroupFromServer(groupId);
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                    EMGroupManager.getInstance().exitFromGroup(groupId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            deleSql(groupId);
                            Toast.makeText(GroupSettingActivity.this, "删除并退出成功", Toast.LENGTH_SHORT).show();
                        }
                    });

                    EventBus.getDefault().post(new Event.UpdateMessageEvent());

                    // One second after a successful exit, this broadcasts exit_ixuehao, finishes
                    // ChatActivity and then finishes the activity that AppManager treats as
                    // current.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent("exit_ixuehao");
                            sendBroadcast(intent);
                            AppManager.getAppManager().finishActivity(ChatActivity.class);
                            AppManager.getAppManager().finishActivity();
                        }
                    }, 1000);

                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The exception's own message is appended to the failure text, so the
                            // user sees the server's reason.
                            T.showShort(GroupSettingActivity.this, "退出群聊失败: " + e.getMessage());
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Disbands the group, which only the owner's button offers. A notice goes to the group first,
     * then the group is deleted on the server, and only after that does the UI thread clean up
     * locally.
     */
    private void deleteGrop() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String[] newMember = new String[group.getMembers().size()];
                    for (int i = 0; i < group.getMembers().size(); i++) {
                        newMember[i] = group.getMembers().get(i);
                    }

                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < nameList.size(); i++) {
                        if (i == nameList.size() - 1) {
                            buffer.append(nameList.get(i));
                        } else {
                            buffer.append(nameList.get(i) + ",");
                        }
                    }

                    // The disband notice is sent while the group still exists on the server. It
                    // uses the same activity, group and invitetype 7 flags as the other notices in
                    // this class, with the owner's nickname in the body.
                    SendMessageEntity sendMessageEntity = new SendMessageEntity();
                    sendMessageEntity.setActivity(true);
                    sendMessageEntity.setGroup(true);
                    sendMessageEntity.setInvitetype(7);
                    sendMessageEntity.setReceuser(groupId);
                    sendMessageEntity.setMessageBoby("该群已被" + UserUtils.getInstance(GroupSettingActivity.this).getNickName() + "解散");
                    SendMessageUtils.sendMessage(sendMessageEntity);

                    EMGroup group = EMGroupManager.getInstance().getGroupFromServer(groupId);
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(group);

                    // exitAndDeleteGroup removes the group on the server. If it or any earlier
                    // call throws, none of the local cleanup below runs.
                    EMGroupManager.getInstance().exitAndDeleteGroup(groupId);

                    GroupSettingActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Only the receive_ixuehao broadcast waits one second. Deleting the
                            // row, posting the event, showing the toast and finishing both screens
                            // happen at once.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Intent intent = new Intent("receive_ixuehao");
                                    sendBroadcast(intent);
                                }
                            }, 1000);
                            deleSql(groupId);
                            EventBus.getDefault().post(new Event.UpdateMessageEvent());
                            Toast.makeText(GroupSettingActivity.this, "解散群聊成功", Toast.LENGTH_SHORT).show();
                            AppManager.getAppManager().finishActivity(ChatActivity.class);
                            finish();
                        }
                    });

                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            T.showShort(GroupSettingActivity.this, "解散群聊失败: " + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sets RESULT_OK for the caller before AppManager finishes the current activity. onBackPressed
     * does the same for the system back key.
     */
    public void back(View view) {
        setResult(RESULT_OK);
        AppManager.getAppManager().finishActivity();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        AppManager.getAppManager().finishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static handle and unregistering from EventBus balance what onCreate set up.
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.group_chatset_back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.group_chatset_name:
                if (group == null) {
                    break;
                }
                // Only the owner gets the rename screen. Its result returns under
                // UPDATE_GROUP_NAME with the new name in "content". If the group has not loaded,
                // the click is ignored.
                if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
                    Intent data = new Intent(this, UpdateChatActivity.class);
                    data.putExtra("content", group.getName());
                    data.putExtra("groupId", groupId);
                    startActivityForResult(data, UPDATE_GROUP_NAME);
                } else {
                    T.showShort(this, "只有群主才能更改名称");
                }

                break;

            case R.id.group_chatset_people:
                // The member list screen is given the id under the lowercase key "groupid", not
                // "groupId".
                Intent intent = new Intent(this, GroupNumberActivity.class);
                intent.putExtra("groupid", groupId);
                startActivity(intent);
                break;

            case R.id.activity_group_setting_code:
                T.showShort(this, "能暂未开放");
                break;

            case R.id.clear_group:
                // The exit dialog only calls exitGrop after the user confirms. Cancelling just
                // dismisses it.
                new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setCancelText("我后悔了")
                        .setConfirmText("确定退出")
                        .setTitleText("退出后将删掉该群聊会话，并不会再接收此群聊消息")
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
                                sweetAlertDialog.dismiss();
                                // 退出群聊
                                exitGrop();
                                // exitGrop only starts a thread. It removes the local row and
                                // reports success once the server call has succeeded.
                            }
                        })
                        .show();
                break;

            case R.id.disband_group:
                // The disband dialog works the same way as the exit dialog, but the confirm button
                // calls deleteGrop.
                new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setCancelText("我后悔了")
                        .setConfirmText("确定解散")
                        .setTitleText("解散后将通知群聊中其他成员，且不会在此群中有消息沟通")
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
                                sweetAlertDialog.dismiss();
                                // 解散群
                                deleteGrop();
                                // deleteGrop only starts a thread. It removes the local row and
                                // reports success once the server has disbanded the group.
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    // 删除sql对应的组
    private void deleSql(String groupID) {
        // Looks up the rows whose groupid column equals the given id and deletes only the first
        // match, using its id. A null or empty result leaves the table as it is.
        List<GroupSqlEntity> lists;
        lists = groupDao.find(new String[]{"id", "name", "groupid", "activityid", "groupimage", "grouptype"},
                " groupid = ? ", new String[]{groupID}, null, null, null, null);
        if (lists != null && lists.size() != 0) {
            groupDao.delete(lists.get(0).id);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    // 清空消息
    @Override
    public void onClick(int whichButton) {
        // Index 0 is the confirm item of the sheet. clearConversation runs synchronously on the
        // main thread, so the progress dialog is shown and dismissed around a blocking call.
        if (whichButton == 0) {
            cp = ColaProgress.show(this, "正在清空", true, false, null);
            EMChatManager.getInstance().clearConversation(groupId);
            cp.dismiss();
        }
    }

    @Override
    public void onChange(SwitchButton sb, boolean state) {
        // SwitchButton callback for the mute control: off unblocks and on blocks group messages on
        // the server, on the calling thread. Failures are only printed.
        switch (sb.getId()) {
            case R.id.group_chatset_screen:
                if (!state) {
                    try {
                        EMGroupManager.getInstance().unblockGroupMessage(groupId);
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        EMGroupManager.getInstance().blockGroupMessage(groupId);
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();

        // The mute switch only changes the local no-notify list. The owner is refused and the
        // switch is forced back off.
        if (viewId == group_chatset_screen.getId()) {
            if (!owner) {
                if (!isChecked) {
                    // remove drops the first occurrence of the id. In both branches the whole list
                    // is written back, replacing the chat options' setting.
                    mNotificationList.remove(groupId);
                    EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(mNotificationList);
                } else {
                    mNotificationList.add(groupId);
                    EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(mNotificationList);
                }
            } else {
                showToast("群主不允许屏蔽群消息");
                group_chatset_screen.setChecked(false);
            }

        } else if (viewId == mGroupTop.getId()) {
            if (isChecked) {
                // Pinning adds or removes the id in TopListUtils. The refersh_message broadcast
                // then tells listeners to reload their message list.
                TopListUtils.getInstance(this).insert(groupId);
            } else {
                TopListUtils.getInstance(this).delete(groupId);
            }
            sendBroadcast(new Intent("refersh_message"));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is always the add cell. For the owner, position 1 is the remove cell and
        // members start at 2. For others, members start at 1.
        if (position == 0) {  //加號事件
            // In a public group only the owner may open the add picker. In a private group any
            // member may.
            if (group.isPublic()) {
                if (owner) {
                    Intent intent = new Intent(this, SelectPersonActivity.class);
                    ArrayList<String> phoneList = new ArrayList<String>();
                    // Fresh copies give the picker its own lists of current member ids and
                    // nicknames, so changes there leave group and this.nameList untouched.
                    ArrayList<String> nameList = new ArrayList<String>();
                    phoneList.addAll(group.getMembers());
                    nameList.addAll(this.nameList);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("selected_phone", phoneList);
                    bundle.putStringArrayList("selected_name", nameList);
                    bundle.putString("title", "添加");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, requestCode);
                } else {
                    T.showShort(this, "该群只支持群主加人");
                }
            } else {
                Intent intent = new Intent(this, SelectPersonActivity.class);
                ArrayList<String> phoneList = new ArrayList<String>();
                ArrayList<String> nameList = new ArrayList<String>();
                phoneList.addAll(group.getMembers());
                nameList.addAll(this.nameList);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selected_phone", phoneList);
                bundle.putStringArrayList("selected_name", nameList);
                bundle.putString("title", "添加");
                intent.putExtras(bundle);
                startActivityForResult(intent, requestCode);
            }
        } else {
            if (owner) {
                if (position == 1) {  //减号事件
                    Intent intent = new Intent(this, SelectPersonActivity.class);
                    ArrayList<String> phoneList = new ArrayList<String>();
                    ArrayList<String> nameList = new ArrayList<String>();
                    phoneList.addAll(group.getMembers());
                    nameList.addAll(this.nameList);
                    Bundle bundle = new Bundle();
                    // Member ids are MD5Util hashes of phone numbers, the same form AddThread
                    // builds. So the owner's own id and nickname are taken out of the remove list.
                    phoneList.remove(MD5Util.getmd5(UserUtils.getInstance(this).getPhone()));
                    nameList.remove(UserUtils.getInstance(this).getNickName());
                    bundle.putStringArrayList("selected_phone", phoneList);
                    bundle.putStringArrayList("selected_name", nameList);
                    bundle.putString("title", "删除");
                    bundle.putBoolean("limited", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, requestDeleteCode);
                } else {
                    Intent attentionIntent = new Intent(this, AttentionActivity.class);
                    // Grid positions map to mDataList by subtracting the leading cells. For
                    // example, owner position 2 opens mDataList[0]'s phone, and non-owner position
                    // 3 opens mDataList[2]'s phone.
                    attentionIntent.putExtra("otherPhone", mDataList.get(position - 2).getPhone());
                    startActivity(attentionIntent);
                }
            } else {
                Intent attentionIntent = new Intent(this, AttentionActivity.class);
                attentionIntent.putExtra("otherPhone", mDataList.get(position - 1).getPhone());
                startActivity(attentionIntent);
            }
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        // The add picker returns raw phones under "new_select_phone" and nicknames under
        // "new_select". Without a network connection nothing is sent and only a toast appears.
        if (arg0 == requestCode && arg1 == RESULT_OK) {
            if (arg2 != null) {
                if (NetWorkUtil.isNetworkAvailable(this)) {
                    new AddThread(arg2.getStringArrayListExtra("new_select_phone"), arg2.getStringArrayListExtra("new_select")).start();
                } else {
                    showToast("无可用网络");
                }
            }
        } else if (arg0 == requestDeleteCode && arg1 == RESULT_OK) {
            if (arg2 != null) {
                // Each selected id gets its own remove thread. These ids are passed unchanged, and
                // finishActivity is called without waiting for the threads.
                List<String> data = arg2.getStringArrayListExtra("new_select_phone");
                for (String str : data) {
                    remove(groupId, str);
                }
                AppManager.getAppManager().finishActivity();
            }
        } else if (arg0 == UPDATE_GROUP_NAME && arg1 == RESULT_OK) {
            if (arg2 != null) {
                // The new name is shown at once, before UpdateGroupNameThread sends the rename
                // notice and refreshes the group.
                group_chatset_name.setText(arg2.getStringExtra("content"));
                new UpdateGroupNameThread(arg2.getStringExtra("content")).start();
            }
        }

    }

    /**
     * Removes one member on a worker thread. On success it broadcasts update_chat_mumber and posts
     * UpdateMessageEvent. On failure it only prints the error.
     */
    private void remove(final String groupid, final String userid) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    EMGroupManager.getInstance().removeUserFromGroup(groupid, userid);
                    sendBroadcast(new Intent("update_chat_mumber"));
                    EventBus.getDefault().post(new Event.UpdateMessageEvent());
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Adds picked contacts to the group on its own thread. It hashes each phone into a member id,
     * adds or invites those ids depending on the group type, and then announces the invitation to
     * the group.
     */
    class AddThread extends Thread {
        private List<String> userList;
        private List<String> nameList;

        public AddThread(List<String> userList, List<String> nameList) {
            this.userList = userList;
            this.nameList = nameList;
        }

        @Override
        public void run() {
            super.run();
            // Each raw phone becomes its MD5Util hash, the id form used for group members.
            String[] newMember = new String[userList.size()];
            for (int i = 0; i < this.userList.size(); i++) {
                newMember[i] = MD5Util.getmd5(userList.get(i));
            }

            try {
                group = EMGroupManager.getInstance().getGroupFromServer(groupId);
                EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                // A public group adds the users directly, and a private group sends them
                // invitations with a null reason.
                if (group.isPublic()) {
                    EMGroupManager.getInstance().addUsersToGroup(groupId, newMember);
                } else {
                    EMGroupManager.getInstance().inviteUser(groupId, newMember, null);
                }
                sendBroadcast(new Intent("update_chat_mumber"));
                EventBus.getDefault().post(new Event.UpdateMessageEvent());
                // Joins the picked nicknames with commas and no trailing comma. For example,
                // ["A","B","C"] becomes "A,B,C", and an empty list becomes "".
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < nameList.size(); i++) {
                    if (i == nameList.size() - 1) {
                        buffer.append(nameList.get(i));
                    } else {
                        buffer.append(nameList.get(i) + ",");
                    }
                }

                SendMessageEntity sendMessageEntity = new SendMessageEntity();
                sendMessageEntity.setActivity(true);
                sendMessageEntity.setGroup(true);
                sendMessageEntity.setInvitetype(7);
                sendMessageEntity.setReceuser(groupId);
                sendMessageEntity.setMessageBoby(UserUtils.getInstance(GroupSettingActivity.this).getNickName() + "邀请" + buffer.toString() + "加入了群聊");
                sendMessageEntity.setUsericon(UserUtils.getInstance(GroupSettingActivity.this).getIcon());
                sendMessageEntity.setUsername(UserUtils.getInstance(GroupSettingActivity.this).getUsername());
                SendMessageUtils.sendMessage(sendMessageEntity);
                AppManager.getAppManager().finishActivity();
            } catch (EaseMobException e) {
                e.printStackTrace();
                // An EaseMobException from the fetch, add or invite call skips the notice and the
                // finish, and shows a toast on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        T.showShort(GroupSettingActivity.this, "添加失败");
                    }
                });
            }
        }
    }

    /**
     * 更新群名称
     */
    class UpdateGroupNameThread extends Thread {

        /**
         * New group name typed on the rename screen. It is used both as the notice title and
         * inside the notice body.
         */
        String mGroupName;

        public UpdateGroupNameThread(String name) {
            mGroupName = name;
        }

        @Override
        public void run() {
            super.run();
            // group is not null here, because the rename screen is only opened after the group has
            // loaded. The current member ids are copied before the refresh below reassigns group.
            String[] newMember = new String[group.getMembers().size()];
            for (int i = 0; i < group.getMembers().size(); i++) {
                newMember[i] = group.getMembers().get(i);
            }
            try {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < nameList.size(); i++) {
                    if (i == nameList.size() - 1) {
                        buffer.append(nameList.get(i));
                    } else {
                        buffer.append(nameList.get(i) + ",");
                    }
                }

                SendMessageEntity sendMessageEntity = new SendMessageEntity();
                sendMessageEntity.setActivity(true);
                sendMessageEntity.setGroup(true);
                sendMessageEntity.setInvitetype(7);
                sendMessageEntity.setReceuser(groupId);
                // The notice carries the new name both as its title and in the text
                // "nickname修改群名为"name"".
                sendMessageEntity.setTitle(mGroupName);
                sendMessageEntity.setMessageBoby(UserUtils.getInstance(GroupSettingActivity.this).getNickName() + "修改群名为\"" + mGroupName + "\"");
                SendMessageUtils.sendMessage(sendMessageEntity);
                // Screens are finished before the server refresh. The rest of this run still
                // continues on the thread.
                AppManager.getAppManager().finishActivity();
                AppManager.getAppManager().finishActivity(GroupSettingActivity.class);
                group = EMGroupManager.getInstance().getGroupFromServer(groupId);
                EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                // The members copied earlier are sent again through the same public or private
                // path that AddThread uses.
                if (group.isPublic()) {
                    EMGroupManager.getInstance().addUsersToGroup(groupId, newMember);
                } else {
                    EMGroupManager.getInstance().inviteUser(groupId, newMember, null);
                }
                sendBroadcast(new Intent("update_chat_mumber"));
                Event.UpdateMessageEvent updateMessageEvent = new Event.UpdateMessageEvent();
                // The UpdateMessageEvent carries the new name, so its subscribers can show it.
                updateMessageEvent.setName(mGroupName);
                EventBus.getDefault().post(updateMessageEvent);
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
    }

    class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * EventBus calls this on the main thread for each GroupDetailsEvent. A count of 0 leaves the
     * title as it is, and a null name leaves the name row as it is.
     */
    public void onEventMainThread(Event.GroupDetailsEvent event) {

        if (event.getCount() != 0) {
            mGroupTitleTv.setText("聊天详情(" + event.getCount() + ")");
        }

        if (event.getName() != null) {
            group_chatset_name.setText(event.getName());
        }
    }


}
