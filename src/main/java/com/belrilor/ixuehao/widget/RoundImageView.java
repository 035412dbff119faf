/*
 * Configures the shared rounded-image drawing from this view's own styleable attributes. type 0,
 * which is also the default, clips to an oval; any other type rounds all four corners by
 * borderRadius.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.belrilor.ixuehao.R;

/**
 * 圆形（type=circle，默认）或圆角（type=round，半径borderRadius，默认10dp）的ImageView。
 */
public class RoundImageView extends SelectableRoundedImageView {

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		boolean circle = a.getInt(R.styleable.RoundImageView_type, 0) == 0;
		float radius = a.getDimension(R.styleable.RoundImageView_borderRadius,
				10 * context.getResources().getDisplayMetrics().density);
		a.recycle();
		setOval(circle);
		if (!circle) {
			// borderRadius arrives in px, but setCornerRadiiDP multiplies by density, so it is
			// converted back first: at density 3 the 30px default becomes 10dp and then 30px
			// again.
			float dp = radius / context.getResources().getDisplayMetrics().density;
			setCornerRadiiDP(dp, dp, dp, dp);
		}
	}
}
