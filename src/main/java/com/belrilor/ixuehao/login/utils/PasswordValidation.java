/*
 * Rejects only a null password, showing a short toast; an empty or blank string returns true.
 */
package com.belrilor.ixuehao.login.utils;

import android.content.Context;
import android.widget.Toast;

import com.belrilor.ixuehao.utils.ValidationExecutor;

//密码是否为空的判断
public class PasswordValidation extends ValidationExecutor{

	@Override
	public boolean doValidate(Context mContext, String value) {
		if(value == null){
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
