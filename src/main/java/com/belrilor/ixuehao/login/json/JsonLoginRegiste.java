/*
 * Interprets JSON replies to login, verification-code and registration requests, where a reply
 * counts as failed only when it carries success set to false. A successful login reply becomes a
 * UserEntity and is also inserted as a new row of the local user table through SQuser; clear
 * empties the ixuehaouser preferences.
 */
package com.belrilor.ixuehao.login.json;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.entity.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoginRegiste {
	private static SQuser sqUser;

	private static String ixuehao;

	/**
	 * 判断Json，是否有错误
	 */
	public static boolean isSuccess(JSONObject json) {
		// A null reply, a missing success key or a value that is not a boolean all count as
		// success, so false comes back only for an explicit success of false.
		if (json != null) {
			try {
				if (json.has("success") && json.getBoolean("success") == false) {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 获取错误信息
	 */
	public static String getError(JSONObject json) {
		try {
			// Null for successful replies and when a failed reply lacks msg.
			if (json != null && !isSuccess(json))
				return json.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 登录
	 */
	public static UserEntity jsonlogin(Context context, JSONObject json) {
		String token;
		sqUser = new SQuser(context);

		try {
			if (json != null) {
				if (isSuccess(json) == false) {
					return null;
				} else {
					token = json.getString("token");
					JSONObject meJson = json.getJSONObject("me");

					String phone = meJson.getString("phone");
					String icon = meJson.getString("icon");
					String school = meJson.getString("school");
					int sex = meJson.getInt("sex");
					String nickname = meJson.getString("nickname");
					ixuehao = meJson.getString("ixuehao");

					UserEntity user = new UserEntity(token, phone, icon,
							school, sex, nickname);

					// Runs only after every field was read, so a reply missing any of them reaches
					// the catch and returns null without inserting a row.
					sqUser.addUser(token, phone, icon, school, sex, nickname,
							ixuehao);
					return user;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * 获取验证码
	 * 
	 * @return code
	 */
	public static String getVerifica(JSONObject json) {
		String code = null;
		if (json != null) {
			if (isSuccess(json)) {
				try {
					code = json.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return code;
	}

	/**
	 * 注册用户
	 */
	public static boolean registeUser(JSONObject json) {
		boolean usersure = false;
		if (json != null) {
			try {
				if (isSuccess(json)) {
					usersure = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return usersure;
	}

	/**
	 * 清除本地SharedPreferences存储的数据
	 */
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ixuehaouser", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// commit writes the cleared preferences synchronously before returning.
		editor.clear().commit();
	}
}
