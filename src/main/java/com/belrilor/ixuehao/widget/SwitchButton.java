/*
 * Draws a two-state toggle by hand: each click flips state, redraws and reports the new state to
 * the listener. It starts in the on state.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点击切换开/关并通知OnChangeListener。开时轨道为橙色、滑块在右。初始为开（SetActivity 对关着的选项点一下来对齐）。
 */
public class SwitchButton extends View implements View.OnClickListener {

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	private boolean state = true;
	private OnChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		state = !state;
		invalidate();
		if (listener != null) {
			listener.onChange(this, state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 50 by 30 dp, which the parent's spec can reduce or replace through resolveSize;
		// at density 2 that is 100 by 60 px.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		paint.setColor(state ? 0xFFFF8C00 : 0xFFCCCCCC);
		canvas.drawRoundRect(0, 0, w, h, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		// The track is a pill with a radius of half the height. The thumb sits flush right when on
		// and flush left when off, with a radius 3px smaller: at 100 by 60 px the on thumb is
		// centred at x 70 with radius 27.
		canvas.drawCircle(state ? w - r : r, r, r - 3, paint);
	}
}
