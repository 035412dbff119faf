/*
 * Density conversions. dip2px delegates to JobUtils, and px2sp divides by the scaled density and
 * rounds; for example, 30 px at scaledDensity 2 gives 15 sp.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;

import com.belrilor.ixuehao.activity.job.JobUtils;

/**
 * dp / px / sp 换算
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return JobUtils.dip2px(context, dpValue);
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds non-negative results to the nearest whole number.
		return (int) (pxValue / fontScale + 0.5f);
	}
}
