/*
 * Adds no behaviour of its own: both constructors pass straight through to ImageViewPager.
 */
package com.belrilor.ixuehao.me.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.belrilor.ixuehao.widget.ImageViewPager;

/**
 * 放缩放图片的ViewPager（与 ImageViewPager 相同：多指缩放时 ViewPager 抛出的 IllegalArgumentException 被吞掉）
 */
public class HackyViewPager extends ImageViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
