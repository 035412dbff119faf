/*
 * Bottom-anchored popup that fills the screen width, inflates a fixed layout as its content and
 * animates with a custom style. showWindow toggles it: when hidden, it is shown at the bottom of
 * the given parent and the inflated content view is handed to the caller's callback so the caller
 * can fill or wire it; when already showing, it is dismissed. The back key also closes it.
 */
package com.belrilor.ixuehao.login.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belrilor.ixuehao.R;

public class InvitationWindow extends PopupWindow{

	private View contentView = null;
	
	public InvitationWindow(Context context){

	}
	
	/**
	 * Receives the inflated content view right after the popup has been shown.
	 */
	public interface ContentViewCallBackCircle {
		/**
		 * call back interface
		 */
		public abstract void callback(View v);
	}

	@SuppressLint("InflateParams")
	public InvitationWindow(Activity context) {
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background is what lets the popup close on outside touches and the back key
		// on older Android releases.
		setBackgroundDrawable(new BitmapDrawable());
		this.contentView = LayoutInflater.from(context).inflate(R.layout.activity_complete_wheelview, null);
		setContentView(contentView);
		update();
		setAnimationStyle(R.style.promoters_invitation_style);

		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (null != InvitationWindow.this) {						
						InvitationWindow.this.dismiss();
					}
				}
				// Returning false leaves the key event unconsumed, so it still reaches other
				// handlers.
				return false;
			}
		});

		
	}

	/**
	 * Shows the window at the bottom of the parent, or dismisses it if it is already showing.
	 * 
	 * @param view
	 * @param callBack
	 */
	public void showWindow(View view,ContentViewCallBackCircle callBack) {
		if (!isShowing()) {
			showAtLocation(view, Gravity.BOTTOM, 0, 0);
			callBack.callback(this.contentView);
		}else {
			dismiss();
		}
	}

}
