/*
 * Draws its image clipped to an oval; setOval runs after the parent constructor, so it overrides
 * any sriv_oval attribute.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像：图片裁成圆形。
 */
public class YuanImageView extends SelectableRoundedImageView {

	public YuanImageView(Context context) {
		this(context, null);
	}

	public YuanImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOval(true);
	}
}
