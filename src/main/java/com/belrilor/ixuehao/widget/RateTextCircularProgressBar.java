/*
 * Draws a faint full ring, an orange arc for progress/max starting at 12 o'clock, and the integer
 * percentage in the centre; both setters redraw at once.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间显示百分比文字。
 */
public class RateTextCircularProgressBar extends View {

	private int max = 100;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// The stroke is a twelfth of the smaller side, and the arc's box is inset by that amount.
		float stroke = size / 12f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0x55FFFFFF);
		canvas.drawArc(stroke, stroke, size - stroke, size - stroke, 0, 360, false, paint);
		paint.setColor(0xFFFF8C00);
		// Math.max(1, max) avoids dividing by zero; for example, progress 30 of 120 sweeps 90
		// degrees and shows 25%.
		canvas.drawArc(stroke, stroke, size - stroke, size - stroke, -90, 360f * progress / Math.max(1, max), false,
				paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(progress * 100 / Math.max(1, max) + "%", size / 2, size / 2 + size / 12, paint);
	}
}
