/*
 * Fills the view's bounds with an anti-aliased oval in one colour, read from mask_color, with
 * 0x99000000 as the default.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belrilor.ixuehao.R;

/**
 * 盖在圆形头像上的半透明圆形遮罩（颜色mask_color，默认半透明黑）。
 */
public class MaskView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskView);
		paint.setColor(a.getColor(R.styleable.MaskView_mask_color, 0x99000000));
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The oval spans the full width and height, so it is a circle only when the view is
		// square.
		canvas.drawOval(0, 0, getWidth(), getHeight(), paint);
	}
}
