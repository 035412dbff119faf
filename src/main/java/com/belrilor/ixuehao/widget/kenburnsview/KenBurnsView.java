/*
 * Zooms its centre-cropped image in and out continuously by scaling the canvas around the centre
 * before the normal draw.
 */
package com.belrilor.ixuehao.widget.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头部背景图：图片缓慢地放大、缩小（Ken Burns效果）。
 */
public class KenBurnsView extends ImageView {

	private static final long PERIOD = 10000;

	public KenBurnsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float phase = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
		// The scale follows a sine over a 10 s cycle, between 1.0 and 1.2: 2.5 s into a cycle the
		// phase is 0.25 and the scale peaks at 1.2.
		float scale = 1.1f + 0.1f * (float) Math.sin(phase * 2 * Math.PI);
		canvas.save();
		canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
		if (getDrawable() != null) {
			// Keeps redrawing about every 33 ms, but only while an image is set.
			postInvalidateDelayed(33);
		}
	}
}
