/*
 * Shows search results in two lists, circles and topics, taken entirely from the fragment
 * arguments rather than fetched here. initView, called from onCreateView, binds the views and
 * creates empty lists. initArguments then fills them from numbered Serializable entries and, for
 * each list, shows either a "no results" layout or an adapter with a click listener. One
 * onItemClick serves both lists and tells them apart by the clicked parent's id, while the "more"
 * text opens the full circle list.
 */
package com.belrilor.ixuehao.circle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.adapter.CircleSearchCircleAdapter;
import com.belrilor.ixuehao.circle.adapter.CircleSearchTopicAdapter;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.belrilor.ixuehao.circle.entity.TopicsDetailsEntity;
import com.belrilor.ixuehao.circle.ui.AllCircleActivity;
import com.belrilor.ixuehao.circle.ui.EnterCircleActivity;
import com.belrilor.ixuehao.circle.ui.ThemeDetailActivity;
import com.belrilor.ixuehao.widget.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class CircleSearchDetailsFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ScrollListView mCircleListview;
	private ScrollListView mTopicListView;
	private TextView mCircleMore;
	private RelativeLayout mNoValueTopicLayout;
	private RelativeLayout mNoValueCircleLayout;
	private List<CircleDetailsEntity> mSearchCircleEntityList;
	private List<TopicsDetailsEntity> mTopicsEntityList;
	private CircleSearchTopicAdapter mCircleSearchTopicAdapter;
	private CircleSearchCircleAdapter mCircleSearchCircleAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_circle_search_details,
				null);

		initView(view);
		return view;
	}

	private void initView(View view) {
		mCircleListview = (ScrollListView) view
				.findViewById(R.id.activity_circle_search_details_listview_circle);
		mTopicListView = (ScrollListView) view
				.findViewById(R.id.activity_circle_search_details_listview_topic);
		mNoValueTopicLayout = (RelativeLayout) view
				.findViewById(R.id.activity_circle_topic_search_no_layout);
		mNoValueCircleLayout = (RelativeLayout) view
				.findViewById(R.id.activity_circle_circle_search_no_layout);
		mCircleMore = (TextView) view
				.findViewById(R.id.activity_circle_search_circle_more);
		mCircleMore.setOnClickListener(this);
		// Fresh lists are created on every view creation, before initArguments fills them, so
		// entries from an earlier view do not carry over.
		mSearchCircleEntityList = new ArrayList<CircleDetailsEntity>();
		mTopicsEntityList = new ArrayList<TopicsDetailsEntity>();
		initArguments();
	}

	private void initArguments() {

		// Without arguments, neither list gets an adapter and neither empty layout's visibility is
		// changed from its layout default.
		if (getArguments() != null) {
			// 根据 bundle 中数据大小填充列表
			int size = getArguments().getInt("size");
			int TopicSize = getArguments().getInt("topicSize");
			for (int i = 0; i < size; i++) {
				// A missing key yields null from getSerializable, and that null is added to the
				// list as is; an entry of another type throws ClassCastException at the cast.
				mSearchCircleEntityList.add((CircleDetailsEntity) getArguments()
						.getSerializable("circle" + i));
			}
			for (int i = 0; i < TopicSize; i++) {
				mTopicsEntityList.add((TopicsDetailsEntity) getArguments()
						.getSerializable("topic" + i));
			}

			// The list is always non-null here because initView creates it, so its size decides
			// the branch: zero shows the empty layout and leaves the list without an adapter.
			if (mSearchCircleEntityList.size() == 0
					|| mSearchCircleEntityList == null) {
				mNoValueCircleLayout.setVisibility(View.VISIBLE);
			} else {
				mNoValueCircleLayout.setVisibility(View.GONE);
				mCircleSearchCircleAdapter = new CircleSearchCircleAdapter(
						getActivity(), mSearchCircleEntityList);
				mCircleListview.setAdapter(mCircleSearchCircleAdapter);
				mCircleListview.setOnItemClickListener(this);
			}

			if (mTopicsEntityList.size() == 0 || mTopicsEntityList == null) {
				mNoValueTopicLayout.setVisibility(View.VISIBLE);
			} else {
				mNoValueTopicLayout.setVisibility(View.GONE);
				mCircleSearchTopicAdapter = new CircleSearchTopicAdapter(
						getActivity(), mTopicsEntityList);
				mTopicListView.setAdapter(mCircleSearchTopicAdapter);
				mTopicListView.setOnItemClickListener(this);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both lists share this listener, so comparing the parent's id with each list's id chooses
		// which data list the position indexes into.
		if (parent.getId() == mCircleListview.getId()) {
			int circleID = mSearchCircleEntityList.get(position).getId();
			Bundle bundle = new Bundle();
			bundle.putInt("circleID", circleID);
			Intent intent = new Intent(getActivity(),
					EnterCircleActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (parent.getId() == mTopicListView.getId()) {
			Intent intent = new Intent(getActivity(),
					ThemeDetailActivity.class);
			// The topic screen gets two int extras: the topic id under "topicsID" and its
			// circle_id under "circleID".
			intent.putExtra("topicsID", mTopicsEntityList.get(position).getId());
			intent.putExtra("circleID", mTopicsEntityList.get(position).getCircle_id());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The "more" text opens AllCircleActivity without extras.
		if (id == mCircleMore.getId()) {
			Intent intent = new Intent(getActivity(),
					AllCircleActivity.class);
			startActivity(intent);
		}
	}
}
