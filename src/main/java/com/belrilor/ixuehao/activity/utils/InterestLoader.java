/*
 * Fetches every page of the current user's activities by chaining requests. Each non-empty page is
 * appended to one shared list and starts the request for the next. The listener is called once: on
 * the first empty page, on a failure or on an error reply. When no phone is stored it is called at
 * once, on the caller's thread.
 */
package com.belrilor.ixuehao.activity.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.contants.AppContacts;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 取当前用户感兴趣（参加）的活动：逐页 GET search_fast/v3?participant={phone}&page_num=N 直到空页，
 * 然后在主线程回调；未登录或出错时回调 null
 */
public class InterestLoader {

	public interface InterestListener {
		void OnCompleted(List<ActivityDetailsFastBean> list);
	}

	public static void loadInterest(Context context, InterestListener listener) {
		String phone = UserUtils.getInstance(context).getPhone();
		if (phone == null || phone.length() == 0) {
			listener.OnCompleted(null);
			return;
		}
		// The page number is appended to this base on each call, so the first request ends in
		// page_num=1.
		loadPage(AppContacts.ACTIVITY_HOME_FAST_URL + "/v3?participant=" + phone + "&page_num=", 1,
				new ArrayList<ActivityDetailsFastBean>(), listener);
	}

	private static void loadPage(final String url, final int page, final List<ActivityDetailsFastBean> list,
			final InterestListener listener) {
		HttpUtils.get(url + page, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				JSONArray results = response.optJSONArray("results");
				if (results == null) {
					// With no results array, a reply containing errno counts as an error and gives
					// null; any other reply ends paging with the pages gathered so far.
					listener.OnCompleted(response.has("errno") ? null : list);
				} else if (results.length() == 0) {
					listener.OnCompleted(list);
				} else {
					list.addAll(JSON.parseArray(results.toString(), ActivityDetailsFastBean.class));
					// The next page is requested only after this one arrives, so requests run one
					// at a time and in order.
					loadPage(url, page + 1, list, listener);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				listener.OnCompleted(null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				listener.OnCompleted(null);
			}
		});
	}
}
