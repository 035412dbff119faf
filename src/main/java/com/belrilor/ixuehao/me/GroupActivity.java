/*
 * Shows the user's chat groups in a searchable list, keeping a local database table of groups in
 * step with the chat SDK. A background thread reads the group list and posts message 1 to a
 * handler on the main thread. The handler updates or inserts one row per group, counting each in
 * groupTotal. Once the count reaches the list size, afterInit loads every stored row into the
 * adapter. Typing filters that list by name or converted spelling. Tapping a row checks membership
 * on the server before opening the group chat. Refresh and exit broadcasts reset the shared
 * counters and lists and run initView again.
 */
package com.belrilor.ixuehao.me;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.city.widget.CharacterParser;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.adapter.GroupAdapter;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.PinyinComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends BaseActivity {

    private TextView group_back;
    private ClearEditText mClearEditText;
    /**
     * Rows currently backing the adapter; afterInit replaces it with every stored row, and
     * filterData selects from it.
     */
    private List<GroupSqlEntity> list;
    private ListView listview;
    List<EMGroup> grouplist;
    /**
     * Number of groups processed in the current load; afterInit builds the list only when this
     * equals grouplist.size(), so it must be reset to 0 before each reload.
     */
    int groupTotal = 0;
    String token;
    private List<String> groupID;
    private List<String> sqlList;

    private IntentFilter filter;
    private IntentFilter mExitFilter;
    MyReceive receive;
    private ExitReceiver mExitReceiver;
    private GroupDaoImpl groupDao;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private GroupAdapter adapter;
    private ColaProgress cp;
    TextView group_count;
    /**
     * Row that shows the group count; it is inflated by addHead and kept here so removeHead can
     * detach it before a reload.
     */
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        // The refresh filter is only registered between onResume and onPause, so refresh
        // broadcasts are handled only while this screen is in front.
        filter = new IntentFilter("receive_ixuehao");
        receive = new MyReceive();
        // 添加接收器
        mExitReceiver = new ExitReceiver();
        mExitFilter = new IntentFilter("exit_ixuehao");
        // The exit receiver stays registered for the whole life of the activity and is
        // unregistered in onDestroy.
        registerReceiver(mExitReceiver, mExitFilter);
        initView();
    }

    private void initView() {
        // The progress dialog stays up until afterInit sees that every group has been counted.
        cp = ColaProgress.show(GroupActivity.this, "群组加载中", true, false, null);
        groupID = new ArrayList<String>();
        sqlList = new ArrayList<String>();
        groupDao = new GroupDaoImpl(GroupActivity.this);
        group_back = (TextView) findViewById(R.id.group_back);
        group_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        mClearEditText = (ClearEditText) findViewById(R.id.group_edit);
        //拼音转换器
        pinyinComparator = new PinyinComparator();

        list = new ArrayList<GroupSqlEntity>();
        listview = (ListView) findViewById(R.id.group_listview);
        // 耗时任务，放到线程中做
        new OnMyGroup().start();

        //listView点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The count view is added as a footer, so it becomes the row after the shown ones.
                // This guard keeps a footer click from reading past the end of the (filtered) rows.
                if (adapter.getCount() > position) {
                    final String groupid = ((GroupSqlEntity) adapter.getItem(position)).getGroupid();
                    // The server lookup runs on a worker thread, so the delete and the toast are
                    // posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                    try {
                        //检验是否在群聊中
                        if (EMGroupManager.getInstance().getGroupFromServer(groupid) != null) {
                            //根据ID，判断是否存在
                            EMGroup emGroup = EMGroupManager.getInstance().getGroupFromServer(groupid);
                            List<String> members = emGroup.getMembers();

                            //判断成员是否存在
                            if (!members.contains(MD5Util.getmd5(UserUtils.getInstance(GroupActivity.this).getPhone()))) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                //如果已不在群聊中，删除本地数据库群组信息
                                deleSql(groupid);
                                showToast("您已不在群聊中");
                                    }
                                });
                                // Returning here skips opening the chat for a group the user has
                                // left.
                                return;
                            }
                        }
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(GroupActivity.this, ChatActivity.class);
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                    intent.putExtra("groupId", groupid);
                    startActivity(intent);
                        }
                    }).start();
                }
            }
        });

        //搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count row is refreshed after each filter, so it shows the number of matches
                // rather than the total.
                filterData(s.toString());
                if (adapter.getCount() == 0) {
                    group_count.setText("没有群组");
                } else {
                    group_count.setText("共" + adapter.getCount() + "个群组");
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // With an empty query the adapter receives list itself rather than a copy. A name matches
        // if it contains the query anywhere, or if its spelling from characterParser starts with
        // it. For example, a query of "ab" keeps a group whose converted name begins with "ab".
        List<GroupSqlEntity> filterDateList = new ArrayList<GroupSqlEntity>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = list;
        } else {
            filterDateList.clear();
            for (GroupSqlEntity sortModel : list) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        adapter.updateListView(filterDateList);
    }

    //添加Head
    private void addHead() {
        //添加头部信息
        view = LayoutInflater.from(this).inflate(R.layout.group_head, null);
        group_count = (TextView) view.findViewById(R.id.group_count);
        listview.addFooterView(view);
    }

    //删除Head
    private void removeHead() {
        // The view is null until the first load finishes, so a refresh that arrives before then
        // removes nothing.
        if (view != null) {
            listview.removeFooterView(view);
        }
    }

    // 处理获取到的群组列表，同步到本地数据库
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                // With no groups, afterInit is called directly; 0 equals 0, so it shows an empty
                // list with "没有群组".
                if (grouplist.size() > 0) {
                    for (int i = 0; i < grouplist.size(); i++) {
                        //根据群组ID查询本地数据库，已存在则更新名称，否则新建
                        List<GroupSqlEntity> lists = groupDao.find(new String[]{"id", "name", "groupid", "activityid", "groupimage", "grouptype"},
                                " groupid = ? ", new String[]{grouplist.get(i).getGroupId()}, null, null, null, null);
                        // An existing row keeps its stored type and activity id; only the name is
                        // refreshed from the SDK.
                        if (lists != null && lists.size() > 0) {
                            GroupSqlEntity groupEntity = lists.get(0);
                            groupEntity.setName(grouplist.get(i).getGroupName());
                            groupDao.update(groupEntity);
                            groupTotal++;
                            // afterInit is called after every group, but it only builds the list
                            // on the last one. With 3 groups, only the third call, with groupTotal
                            // at 3, passes its check.
                            afterInit();
                        } else {
                            EMGroup group = grouplist.get(i);
                            GroupSqlEntity groupEntity = new GroupSqlEntity();
                            groupEntity.setGroupid(group.getGroupId());
                            groupEntity.setName(group.getGroupName());
                            groupEntity.setGrouptype("");
                            groupEntity.setActivityid("");
                            String description = group.getDescription();
                            // A description of the form type|activityid is split at the first "|".
                            // For example, "2|1001" gives type "2" and activity id "1001". A null,
                            // empty or "0000" description leaves both fields empty. Any other
                            // description is treated as an activity id and sent to GroupTask,
                            // which looks up the type.
                            if (description != null && !"".equals(description) && !"0000".equals(description)) {
                                if (description.contains("|")) {
                                    String type = description.substring(0, description.indexOf("|"));
                                    groupEntity.setGrouptype(type);
                                    String activityid = description.substring(description.indexOf("|") + 1, description.length());
                                    groupEntity.setActivityid(activityid);
                                } else {
                                    //联网获取群组类型
                                    String url = AppContacts.url("http://203.0.113.30:8888/activity/") + grouplist.get(i).getDescription();
                                    new GroupTask(group).execute(url);
                                }
                            }
                            // The row is inserted right away, before GroupTask ends, so the task's
                            // onPostExecute finds it and only sets its type.
                            groupDao.insert(groupEntity);
                            groupTotal++;
                            afterInit();
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    afterInit();
                }
            }
        }
    };

    /**
     * 访问服务器的异步线程
     */
    class GroupTask extends AsyncTask<String, Void, String> {
        EMGroup group;

        public GroupTask(EMGroup group) {
            this.group = group;
        }

        /**
         * Sends a GET to the given URL and returns the body, decoded as UTF-8, only on HTTP 200.
         * Any other status or I/O error gives null, and onPostExecute then does nothing.
         */
        @Override
        protected String doInBackground(String... params) {
            // 请求群组类型
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(params[0]);
            get.addHeader("Content-Type", "application/json");
            try {
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity(), "utf-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                List<GroupSqlEntity> lists = groupDao.find(new String[]{"id", "name", "groupid", "activityid", "groupimage", "grouptype"},
                        " groupid = ? ", new String[]{group.getGroupId()}, null, null, null, null);
                if (lists != null && lists.size() > 0) {
                    try {
                        GroupSqlEntity groupUpdate = lists.get(0);
                        groupUpdate.setGrouptype(jsonObject.getString("type"));
                        groupDao.update(groupUpdate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    GroupSqlEntity groupEntity = new GroupSqlEntity();
                    groupEntity.setGroupid(group.getGroupId());
                    groupEntity.setName(group.getGroupName());
                    String activityid = group.getDescription();
                    groupEntity.setActivityid(activityid);
                    groupEntity.setGrouptype(jsonObject.getString("type"));
                    groupDao.insert(groupEntity);
                }
                groupTotal++;
                afterInit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    static String poster;

    // 获取群组
    class OnMyGroup extends Thread {
        @Override
        public void run() {
            super.run();
            //获取所有群组
            grouplist = EMGroupManager.getInstance().getAllGroups();
            handler.sendEmptyMessage(1);
        }
    }

    // 全部加载完成后初始化数据
    private void afterInit() {

        // The list is built only when the count of processed groups equals the number fetched.
        if (groupTotal == grouplist.size()) {
            //fetch all data from sql
            list = groupDao.find();
            addHead();
            //设置适配器
            adapter = new GroupAdapter(GroupActivity.this, list, grouplist);
            listview.setAdapter(adapter);
            if (adapter.getCount() == 0) {
                group_count.setText("没有群组");
            } else {
                group_count.setText("共" + adapter.getCount() + "个群组");
            }
            cp.dismiss();
        }
    }

    /**
     * 删除异常群组数据
     */
    private void deleSql(String groupID) {
        //根据查询判定，现存的群组是否存在，删除异常群组
        List<GroupSqlEntity> lists = groupDao.find(new String[]{"id", "name", "groupid", "activityid", "groupimage", "grouptype"},
                " groupid = ? ", new String[]{groupID}, null, null, null, null);
        if (lists == null || lists.size() == 0) {
            return;
        }

        //调用删除方法，删除本地已经不存在的群组内容
        groupDao.delete(lists.get(0).id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receive);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receive, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mExitReceiver);
        super.onDestroy();
    }


    /**
     * 内部类方法，监听刷新广播，重新加载群组列表
     */
    class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("", "---开始刷新群聊列表---");
            groupID.clear();
            sqlList.clear();
            list.clear();

            groupTotal = 0;
            removeHead();
            //初始化
            initView();
        }
    }

    /**
     * 内部类方法，监听是否退出群组
     */
    class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("", "---开始刷新群聊列表---");
            groupID.clear();
            sqlList.clear();
            list.clear();

            groupTotal = 0;
            removeHead();
            //初始化
            initView();
        }
    }

}
