/*
 * Hides a header and footer views when the list's first visible row number grows, and shows them
 * again when it shrinks. onScroll compares that row with the row stored at the last threshold
 * crossing. The header and each footer keep their own stored row and hidden state, and move plays
 * the chosen animation, if one was set, and sets visibility.
 */
package com.belrilor.ixuehao.circle.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;

import com.belrilor.ixuehao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 列表向下翻时把头部、底部滑出，向上翻时滑回。
 * 每个底部视图可用 tag R.id.scroll_threshold_key 指定翻过几行才触发（默认 0）。
 */
public class SpeedyQuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

	private final QuickReturnType quickReturnType;
	private final View header;
	private final ArrayList<View> footers;
	private Animation slideHeaderUpAnimation, slideHeaderDownAnimation;
	private Animation slideFooterUpAnimation, slideFooterDownAnimation;
	/**
	 * First visible row when the header last crossed the threshold; hidden tracks whether the
	 * header is out.
	 */
	private int prevFirstVisibleItem = 0;
	private boolean hidden = false;
	/**
	 * Stored row for each footer; a footer with no entry is treated as row 0.
	 */
	private final HashMap<View, Integer> footerPrevItems = new HashMap<View, Integer>();
	private final HashSet<View> hiddenFooters = new HashSet<View>();

	public SpeedyQuickReturnListViewOnScrollListener(Context context, QuickReturnType quickReturnType, View header,
			ArrayList<View> footers) {
		this.quickReturnType = quickReturnType;
		this.header = header;
		this.footers = footers == null ? new ArrayList<View>() : footers;
	}

	public void setSlideHeaderUpAnimation(Animation animation) {
		slideHeaderUpAnimation = animation;
	}

	public void setSlideHeaderDownAnimation(Animation animation) {
		slideHeaderDownAnimation = animation;
	}

	public void setSlideFooterUpAnimation(Animation animation) {
		slideFooterUpAnimation = animation;
	}

	public void setSlideFooterDownAnimation(Animation animation) {
		slideFooterDownAnimation = animation;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With threshold 2, prev 10 and first 13, delta 3 hides a shown header and prev becomes
		// 13. A delta of 1 or 2 leaves prev alone, so small moves add up until one crosses.
		int delta = firstVisibleItem - prevFirstVisibleItem;
		// The header uses the largest footer threshold.
		if (Math.abs(delta) > threshold()) {
			boolean show = delta < 0;
			if (show == hidden) {
				hidden = !show;
				slide(show);
			}
			prevFirstVisibleItem = firstVisibleItem;
		}
		// Footers are skipped for the HEADER type, while slide skips the header for FOOTER.
		if (quickReturnType != QuickReturnType.HEADER) {
			for (View footer : footers) {
				Integer prev = footerPrevItems.get(footer);
				int footerDelta = firstVisibleItem - (prev == null ? 0 : prev);
				if (Math.abs(footerDelta) > footerThreshold(footer)) {
					boolean show = footerDelta < 0;
					if (show == hiddenFooters.contains(footer)) {
						if (show) {
							hiddenFooters.remove(footer);
						} else {
							hiddenFooters.add(footer);
						}
						move(footer, show ? slideFooterUpAnimation : slideFooterDownAnimation, show);
					}
					footerPrevItems.put(footer, firstVisibleItem);
				}
			}
		}
	}

	private int footerThreshold(View footer) {
		Object tag = footer.getTag(R.id.scroll_threshold_key);
		// A missing, non-Integer or negative tag gives threshold 0, so any one-row change
		// triggers.
		return tag instanceof Integer ? Math.max(0, (Integer) tag) : 0;
	}

	private int threshold() {
		int threshold = 0;
		for (View footer : footers) {
			threshold = Math.max(threshold, footerThreshold(footer));
		}
		return threshold;
	}

	/** show 为 true 时滑回头部（向下），否则滑出；底部在 onScroll 中按各自阈值处理 */
	private void slide(boolean show) {
		if (header != null && quickReturnType != QuickReturnType.FOOTER) {
			move(header, show ? slideHeaderDownAnimation : slideHeaderUpAnimation, show);
		}
	}

	private void move(View v, Animation animation, boolean show) {
		if (animation != null) {
			v.startAnimation(animation);
		}
		// INVISIBLE keeps the view's space in the layout; visibility is set at once, even without
		// an animation.
		v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
