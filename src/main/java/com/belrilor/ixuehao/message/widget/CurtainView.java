/*
 * A pull-down curtain panel. It inflates a layout holding a rope image and four radio buttons,
 * then hides the panel by scrolling the content up by its measured height. Dragging or tapping the
 * rope opens and closes it. While dragging, the code calls scrollTo directly. Release and tap use
 * a Scroller with a BounceInterpolator, advanced frame by frame in computeScroll. A scroll offset
 * of 0 means open, and curtainHeigh means closed. The radio buttons report indices 0 to 3 through
 * OnSelected.
 */
package com.belrilor.ixuehao.message.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.utils.BaseTools;

public class CurtainView extends RelativeLayout implements View.OnTouchListener {

	private Context mContext;
	private static String TAG = "CurtainView";
	private Scroller mScroller;

	private ImageView img_curtain_rope;
	private LinearLayout linears;
	private RadioButton mRadioHot;
	private RadioButton mRadioSameSchool;
	private RadioButton mRadioLauncher;
	private RadioButton mRadioJoin;
	private int mScreenHeigh = 0;
	private int mScreenWidth = 0;
	private int downY = 0;
	private int moveY = 0;
	private int scrollY = 0;
	private int upY = 0;
	/**
	 * Measured height of the panel. It stays 0 until the posted runnable in init runs, so a touch
	 * before layout moves nothing.
	 */
	private int curtainHeigh = 0;

	/**
	 * True when the offset target is 0, meaning the panel is shown.
	 */
	private boolean isOpen = false;
	/**
	 * True while a Scroller animation is running. onTouch ignores every event during that time.
	 */
	private boolean isMove = false;

	/**
	 * Durations in milliseconds. upDuration is used for closing and for release snaps.
	 * downDuration is used only when a rope tap opens the panel.
	 */
	private int upDuration = 1000;
	private int downDuration = 500;

	public CurtainView(Context context) {
		super(context);
		init(context);
	}

	public CurtainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CurtainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	private void init(Context context) {
		mContext = context;
		Interpolator interpolator = new BounceInterpolator();
		mScroller = new Scroller(context, interpolator);
		mScreenHeigh = BaseTools.getWindowHeigh(context);
		mScreenWidth = BaseTools.getWindowWidth(context);
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pull_viewpager, null);
		linears = (LinearLayout) view.findViewById(R.id.linears);
		img_curtain_rope = (ImageView) view
				.findViewById(R.id.img_curtain_rope);
		mRadioHot = (RadioButton) view.findViewById(R.id.home_hot);
		mRadioSameSchool = (RadioButton) view.findViewById(R.id.home_same);
		mRadioLauncher = (RadioButton) view.findViewById(R.id.home_launch);
		mRadioJoin = (RadioButton) view.findViewById(R.id.home_join);

		addView(view);
		// Height is known only after layout, so it is read in a posted runnable. scrollTo(0, h)
		// shifts the content up by its own height, which hides it.
		linears.post(new Runnable() {
			@Override
			public void run() {
				curtainHeigh = linears.getHeight();
				Log.d(TAG, "curtainHeigh= " + curtainHeigh);
				scrollTo(0, curtainHeigh);
			}
		});
		// Only the rope image receives touch input.
		img_curtain_rope.setOnTouchListener(this);

	}

	/**
	 * startY and dy are scroll offsets in pixels. For example, closing from open calls
	 * startMoveAnim(0, h, 1000), which animates the offset from 0 to h.
	 */
	public void startMoveAnim(int startY, int dy, int duration) {
		isMove = true;
		mScroller.startScroll(0, startY, 0, dy, duration);
		invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用；否则一瞬间就会滚动到终点
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation ends. That clears isMove so touches
		// are accepted again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用；否则不一定会刷新界面，看不到滚动效果
			isMove = true;
		} else {
			isMove = false;
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isMove) {
			int offViewY = 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the view's own coordinates shift as it
				// scrolls.
				downY = (int) event.getRawY();
				int offsetY = downY - (int) event.getX();
				// 消费按下事件，才能收到后续的移动和抬起事件
				return true;

			case MotionEvent.ACTION_MOVE:
				moveY = (int) event.getRawY();
				// A positive scrollY means the finger moved down.
				scrollY = moveY - downY;
				if (scrollY < 0) {// 上移
					if (isOpen) {
						// offViewY is 0, so the limit is simply the bottom of the panel.
						int offScrollY = linears.getBottom() - offViewY;
						if (Math.abs(scrollY) <= offScrollY) {// 没有超过
							// While open, dragging up by d sets the offset to d, pulling the panel
							// up with the finger.
							scrollTo(0, -scrollY);
						}
					}

				} else {
					if (!isOpen) {
						if (scrollY <= curtainHeigh) {// 没有超过

							// While closed, dragging down by d sets the offset to h - d. For
							// example, h = 300 and d = 100 gives 200.
							scrollTo(0, curtainHeigh - scrollY);
						}
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				upY = (int) event.getRawY();

				// 帘子没有拉动
				if (Math.abs(upY - downY) < 10) {
					onRopeClick();
					break;
				}

				if (downY > upY) {
					// 帘子上拉
					if (isOpen) { // 如果是打开状态
						// Half the height is the threshold. With h = 300, an upward drag of 200
						// closes the panel, while a drag of 100 snaps it back open.
						if (Math.abs(scrollY) > curtainHeigh / 2) { // 上拉超过帘子高度一半
																	// --
																	// 关闭帘子
							startMoveAnim(getScrollY(), curtainHeigh
									- getScrollY(), upDuration);
							isOpen = false;
						} else {
							// 打开帘子
							startMoveAnim(getScrollY(), -getScrollY(),
									upDuration);
							isOpen = true;

						}

					}
				} else {
					// 下拉帘子
					if (!isOpen) {
						// With h = 300, a downward drag of 200 opens the panel, while a drag of
						// 100 snaps it back closed.
						if (scrollY > curtainHeigh / 2) {
							startMoveAnim(getScrollY(), -getScrollY(), upDuration);
							isOpen = true;

						} else {
							startMoveAnim(getScrollY(), curtainHeigh - getScrollY(),
									upDuration);
							isOpen = false;
						}
					}

				}

				break;
			}
		}
		// Only ACTION_DOWN is consumed. Move and up events, and every event during animation,
		// return false.
		return false;
	}

	/**
	 * 点击绳索
	 */
	public void onRopeClick() {
		if (isOpen) { // 如果是打开状态
			// Animates across the full height. isOpen flips immediately, before the animation
			// finishes.
			startMoveAnim(0, curtainHeigh, upDuration);
		} else {

			startMoveAnim(curtainHeigh, -curtainHeigh, downDuration);
		}
		isOpen = isOpen == true ? false : true;
	}

	/**
	 * 点击其他区域关闭帘子
	 */
	public void oncolse() {
		// Does nothing when the panel is already closed.
		if (isOpen) {
			startMoveAnim(0, curtainHeigh, upDuration);
			isOpen = isOpen == true ? false : true;
		}
	}

	/**
	 * 热门
	 */
	public void sethotOnclick(final OnSelected actionSheetSelected) {
		mRadioHot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Indices 0, 1, 2 and 3 correspond in order to the hot, same-school, launch and
				// join buttons.
				actionSheetSelected.onClick(0);
			}
		});
	}

	/**
	 * 同校
	 */
	public void setSchoolOnclick(final OnSelected actionSheetSelected) {
		mRadioSameSchool.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(1);
			}
		});
	}

	/**
	 * 发起
	 */
	public void setLauncherOnclick(final OnSelected actionSheetSelected) {
		mRadioLauncher.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(2);
			}
		});
	}

	/**
	 * 参与
	 */
	public void setJoinOnclick(final OnSelected actionSheetSelected) {
		mRadioJoin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(3);
			}
		});
	}

	public interface OnSelected {
		public void onClick(int which);
	}

}
