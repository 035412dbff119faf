package com.belrilor.ixuehao.activity.job;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.utils.SharePreferenceManager;

/**
 * Full-time jobs: holds the search form (FullTimeSearchFragment) and the result list
 * (FullTimeJobFragment) as children and switches between them. The form comes first until a
 * search condition has been saved once.
 */
public class FullTimeMainFragment extends BaseFragment {

	private FullTimeSearchFragment searchFragment;
	private FullTimeJobFragment jobFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fulltimejob_main_fragment, null);
		if (searchFragment == null) {
			searchFragment = new FullTimeSearchFragment();
			jobFragment = FullTimeJobFragment.getInstance();
		}
		if (shareManager.getBooleanValueByKey(SharePreferenceManager.FULLTIME_FIRST, true)) {
			switchFragment(jobFragment, searchFragment, R.id.container);
		} else {
			switchFragment(searchFragment, jobFragment, R.id.container);
		}
		return view;
	}

	/** 保存搜索条件并显示结果列表 */
	public void switchJobFragment(Bundle b) {
		shareManager.saveFullSearchCondition(b.getString("cityName"), b.getString("jobType", ""),
				b.getString("companyType", ""));
		jobFragment.setBundle(b);
		switchFragment(searchFragment, jobFragment, R.id.container);
	}

	/** 回到搜索条件 */
	public void switchSearchFrgment(Bundle b) {
		switchFragment(jobFragment, searchFragment, R.id.container);
	}
}
