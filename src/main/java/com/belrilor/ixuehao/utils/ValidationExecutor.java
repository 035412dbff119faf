/*
 * Base type for one input field's rule; the Context parameter lets a rule show its own message
 * before returning false.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;

/**
 * 一个输入框的校验规则；不通过时自己提示并返回 false。
 */
public abstract class ValidationExecutor {

	public abstract boolean doValidate(Context context, String value);
}
