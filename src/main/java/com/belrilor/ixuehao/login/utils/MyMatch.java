/*
 * Phone-number format check with a single precompiled regular expression.
 */
package com.belrilor.ixuehao.login.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class MyMatch {

	/** 大陆手机号: 11位, 以1开头, 第二位为3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 判断是否为手机号码
	 */
	public static boolean isMobileNum(String mobiles) {
		// A null input returns false instead of throwing, and matches() must cover the whole
		// string, so a leading space or a twelfth digit fails.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
