/*
 * Text span that passes a tap on to the given listener; the listener must be non-null, because
 * onClick calls it without a check.
 */
package com.belrilor.ixuehao.activity.job;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击的文字片段：点击交给 listener，hasLine 决定是否画下划线
 */
public class Clickable extends ClickableSpan {

	private final View.OnClickListener mListener;
	private final boolean hasLine;

	public Clickable(View.OnClickListener l, boolean hasLine) {
		this.mListener = l;
		this.hasLine = hasLine;
	}

	@Override
	public void onClick(View v) {
		mListener.onClick(v);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Runs after super, which applies the default link colour and underline, so hasLine
		// decides the underline while the link colour stays.
		ds.setUnderlineText(hasLine);
	}
}
