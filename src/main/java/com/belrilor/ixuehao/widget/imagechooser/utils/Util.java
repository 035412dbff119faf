/*
 * Stores small values in one private SharedPreferences file: a fee info JSON string, two new-tag
 * flags, and two string lists saved as JSON arrays with fastjson. Writes use apply, which updates
 * the in-memory values at once and saves to disk in the background.
 */
package com.belrilor.ixuehao.widget.imagechooser.utils;

import java.util.ArrayList;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 本地保存的小数据：广告数据、新话题标记、已点赞的帖子、已选图片。
 */
public class Util {

	private static final String PREFS = "imagechooser_util";
	private static final String FEE_INFO = "fee_info";
	private static final String SCHOOL_NEW_TAG = "school_new_tag";
	private static final String SCHOOLMATE_NEW_TAG = "schoolmate_new_tag";
	private static final String LIKES_POSTS = "likes_posts";
	private static final String SELECTED_IMAGES = "selected_images";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 保存广告数据（FeeResponseBean 列表的 JSON） */
	public static void saveFeeInfo(Context context, String json) {
		sp(context).edit().putString(FEE_INFO, json).apply();
	}

	public static String getFeeInfo(Context context) {
		// Returns an empty string, not null, when nothing has been saved.
		return sp(context).getString(FEE_INFO, "");
	}

	public static boolean getSchoolNewTag(Context context) {
		// Both new-tag flags read false until they are set.
		return sp(context).getBoolean(SCHOOL_NEW_TAG, false);
	}

	public static void setSchoolNewTag(Context context, boolean hasNew) {
		sp(context).edit().putBoolean(SCHOOL_NEW_TAG, hasNew).apply();
	}

	public static boolean getSchoolmateNewTag(Context context) {
		return sp(context).getBoolean(SCHOOLMATE_NEW_TAG, false);
	}

	public static void setSchoolmateNewTag(Context context, boolean hasNew) {
		sp(context).edit().putBoolean(SCHOOLMATE_NEW_TAG, hasNew).apply();
	}

	/** 已点赞的帖子 id 列表 */
	public static ArrayList<String> getLikesPosts(Context context) {
		return readList(context, LIKES_POSTS);
	}

	public static void saveLikesPosts(Context context, ArrayList<String> likes) {
		// The list is stored as one JSON array string and read back by readList.
		sp(context).edit().putString(LIKES_POSTS, JSON.toJSONString(likes)).apply();
	}

	/** 已选的图片路径 */
	public static void saveSelectedImags(Context context, ArrayList<String> images) {
		sp(context).edit().putString(SELECTED_IMAGES, JSON.toJSONString(images)).apply();
	}

	public static void removeSelectedImages(Context context) {
		sp(context).edit().remove(SELECTED_IMAGES).apply();
	}

	/**
	 * Returns a new list on each call; a missing or empty entry gives an empty list rather than
	 * null.
	 */
	private static ArrayList<String> readList(Context context, String key) {
		String json = sp(context).getString(key, null);
		ArrayList<String> list = new ArrayList<String>();
		if (json != null && json.length() > 0) {
			list.addAll(JSON.parseArray(json, String.class));
		}
		return list;
	}
}
