/*
 * Drives the settings screen for a one-to-one chat with the peer named by the otherPhone extra.
 * initView sizes the avatar row from the screen width, restores the mute and pin toggles from the
 * chat SDK's notification-disabled list and TopListUtils, loads the peer's icon and nickname, and
 * wires the click handlers. Clearing history goes through ActionSheet to onClick(int).
 * Blacklisting goes through a confirm dialog to MyTask, which fetches the peer's phone, blacklists
 * its MD5 and calls delete to remove follow links both ways. The add tile opens
 * SelectPersonActivity, and its result in onActivityResult starts OncreateGroup, which creates a
 * private group and sends an invitation message.
 */
package com.belrilor.ixuehao.message;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.TopListUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalChatSetActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener{

    private RelativeLayout message_remove, blacklist;
    /**
     * Points at the most recently initialised instance so other code can reach it. onDestroy
     * clears it only while it still points at this instance, so a newer screen's reference
     * survives an older one's destruction.
     */
    public static PersonalChatSetActivity activityInstance = null;
    private SelectableRoundedImageView personalchat_head, personalchatset_add;
    private TextView personalchat_name, message_personalchat_back;
    private ColaProgress cp;
    /**
     * Peer identifier read from the launching intent. It serves as the conversation id, the
     * mute-list entry, the pin-list key and the path segment of the user URL.
     */
    private String otherPhone;
    // 设置方式布局
    private LinearLayout mSetPersonLayout = null;
    /**
     * Request code for the member picker; onActivityResult compares its parameter of the same name
     * against this field.
     */
    private final int requestCode = 1000;
    private ToggleButton topChatToggle = null;
    private ToggleButton shieldingToggle = null;
    /**
     * Chat options from the SDK; mNameList holds the users whose notifications are disabled, is
     * edited in onCheckedChanged and is written back through options.
     */
    private EMChatOptions options;
    private List<String> mNameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_personalchatset);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (activityInstance == this) {
            activityInstance = null;
        }
        super.onDestroy();
    }

    private void initView(){
        activityInstance = this;
        // getExtras() must be non-null; an intent without extras throws here before any view is
        // bound.
        otherPhone = this.getIntent().getExtras().getString("otherPhone");
        blacklist = (RelativeLayout)findViewById(R.id.blacklist);
        personalchat_name = (TextView)findViewById(R.id.personalchat_name);
        message_remove = (RelativeLayout)findViewById(R.id.message_remove);
        message_personalchat_back = (TextView)findViewById(R.id.message_personalchat_back);
        personalchat_head = (SelectableRoundedImageView)findViewById(R.id.personalchat_head);
        personalchatset_add = (SelectableRoundedImageView)findViewById(R.id.personalchatset_add);

        // 建群方式头像布局（包括添加按钮）
        mSetPersonLayout = (LinearLayout)findViewById(R.id.activity_message_chatset_person_layout);
        // 置顶会话开关
        topChatToggle = (ToggleButton)findViewById(R.id.top_chat_toggle);
        // 屏蔽开关
        shieldingToggle = (ToggleButton)findViewById(R.id.shielding_chat_toggle);

        // The content width is the screen width minus 20dp, and each head cell takes a quarter of
        // it. Example: a 1080px screen at density 3 gives padding 60, content 1020 and headWidth
        // 255.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int padding = DensityUtil.dip2px(PersonalChatSetActivity.this, 20);
        int contentWidth = screenWidth - padding;
        int headWidth = contentWidth / 4;

        // The row is one head cell tall so the square avatars fit; margins are 10dp on the left,
        // top and right and zero at the bottom.
        LinearLayout.LayoutParams personLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, headWidth);
        personLP.setMargins(DensityUtil.dip2px(PersonalChatSetActivity.this, 10), DensityUtil.dip2px(PersonalChatSetActivity.this, 10),DensityUtil.dip2px(PersonalChatSetActivity.this, 10), DensityUtil.dip2px(PersonalChatSetActivity.this, 0));
        mSetPersonLayout.setLayoutParams(personLP);

        // Avatar and add tile are squares at 13/15 of a cell, multiplied before dividing so
        // truncation happens once: headWidth 255 gives 255*13 = 3315, /15 = 221px.
        RelativeLayout.LayoutParams headLp = new RelativeLayout.LayoutParams(headWidth*13/15, headWidth*13/15);
        headLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        personalchat_head.setLayoutParams(headLp);
        personalchatset_add.setLayoutParams(headLp);

        options = EMChatManager.getInstance().getChatOptions();
        mNameList = options.getUsersOfNotificationDisabled();

        // 获取设置屏蔽状态
        if(mNameList != null && mNameList.size() != 0) {
            if (mNameList.contains(otherPhone)) {
                shieldingToggle.toggle();
            }
        }
        if(TopListUtils.getInstance(this).contain(otherPhone))
            topChatToggle.toggle();
        shieldingToggle.setOnCheckedChangeListener(this);
        topChatToggle.setOnCheckedChangeListener(this);

        // Fetches the peer's profile asynchronously; the callback runs after initView returns. A
        // response lacking icon or nickname is logged and leaves the layout defaults.
        HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + otherPhone, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    ImageLoader.getInstance().displayImage(response.getString("icon"), personalchat_head, Config.headOptions);
                    personalchat_name.setText(response.getString("nickname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        message_personalchat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the current activity through AppManager's stack rather than calling
                // finish directly.
                AppManager.getAppManager().finishActivity();
            }
        });

        personalchat_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UserTask loads the peer record and opens AttentionActivity with the phone from
                // the response.
                new UserTask(otherPhone).execute(AppContacts.url("http://203.0.113.10:8888/user/") + otherPhone);
            }
        });
        message_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity implements the sheet's selection callback, so the chosen row comes
                // back in onClick(int).
                ActionSheet.showSheet(PersonalChatSetActivity.this, PersonalChatSetActivity.this, PersonalChatSetActivity.this);
                ActionSheet.settitle("确认清空聊天记录");
                ActionSheet.setcontent("清空");
            }
        });
        personalchatset_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker with the current peer already selected; the nickname comes from
                // the launching intent. The picker's result returns to onActivityResult under
                // requestCode.
                Intent intent = new Intent(PersonalChatSetActivity.this, SelectPersonActivity.class);
                ArrayList<String> phoneList = new ArrayList<String>();
                ArrayList<String> nameList = new ArrayList<String>();
                phoneList.add(otherPhone);
                nameList.add(getIntent().getStringExtra("nickname"));
                Bundle bundle=new Bundle();
                bundle.putStringArrayList("selected_phone", phoneList);
                bundle.putStringArrayList("selected_name", nameList);
                bundle.putString("title","发起群聊");
                intent.putExtras(bundle);
                startActivityForResult(intent, requestCode);
            }
        });
        blacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(PersonalChatSetActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("确认加入到黑名单")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // The progress dialog is kept in cp so MyTask.onPostExecute can
                                // dismiss it on both its success and failure paths.
                                cp = ColaProgress.show(PersonalChatSetActivity.this, "正在移到黑名单", true, false, null);
                                new MyTask().execute(AppContacts.url("http://203.0.113.10:8888/user/") + otherPhone);
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onClick(int which) {
        // Index 0 is the sheet's confirm row; any other index leaves the conversation untouched.
        // The clear runs synchronously on the UI thread.
        if (which == 0) {
            cp = ColaProgress.show(this, "正在清空", true, false, null);
            EMChatManager.getInstance().clearConversation(otherPhone);
            cp.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }


    /**
     * Fetches the peer record on a background thread and returns its phone field. It returns null
     * on a non-200 status, a network error or malformed JSON; onPostExecute then runs on the UI
     * thread.
     */
    class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpClient client = new DefaultHttpClient();                                              //http client
            HttpGet request = new HttpGet(params[0]);
            request.addHeader("Content-Type", "application/json");
            try {
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        JSONObject jsonData = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
                        return jsonData.getString("phone");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {

                try {
                    // The SDK blacklist entry is the MD5 of the phone returned by the server, not
                    // the raw phone. If the SDK throws, nothing after this line runs, so no
                    // broadcast is sent and no follow links are removed.
                    EMContactManager.getInstance().addUserToBlackList(MD5Util.getmd5(s), true);
                    cp.dismiss();
                    // Broadcast so any receiver registered for this action can refresh its view of
                    // the blacklist.
                    Intent intent = new Intent("BLACKMESSAGEREFERSH");
                    sendBroadcast(intent);
                    // Removes the follow relation both ways: current user following the peer, then
                    // the peer following the current user. Both requests are fire-and-forget,
                    // since the handler in delete ignores every callback.
                    delete(UserUtils.getInstance(PersonalChatSetActivity.this).getPhone(), s);
                    delete(s, UserUtils.getInstance(PersonalChatSetActivity.this).getPhone());

                    // Closes the open chat with this peer, then this settings screen.
                    AppManager.getAppManager().finishActivity(ChatActivity.class);
                    AppManager.getAppManager().finishActivity();

                } catch (EaseMobException e) {
                    e.printStackTrace();
                    cp.dismiss();
                    showToast("移除到黑名单失败");
                }
            } else {
                cp.dismiss();
                showToast("移除到黑名单失败");
            }
        }
    }
    /**
     * Sends an HTTP DELETE to the follows endpoint of me with other as follow_phone, with headers
     * from initHeader() in BaseActivity. Example: me A and other B target
     * .../user/A/follows?follow_phone=B.
     */
    private void delete(String me,String other){
        String urlFollow = AppContacts.url("http://203.0.113.10:8888/user/") + me + "/follows?follow_phone=" + other;
        HttpUtils.delete(PersonalChatSetActivity.this, urlFollow, initHeader(), new ResponseHandlerInterface() {
            @Override
            public void sendResponseMessage(HttpResponse httpResponse) throws IOException {

            }

            @Override
            public void sendStartMessage() {

            }

            @Override
            public void sendFinishMessage() {

            }

            @Override
            public void sendProgressMessage(int bytesWritten, int bytesTotal) {

            }

            @Override
            public void sendCancelMessage() {

            }

            @Override
            public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void sendRetryMessage(int retryNo) {

            }

            @Override
            public URI getRequestURI() {
                return null;
            }

            @Override
            public void setRequestURI(URI requestURI) {

            }

            @Override
            public Header[] getRequestHeaders() {
                return null;
            }

            @Override
            public void setRequestHeaders(Header[] requestHeaders) {

            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }

            @Override
            public void setUseSynchronousMode(boolean useSynchronousMode) {

            }

            @Override
            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

            }

            @Override
            public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

            }
        });
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Both toggles share this listener, so the view id decides which setting changed.
        if (id == shieldingToggle.getId()) {
            if (isChecked) {
                // mNameList is null when the SDK returned no list, so a list is created on first
                // use.
                if (mNameList == null) {
                    mNameList = new ArrayList<String>();
                }
                mNameList.add(otherPhone);
            } else {
                if (mNameList != null) {
                    mNameList.remove(otherPhone);
                }
            }
            // Writes the whole edited list back so the SDK's muted-users setting matches the
            // toggle.
            if (mNameList != null) {
                options.setUsersOfNotificationDisabled(mNameList);
            }
        } else if (id == topChatToggle.getId()) {
            // The pin list is stored by TopListUtils, keyed by the peer's phone.
            if(isChecked) {
                TopListUtils.getInstance(PersonalChatSetActivity.this).insert(otherPhone);
            } else {
                TopListUtils.getInstance(PersonalChatSetActivity.this).delete(otherPhone);
            }
            // 刷新列表
            sendBroadcast(new Intent("refersh_message"));
        }
    }

    /**
     * Like MyTask but returns the raw response body; onPostExecute parses it and opens
     * AttentionActivity for its phone field. A null body or a missing phone field produces no
     * visible result.
     */
    class UserTask extends AsyncTask<String, Void, String> {

        String md5;

        public UserTask(String md5){
            this.md5 = md5;
        }


        @Override
        protected String doInBackground(String... params) {
            HttpClient client = new DefaultHttpClient();                                              //http client
            HttpGet request = new HttpGet(params[0]);
            request.addHeader("Content-Type", "application/json");
            try {
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity(), "utf-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject jsonData = new JSONObject(s);

                    Intent intent = new Intent(PersonalChatSetActivity.this, AttentionActivity.class);
                    intent.putExtra("otherPhone", jsonData.getString("phone"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 发起群聊选择结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only for the picker launched from the add tile, with RESULT_OK and non-null
        // data. The network check comes first so group creation is not attempted offline.
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            if (NetWorkUtil.isNetworkAvailable(this)) {
                new OncreateGroup(data.getStringArrayListExtra("selected_phone"), data.getStringArrayListExtra("selected_name")).start();
            } else {
                showToast("无可用网络");
            }
        }
    }
    /**
     * Creates the group on a plain background thread because the SDK call blocks. The constructor
     * runs on the calling (UI) thread and shows the progress dialog before start().
     */
    class OncreateGroup extends Thread {

        private EMGroup emGroup;
        private List<String> userList;
        private List<String> userNameList;
        private ColaProgress cpGroup = null;
        private GroupDaoImpl groupDao;

        public OncreateGroup(List<String> userList, List<String> userNameList) {
            this.userList = userList;
            this.userNameList = userNameList;
            groupDao = new GroupDaoImpl(PersonalChatSetActivity.this);
            cpGroup = ColaProgress.show(PersonalChatSetActivity.this, "正在建立群聊", true, false, null);
        }


        @Override
        public void run() {
            super.run();
            // Copies the selected phones into the array form the SDK call takes.
            String[] members = new String[userList.size()];
            for (int i = 0; i < userList.size(); i++) {
                members[i] = userList.get(i);
            }

            try {
                // Creates the group with a fixed name and an empty description. The returned group
                // id is what the local row, the conversation and the chat intent all use.
                emGroup = EMGroupManager.getInstance().createPrivateGroup("普通群聊", "", members, true, 2000);
                GroupSqlEntity groupEntity = new GroupSqlEntity();
                groupEntity.setActivityid("");
                groupEntity.setGroupid(emGroup.getGroupId());
                groupEntity.setGroupimage("");
                groupEntity.setName(emGroup.getGroupName());
                groupEntity.setGrouptype("普通");
                // Records the group locally with empty activity id and image, typed as an ordinary
                // group.
                groupDao.insert(groupEntity);

                if (cpGroup != null && cpGroup.isShowing() && !PersonalChatSetActivity.this.isFinishing()) {
                    cpGroup.dismiss();
                }
                // Joins the selected names with commas and none after the last: [A, B, C] gives
                // A,B,C. An empty list yields an empty string.
                StringBuffer buffer = new StringBuffer();
                for (int j = 0; j < userNameList.size(); j++) {
                    if (j == userNameList.size() - 1) {
                        buffer.append(userNameList.get(j));
                    } else
                        buffer.append(userNameList.get(j) + ",");
                }

                EMConversation conversation = EMChatManager.getInstance().getConversation(emGroup.getGroupId());
                // Builds a group text message saying the current user invited the listed names,
                // tagged with the activity flag and invitetype attribute. setReceipt makes the
                // group id the recipient. It is added to the conversation before sending so it
                // appears at once.
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.setChatType(EMMessage.ChatType.GroupChat);
                TextMessageBody txtBody = new TextMessageBody(UserUtils.getInstance(PersonalChatSetActivity.this).getNickName() + "邀请" + buffer.toString() + "加入了群聊");
                message.addBody(txtBody);
                message.setAttribute("activity", true);
                message.setAttribute("invitetype", 7);
                message.setReceipt(emGroup.getGroupId());
                conversation.addMessage(message);
                EMChatManager.getInstance().sendMessage(message);
                // Opens the new group chat, posts UpdateMessageEvent so subscribers refresh, then
                // closes this screen.
                Intent intent = new Intent(PersonalChatSetActivity.this, ChatActivity.class);
                intent.putExtra("groupId", emGroup.getGroupId());
                intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                intent.putExtra("msgtypes", 1);
                startActivity(intent);
                EventBus.getDefault().post(new Event.UpdateMessageEvent());
                AppManager.getAppManager().finishActivity();
            } catch (EaseMobException e) {
                // On SDK failure only the dialog is dismissed and no message is shown. If creation
                // itself failed, no local row exists, because insert comes after it.
                e.printStackTrace();
                if (cpGroup != null && cpGroup.isShowing() && !PersonalChatSetActivity.this.isFinishing()) {
                    cpGroup.dismiss();
                }
            }

        }
    }
}
