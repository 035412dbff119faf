/*
 * Frame layout that shows a batch of keywords as randomly sized, coloured TextViews. feedKeyword
 * queues words. go2Show replaces all children with the queued batch, starts a fade-and-scale
 * animation on each, and empties the queue. onLayout then spreads the children over the area.
 * Words take the click listener set at go2Show time, so setOnItemClickListener must come first.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 关键词云：feedKeyword()放入关键词，go2Show()把它们以大小不一的文字散布在区域里飞入显示；
 * 点击某个词时通知OnClickListener（参数是那个TextView）。
 */
public class KeywordsFlow extends FrameLayout {

	private static final int[] COLORS = { 0xFFFF8C00, 0xFF3F8FE5, 0xFFF0609E, 0xFF43A047, 0xFF8E24AA };
	private final List<String> keywords = new ArrayList<String>();
	private long duration = 800;
	private OnClickListener listener;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public boolean feedKeyword(String keyword) {
		return keywords.add(keyword);
	}

	/** 显示已放入的关键词（替换上一批）；animType只影响动画方向 */
	public boolean go2Show(int animType) {
		removeAllViews();
		// Seeding with the list's hash gives the same keyword list the same sizes and colours each
		// time.
		Random random = new Random(keywords.hashCode());
		for (String word : keywords) {
			TextView tv = new TextView(getContext());
			tv.setText(word);
			// Text size is 14 to 21 sp, because nextInt(8) returns 0 to 7.
			tv.setTextSize(14 + random.nextInt(8));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setPadding(8, 8, 8, 8);
			tv.setOnClickListener(listener);
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new AlphaAnimation(0, 1));
			// animType 1 grows each word from nothing; any other value shrinks it from double
			// size, both around its centre.
			float from = animType == 1 ? 0 : 2;
			set.addAnimation(new ScaleAnimation(from, 1, from, 1, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
			set.setDuration(duration);
			tv.startAnimation(set);
		}
		keywords.clear();
		return getChildCount() > 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int n = getChildCount(), w = right - left, h = bottom - top;
		// Seeding with the child count keeps positions fixed across repeated layout passes of the
		// same batch.
		Random random = new Random(n);
		for (int i = 0; i < n; i++) {
			View c = getChildAt(i);
			int cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
			int x = w > cw ? random.nextInt(w - cw + 1) : 0;
			// Each child is centred in an equal horizontal band; for example, with h=400 and n=4,
			// child 1 is centred at y=150.
			int y = Math.max(0, (int) ((i + 0.5f) * h / n) - ch / 2);
			c.layout(x, y, x + cw, y + ch);
		}
	}
}
