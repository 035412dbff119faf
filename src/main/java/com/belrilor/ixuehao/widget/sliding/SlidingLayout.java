package com.belrilor.ixuehao.widget.sliding;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑返回：包住Activity的内容，从屏幕左边缘向右拖动内容，拖过三分之一宽度松手就关闭Activity，否则弹回。
 */
public class SlidingLayout extends FrameLayout {

	private final Activity activity;
	private final View content;
	private final int touchSlop;
	private float downX, downY;
	private boolean dragging;

	public SlidingLayout(Activity activity) {
		super(activity);
		this.activity = activity;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeViewAt(0);
		addView(content);
		decor.addView(this, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			dragging = downX < getWidth() / 8f && dx > touchSlop && dx > 2 * Math.abs(ev.getY() - downY);
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = Math.max(0, ev.getX() - downX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			content.setTranslationX(dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dx > getWidth() / 3f && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				activity.finish();
			} else {
				content.animate().translationX(0).setDuration(200).start();
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
