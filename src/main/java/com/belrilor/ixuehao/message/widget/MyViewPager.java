/*
 * A ViewPager that asks its direct parent not to intercept each touch event it dispatches, so a
 * vertically scrolling parent cannot take over a horizontal swipe.
 */
package com.belrilor.ixuehao.message.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在可滚动页面里的ViewPager：左右滑动时不让父容器抢走触摸事件。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This runs on every event, not only on down. The request therefore holds again after the
		// parent clears the flag at the start of a new gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
