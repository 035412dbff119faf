/*
 * Names five quick-return modes; no behavior is attached here.
 */
package com.belrilor.ixuehao.circle.utils;

public enum QuickReturnType{
	HEADER,
	FOOTER,
	BOTH,
	GOOGLE_PLUS,
	TWITTER;


	
}
