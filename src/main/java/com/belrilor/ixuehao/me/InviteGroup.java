/*
 * Lets the user pick chat groups and sends each chosen group one prepared group message, either an
 * activity invite or a share card, depending on the "type" extra. On start, a background thread
 * loads the user's groups from the chat server and posts message 1 to the handler, which builds
 * the list and adopts the adapter's selection map. Row clicks toggle a checkbox and keep a running
 * count. The confirm button copies the selected group ids into groupList and starts the one send
 * thread that matches the type. Four of the six send threads also fetch each group and sync it
 * into a local group table before sending. Every thread reports one success or failure code
 * through the handler, which shows a toast, dismisses the dialog and closes the screen.
 */
package com.belrilor.ixuehao.me;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.bean.GameBean;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.me.adapter.InviteGroupAdapter;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.dao.impl.UserDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.entity.SendMessageEntity;
import com.belrilor.ixuehao.message.utils.SendMessageUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteGroup extends BaseActivity {
    /**
     * 组件
     */
    private ListView invitegroup_listview;
    private TextView invitegroup_back;
    /**
     * Confirm button. Its label shows how many groups are selected, and its click starts the send
     * for the current type.
     */
    private TextView invitegroup_nume;
    /**
     * Title view. It is changed only for type 7, where it is set to the game-share title.
     */
    private TextView titleTv;
    /**
     * 全部群聊
     */
    private List<EMGroup> grouplist;
    /**
     * 外部传递的参数
     */
    private ActivityDetailsBean mActivityDetailsBean;
    /**
     * Post being shared. It is read only for type 5 and used only by PostsShare.
     */
    private PostsDetailsEntity postsEntity;
    private int type;
    /**
     * 已选择的群聊数量
     */
    private int checkNum;
    /**
     * 各位置群聊的选择状态
     */
    HashMap<Integer, Boolean> hashMap;
    /**
     * dialog
     */
    private ColaProgress cp;
    /**
     * Ids of the selected groups, in list order. The confirm click fills it, and whichever send
     * thread that click starts reads it.
     */
    private List<String> groupList;
    private InviteGroupAdapter adapter;

    /**
     * Local store of group rows keyed by the groupid column. The send threads and GroupTask look
     * up, update or insert rows through it.
     */
    private GroupDaoImpl groupDao;
    UserDaoImpl userDao;
    /**
     * Game to share and its id extra. Both are set only for type 7 and are read by
     * ShareGameThread.
     */
    private GameBean mGameBean;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitegroup);
        initView();
    }

    private void initView() {
        userDao = new UserDaoImpl(this);
        groupDao = new GroupDaoImpl(this);
        // Loading dialog shown while the groups are fetched. Message 1 dismisses it once the list
        // is built.
        cp = ColaProgress.show(this, "正在加载群聊信息", true, false, null);
        // This empty map only serves until message 1 arrives, which replaces it with the adapter's
        // own selection map.
        hashMap = new HashMap<Integer, Boolean>();
        groupList = new ArrayList<String>();
        // The "type" extra is required. It decides which extras are read here and which send
        // thread the confirm button starts: 1, 2, 4 and 3 activity messages, 5 post share, 6 meet share,
        // 7 game share, 12 label share.
        type = getIntent().getExtras().getInt("type");
        invitegroup_back = (TextView) findViewById(R.id.invitegroup_back);
        invitegroup_nume = (TextView) findViewById(R.id.invitegroup_nume);
        titleTv=(TextView) findViewById(R.id.invitegroup_title);
        // Which serializable extra is read depends on type: "posts" for 5, "game" plus a string
        // "id" for 7, and "mActivityDetailsBean" for every other type except 12. Type 12 reads its
        // "content" and "title" extras later, in LabelThread.
        if (type == 5) {
            postsEntity = (PostsDetailsEntity) getIntent().getExtras().getSerializable("posts");
        } else if(type==7) {
            titleTv.setText("游戏分享");
             mGameBean = (GameBean) getIntent().getSerializableExtra("game");
             id = getIntent().getStringExtra("id");
        }else if (type != 12) {
            mActivityDetailsBean = (ActivityDetailsBean) getIntent().getExtras().getSerializable("mActivityDetailsBean");
        }
        invitegroup_listview = (ListView) findViewById(R.id.invitegroup_listview);
        // Groups load off the main thread. The list gets an adapter only when the handler receives
        // message 1, so clicks before that hit an empty list.
        new Mythread().start();
        invitegroup_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is cast to the adapter's ViewHolder. Toggling its checkbox here,
                // rather than relying on the row's own state, is what drives selection.
                InviteGroupAdapter.ViewHolder holder = (InviteGroupAdapter.ViewHolder) view.getTag();
                holder.invitegroup_item_checkbox.toggle();
                // The count follows each toggle. For example, checking rows 0 and 2 gives checkNum
                // 2 and the label "确定(2个)"; unchecking row 2 then gives 1.
                if (holder.invitegroup_item_checkbox.isChecked()) {
                    checkNum++;
                    hashMap.put(position, true);
                } else {
                    checkNum--;
                    hashMap.put(position, false);
                }
                // With nothing selected, the label drops the count and goes back to the plain
                // text.
                if (checkNum == 0) {
                    invitegroup_nume.setText("确定");
                } else {
                    invitegroup_nume.setText("确定(" + checkNum + "个)");
                }
            }
        });
        invitegroup_nume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a zero count, only a toast is shown. No dialog appears and no thread
                // starts.
                if (checkNum == 0) {
                    showToast("您还没有邀请群聊");
                } else {
                    // Each branch below shows a progress dialog, collects the selected ids and
                    // starts one thread. Types 1, 2 and 4 share the same invite thread.
                    if (type == 1 || type == 2 || type == 4) {//这里将发送消息进行集合
                        cp = ColaProgress.show(InviteGroup.this, "正在邀请", true, false, null);
                        // The loop reads keys 0 to size-1, so it relies on the map holding one
                        // entry per list position. For example, {0:true, 1:false, 2:true} adds the
                        // ids of groups 0 and 2, in that order.
                        for (int i = 0; i < hashMap.size(); i++) {
                            if (hashMap.get(i)) {
                                groupList.add(grouplist.get(i).getGroupId());
                            }
                        }
                        new SendMessage().start();
                    } else if (type == 3) {
                        cp = ColaProgress.show(InviteGroup.this, "正在邀请", true, false, null);
                        for (int i = 0; i < hashMap.size(); i++) {
                            if (hashMap.get(i)) {
                                groupList.add(grouplist.get(i).getGroupId());
                            }
                        }
                        new SendImageMessage().start();
                    } else if (type == 5) {
                        cp = ColaProgress.show(InviteGroup.this, "正在分享", true, false, null);
                        for (int i = 0; i < hashMap.size(); i++) {
                            if (hashMap.get(i)) {
                                groupList.add(grouplist.get(i).getGroupId());
                            }
                        }
                        new PostsShare().start();
                    } else if (type == 6) {
                        cp = ColaProgress.show(InviteGroup.this, "正在分享", true, false, null);
                        for (int i = 0; i < hashMap.size(); i++) {
                            if (hashMap.get(i)) {
                                groupList.add(grouplist.get(i).getGroupId());
                            }
                        }
                        new MeetShare().start();
                    }else if(type==7){
                        cp = ColaProgress.show(InviteGroup.this, "正在分享", true, false, null);
                        for (int i = 0; i < hashMap.size(); i++) {
                            if (hashMap.get(i)) {
                                groupList.add(grouplist.get(i).getGroupId());
                            }
                        }
                        new ShareGameThread().start();
                    }else if(type==12) {
                        cp = ColaProgress.show(InviteGroup.this, "正在分享", true, false, null);
                        for (int i = 0; i < hashMap.size(); i++) {
                            if (hashMap.get(i)) {
                                groupList.add(grouplist.get(i).getGroupId());
                            }
                        }
                        new LabelThread().start();
                    }
                }
            }
        });
        invitegroup_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen through AppManager without sending anything.
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    /**
     * Runs on the main thread and turns the worker threads' codes into UI changes. Code 1 means
     * the list loaded, 2 and 3 mean invite success and failure, and 4 and 5 mean share success and
     * failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter = new InviteGroupAdapter(grouplist, InviteGroup.this);
                invitegroup_listview.setAdapter(adapter);
                hashMap.clear();
                // The adapter's static selection map becomes hashMap. From then on, the click
                // listener and the confirm loop work on the same map the adapter holds.
                hashMap = InviteGroupAdapter.getIsSelected();
                cp.dismiss();
            } else if (msg.what == 2) {
                showToast("邀请成功");
                cp.dismiss();
                AppManager.getAppManager().finishActivity(InviteUserActivity.class);
                AppManager.getAppManager().finishActivity();
            } else if (msg.what == 3) {
                showToast("邀请失败");
                cp.dismiss();
                AppManager.getAppManager().finishActivity();
            }else if(msg.what==4){
                showToast("分享成功");
                cp.dismiss();
                AppManager.getAppManager().finishActivity();
            }else if(msg.what==5){
                showToast("分享失败");
                cp.dismiss();
                AppManager.getAppManager().finishActivity();
            }
        }
    };

    /**
     * 获取服务器上全部的群聊信息线程
     */
    class Mythread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Message 1 builds the list and dismisses the loading dialog. If this call fails,
                // it is sent with an empty list.
                grouplist = EMGroupManager.getInstance().getGroupsFromServer();
                handler.sendEmptyMessage(1);
            } catch (EaseMobException e) {
                e.printStackTrace();
                grouplist = new ArrayList<EMGroup>();
                handler.sendEmptyMessage(1);
            }
        }
    }


    /**
     * 发邀请消息
     */
    class SendMessage extends Thread {
        @Override
        public void run() {
            super.run();
            // isTotal stays true unless a send throws. On the first send failure the loop stops,
            // later groups get nothing, and code 3 is posted; otherwise code 2 is posted.
            boolean isTotal = true;
            for (int i = 0; i < groupList.size(); i++) {
                try {
                    // A failed group lookup is only logged. The invite message below is still
                    // built and sent to that group id.
                    EMGroup g = EMGroupManager.getInstance().getGroupFromServer(groupList.get(i));
                    if (g != null) {
                        //判断数据库中是否有这个群聊id
                        List<GroupSqlEntity> lists = groupDao.find(new String[]{"id",
                                "name", "groupid", "activityid", "groupimage", "grouptype"}, " groupid = ? ", new String[]{g.getGroupId()}, null, null, null, null);
                        // For a group that already has a local row, only the name is refreshed
                        // from the server.
                        if (lists != null && lists.size() > 0) {//更新
                            GroupSqlEntity mGroupSqlEntity = lists.get(0);
                            mGroupSqlEntity.setName(g.getGroupName());
                            groupDao.update(mGroupSqlEntity);
                        } else {//插入
                            GroupSqlEntity groupSql = new GroupSqlEntity();
                            groupSql.setName(g.getGroupName());
                            groupSql.setGroupid(g.getGroupId());
                            groupSql.setGrouptype("");
                            groupSql.setActivityid("");
                            // A null, empty or "0000" description leaves grouptype and activityid
                            // as empty strings.
                            if (g.getDescription() != null && !"".equals(g.getDescription()) && !"0000".equals(g.getDescription())) {
                                // A description holding "|" is split at the first "|". For
                                // example, "3|57" gives grouptype "3" and activityid "57".
                                if (g.getDescription().contains("|")) {
                                    String type = g.getDescription().substring(0, g.getDescription().indexOf("|"));
                                    String activityid = g.getDescription().substring(g.getDescription().indexOf("|") + 1, g.getDescription().length());
                                    groupSql.setGrouptype(type);
                                    groupSql.setActivityid(activityid);
                                } else {
                                    // A description without "|" is appended to the activity
                                    // endpoint, and GroupTask fetches that URL. Its result is
                                    // applied later on the main thread, and only to a row that
                                    // exists by then.
                                    String url = AppContacts.url("http://203.0.113.1:8888/activity/") + g.getDescription();
                                    new GroupTask(g).execute(url);
                                }
                            }
                            // The row is inserted right after GroupTask starts, so that task's
                            // later update finds the row.
                            groupDao.insert(groupSql);
                        }
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                SendMessageEntity mSendMessageEntity = new SendMessageEntity();
                mSendMessageEntity.setGroup(true);
                // The body and poster are built from the same activity for every group. Only the
                // receiver changes between passes.
                mSendMessageEntity.setMessageBoby("点击链接和我一起参加活动:" + mActivityDetailsBean.getName());
                // A null poster, an empty one, or one that is exactly two double-quote characters
                // falls back to the default image URL passed through AppContacts.url.
                if (mActivityDetailsBean.getPoster() == null || mActivityDetailsBean.getPoster().equals("") || mActivityDetailsBean.getPoster().equals("\"\"")) {
                    mSendMessageEntity.setPoster(AppContacts.url("http://images.example/120.png"));
                } else {
                    mSendMessageEntity.setPoster(mActivityDetailsBean.getPoster());
                }
                mSendMessageEntity.setActivity(true);
                mSendMessageEntity.setActivityid(mActivityDetailsBean.getId());
                // This thread sends invitetype 1. The others send 2 (image invite), 8 (post), 9
                // (meet), 10 (game) and 12 (label).
                mSendMessageEntity.setInvitetype(1);
                mSendMessageEntity.setUsericon(UserUtils.getInstance(InviteGroup.this).getIcon());
                mSendMessageEntity.setUsername(UserUtils.getInstance(InviteGroup.this).getNickName());
                // The receiver is the group id, and setGroup(true) marks the message as a group
                // message.
                mSendMessageEntity.setReceuser(groupList.get(i));
                try {
                    SendMessageUtils.sendMessage(mSendMessageEntity);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    isTotal = false;
                    break;
                }
            }
            if (isTotal) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        }
    }


    /**
     * Handles type 3 with the same group sync and failure rules as SendMessage, a different body
     * and invitetype 2. It updates existing local rows; for groups without one it reads the
     * description and may start GroupTask, but it inserts nothing itself.
     */
    class SendImageMessage extends Thread {
        @Override
        public void run() {
            super.run();
            boolean isTotal = true;
            for (int i = 0; i < groupList.size(); i++) {
                try {
                    EMGroup g = EMGroupManager.getInstance().getGroupFromServer(groupList.get(i));
                    if (g != null) {
                        //判断数据库中是否有这个群聊id
                        List<GroupSqlEntity> lists = groupDao.find(new String[]{"id",
                                "name", "groupid", "activityid", "groupimage", "grouptype"}, " groupid = ? ", new String[]{g.getGroupId()}, null, null, null, null);
                        if (lists != null && lists.size() > 0) {//更新
                            GroupSqlEntity mGroupSqlEntity = lists.get(0);
                            mGroupSqlEntity.setName(g.getGroupName());
                            groupDao.update(mGroupSqlEntity);
                        } else {
                            GroupSqlEntity groupSql = new GroupSqlEntity();
                            groupSql.setName(g.getGroupName());
                            groupSql.setGroupid(g.getGroupId());
                            groupSql.setGrouptype("");
                            groupSql.setActivityid("");
                            if (g.getDescription() != null && !"".equals(g.getDescription()) && !"0000".equals(g.getDescription())) {
                                if (g.getDescription().contains("|")) {
                                    String type = g.getDescription().substring(0, g.getDescription().indexOf("|"));
                                    String activityid = g.getDescription().substring(g.getDescription().indexOf("|") + 1, g.getDescription().length());
                                    groupSql.setGrouptype(type);
                                    groupSql.setActivityid(activityid);
                                } else {
                                    String url = AppContacts.url("http://203.0.113.1:8888/activity/") + g.getDescription();
                                    new GroupTask(g).execute(url);
                                }
                            }
                        }
                    }

                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                SendMessageEntity mSendMessageEntity = new SendMessageEntity();
                mSendMessageEntity.setGroup(true);
                mSendMessageEntity.setMessageBoby("我发布了个活动:" + mActivityDetailsBean.getName() + ",快来做我的形象大使吧");
                if (mActivityDetailsBean.getPoster() == null || mActivityDetailsBean.getPoster().equals("") || mActivityDetailsBean.getPoster().equals("\"\"")) {
                    mSendMessageEntity.setPoster(AppContacts.url("http://images.example/120.png"));
                } else {
                    mSendMessageEntity.setPoster(mActivityDetailsBean.getPoster());
                }
                mSendMessageEntity.setActivityid(mActivityDetailsBean.getId());
                mSendMessageEntity.setActivity(true);
                mSendMessageEntity.setInvitetype(2);
                mSendMessageEntity.setUsericon(UserUtils.getInstance(InviteGroup.this).getIcon());
                mSendMessageEntity.setUsername(UserUtils.getInstance(InviteGroup.this).getNickName());
                mSendMessageEntity.setReceuser(groupList.get(i));
                try {
                    SendMessageUtils.sendMessage(mSendMessageEntity);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    isTotal = false;
                    break;
                }
            }
            // Reports through the invite codes, so success also finishes InviteUserActivity.
            if (isTotal) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Handles type 5. It syncs each group like the invite threads, then sends the post as
     * invitetype 8. It reports through codes 2 and 3, so success also finishes InviteUserActivity.
     */
    class PostsShare extends Thread {
        @Override
        public void run() {
            super.run();
            boolean isTotal = true;
            for (int i = 0; i < groupList.size(); i++) {
                try {
                    EMGroup g = EMGroupManager.getInstance().getGroupFromServer(groupList.get(i));
                    if (g != null) {
                        List<GroupSqlEntity> lists = groupDao.find(new String[]{"id",
                                "name", "groupid", "activityid", "groupimage", "grouptype"}, " groupid = ? ", new String[]{g.getGroupId()}, null, null, null, null);
                        if (lists != null && lists.size() > 0) {//更新
                            GroupSqlEntity mGroupSqlEntity = lists.get(0);
                            mGroupSqlEntity.setName(g.getGroupName());
                            groupDao.update(mGroupSqlEntity);
                        } else {
                            GroupSqlEntity groupSql = new GroupSqlEntity();
                            groupSql.setName(g.getGroupName());
                            groupSql.setGroupid(g.getGroupId());
                            groupSql.setGrouptype("");
                            groupSql.setActivityid("");
                            if (g.getDescription() != null && !"".equals(g.getDescription()) && !"0000".equals(g.getDescription())) {
                                if (g.getDescription().contains("|")) {
                                    String type = g.getDescription().substring(0, g.getDescription().indexOf("|"));
                                    String activityid = g.getDescription().substring(g.getDescription().indexOf("|") + 1, g.getDescription().length());
                                    groupSql.setGrouptype(type);
                                    groupSql.setActivityid(activityid);
                                } else {
                                    String url = AppContacts.url("http://203.0.113.1:8888/activity/") + g.getDescription();
                                    new GroupTask(g).execute(url);
                                }
                            }
                        }
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                SendMessageEntity mSendMessageEntity = new SendMessageEntity();
                mSendMessageEntity.setGroup(true);
                // A post with empty text gets a fixed image-share body instead.
                if (postsEntity.getContent().length() == 0) {
                    mSendMessageEntity.setMessageBoby("图片分享");
                } else {
                    mSendMessageEntity.setMessageBoby(postsEntity.getContent());
                }
                mSendMessageEntity.setPostsid(postsEntity.getId());
                // A post with no pictures gets the default image as its icon; otherwise its first
                // picture is used.
                if (postsEntity.getPics().size() == 0) {
                    mSendMessageEntity.setPostsicon(AppContacts.url("http://images.example/120.png"));
                } else {
                    mSendMessageEntity.setPostsicon(postsEntity.getPics().get(0));
                }
                mSendMessageEntity.setActivity(true);
                mSendMessageEntity.setInvitetype(8);
                mSendMessageEntity.setUsericon(UserUtils.getInstance(InviteGroup.this).getIcon());
                mSendMessageEntity.setUsername(UserUtils.getInstance(InviteGroup.this).getNickName());
                mSendMessageEntity.setReceuser(groupList.get(i));
                try {
                    SendMessageUtils.sendMessage(mSendMessageEntity);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    isTotal = false;
                    break;
                }
            }
            if (isTotal) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Handles type 7. There is no group lookup or local table sync here; each selected group gets
     * an invitetype 10 card built from the game bean and the "id" extra. It reports through codes
     * 4 and 5.
     */
    class ShareGameThread extends Thread {
        @Override
        public void run() {
            super.run();
            boolean isTotal = true;
            for (int i = 0; i < groupList.size(); i++) {
                SendMessageEntity mSendMessageEntity2 = new SendMessageEntity();
                mSendMessageEntity2.setInvitetype(10);
                mSendMessageEntity2.setGroup(true);

                mSendMessageEntity2.setMessageBoby(mGameBean.getShare());

                mSendMessageEntity2.setPoster(mGameBean.getPic());
                // The activity id is fixed at 0, because this card is not tied to an activity.
                mSendMessageEntity2.setActivityid(0);
                mSendMessageEntity2.setActivity(true);
                mSendMessageEntity2.setUsericon(UserUtils.getInstance(InviteGroup.this).getIcon());
                mSendMessageEntity2.setUsername(UserUtils.getInstance(InviteGroup.this).getNickName());
                mSendMessageEntity2.setReceuser(groupList.get(i));
                mSendMessageEntity2.setTitle(mGameBean.getTitle());
                // Title, url, share text and picture are all copied onto the message. The share
                // text is also the visible body.
                mSendMessageEntity2.setUrl(mGameBean.getUrl());
                mSendMessageEntity2.setShare(mGameBean.getShare());
                mSendMessageEntity2.setPic(mGameBean.getPic());
                mSendMessageEntity2.setId(id);
                try {
                    SendMessageUtils.sendMessage(mSendMessageEntity2);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    isTotal = false;
                    break;
                }
            }
            if (isTotal) {
                // Code 4 is posted only when every send succeeded; the first failure breaks the
                // loop and posts 5.
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(5);
            }
        }
    }
    /**
     * Handles type 12. Each selected group gets an invitetype 12 message whose body and title come
     * from the "content" and "title" intent extras, with the default icon. There is no group sync,
     * and it reports through codes 4 and 5.
     */
    class LabelThread extends Thread {
        @Override
        public void run() {
            super.run();
            boolean isTotal = true;
            for (int i = 0; i < groupList.size(); i++) {
                    SendMessageEntity mSendMessageEntity = new SendMessageEntity();
                    mSendMessageEntity.setGroup(true);
                    // The extras are read again on every pass; the values are the same for each
                    // group.
                    mSendMessageEntity.setMessageBoby(getIntent().getStringExtra("content"));
                    mSendMessageEntity.setPostsicon(AppContacts.url("http://images.example/120.png"));
                    mSendMessageEntity.setActivity(true);
                    mSendMessageEntity.setInvitetype(12);
                    mSendMessageEntity.setUsericon(UserUtils.getInstance(InviteGroup.this).getIcon());
                    mSendMessageEntity.setUsername(UserUtils.getInstance(InviteGroup.this).getNickName());
                    mSendMessageEntity.setReceuser(groupList.get(i));
                    mSendMessageEntity.setTitle(getIntent().getStringExtra("title"));
                try {
                    SendMessageUtils.sendMessage(mSendMessageEntity);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    isTotal = false;
                    break;
                }
            }
            if (isTotal) {
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(5);
            }
        }
    }
    /**
     * Handles type 6. It syncs each group like the invite threads, then sends a fixed text as
     * invitetype 9 with the default icon. It reports through codes 2 and 3.
     */
    class MeetShare extends Thread {
        @Override
        public void run() {
            super.run();
            boolean isTotal = true;
            for (int i = 0; i < groupList.size(); i++) {
                try {
                    EMGroup g = EMGroupManager.getInstance().getGroupFromServer(groupList.get(i));
                    if (g != null) {
                        List<GroupSqlEntity> lists = groupDao.find(new String[]{"id",
                                "name", "groupid", "activityid", "groupimage", "grouptype"}, " groupid = ? ", new String[]{g.getGroupId()}, null, null, null, null);
                        if (lists != null && lists.size() > 0) {//更新
                            GroupSqlEntity mGroupSqlEntity = lists.get(0);
                            mGroupSqlEntity.setName(g.getGroupName());
                            groupDao.update(mGroupSqlEntity);
                        } else {
                            GroupSqlEntity groupSql = new GroupSqlEntity();
                            groupSql.setName(g.getGroupName());
                            groupSql.setGroupid(g.getGroupId());
                            groupSql.setGrouptype("");
                            groupSql.setActivityid("");
                            if (g.getDescription() != null && !"".equals(g.getDescription()) && !"0000".equals(g.getDescription())) {
                                if (g.getDescription().contains("|")) {
                                    String type = g.getDescription().substring(0, g.getDescription().indexOf("|"));
                                    String activityid = g.getDescription().substring(g.getDescription().indexOf("|") + 1, g.getDescription().length());
                                    groupSql.setGrouptype(type);
                                    groupSql.setActivityid(activityid);
                                } else {
                                    String url = AppContacts.url("http://203.0.113.1:8888/activity/") + g.getDescription();
                                    new GroupTask(g).execute(url);
                                }
                            }
                        }
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                SendMessageEntity mSendMessageEntity = new SendMessageEntity();
                mSendMessageEntity.setGroup(true);
                // The body is a fixed string; nothing from the intent goes into this message.
                mSendMessageEntity.setMessageBoby("我在偶遇中等你哈...");
                mSendMessageEntity.setPostsicon(AppContacts.url("http://images.example/120.png"));
                mSendMessageEntity.setActivity(true);
                mSendMessageEntity.setInvitetype(9);
                mSendMessageEntity.setUsericon(UserUtils.getInstance(InviteGroup.this).getIcon());
                mSendMessageEntity.setUsername(UserUtils.getInstance(InviteGroup.this).getNickName());
                mSendMessageEntity.setReceuser(groupList.get(i));
                try {
                    SendMessageUtils.sendMessage(mSendMessageEntity);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    isTotal = false;
                    break;
                }
            }
            if (isTotal) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Fetches the activity record named by a group's description and, on the main thread, writes
     * its "type" value into that group's local row.
     */
    class GroupTask extends AsyncTask<String, Void, String> {
        /**
         * The group whose local row is updated. Its id is the lookup key, and its name is written
         * back along with the type.
         */
        EMGroup g;

        public GroupTask(EMGroup g) {
            super();
            this.g = g;
        }

        /**
         * Returns the response body only for a 200 status, decoded as UTF-8. Any other status, a
         * protocol error or an IO error returns null.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseBody = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(params[0]);
            // The request is a plain GET; only the Content-Type header is set.
            httpGet.addHeader("Content-Type", "application/json");
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                StatusLine statusBody = httpResponse.getStatusLine();
                if (statusBody.getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    responseBody = EntityUtils.toString(httpEntity, "utf-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each task builds its own client and shuts its connection manager down in
                // finally, whether or not the request worked.
                httpClient.getConnectionManager().shutdown();
            }
            return responseBody;
        }

        /**
         * Runs on the main thread after the fetch. A null result means nothing is changed.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                return;
            }
            try {
                // A body that is not valid JSON throws JSONException, which is logged, and the row
                // is left as it was.
                JSONObject jsonObject = new JSONObject(s);
//                更新数据库
                List<GroupSqlEntity> lists = groupDao.find(new String[]{"id",
                        "name", "groupid", "activityid", "groupimage", "grouptype"}, " groupid = ? ", new String[]{g.getGroupId()}, null, null, null, null);
                // Only an existing row is updated. A missing "type" key throws inside the inner
                // try, so the row is not written.
                if (lists != null && lists.size() > 0) {
                    try {
                        GroupSqlEntity groupSql = lists.get(0);
                        groupSql.setName(g.getGroupName());
                        groupSql.setGrouptype(jsonObject.getString("type"));
                        groupDao.update(groupSql);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
