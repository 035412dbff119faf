/*
 * Connectivity checks based on ConnectivityManager's active network; both methods give the same
 * answer.
 */
package com.belrilor.ixuehao.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtil {

	public enum NetType {
		wifi, CMNET, CMWAP, noneNet
	}

	/** 是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as no network.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// The active network info is null when nothing is active, and isConnected separates a
		// connected network from one still connecting.
		return info != null && info.isConnected();
	}

	/** 是否已连上网络 */
	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}
}
