/*
 * Lists the schools of one province, fetched from the server, and reports the school the user
 * taps. The two-argument constructor builds the request URL and saves it in the fragment
 * arguments. onCreate reads it back, so it is present even when the fragment is re-created through
 * the empty constructor. onCreateView starts a GET request, and a successful response fills the
 * list and enables taps. A tap posts a SchoolEvent carrying the school name and then closes
 * activities through AppManager.
 */
package com.belrilor.ixuehao.login;
import com.belrilor.ixuehao.activity.contants.AppContacts;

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
import com.belrilor.ixuehao.circle.entity.SchoolDetailsEntity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.utils.AppManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSchoolFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView mAllSchoolLv = null;
	private List<SchoolDetailsEntity> mDataList = null;
	private AllSchoolAdapter mAllSchoolAdapter = null;
	private View view = null;
	private String provinceUrl;

	/**
	 * The framework re-creates fragments through this constructor; provinceUrl is then restored
	 * from the arguments in onCreate.
	 */
	public AllSchoolFragment() {}

	public AllSchoolFragment(String school, String province) {
		// The school and province values are joined in unencoded, as a path segment and a query
		// value.
		this.provinceUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/schools?province=" + province;
		Bundle args = new Bundle();
		args.putString("provinceUrl", provinceUrl);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			provinceUrl = getArguments().getString("provinceUrl");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_all_school_fragment, null);
		mAllSchoolLv = (ListView) view.findViewById(R.id.activity_all_school_lv);
		// The request runs asynchronously, so the view is returned at once and the list has no
		// adapter until a successful response arrives.
		HttpUtils.get(provinceUrl, new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onFinish() {
				super.onFinish();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					try {
						// The "results" array is turned back into text and parsed by fastjson into
						// entities. A missing "results" key throws JSONException, which is only
						// printed, and the list stays empty.
						mDataList = JSON
								.parseArray(response.getJSONArray("results")
										.toString(),
										SchoolDetailsEntity.class);
						mAllSchoolAdapter = new AllSchoolAdapter(getActivity(), mDataList);
						mAllSchoolLv.setAdapter(mAllSchoolAdapter);
						// The click listener is attached only after mDataList has been filled, so
						// onItemClick can rely on the list.
						mAllSchoolLv.setOnItemClickListener(AllSchoolFragment.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		});
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter was built from this same list, so the row position indexes mDataList
		// directly.
		EventBus.getDefault().post(new Event.SchoolEvent(mDataList.get(position).getName()));
		AppManager.getAppManager().finishActivity();
		AppManager.getAppManager().finishActivity(SchoolActivity.class);
	}

}
