/*
 * Feeds a pager from a fixed list of image views, one per page: instantiateItem adds the stored
 * view to the container and returns it as the page key, which isViewFromObject matches by identity
 * and destroyItem removes again.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页适配器: each page is one of the given image views.
 */
public class GuideActivityAdapter extends PagerAdapter {
	private List<ImageView> views;

	public GuideActivityAdapter(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of failing.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
