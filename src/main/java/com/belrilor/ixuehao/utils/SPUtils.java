/*
 * Stores and reads app settings in one private SharedPreferences file, choosing the typed accessor
 * from the runtime type of the value or the default. A key must be read with a default of the type
 * it was saved with: reading a key saved as a string with an Integer default makes
 * SharedPreferences throw ClassCastException.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的通用设置（一个 SharedPreferences 文件），按值的类型存取。
 */
public class SPUtils {

	public static final String FILE_NAME = "share_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 按 value 的类型保存 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Any other type, such as Double, is stored as its toString text; a null value stores
			// null, which SharedPreferences treats as removing the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		// apply writes to disk in the background and reports no failure, but the new value is
		// visible to get at once.
		editor.apply();
	}

	/** 读取，返回值与默认值同类型；没有保存过时返回默认值 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = sp(context);
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		}
		// A null or other default reads a string, its default converted with toString, so get(ctx,
		// key, 5.0) returns the String "5.0" when unset.
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}
}
