/*
 * Draws 27 index letters evenly down its height and turns a finger's vertical position into one of
 * them. choose holds the highlighted index, or -1 when no finger is down. Touch updates it,
 * notifies the listener and shows the letter in the optional TextView; onDraw colours the chosen
 * letter orange.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条：手指按到哪个字母就通知哪个字母，并在中间的TextView里放大显示它。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets an equal row. The text size is 80% of the row height or of the width,
		// whichever is smaller, so the letters also fit narrow bars.
		float h = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFFFF8C00 : 0xFF666666);
			// The baseline sits 20% of a row above the bottom edge of that row.
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps y to a row by proportion: on a 540px bar each row is 20px, so y = 45 gives 45 / 540
		// * 27 = 2.25, truncated to 2, which is the letter C.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[c]);
			}
			if (textDialog != null) {
				textDialog.setText(LETTERS[c]);
				textDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Consumes every event, so the bar keeps receiving the whole gesture.
		return true;
	}
}
