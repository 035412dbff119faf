package com.belrilor.ixuehao.widget.pulllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新布局：包一个可滚动的子View（布局里写在它里面）。子View在顶部时继续下拉，
 * 拉过提示条的高度后松手，就显示"正在刷新..."并调用OnRefreshListener.onRefresh()，直到setRefreshing(false)。
 */
public class PullRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float FRICTION = 2f;
	private final TextView header;
	private final int touchSlop;
	private final int headerHeight;
	private OnRefreshListener listener;
	private boolean refreshing, dragging;
	private float initialY;

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xFF888888);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
	}

	/** 提示条的样式；只有一种 */
	public void setRefreshStyle(int type) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** true显示正在刷新（不调用监听器），false收起提示条 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		showHeader(refreshing ? headerHeight : 0, "正在刷新...");
	}

	private void showHeader(int height, String text) {
		header.getLayoutParams().height = height;
		header.setText(text);
		header.setVisibility(height > 0 ? VISIBLE : GONE);
		header.requestLayout();
	}

	private boolean childAtTop() {
		View child = getChildCount() > 1 ? getChildAt(1) : null;
		return child == null || !child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || !isEnabled()) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			initialY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
			dragging = ev.getY() - initialY > touchSlop && childAtTop();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing || !isEnabled()) {
			return false;
		}
		int distance = (int) Math.max(0, (ev.getY() - initialY) / FRICTION);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			return childAtTop();
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				onInterceptTouchEvent(ev);
			}
			if (dragging) {
				showHeader(distance, distance > headerHeight ? "松开刷新" : "下拉刷新");
			}
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				return false;
			}
			dragging = false;
			if (distance > headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setRefreshing(false);
			}
			return true;
		default:
			return false;
		}
	}
}
