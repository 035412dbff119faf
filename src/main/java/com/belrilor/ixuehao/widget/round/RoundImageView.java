package com.belrilor.ixuehao.widget.round;

import android.content.Context;
import android.util.AttributeSet;

/** The same view as {@link com.belrilor.ixuehao.widget.RoundImageView}, under the name its callers import. */
public class RoundImageView extends com.belrilor.ixuehao.widget.RoundImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
