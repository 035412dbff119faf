package com.belrilor.ixuehao.activity.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.belrilor.ixuehao.widget.YuanImageView;

/** 圆形头像：the same view as {@link YuanImageView}, under the name its caller imports. */
public class RoundedImageView extends YuanImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
