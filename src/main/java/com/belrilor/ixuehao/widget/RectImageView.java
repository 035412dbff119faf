/*
 * ImageView that passes the width spec for both dimensions, so it comes out square whenever the
 * width spec is exact.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形的ImageView：高度跟随宽度（帖子内容图片）。
 */
public class RectImageView extends ImageView {

	public RectImageView(Context context) {
		super(context);
	}

	public RectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
