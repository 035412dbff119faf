/*
 * Checks a phone number in two steps, each failing with its own toast: null first, then
 * MyMatch.isMobileNum, so the format check never sees null.
 */
package com.belrilor.ixuehao.login.utils;

import android.content.Context;
import android.widget.Toast;

import com.belrilor.ixuehao.utils.ValidationExecutor;

//手机号是否为空及格式是否正确的判断
public class UserNameValidation extends  ValidationExecutor {
	@Override
	public boolean doValidate(Context mContext, String value) {
		if (value == null) {
			Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MyMatch.isMobileNum(value)) {
			Toast.makeText(mContext, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
