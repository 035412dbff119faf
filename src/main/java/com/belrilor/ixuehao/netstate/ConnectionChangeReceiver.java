/*
 * A receiver bound to one NetWorkView. On every broadcast it delivers, it rechecks connectivity,
 * hides the banner while a network is connected and shows it otherwise.
 */
package com.belrilor.ixuehao.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belrilor.ixuehao.widget.NetWorkView;

/**
 * 网络变化广播：无网络时显示页面顶部的提示条，恢复后隐藏。
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private final NetWorkView netWorkView;

	public ConnectionChangeReceiver(NetWorkView netWorkView) {
		this.netWorkView = netWorkView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null view turns every broadcast into a no-op.
		if (netWorkView != null) {
			netWorkView.setVisibility(NetWorkUtil.isNetworkAvailable(context) ? View.GONE : View.VISIBLE);
		}
	}
}
