/*
 * Gives the my-circle pager the fragment-per-page behaviour of SchoolInsideFragmentAdapter under
 * its own name.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 我的圈子（及关注/粉丝）页的 ViewPager 适配器
 */
public class MyCircleAdapters extends SchoolInsideFragmentAdapter {

	/**
	 * The list is handed straight to the superclass, which reads pages from it.
	 */
	public MyCircleAdapters(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
		super(fm, fragmentsList);
	}
}
