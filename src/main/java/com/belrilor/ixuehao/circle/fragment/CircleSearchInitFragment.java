/*
 * Shows a fixed placeholder screen before a circle search runs; it keeps no state and only
 * inflates its layout.
 */
package com.belrilor.ixuehao.circle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrilor.ixuehao.R;

/**
 * 搜索圈子前的初始页：提示输入关键字
 */
public class CircleSearchInitFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.activity_circle_search_init, container, false);
	}
}
