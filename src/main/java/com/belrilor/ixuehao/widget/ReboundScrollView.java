/*
 * ScrollView that, at an edge, moves its child with translationY by half the finger movement
 * instead of scrolling, and animates it back to 0 over 300 ms when the touch ends or is cancelled.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 拉到顶部或底部后还能继续拖动一段，松手后内容弹回原位的ScrollView。
 */
public class ReboundScrollView extends ScrollView {

	private float lastY = -1;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		if (content != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// -1 marks that no previous point is known yet; DOWN and other events record one
				// through the default branch.
				if (lastY >= 0) {
					float dy = (ev.getY() - lastY) / 2;
					boolean atTop = getScrollY() == 0, atBottom = getScrollY() + getHeight() >= content.getHeight();
					float t = content.getTranslationY();
					if (t != 0 || atTop && dy > 0 || atBottom && dy < 0) {
						float nt = t + dy;
						// Clamping at 0 stops a drag back toward rest from overshooting to the
						// other side.
						if (t > 0 && nt < 0 || t < 0 && nt > 0) {
							nt = 0;
						}
						content.setTranslationY(nt);
						lastY = ev.getY();
						return true;
					}
				}
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (content.getTranslationY() != 0) {
					content.animate().translationY(0).setDuration(300).start();
				}
				break;
			default:
				lastY = ev.getY();
			}
		}
		return super.onTouchEvent(ev);
	}
}
