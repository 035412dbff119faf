/*
 * Builds request URLs for the school circle's schools, posts, favourites, admins and bans, and
 * sends them through HttpUtils; the caller's handler receives the reply. Most calls take the
 * school and phone from the signed-in user via UserUtils, while some take them as arguments. POST
 * bodies go through the shared post helper as JSON, and callers can check a reply with isSuccess.
 */
package com.belrilor.ixuehao.circle.utils;

import android.content.Context;

import com.belrilor.ixuehao.activity.contants.AppContacts;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.ForbidEntity;
import com.belrilor.ixuehao.circle.entity.ForbidRequestEntity;
import com.belrilor.ixuehao.circle.entity.StoreRequestEntity;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 校园（学校、帖子、管理员、禁言）的网络请求
 */
public class SchoolUtils {

	/**
	 * Base for most school endpoints; the school name is appended next, then the resource path.
	 */
	private static final String SCHOOL = AppContacts.COMMON + "school/";

	/**
	 * 请求成功：状态 200，有返回，且返回中没有 errno
	 */
	public static boolean isSuccess(int statusCode, JSONObject response) {
		// A 200 reply that carries an errno key still counts as a failure, as does a null body.
		return statusCode == 200 && response != null && !response.has("errno");
	}

	/**
	 * Read on each call, so requests follow whichever user UserUtils holds at that moment.
	 */
	private static String school(Context context) {
		return UserUtils.getInstance(context).getSchool();
	}

	private static String phone(Context context) {
		return UserUtils.getInstance(context).getPhone();
	}

	private static void post(Context context, String url, Object body, JsonHttpResponseHandler handler) {
		try {
			// fastjson turns the body object into JSON, which is sent as UTF-8 with the common
			// headers. If encoding fails, the trace is printed and no request is made, so the
			// handler is never called.
			StringEntity entity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(body).toString(), "UTF-8");
			HttpUtils.post(context, url, BaseActivity.initHeader(), "Application/Json", entity, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 学校

	/** 一个省的学校 {results:[学校]} */
	public static void getSchoolsForProvince(Context context, String province, JsonHttpResponseHandler handler) {
		// The user's school forms the path, while the province to list goes in the query.
		HttpUtils.get(SCHOOL + school(context) + "/schools?province=" + province, handler);
	}

	/** 全部学校名 {names:[...]} */
	public static void getAllSchools(Context context, JsonHttpResponseHandler handler) {
		HttpUtils.get(AppContacts.COMMON + "schools/names", handler);
	}

	/** 学校管理员 {results:[{phone, icon}]} */
	public static void getManager(String school, JsonHttpResponseHandler handler) {
		HttpUtils.get(SCHOOL + school + "/admin", handler);
	}

	// 帖子

	/** 学校的置顶帖 {results:[帖子]} */
	public static void getTopPosts(String school, JsonHttpResponseHandler handler) {
		HttpUtils.get(SCHOOL + school + "/topics/tops_all", handler);
	}

	/** 带某个标签的帖子 {cursor, results:[帖子]} */
	public static void getPostsFromLabel(Context context, String tag, int cursor, JsonHttpResponseHandler handler) {
		// cursor pages the results, matching the cursor field in the reply.
		HttpUtils.get(SCHOOL + school(context) + "/topics/tag?tag=" + tag + "&cursor=" + cursor, handler);
	}

	/** 一个帖子 */
	public static void getPostsFromId(Context context, int id, JsonHttpResponseHandler handler) {
		HttpUtils.get(SCHOOL + school(context) + "/topics/" + id, handler);
	}

	/** 帖子的回复 {cursor, results:[回复]}，order 'a' 正序 'd' 倒序 */
	public static void getPostsReplyFromId(Context context, int id, int cursor, char order, JsonHttpResponseHandler handler) {
		// Page size is fixed at 10 here; only the cursor and order vary.
		HttpUtils.get(SCHOOL + school(context) + "/topics/" + id + "/replys?cursor=" + cursor + "&page_size=10&order=" + order, handler);
	}

	/** 帖子的点赞人 {cursor, results:[{phone, nickname, sex, icon, school}]} */
	public static void getLikes(Context context, int id, long cursor, JsonHttpResponseHandler handler) {
		HttpUtils.get(SCHOOL + school(context) + "/topics/" + id + "/likes?cursor=" + cursor, handler);
	}

	/** 是否已收藏 {result:bool} */
	public static void getIsCollectPostsFormId(Context context, int id, JsonHttpResponseHandler handler) {
		// The user's phone sits in the path before store, so the check is per user.
		HttpUtils.get(SCHOOL + school(context) + "/topics/" + phone(context) + "/store/" + id, handler);
	}

	/** 收藏 */
	public static void postCollectPostsFromId(Context context, int id, JsonHttpResponseHandler handler) {
		// Sends the user's phone and the post id as a StoreRequestEntity body.
		post(context, SCHOOL + school(context) + "/topics/store", new StoreRequestEntity(phone(context), id), handler);
	}

	/** 取消收藏 */
	public static void deleteCollectPostsFromId(Context context, int id, JsonHttpResponseHandler handler) {
		HttpUtils.delete(context, SCHOOL + school(context) + "/topics/" + phone(context) + "/store?id=" + id,
				BaseActivity.initHeader(), handler);
	}

	/** 删除帖子 */
	public static void deletePostsFromId(Context context, int id, JsonHttpResponseHandler handler) {
		HttpUtils.delete(context, SCHOOL + school(context) + "/topics/" + id + "?phone=" + phone(context),
				BaseActivity.initHeader(), handler);
	}

	/** 取消置顶 */
	public static void deleteTopPosts(Context context, String school, int id, String phone, JsonHttpResponseHandler handler) {
		// Unlike the other post calls, school and phone come from the arguments, not from the
		// signed-in user.
		HttpUtils.delete(context, SCHOOL + school + "/topics/tops/" + id + "?phone=" + phone, BaseActivity.initHeader(),
				handler);
	}

	// 禁言

	/** 本校被禁言的用户 {cursor, results:[用户]} */
	public static void getForbidList(Context context, int cursor, JsonHttpResponseHandler handler) {
		HttpUtils.get(SCHOOL + school(context) + "/forbid?cursor=" + cursor, handler);
	}

	/** 用户是否被禁言 {success:bool} */
	public static void getIsForbidByUser(String school, String phone, JsonHttpResponseHandler handler) {
		// Takes school and phone as arguments, so any user in any school can be checked.
		HttpUtils.get(SCHOOL + school + "/forbid/" + phone, handler);
	}

	/** 禁言（status 1）或解禁（status 0）一个用户 */
	public static void postForbidUser(Context context, String phone, int status, JsonHttpResponseHandler handler) {
		// Wraps the phone in a one-item list and reuses the batch method, so both send the same
		// request shape.
		List<String> phones = new ArrayList<String>();
		phones.add(phone);
		postForbidUser(context, phones, status, handler);
	}

	/** 禁言或解禁多个用户，返回 {users:[{phone, result}]} */
	public static void postForbidUser(Context context, List<String> phones, int status, JsonHttpResponseHandler handler) {
		List<ForbidEntity> users = new ArrayList<ForbidEntity>();
		// Every phone gets the same status; an empty list still sends a request with no users.
		for (String phone : phones) {
			users.add(new ForbidEntity(phone, status));
		}
		// The acting user's phone goes in the query string, and the target users go in the body.
		post(context, SCHOOL + school(context) + "/forbid?phone=" + phone(context), new ForbidRequestEntity(users), handler);
	}
}
