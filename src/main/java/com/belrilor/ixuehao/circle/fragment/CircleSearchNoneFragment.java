/*
 * Shown when a circle search finds nothing: its single button opens CreateCircleActivity and then
 * calls AppManager's finishActivity.
 */
package com.belrilor.ixuehao.circle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.CreateCircleActivity;
import com.belrilor.ixuehao.utils.AppManager;

public class CircleSearchNoneFragment extends Fragment implements
		View.OnClickListener {
	private Button mCircleSearchNoneCreate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_circle_search_none,
				null);
		mCircleSearchNoneCreate = (Button) view
				.findViewById(R.id.activity_circle_search_no_button);
		mCircleSearchNoneCreate.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (id==mCircleSearchNoneCreate.getId()){
			Intent intent=new Intent(getActivity(),CreateCircleActivity.class);
			startActivity(intent);
			// The create screen is started before finishActivity is called; which activity
			// finishActivity closes is decided inside AppManager, not here.
			AppManager.getAppManager().finishActivity();
		}
	}
}
