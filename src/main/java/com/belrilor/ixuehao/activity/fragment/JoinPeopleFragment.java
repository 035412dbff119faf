/*
 * Lists the participants of one activity from a list of phone numbers, fetching user details
 * twenty phones at a time. onCreateView builds the RecyclerView and adapter and requests the first
 * page; each POST response goes to the handler as message 1002, which appends the parsed users and
 * refreshes the adapter. Scrolling to the last row requests the next page. Removal comes from a
 * long press (launcher only) or an ExitActivityEvent; both go through a confirm dialog to
 * exitActivity, which PUTs the phone and on success removes the row and drops the user from the
 * chat group groupId. Tapping a row opens AttentionActivity for that user.
 */
package com.belrilor.ixuehao.activity.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.JoinsPeopleAdapter;
import com.belrilor.ixuehao.activity.bean.ExitActivityBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.activity.listener.Listener;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.JoinPeopleActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.me.entity.UserPhoneEntity;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.me.entity.UsersEntity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.widget.CustomDialog;
import com.belrilor.ixuehao.widget.imagechooser.log.L;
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
 * 功能：参与活动人员子界面
 */
public class JoinPeopleFragment extends Fragment implements ItemClickSupport.onItemClickListener {
    private List<String> mPhoneList = null;
    private View view = null;
    private RecyclerView mChildJoinPeopleLv = null;
    private LinearLayoutManager layoutManager = null;
    private List<UserPhoneResponseEntity> mDataList = null;
    private JoinsPeopleAdapter mJoinsPeopleAdapter = null;
    /**
     * Set once the page being built reaches the end of mPhoneList; after that getParticipantsData
     * sends nothing.
     */
    private boolean isAll = false;
    /**
     * When true, long-pressing a row offers removal from the activity.
     */
    private boolean launcher = false;
    /**
     * Exclusive end index of the current page in mPhoneList: a page covers indexes current-20
     * through current-1, so the first request covers 0 to 19.
     */
    private int current = 20;
    private boolean isShowBottom = false;
    /**
     * Passed to the adapter; when it is 1, the row at position 0 is never offered for removal.
     */
    private int type;
    private String groupId;
    private int activityId;

    /**
     * Phones, type, launcher, groupId and activity id arrive only through this constructor; with
     * the empty constructor mPhoneList stays null and getParticipantsData sends nothing.
     */
    public JoinPeopleFragment(List<String> strList, int type, boolean launcher, String groupId, int id) {
        mPhoneList = strList;
        this.type = type;
        this.launcher = launcher;
        this.groupId = groupId;
        this.activityId = id;
    }

    public JoinPeopleFragment() {
        super();
    }


    /**
     * Created without a Looper argument, so messages run on the looper of the thread that built
     * the fragment. what 1002 carries a participants page in obj; 200007, 200009 and 200015 are
     * errno values from exitActivity, and each maps to a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An errno that comes after the screen was left has no activity to show its toast.
            if (msg.what != 1002 && getActivity() == null) return;
            if (msg.what == 1002) {
                JSONObject obj = (JSONObject) msg.obj;
                JSONArray jsonArray;
                try {
                    jsonArray = obj.getJSONArray("results");
                    List<UserPhoneResponseEntity> temp = com.alibaba.fastjson.JSONArray.parseArray(jsonArray.toString(), UserPhoneResponseEntity.class);
                    // An empty page returns without notifying the adapter.
                    if (temp == null || temp.size() == 0) return;
                    mDataList.addAll(temp);
                    mJoinsPeopleAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 200007) {
                ((JoinPeopleActivity) getActivity()).showToast("活动不存在");
            } else if (msg.what == 200009) {
                ((JoinPeopleActivity) getActivity()).showToast("活动进行中或已结束");
            } else if (msg.what == 200015) {
                ((JoinPeopleActivity) getActivity()).showToast("该用户没有参加活动");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so an ExitActivityEvent posted while
        // the fragment is paused is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_join_people_fragment, container, false);
        initView();
        return view;
    }


    private void initView() {
        mChildJoinPeopleLv = (RecyclerView) view.findViewById(R.id.activity_join_people_lv);
        setAdapter();
    }

    private void setAdapter() {
        layoutManager = new LinearLayoutManager(getActivity());
        mChildJoinPeopleLv.setLayoutManager(layoutManager);
        mDataList = new ArrayList<UserPhoneResponseEntity>();
        mJoinsPeopleAdapter = new JoinsPeopleAdapter(getActivity(), mDataList, type, launcher);
        mChildJoinPeopleLv.setAdapter(mJoinsPeopleAdapter);
        mChildJoinPeopleLv.setOnScrollListener(new RecyclerView.OnScrollListener() { @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) { JoinPeopleFragment.this.onScrolled(dx, dy); } });
        mChildJoinPeopleLv.setItemAnimator(new DefaultItemAnimator());
        // Long-press removal is wired only for the launcher; the ExitActivityEvent path is not
        // gated here.
        if (launcher) {
            mJoinsPeopleAdapter.setOnItemLongClickListener(new ItemClickSupport.onItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return showDeleteDialog(position);
                }
            });
        }

        mJoinsPeopleAdapter.setOnItemClickListener(this);
        // The first page is requested only after the adapter is attached, because the handler's
        // 1002 branch writes into mDataList and mJoinsPeopleAdapter.
        initData();
    }

    private void initData() {
        getParticipantsData(current, mPhoneList);
    }


    /**
     * 获得活动的参与的人员
     *
     * @param current 当前加载到的数量
     * @param mList   参与人员手机号码的集合
     */
    private void getParticipantsData(int current, List<String> mList) {
        if (isAll) {
            int currentCount = current - 20;
        } else if (mList != null) {
            String participantsUrl = AppContacts.url("http://203.0.113.2:8888/user/multi");
            UsersEntity ambassadorBean = new UsersEntity();
            UserPhoneEntity[] mUserPhoneEntities;
            // Array size per page, traced with 45 phones: current 20 and 40 are below 45, giving
            // 20 entries each (indexes 0–19, then 20–39); current 60 is not, giving 45 - 60 + 20 =
            // 5 entries (indexes 40–44) and setting isAll. A list of 20 or fewer phones is sent
            // whole in one page, with isAll set.
            if (mList.size() >= 20) {
                if (mList.size() != 20) {
                    if (current < mList.size()) {
                        if (mList.size() - current > 0 || mList.size() - current == 0) {
                            mUserPhoneEntities = new UserPhoneEntity[20];
                        } else {
                            mUserPhoneEntities = new UserPhoneEntity[mList.size() - current];
                        }
                    } else {
                        mUserPhoneEntities = new UserPhoneEntity[mList.size() - current + 20];
                        isAll = true;
                    }
                } else {
                    isAll = true;
                    mUserPhoneEntities = new UserPhoneEntity[mList.size()];
                }
            } else {
                isAll = true;
                mUserPhoneEntities = new UserPhoneEntity[mList.size()];
            }

            // Each slot i gets the phone at mList[current - 20 + i], so with current 40, slot 0
            // holds index 20.
            if (mUserPhoneEntities.length == 20) {
                for (int i = 0; i < 20; i++) {
                    mUserPhoneEntities[i] = new UserPhoneEntity();
                    mUserPhoneEntities[i].setPhone(mList.get(current - 20 + i));
                }
            } else {
                for (int i = 0; i < mUserPhoneEntities.length; i++) {
                    mUserPhoneEntities[i] = new UserPhoneEntity();
                    mUserPhoneEntities[i].setPhone(mList.get(current - 20 + i));
                }
            }
            ambassadorBean.setUsers(mUserPhoneEntities);
            StringEntity entity = null;
            try {
                // fastjson serializes the UsersEntity, with its users array, as the UTF-8 JSON
                // body of the POST.
                entity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSONString(ambassadorBean).toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // On status 200 the raw response is handed to the handler as message 1002 rather than
            // changing the list inside this callback. Failure and finish only call the superclass,
            // so a failed page is not retried and current still points past it.
            HttpUtils.post(getActivity(), participantsUrl, BaseActivity.initHeader(), "application/json", entity, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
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
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * 删除人员
     *
     * @param phone 删除的人员的手机号码
     */
    public void exitActivity(final String phone, final int position, final Event.ExitActivityEvent event) {
        // Removal is a PUT of the phone to the participants path of activityId; a response without
        // an errno key counts as success.
        String exitUrl = AppContacts.url("http://203.0.113.2:8888/activity/") + activityId + "/participants";
        ExitActivityBean mExitActivityBean = new ExitActivityBean(phone);
        StringEntity entity = null;
        try {
            entity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(mExitActivityBean).toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils.putJsonObjectFromNet(getActivity(), exitUrl, BaseActivity.initHeader(), "Application/Json", entity, new Listener.JsonObjectListenr() {
            @Override
            public void getResponse(JSONObject response) {
                L.i("response==" + response);
                if (response != null && !response.has("errno")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (event != null) {
                                // Only the event path passes a swipe layout to clear. A long
                                // press passes null.
                                mJoinsPeopleAdapter.mItemManger.removeShownLayouts(event.getSwipeLayout());
                            }
                            // position was captured when the dialog opened, so it indexes
                            // mDataList as it was then; notifyItemRemoved is followed by a full
                            // notifyDataSetChanged.
                            mDataList.remove(position);
                            mJoinsPeopleAdapter.notifyItemRemoved(position);
                            mJoinsPeopleAdapter.notifyDataSetChanged();
                        }
                    });
                    // removeUserFromGroup blocks on the network, so it runs on a new thread after the
                    // row removal is posted. An EaseMobException there does not stop the row removal.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EMGroupManager.getInstance().removeUserFromGroup(groupId, MD5Util.getmd5(phone));
                            } catch (EaseMobException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else if (response != null) {
                    // Only errno 200007, 200009 and 200015 reach the handler as toasts; any other
                    // errno, or a null response, shows nothing.
                    try {
                        if (response.getInt("errno") == 200007) {
                            handler.sendEmptyMessage(200007);
                        } else if (response.getInt("errno") == 200009) {
                            handler.sendEmptyMessage(200009);
                        } else if (response.getInt("errno") == 200015) {
                            handler.sendEmptyMessage(200015);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        Intent intent = new Intent(getActivity(), AttentionActivity.class);
        Bundle bundle = new Bundle();
        // The phone is taken from mDataList at the clicked position, not from mPhoneList.
        bundle.putString("otherPhone", mDataList.get(position).getPhone());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The event carries the row position and the swipe layout, and goes through the same confirm
     * dialog as a long press.
     */
    public void onEventMainThread(Event.ExitActivityEvent event) {
        int position = event.getPosition();
        showDeleteDialog(position, event);
    }

    public void onScrollStateChanged(int newState) {

    }

    public void onScrolled(int dx, int dy) {
        // Compares with mDataList.size() - 1: with 20 rows, reaching position 19 raises current to
        // 40 and asks for the next page. isShowBottom, set only inside this branch, blocks repeats
        // until the list scrolls away. current still grows after isAll is set, when
        // getParticipantsData sends nothing.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == mDataList.size() - 1) {
            if (!isShowBottom) {
                current += 20;
                getParticipantsData(current, mPhoneList);
                isShowBottom = true;
            }
        } else {
            isShowBottom = false;
        }
    }

    /**
     * 功能：显示弹窗
     */
    private boolean showDeleteDialog(final int position) {
        return showDeleteDialog(position, null);
    }

    /**
     * Returns true in every case, so a long press is always consumed, even at the protected
     * position 0 when type is 1 and no dialog appears. The message names the row's nickname, and
     * the phone is read from mDataList when the user confirms.
     */
    private boolean showDeleteDialog(final int position, final Event.ExitActivityEvent event) {
        if (!(type == 1 && position == 0)) {
            CustomDialog.Builder iBuilder = new CustomDialog.Builder(getActivity());
            iBuilder.setMessage("您确定将 " + mDataList.get(position).getInfo().getNickname() + " 移除活动？");
            iBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String phone = mDataList.get(position).getPhone();
                    exitActivity(phone, position, event);
                }
            });
            iBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            iBuilder.create().show();
        }
        return true;
    }
}
