/*
 * Tells a listener, on every scroll change, whether the visible bottom has reached the bottom of
 * the first child.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports, on every scroll change, whether it has reached the bottom of its content.
 */
public class StickyScrollView extends ScrollView {

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}

	private OnScrollToBottomListener listener;

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null && getChildCount() > 0) {
			// Scroll offset plus viewport height reaching the child's height means the end is
			// showing: an 800px view scrolled to 1200 over a 2000px child reports true.
			listener.onScrollBottomListener(t + getHeight() >= getChildAt(0).getHeight());
		}
	}
}
