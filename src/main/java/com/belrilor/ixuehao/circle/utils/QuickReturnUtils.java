/*
 * Converts dp to pixels; the added 0.5 makes the int cast round, so 10dp at density 1.5 gives 15.
 */
package com.belrilor.ixuehao.circle.utils;

import android.content.Context;

/**
 * 随滚动隐藏/显示的头部、底部用到的换算
 */
public class QuickReturnUtils {

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
