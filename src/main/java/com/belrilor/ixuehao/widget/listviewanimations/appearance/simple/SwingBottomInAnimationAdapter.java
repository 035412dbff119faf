/*
 * Wraps another BaseAdapter, forwarding all data and change notifications, and adds a slide-up
 * fade-in to each row the first time its position is shown. Animation runs only once
 * setAbsListView has supplied the list. lastAnimated stops rows already shown from animating again
 * when they are scrolled back into view.
 */
package com.belrilor.ixuehao.widget.listviewanimations.appearance.simple;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 包装一个适配器：列表里新出现的行从下方滑入并淡入；首屏各行依次延迟出现。
 */
public class SwingBottomInAnimationAdapter extends BaseAdapter {

	/** 控制动画的时间 */
	public static class ViewAnimator {
		/**
		 * Base stagger step; rows on the first screen start half of this apart.
		 */
		private int initialDelayMillis = 150;

		public void setInitialDelayMillis(int delayMillis) {
			initialDelayMillis = delayMillis;
		}
	}

	private final BaseAdapter adapter;
	private final ViewAnimator viewAnimator = new ViewAnimator();
	private AbsListView listView;
	private int lastAnimated = -1;
	private int firstScreenCount;

	public SwingBottomInAnimationAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// Relays the wrapped adapter's changes, so the list refreshes when the inner data changes.
		adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setAbsListView(AbsListView listView) {
		this.listView = listView;
	}

	public ViewAnimator getViewAnimator() {
		return viewAnimator;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		if (listView != null && position > lastAnimated) {
			lastAnimated = position;
			boolean firstScreen = listView.getLastVisiblePosition() < 0 || listView.getChildCount() == 0;
			// Rows built before the list has any children are staggered: with the default of 150
			// ms, each waits 75 ms longer than the one before, giving 0, 75 and 150 ms. Later rows
			// start at once.
			long delay = firstScreen ? viewAnimator.initialDelayMillis / 2 * firstScreenCount++ : 0;
			AnimationSet set = new AnimationSet(true);
			// Each row starts half the parent's height below its place, or 300px when the parent
			// has no height yet, and slides up while fading in over 300 ms.
			set.addAnimation(new TranslateAnimation(0, 0, parent.getHeight() > 0 ? parent.getHeight() / 2f : 300, 0));
			set.addAnimation(new AlphaAnimation(0, 1));
			set.setStartOffset(delay);
			set.setDuration(300);
			view.startAnimation(set);
		}
		return view;
	}
}
