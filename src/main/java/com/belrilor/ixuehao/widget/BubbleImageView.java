/*
 * An image view with all four corners rounded by 8 dp, set at construction through
 * setCornerRadiiDP of the rounded image view.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天气泡里的图片：四角圆角8dp。
 */
public class BubbleImageView extends SelectableRoundedImageView {

	public BubbleImageView(Context context) {
		this(context, null);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCornerRadiiDP(8, 8, 8, 8);
	}
}
