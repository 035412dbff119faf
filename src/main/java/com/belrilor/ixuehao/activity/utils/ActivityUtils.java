/*
 * Static helpers for the activity screens. Two of them fetch JSON through HttpUtils and pass a
 * bean mapped by fastjson to a listener, calling it only on success with a non-null body; their
 * failure handlers only log. The other two format text: one applies a pixel size to part of a
 * string, the other turns a millisecond timestamp into a relative or short date label.
 */
package com.belrilor.ixuehao.activity.utils;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.widget.imagechooser.log.L;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class ActivityUtils {
	
	public static void getStarterInfo(String phone, final OnUserListener listener) {
		String url = AppContacts.url("http://203.0.113.1:8888/user/") + phone;
		HttpUtils.get(url,
				new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							if(listener !=null){
								// The org.json response is turned back into a string and parsed
								// again by fastjson to map it onto UserBean.
								listener.onResult(com.alibaba.fastjson.JSONObject.parseObject(
										response.toString(), UserBean.class));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						L.i("get userinfo is error : " + errorResponse);
					}
				});
	}
	
	public static void getPosts(String school, int activityId, final OnPostsListener listener) {
		String url = AppContacts.url("http://203.0.113.2:8888/school/") + school + "/topics/activity/" + activityId;
		HttpUtils.get(url, new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response !=null){
					if(listener !=null){
						// Same string round trip as getStarterInfo, here mapped onto
						// PostsDetailsEntity.
						listener.onResult(com.alibaba.fastjson.JSONObject.parseObject(response.toString(), PostsDetailsEntity.class));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				L.i("get postsdetails is error : "+errorResponse);
			}
		});
		
	}
	
	/**
	 * The size is in pixels, and start and end must satisfy 0 <= start <= end <= text length or
	 * setSpan throws. INCLUSIVE_INCLUSIVE means text later inserted at either edge also takes the
	 * size.
	 */
	public static Spannable changeTextSize(int start, int end, int changeSize, String text){
		Spannable  sSpannableString = new SpannableString(text);
		sSpannableString.setSpan(
				new AbsoluteSizeSpan(changeSize),
				start, end,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return sSpannableString;
	}
	
	public static String  changeDate(String dateStr){
		String finalTime = null;
		//将毫秒时间戳转换为Long类型进行计算
		long createAt = Long.parseLong(dateStr);
		long currAt = System.currentTimeMillis();
		// dateStr must parse as a long count of epoch milliseconds or parseLong throws. The gap is
		// floored to whole minutes, so 119,999 ms gives 1 and still counts as just now, and a
		// future time gives a negative value that also lands in the first branch.
		long diffMinus = (currAt - createAt) / 60000;
		// 1分钟以下显示，刚刚
		if (diffMinus <= 1) {
			finalTime = "刚刚";
		// 大于1分钟，并且小于1小时
		} else if (diffMinus < 60) {
			finalTime = String.valueOf(diffMinus);
			finalTime = finalTime + "分钟前";
		// 大于1小时，并且小于1天
		} else if (diffMinus < 60 * 24) {
			// Hours are floored, so 150 minutes gives 2.
			long temp = diffMinus / 60;
			finalTime = String.valueOf(temp);
			finalTime = finalTime + "小时前";
			// 大于24小时
		} else  {
			Date dat = new Date(createAt);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(dat);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			StringBuffer sbBuffer = new StringBuffer();
			sbBuffer.append(format.format(gc.getTime()));
			// Dropping the first two characters turns yyyy-MM-dd into yy-MM-dd.
			finalTime = sbBuffer.substring(2, sbBuffer.length()).toString();
		}
		return finalTime;
	}
	
	/**
	 * Callback for getStarterInfo, called only on a successful, non-null response.
	 */
	public interface OnUserListener {
		void onResult(UserBean userBean);
	}
	
	public interface OnPostsListener {
		void onResult(PostsDetailsEntity postsDetailsEntity);
	}
	
}
