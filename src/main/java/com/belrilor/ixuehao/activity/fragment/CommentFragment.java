/*
 * Shows the replies to one topic in a vertical RecyclerView and loads them page by page.
 * onCreateView sets up the list and its scroll listener, then init creates the data list and
 * adapter and sends the first request. Each successful response appends its results, refreshes the
 * adapter, posts an Event.CommentEvent on EventBus and stores the returned cursor for the next
 * request. When scrolling reaches the trigger position, onScrolled sends the next request with
 * that cursor, and isShowBottom keeps it to one request per arrival.
 */
package com.belrilor.ixuehao.activity.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.CommentAdapter;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class CommentFragment extends Fragment {

    private RecyclerView mRecyclerView = null;
    private LinearLayoutManager mLayoutManager = null;
    private View contentView = null;
    private List<PostsDetailsEntity> dataList = null;
    private CommentAdapter commentAdapter;
    /**
     * Paging position sent as the cursor query parameter; it starts at 0 and is replaced by the
     * cursor that each successful response returns.
     */
    private int cursor = 0;
    private int postsId = 0;
    /**
     * True while the list sits at the trigger position, so one arrival there sends only one
     * request.
     */
    private boolean isShowBottom = false;

    public CommentFragment() {
    }

    /**
     * postsId goes into the request path. It is kept in the arguments, which a recreated fragment
     * reads back in onCreate; the no-argument constructor alone leaves it at 0.
     */
    public CommentFragment(int postsId) {
        this.postsId = postsId;
        Bundle args = new Bundle();
        args.putInt("postsId", postsId);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            postsId = getArguments().getInt("postsId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.activity_comment, container, false);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.activity_comment_recycler);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() { @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) { CommentFragment.this.onScrolled(dx, dy); } });
        init();
        return contentView;
    }

    /**
     * 初始化评论数据
     */
    private void init() {
        dataList = new ArrayList<PostsDetailsEntity>();
        commentAdapter = new CommentAdapter(dataList);
        mRecyclerView.setAdapter(commentAdapter);
        getCommentList();
    }

    /**
     * 获取评论列表数据
     */
    private void getCommentList() {

        // The path combines the user's school from UserUtils, postsId and the current cursor; with
        // cursor 0 the first page is requested.
        HttpUtils.get(AppContacts.url("http://203.0.113.1:8888/school/") + UserUtils.getInstance(getActivity()).getSchool() + "/topics/" + postsId + "/replys?cursor=" + cursor, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                //需返回一个cursor 用于判断是否还有更多
                if (statusCode == 200 && response != null) {
                    try {
                        // Items are appended and shown before the cursor is read, so a response
                        // lacking "cursor" still displays its replies but leaves cursor unchanged,
                        // and the next request asks for the same page; a missing "results" throws
                        // before anything is added.
                        dataList.addAll(JSONArray.parseArray(response.getJSONArray("results").toString(), PostsDetailsEntity.class));
                        commentAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new Event.CommentEvent());
                        cursor = response.getInt("cursor");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void onScrollStateChanged(int newState) {
    }

    public void onScrolled(int dx, int dy) {
        // Fires when the last fully visible position equals dataList.size(), for example position
        // 10 with ten loaded replies; moving off that position clears isShowBottom, so a later
        // return fetches again.
        if ( mLayoutManager.findLastCompletelyVisibleItemPosition() == dataList.size()) {
            if (!isShowBottom) {
                getCommentList();
            }
            isShowBottom = true;
        } else {
            isShowBottom = false;
        }
    }
}
