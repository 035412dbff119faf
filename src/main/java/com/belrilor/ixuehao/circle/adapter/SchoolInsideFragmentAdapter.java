/*
 * Shows one fragment per pager page, taking page i from index i of the list given at construction.
 * A null list yields zero pages.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一组 Fragment 的 ViewPager 适配器，每页一个
 */
public class SchoolInsideFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * The caller's list is kept by reference, not copied.
	 */
	private List<Fragment> mFragmentList;

	public SchoolInsideFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.mFragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// Position maps directly to list index, so page 0 is the first fragment.
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		// The null check lets the pager be built with no fragments and show no pages.
		return mFragmentList == null ? 0 : mFragmentList.size();
	}
}
