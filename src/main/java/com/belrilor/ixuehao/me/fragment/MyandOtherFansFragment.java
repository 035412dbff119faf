/*
 * Shows the fans of a given phone number in a pull-to-refresh list, with a local text filter above
 * it. On the first load, if the phone is the signed-in user's and local Follow rows point at it,
 * the entries are built from the local User table, and any follower missing there is fetched in
 * one batch request. Otherwise it runs a follow check once and requests the fans pages from the
 * server, using a cursor. friendLists is the list the adapter shows and mCopyList keeps every
 * loaded entry, so the search box can filter and restore in place. EventBus is registered on the
 * first view creation and unregistered in onDestroy.
 */
package com.belrilor.ixuehao.me.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.cmd.Calibration;
import com.belrilor.ixuehao.activity.cmd.HttpRequestManager;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.circle.adapter.UserListAdapter;
import com.belrilor.ixuehao.circle.entity.SiteSearchUsersEntity;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.database.model.Follow;
import com.belrilor.ixuehao.database.model.User;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.UsersResponseEntity;
import com.belrilor.ixuehao.message.IxuehaoActivity;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 功能：我的或他人的粉丝列表
 */
public class MyandOtherFansFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    // 我的粉丝列表，自己的粉丝显示
    private ListView myListView;
    // Ixuehao列表头部信息
    private View headView;
    /**
     * Pull-to-refresh wrapper; myListView is the ListView it wraps, and it holds both the header
     * and the adapter.
     */
    PullToRefreshListView contacts_pulllistview;
    // 对话框
    private ColaProgress cp;
    // 好友列表的适配器
    private UserListAdapter adapter;
    // 分页时cursor从0开始
    private int cursor = 0;
    /**
     * The list the adapter is bound to; searching clears and refills this same instance, so the
     * adapter never needs rebinding.
     */
    private List<SiteSearchUsersEntity> friendLists;
    // 获取到好友的列表
    private List<SiteSearchUsersEntity> friendList;
    private List<Follow> find;
    // 本地存在数据，就不用去联网
    private boolean hasLocalData = true;
    // 增量
    private boolean isCheck = false;
    private Handler handler;
    private LinearLayout contacts_linear;
    // 上拉刷新布局
    public LinearLayout pull_to_load_footer_content;
    public ProgressBar pull_to_load_footer_progressbar;
    public TextView pull_to_load_footer_hint_textview;
    public View view;
    // 是否显示了完整的联系人列表
    private boolean isLoaded = false;
    // 本地数据库中没有的用户手机号，需联网获取
    private List<String> mUsersPhone;
    // 搜索输入框
    private ClearEditText mSearchEt;
    // 本地搜索列表
    private List<SiteSearchUsersEntity> mSearchList;
    // 数据集备份
    private List<SiteSearchUsersEntity> mCopyList;
    // 点击后显示搜索框的布局
    private RelativeLayout mClickLayout;
    /**
     * Cached so that later onCreateView calls reuse the same inflated view and keep the list
     * state.
     */
    private View rootView;

    /**
     * Needed when the framework re-creates the fragment; myPhone is then restored from the
     * arguments in onCreate, but type is not in the arguments, so it stays 0.
     */
    public MyandOtherFansFragment() {

    }

    String myPhone;
    int type;

    /**
     * Puts the phone into the arguments as well as the field, so it survives re-creation through
     * the no-arg constructor.
     */
    public MyandOtherFansFragment(String myPhone, int type) {
        this.myPhone = myPhone;
        this.type = type;
        Bundle args = new Bundle();
        args.putString("myPhone", myPhone);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            myPhone = getArguments().getString("myPhone");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, wires the views and registers with EventBus, which keeps
        // registration to once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_contacts, null);
            initView(rootView);
            EventBus.getDefault().register(this);
        } else {
            // A view may have only one parent, so the cached root is detached from its old
            // container before it is returned again; adding it unchanged would throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView(View view) {
        cp = ColaProgress.show(getActivity(), "正在加载", true, false, null);
        handler = new Handler();
        // These lists must exist before getMyfans, which appends to them right away.
        mCopyList = new ArrayList<SiteSearchUsersEntity>();
        mSearchList = new ArrayList<SiteSearchUsersEntity>();
        mUsersPhone = new ArrayList<String>();
        friendList = new ArrayList<SiteSearchUsersEntity>();
        friendLists = new ArrayList<SiteSearchUsersEntity>();
        contacts_linear = (LinearLayout) view.findViewById(R.id.contacts_linear);
        contacts_linear.setVisibility(View.GONE);
        contacts_pulllistview = (PullToRefreshListView) view.findViewById(R.id.contacts_pulllistview);
        myListView = contacts_pulllistview.getRefreshableView();
        registerForContextMenu(myListView);
        mClickLayout = (RelativeLayout) view.findViewById(R.id.search_click_layout);
        mSearchEt = (ClearEditText) view.findViewById(R.id.contacts_edit);
        mSearchEt.addTextChangedListener(this);
        mClickLayout.setOnClickListener(this);
        mSearchEt.setOnFocusChangeListener(this);
        // The header goes in before any setAdapter call in getMyfans; it takes ListView position
        // 0, ahead of the adapter rows.
        addHeadView();
        // With mode DISABLED the user cannot pull, so the refresh callbacks below are not
        // triggered by gestures.
        contacts_pulllistview.setMode(PullToRefreshBase.Mode.DISABLED);
        contacts_pulllistview.setOnRefreshListener(this);
        // 获取数据
        getMyfans();
        cp.dismiss();
    }

    /**
     * Inflates the load-more footer and keeps its content, progress bar and hint in the public
     * fields for outside use.
     */
    protected View addFooterBaseView() {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_load_footer, null);
        // 上拉加载更多
        // 上拉布局
        pull_to_load_footer_content = (LinearLayout) view.findViewById(R.id.pull_to_load_footer_content);

        pull_to_load_footer_progressbar = (ProgressBar) view.findViewById(R.id.pull_to_load_footer_progressbar);

        pull_to_load_footer_hint_textview = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
        return view;
    }

    /**
     * add a head view into listview header
     */
    private void addHeadView() {
        // Clicking the header opens IxuehaoActivity.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_head_ixuehao, null);
        myListView.addHeaderView(headView);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IxuehaoActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 获取我的粉丝
     */
    private void getMyfans() {
        // isLoaded is set only by the local-data branch, so after it has run every further load
        // just reports completion.
        if (isLoaded) {
            T.showShort(getActivity(), "数据加载完毕");
            contacts_pulllistview.onRefreshComplete();
        } else {
            // 此处获得的数据只有用户的手机号码，需通过手机号码去查找本地数据库的user表
            List<Follow> find = DataSupport.select("from_phone")
                    .where("to_phone = ? and type = ?", UserUtils.getInstance(getActivity()).getPhone(), Config.follow)
                    .find(Follow.class);
            // 如果传过来的电话是自己的电话并且本地有粉丝数据，就使用本地数据
            if (find != null && myPhone.equals(UserUtils.getInstance(getActivity()).getPhone())) {
                // Taken only on the first load: hasLocalData turns false once the network branch
                // runs, so later loads skip local data even if rows exist.
                if (find != null && find.size() != 0 && hasLocalData) {
                    // The adapter is bound to the empty friendLists first; rows are appended
                    // afterwards and shown on notify.
                    adapter = new UserListAdapter(getActivity(), friendLists);
                    // 添加适配器
                    myListView.setAdapter(adapter);
                    contacts_pulllistview.setMode(PullToRefreshBase.Mode.DISABLED);
                    for (int i = 0; i < find.size(); i++) {
                        // Each follower phone is looked up in the User table and the first match
                        // is used; the other constructor arguments are fixed as 0, 0, null and
                        // null.
                        List<User> users = DataSupport.where("phone = ?", find.get(i).getFrom_phone()).find(User.class);
                        if (users != null && users.size() != 0) {
                            friendLists
                                    .add(new SiteSearchUsersEntity(users.get(0).getNickname(), users.get(0).getPhone(), users.get(0).getIcon(),
                                            users.get(0).getSchool(), users.get(0).getSex(), 0, 0, users.get(0).getBirthday(), users.get(0).getSign(),
                                            users.get(0).getQrcode(), users.get(0).getFans_count(), users.get(0).getIxuehao(), null, null, users.get(0)
                                                    .isEachother()));
                        } else {
                            // Followers with no local User row are gathered here for a single
                            // server request.
                            mUsersPhone.add(find.get(i).getFrom_phone());
                        }
                    }
                    // Example: 3 follower rows, 2 found locally, gives mUsersPhone size 1, so the
                    // request runs; with all 3 found it notifies at once and snapshots the list
                    // for searching.
                    if (mUsersPhone.size() == 0) {
                        adapter.notifyDataSetChanged();
                        mCopyList.addAll(friendLists);
                    } else {
                        HttpRequestManager.getUser(getActivity(), mUsersPhone, new JsonHttpResponseHandler("UTF-8") {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                boolean success = SchoolUtils.isSuccess(statusCode, response);
                                try {
                                    if (success) {
                                        // Each result's info entity is appended to the shown list,
                                        // and its phone is kept for the user check below.
                                        List<UsersResponseEntity> temp = JSONArray.parseArray(response.getJSONArray("results").toString(),
                                                UsersResponseEntity.class);
                                        List<String> phones = new ArrayList<String>();
                                        for (UsersResponseEntity item : temp) {
                                            friendLists.add(item.getInfo());
                                            phones.add(item.getPhone());
                                        }
                                        // The adapter change is posted to the UI thread and
                                        // skipped when the fragment is no longer attached.
                                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                        // Until this runs, mCopyList is still empty in this
                                        // branch, so a search typed before the response matches
                                        // nothing.
                                        mCopyList.addAll(friendLists);
                                        Calibration.checkUser(getActivity(), phones);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Runs before the batch request answers, so the branch is already marked
                    // loaded while fetched users may still be on the way.
                    contacts_pulllistview.onRefreshComplete();
                    cp.dismiss();
                    isLoaded = true;
                    return;
                }
            }
            // 增量
            if (!isCheck) {
                // Runs once per fragment instance, and it also switches off the local-data branch
                // for all later loads.
                Calibration.checkFollow(getActivity(), 1);
                isCheck = true;
                hasLocalData = false;
            }
            RequestParams params = new RequestParams();
            // The cursor is 0 on the first or refreshed page and is then taken from each response,
            // so the next request continues from there.
            params.put("cursor", cursor);
            params.put("page_size", 1000000);
            // Requests the fans of myPhone, which may be another user's phone, with the cursor and
            // page size as query parameters.
            HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + myPhone + "/fans?", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // A null body only ends the refresh state and leaves the list unchanged.
                    if (response == null) {
                        contacts_pulllistview.onRefreshComplete();
                    } else {
                        boolean succeeded = JsonLoginRegiste.isSuccess(response);
                        if (succeeded) {
                            // If parsing throws, friendList stays the cleared list, so the
                            // empty-result toast below fires.
                            friendList.clear();
                            try {
                                friendList = JSON.parseArray(response.getJSONArray("results").toString(), SiteSearchUsersEntity.class);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // The toast is skipped when the fragment is detached or its activity
                            // is finishing, since there is no context to show it in.
                            if (friendList.size() == 0 && getActivity() != null && !getActivity().isFinishing()) {
                                Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();

                            }
                            // New rows go to both the shown list and the backup, so the search
                            // covers every page loaded so far.
                            friendLists.addAll(friendList);
                            mCopyList.addAll(friendList);
                            // Example: the first call sends cursor 0, binds a new adapter and
                            // stores the returned cursor, for instance 20; the next load sends 20,
                            // appends the rows and only notifies the existing adapter.
                            if (cursor == 0) {
                                adapter = new UserListAdapter(getActivity(), friendLists);
                                // 添加适配器
                                myListView.setAdapter(adapter);
                                try {
                                    cursor = response.getInt("cursor");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    cursor = response.getInt("cursor");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                adapter.notifyDataSetChanged();
                            }
                            contacts_pulllistview.onRefreshComplete();
                        } else {
                            contacts_pulllistview.onRefreshComplete();
                            try {
                                // Error "200017" gets a fixed message saying the phone does not
                                // exist; any other error shows the server's message, and a missing
                                // "error" key ends in the catch.
                                if (response.getString("error").equals("200017")) {
                                    Toast.makeText(getActivity(), "手机号不存在", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), JsonLoginRegiste.getError(response), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish follows both success and failure, so the indicator is dismissed
                    // either way.
                    cp.dismiss();
                }
            });
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh empties both lists and resets the cursor, so the reload takes the cursor 0
        // path and binds a new adapter.
        if (friendList != null || friendList.size() != 0) {
            friendList.clear();
        }
        if (friendLists != null || friendLists.size() != 0) {
            friendLists.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        // 刷新时设置cursor=0
        cursor = 0;
        getMyfans();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads from the stored cursor and appends to what is already shown.
        getMyfans();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On losing focus with no text, the tap-to-search layout returns in place of the input;
        // when text is present the input stays.
        if (hasFocus == false) {
            if (mSearchEt.getText().toString().isEmpty()) {
                mClickLayout.setVisibility(View.VISIBLE);
                mSearchEt.setVisibility(View.GONE);
            }
        }
    }

    // 点击搜索框
    @Override
    public void onClick(View v) {
        // Swaps the tap layout for the input, focuses it and opens the keyboard so the user can
        // type at once.
        mClickLayout.setVisibility(View.GONE);
        mSearchEt.setVisibility(View.VISIBLE);
        mSearchEt.requestFocus();
        KeyBoardUtils.openKeybord(mSearchEt, getActivity());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text restores the full backup into the shown list; any other text filters the
        // backup.
        if (s.toString().isEmpty()) {
            friendLists.clear();
            friendLists.addAll(mCopyList);
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            ConditionalSearch(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /** 搜索条件查询 */
    public void ConditionalSearch(String key) {
        // Case-sensitive substring match on nickname or school; for example, key "北" keeps a user
        // whose school is "北京大学".
        mSearchList.clear();
        for (SiteSearchUsersEntity site : mCopyList) {
            if (site.getNickname().contains(key) || site.getSchool().contains(key)) {
                mSearchList.add(site);
            }
        }
        // The shown list is refilled in place from the matches, since the adapter holds this same
        // list instance.
        friendLists.clear();
        friendLists.addAll(mSearchList);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the single registration made in onCreateView, so events stop reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /** 触发刷新列表 */
    public void onEventMainThread(Event.NoEvent event) {
        // EventBus delivers this on the main thread; the adapter exists only once a load has bound
        // it, so an unfollow before the fans list loaded (or after its load failed) has nothing to notify.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
