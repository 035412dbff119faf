/*
 * Lists the schools of one province and opens a campus page for the one tapped. The URL is built
 * once in the two-argument constructor, saved in the fragment arguments, and restored in onCreate.
 * onCreateView then starts an HTTP GET, and only when the JSON response arrives are mDataList and
 * the adapter set and the click listener attached. onItemClick indexes mDataList, so it depends on
 * that response having been parsed.
 */
package com.belrilor.ixuehao.circle.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.login.AllSchoolAdapter;
import com.belrilor.ixuehao.circle.entity.SchoolDetailsEntity;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSchoolFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView mAllSchoolLv = null;
	private List<SchoolDetailsEntity> mDataList = null;
	private AllSchoolAdapter mAllSchoolAdapter = null;
	private View view = null;
	/**
	 * 相应省份获取省内学校，URL
	 */
	private String provinceUrl;

	public AllSchoolFragment() {
		super();
	}

	/**
	 * The school and province values are joined into the request URL exactly as given. The URL is
	 * kept in the arguments, so a fragment re-created through the no-arg constructor gets it back
	 * in onCreate.
	 */
	public AllSchoolFragment(String school, String province) {
		super();
		this.provinceUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school
				+ "/schools?province=" + province;
		Bundle args = new Bundle();
		args.putString("provinceUrl", provinceUrl);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the fragment was created with the no-arg constructor and no arguments were set,
		// provinceUrl stays null and is passed to HttpUtils.get as is.
		if (getArguments() != null) {
			provinceUrl = getArguments().getString("provinceUrl");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout's own root layout parameters are not
		// resolved against a parent container.
		view = inflater.inflate(R.layout.activity_all_school_fragment, null);
		mAllSchoolLv = (ListView) view.findViewById(R.id.activity_all_school_lv);
		// 获取数据
		HttpUtils.get(provinceUrl, new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A null response leaves the list empty and without a click listener.
				if (response != null) {
					try {
						// 解析数据
						mDataList = JSON.parseArray(response
								.getJSONArray("results").toString(),
								SchoolDetailsEntity.class);
						mAllSchoolAdapter = new AllSchoolAdapter(getActivity(),
								mDataList);
						mAllSchoolLv.setAdapter(mAllSchoolAdapter);
						// The listener is attached only once data exists, so mDataList is non-null
						// whenever onItemClick can run.
						mAllSchoolLv.setOnItemClickListener(AllSchoolFragment.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

		return view;
	}

	/**
	 * 点击学校 进入校园圈页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				CampusActivity.class);
		// The adapter was built from mDataList, so position indexes the same list directly; the
		// campus page receives the school's name and the int type 3.
		intent.putExtra("school", mDataList.get(position).getName());
		intent.putExtra("type", 3);
		startActivity(intent);
	}

}
