/*
 * Measures a GridView at the full height of all its rows, so the scroll container around it does
 * the scrolling instead of the grid.
 */
package com.belrilor.ixuehao.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView/ListView里的GridView：按全部内容的高度测量，不自己滚动。
 */
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context) {
		super(context);
	}

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the bound inside the 30 bits that MeasureSpec leaves for size. AT_MOST
		// with that bound lets the grid report the height of every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
