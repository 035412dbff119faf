/*
 * Static request helpers for the user's job records and offers. Each one sends a base address
 * through AppContacts.url and appends the phone number that UserUtils holds for the user. The
 * request then goes to HttpUtils with the caller's handler, which receives the result. The DELETE
 * and POST calls also send the headers from BaseActivity.initHeader(), while the two GET calls
 * send none.
 */
package com.belrilor.ixuehao.other;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.other.bean.AppraisalBean;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class OtherUtils {

	/**
	 * 获取我的工作
	 * @param context
	 * @param page_num 页数
	 * @param handler
	 */
	public static void getMyJobs(Context context, int page_num,
			JsonHttpResponseHandler handler) {
		// With page_num 2 the URL ends in "/job/mine/<phone>?page_num=2".
		HttpUtils.get(
				AppContacts.url("http://203.0.113.10:8888/job/mine/")
						+ UserUtils.getInstance(context).getPhone() + "?page_num=" + page_num,
				handler);
	}
	
	/**
	 * 删除工作记录
	 */
	public static void deleteJob(Context context, long id,
			JsonHttpResponseHandler handler) {
		// deleteJob, cancelJob and cancelJobPart hit the same "/job/mine/<phone>/<id>" path; they
		// differ only by the "/cancel" or "/cancel/part" suffix.
		HttpUtils.delete(
				context,
				AppContacts.url("http://203.0.113.10:8888/job/mine/")
						+ UserUtils.getInstance(context).getPhone() + "/" + id,
				BaseActivity.initHeader(), handler);
	}
	
	/**
	 * 取消求职
	 */
	public static void cancelJob(Context context, long id, JsonHttpResponseHandler handler){
		HttpUtils.delete(context, AppContacts.url("http://203.0.113.10:8888/job/mine/")
				+ UserUtils.getInstance(context).getPhone() + "/" + id + "/cancel",
				BaseActivity.initHeader(), handler);
	}
	
	/**
	 * 取消兼职
	 */
	public static void cancelJobPart(Context context, long id, JsonHttpResponseHandler handler){
		HttpUtils.delete(context, AppContacts.url("http://203.0.113.10:8888/job/mine/")
				+ UserUtils.getInstance(context).getPhone() + "/" + id + "/cancel/part",
				BaseActivity.initHeader(), handler);
	}
	
	/**
	 * 给工作打分
	 */
	public static void postAppraisal(Context context, long id, String evaluation, String eval_position,
			String eval_contact, String eval_hr, JsonHttpResponseHandler handler){
		// The phone comes from the stored user, not from the caller, so the evaluation is always
		// sent as the current user's.
		AppraisalBean appraisal = new AppraisalBean(id, UserUtils.getInstance(context).getPhone(), evaluation,
				eval_position, eval_contact, eval_hr);
		StringEntity entity;
		try {
			// fastjson names the JSON keys after the bean's getters, such as eval_position, and
			// the body is encoded as UTF-8.
			entity = new StringEntity(JSONObject.toJSONString(appraisal),
					"UTF-8");
			HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888/job/evaluation"),
					BaseActivity.initHeader(), "application/json", entity, handler);
		} catch (UnsupportedEncodingException e) {
			// If the entity cannot be built, no request is sent and the handler is never called.
			e.printStackTrace();
		}
	}
	
	/**
	 * offer记录
	 */
	public static void getOffer(Context context, long id, JsonHttpResponseHandler handler){
		// OfferActivity calls this with the id from its Intent, which may be -1.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/job/offer/")
				+ UserUtils.getInstance(context).getPhone() + "/" + id, handler);
	}
	
}
