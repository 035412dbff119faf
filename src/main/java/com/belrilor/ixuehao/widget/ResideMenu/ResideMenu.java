/*
 * Wraps an Activity's content in a frame that holds a background image and a vertical menu.
 * attachToActivity must run before openMenu or closeMenu, because content is null until then.
 * Opening scales the content to 70% around its left-middle point and slides it right by 60% of the
 * width. Closing reverses this and hides the menu when the animation ends. dispatchTouchEvent
 * turns horizontal drags and taps on the shrunk content into open and close calls.
 */
package com.belrilor.ixuehao.widget.ResideMenu;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边栏：把Activity的内容放到菜单之上；打开时内容缩小并移到右边，露出左边的菜单。
 * 向右滑打开左菜单，打开后点内容区或向左滑关闭。菜单开、关后（在消息队列里）通知OnMenuListener。
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private static final long DURATION = 250;
	private final Activity activity;
	private final ImageView background;
	private final LinearLayout leftMenu;
	private View content;
	private boolean opened;
	private OnMenuListener menuListener;
	private final List<View> ignoredViews = new ArrayList<View>();
	/**
	 * Indexed by DIRECTION_LEFT or DIRECTION_RIGHT; only the left entry is read by swipe
	 * detection.
	 */
	private final boolean[] swipeDisabled = new boolean[2];
	private final int touchSlop;
	private float downX, downY;
	private boolean swiping, closeByTouch, ignoreTouch;

	public ResideMenu(Activity activity) {
		super(activity);
		this.activity = activity;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		background = new ImageView(activity);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		leftMenu = new LinearLayout(activity);
		leftMenu.setOrientation(LinearLayout.VERTICAL);
		leftMenu.setVisibility(GONE);
		addView(leftMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBackground(int imageResource) {
		background.setImageResource(imageResource);
	}

	/** 把Activity当前的内容移进侧边栏，侧边栏成为窗口的内容 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor view's first child holds the current content; it is moved under this frame,
		// and the frame takes its place at index 0.
		content = decor.getChildAt(0);
		decor.removeViewAt(0);
		addView(content);
		decor.addView(this, 0);
	}

	public void addViewToLeft(View view) {
		leftMenu.addView(view);
	}

	public void setSwipeDirectionDisable(int direction) {
		swipeDisabled[direction] = true;
	}

	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	public void setMenuListener(OnMenuListener listener) {
		menuListener = listener;
	}

	public boolean isOpened() {
		return opened;
	}

	public void openMenu(int direction) {
		opened = true;
		leftMenu.setVisibility(VISIBLE);
		content.setPivotX(0);
		content.setPivotY(getHeight() / 2f);
		content.animate().scaleX(0.7f).scaleY(0.7f).translationX(getWidth() * 0.6f).setDuration(DURATION).start();
		notifyListener();
	}

	public void closeMenu() {
		opened = false;
		content.animate().scaleX(1f).scaleY(1f).translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Checking opened again keeps the menu visible if it was reopened before this
				// close animation finished.
				if (!opened) {
					leftMenu.setVisibility(GONE);
				}
			}
		}).start();
		notifyListener();
	}

	/** 通知监听器菜单已开/关；放到消息队列里，所以紧接着设置的监听器也会收到 */
	private void notifyListener() {
		// The state is captured now, so a quick open followed by a close still posts one open call
		// and then one close call.
		final boolean open = opened;
		post(new Runnable() {
			@Override
			public void run() {
				if (menuListener != null) {
					if (open) {
						menuListener.openMenu();
					} else {
						menuListener.closeMenu();
					}
				}
			}
		});
	}

	private boolean inIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : ignoredViews) {
			// Ignored views are tested with raw screen coordinates against their visible global
			// rectangle; hidden views never block a swipe.
			if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			ignoreTouch = inIgnoredView(ev);
			// 菜单打开时，点在缩小后的内容上就关闭菜单
			closeByTouch = opened && ev.getX() >= content.getX();
			if (closeByTouch) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (closeByTouch) {
				return true;
			}
			// A swipe starts only past the touch slop and when it is mostly horizontal; for
			// example, dx 30 with dy 10 qualifies, but dx 30 with dy 20 does not.
			if (!swiping && !ignoreTouch && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)
					&& (dx > 0 && !opened && !swipeDisabled[DIRECTION_LEFT] || dx < 0 && opened)) {
				swiping = true;
				// Children get a CANCEL copy so they drop their pressed or scrolling state once
				// the menu takes over the gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (closeByTouch) {
				closeByTouch = false;
				closeMenu();
				return true;
			}
			if (swiping) {
				swiping = false;
				// Releasing past a fifth of the width commits the swipe; on a 1000px frame the
				// drag must exceed 200px, otherwise the menu state stays as it was.
				if (Math.abs(dx) > getWidth() / 5f) {
					if (dx > 0) {
						openMenu(DIRECTION_LEFT);
					} else {
						closeMenu();
					}
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
