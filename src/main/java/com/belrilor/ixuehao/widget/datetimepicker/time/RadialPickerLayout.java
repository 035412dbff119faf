/*
 * An empty FrameLayout subclass with the attribute constructor; it appears here as the view
 * parameter type of OnTimeSetListener.
 */
package com.belrilor.ixuehao.widget.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 时间选择的表盘视图类型（只作为OnTimeSetListener的参数类型出现）。
 */
public class RadialPickerLayout extends FrameLayout {

	public RadialPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
