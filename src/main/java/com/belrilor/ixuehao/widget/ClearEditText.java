/*
 * An EditText that watches its own text and shows a clear icon in the right compound drawable slot
 * only while the text is non-empty; a touch released over that icon empties the field.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有文字时右边显示清除图标，点它清空输入。
 */
public class ClearEditText extends EditText implements TextWatcher {

	private Drawable clear;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A right drawable from XML is reused as the icon, otherwise the platform close icon;
		// bounds of text size plus 8 px square are set because setCompoundDrawables uses the
		// bounds as given.
		clear = getCompoundDrawables()[2];
		if (clear == null) {
			clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		int size = (int) getTextSize() + 8;
		clear.setBounds(0, 0, size, size);
		addTextChangedListener(this);
		showClear(length() > 0);
	}

	private void showClear(boolean show) {
		Drawable[] d = getCompoundDrawables();
		// Left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the strip between the text area's right edge and the plain right
		// padding, which holds the drawable; only ACTION_UP there clears, and returning true skips
		// the default handling.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// setText("") from a tap also arrives here and hides the icon again.
		showClear(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
