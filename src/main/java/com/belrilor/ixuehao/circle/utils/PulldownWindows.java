/*
 * A popup window that inflates a pulldown menu layout, closes on an outside touch or the back key,
 * and toggles open and shut on each showWindow call.
 */
package com.belrilor.ixuehao.circle.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belrilor.ixuehao.R;

public class PulldownWindows extends PopupWindow{
	
	private Activity context;
	private View contentView = null;
	
	/**
	 * Sets no state; showWindow reads resources through the activity field, which only the
	 * Activity constructor assigns.
	 */
	public PulldownWindows(Context context) {
		
	}

	
	public PulldownWindows( Activity context) {
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//点击空白消失
		setFocusable(true);
		setOutsideTouchable(true);
		// An empty background drawable is set so the popup can receive outside touches and dismiss
		// itself.
		setBackgroundDrawable(new BitmapDrawable());
		contentView = LayoutInflater.from(context).inflate(R.layout.activity_themedetail_pulldown, null);
		setContentView(contentView);
		update();
		setAnimationStyle(R.style.AnimationPuls);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && PulldownWindows.this != null) {
					PulldownWindows.this.dismiss();
				}
				return false;
			}
		});
	}
	
	public void showWindow(View parent,ContentViewCallBack callBack){
		if (!isShowing()) {
			// Shows at the top right, 10 pixels from the edge, and hands the content view to the
			// callback so the caller can work with it after showing; a second call while open
			// dismisses it.
			showAtLocation(parent, Gravity.TOP|Gravity.RIGHT, 10, (int)context.getResources().getDimension(R.dimen.pulldown_window_space));
			callBack.callback(contentView);
		} else {
			dismiss();
		}
	}
	
	
	public interface ContentViewCallBack{
		void callback(View contentView);
	}
}
