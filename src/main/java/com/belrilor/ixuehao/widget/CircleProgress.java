/*
 * Draws three 90-degree arcs spaced 120 degrees apart and turns them by re-invalidating itself
 * every 16 ms while running. Colours come from three styleable attributes with built-in defaults;
 * detaching from the window stops the loop, so startAnim must be called again after reattaching.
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
 * 加载中的转圈：三段彩色圆弧不停旋转，startAnim()开始。
 */
public class CircleProgress extends View {

	private final int[] colors = new int[3];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float angle;
	private boolean running;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
		colors[0] = a.getColor(R.styleable.CircleProgress_color1, 0xFFFF8C00);
		colors[1] = a.getColor(R.styleable.CircleProgress_color2, 0xFF3F8FE5);
		colors[2] = a.getColor(R.styleable.CircleProgress_color3, 0xFFF0609E);
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
	}

	public void startAnim() {
		running = true;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side and the arc rectangle is inset by it to keep
		// the line inside the view: a 100 px view gets a 10 px stroke drawn within 10 to 90.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		for (int i = 0; i < 3; i++) {
			paint.setColor(colors[i]);
			canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke, angle + i * 120, 90, false,
					paint);
		}
		// Each frame adds 8 degrees, so one turn takes 45 frames, about 0.72 s at 16 ms; a view
		// that is not VISIBLE stops scheduling, and the loop resumes on the next draw while
		// running is still true.
		if (running && getVisibility() == VISIBLE) {
			angle = (angle + 8) % 360;
			postInvalidateDelayed(16);
		}
	}
}
