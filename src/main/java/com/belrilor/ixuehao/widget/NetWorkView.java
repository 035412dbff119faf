/*
 * TextView banner that starts hidden, keeps any text set in XML or falls back to a default
 * message, and opens the wireless settings screen when tapped.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 网络不可用时显示在页面顶部的提示条（开始时隐藏，由ConnectionChangeReceiver显示、隐藏），点击打开网络设置。
 */
public class NetWorkView extends TextView implements View.OnClickListener {

	public NetWorkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("当前网络不可用，请检查网络设置");
		}
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
		setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context is not an
		// Activity.
		getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
