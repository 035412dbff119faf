package com.belrilor.ixuehao.widget.pulllayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局：包一个可滚动的子View，在顶部下拉后显示转圈并调用OnRefreshListener.onRefresh()，
 * 直到setRefreshing(false)。手势与转圈交给support库的SwipeRefreshLayout。
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullRefreshLayout(Context context) {
		super(context);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColorSchemeColors(0xFFFF8C00, 0xFF3F8FE5, 0xFFF0609E);
	}

	/** 转圈的样式；只有一种 */
	public void setRefreshStyle(int type) {
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}
}
