package com.belrilor.ixuehao.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 下拉刷新、上拉加载的ScrollView；布局里写在它里面的子View放进内部的ScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView sv = new ScrollView(context, attrs);
		sv.setId(android.R.id.content);
		return sv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 布局里的子View（排在提示条和ScrollView之后）移进ScrollView
		while (getChildCount() > 3) {
			android.view.View child = getChildAt(3);
			removeViewAt(3);
			getRefreshableView().addView(child);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView sv = getRefreshableView();
		return sv.getChildCount() == 0 || sv.getScrollY() + sv.getHeight() >= sv.getChildAt(0).getHeight();
	}
}
