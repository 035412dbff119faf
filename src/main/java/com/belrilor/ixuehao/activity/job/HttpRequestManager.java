/*
 * Builds every job-module request: each method forms a URL through AppContacts.url and hands it,
 * with optional query parameters or a JSON body, to HttpUtils, and the caller's handler receives
 * the result asynchronously. GET searches add only the non-empty filters, while POST calls
 * serialize a fastjson JSONObject, or a caller-supplied JSON string, into a UTF-8 StringEntity
 * sent with BaseActivity.initHeader() and the application/json type. The class has no fields, so
 * any instance can serve any screen.
 */
package com.belrilor.ixuehao.activity.job;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.job.entity.UserResumeEntity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class HttpRequestManager {

    /**
     * 获取兼职筛选项
     *
     */
    public void getConfig(AsyncHttpResponseHandler res) {
        // Fetches the part-time filter options; the request takes no parameters.
        String url = AppContacts.url("http://203.0.113.1:8888/job/part/client/config/v1");
        HttpUtils.get(url, res);
    }

    /**
     * 筛选兼职岗位
     *
     */
    public void searchPartTimeJob(String distance, String types, String checks, String date, String city, String key,
                                  int pageNum, int pageSize, String latitude, String longtitude, TextHttpResponseHandler res) {
        String url = AppContacts.url("http://203.0.113.1:8888/job/part/search?");
        RequestParams params = new RequestParams();
        // 全国 (nationwide) becomes an empty city, so no city filter is sent.
        if ("全国".equals(city)) {
            city = "";
        }
        // Each filter is added only when non-empty, so blank filters are left out of the query.
        if (!TextUtils.isEmpty(distance)) {
            params.put("distance", distance);
        }
        if (!TextUtils.isEmpty(types)) {
            params.put("type", types);
        }
        if (!TextUtils.isEmpty(checks)) {
            params.put("check", checks);
        }
        if (!TextUtils.isEmpty(date)) {
            params.put("date", date);
        }
        if (!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }
        if (!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }
        // Paging and coordinates are always sent, even when every filter above is empty.
        params.put("page_num", pageNum);
        params.put("page_size", pageSize);
        params.put("longtitude", longtitude);
        params.put("latitude", latitude);

        HttpUtils.get(url, params, res);
    }

    /**
     * 申请职位
     *
     */
    public void applyPartTimeJob(Context context, long id, String phone, String name, String major, String grade,
                                 TextHttpResponseHandler res) {
        String url = AppContacts.url("http://203.0.113.1:8888/job/part/enroll");
        JSONObject params = new JSONObject();
        params.put("id", id);
        params.put("phone", phone);
        params.put("name", name);
        params.put("major", major);
        params.put("grade", grade);
        StringEntity entity = null;
        try {
            // If creating the UTF-8 entity throws, the catch only logs, so no request is sent and
            // the handler is never called.
            entity = new StringEntity(params.toJSONString(), "utf-8");
            HttpUtils.post(context, url, BaseActivity.initHeader(), "application/json", entity, res);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查兼职岗位是否被申请
     *
     */
    public void isApplyPartTimeJob(Context context, String jobs, TextHttpResponseHandler res) {
        String url = AppContacts.url("http://203.0.113.1:8888/job/part/enroll/wether");
        StringEntity entity = null;
        try {
            // jobs becomes the body unchanged, so the caller must pass JSON text to match the
            // application/json type.
            entity = new StringEntity(jobs, "utf-8");
            HttpUtils.post(context, url, BaseActivity.initHeader(), "application/json", entity, res);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有城市
     *
     */
    public void getAllCity(TextHttpResponseHandler res) {
        // Uses a constant path with no caller input.
        String url = AppContacts.url("http://203.0.113.1:8888/school/北京大学/citys_all");
        HttpUtils.get(url, res);
    }

    /**
     * 获取学校信息
     *
     */
    public void getSchoolInfo(String schoolName, TextHttpResponseHandler res) {
        // Inserts the school name as a path segment between the fixed parts.
        String url = AppContacts.url("http://203.0.113.1:8888/") + "/school/" + schoolName + "/v1";
        HttpUtils.get(url, res);
    }

    /**
     * 获取全职配置信息
     *
     */
    public void getFullTimeConfig(TextHttpResponseHandler res) {
        // The response holds the industrys and types arrays that FullTimeSearchFragment reads.
        String url = AppContacts.url("http://203.0.113.1:8888/job/full/client/config/v1");
        HttpUtils.get(url, res);
    }

    /**
     * 查询全职job
     */
    public void searchFullTimeJob(String type, String industry, String salary, String date, String city, String key,
                                  int pageNum, TextHttpResponseHandler res) {
        String url = AppContacts.url("http://203.0.113.1:8888/job/full/search");
        RequestParams params = new RequestParams();
        // Same nationwide clearing and empty-filter skipping as the part-time search; only
        // page_num is sent for paging.
        if ("全国".equals(city)) {
            city = "";
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        if (!TextUtils.isEmpty(industry)) {
            params.put("industry", industry);
        }
        if (!TextUtils.isEmpty(salary)) {
            params.put("salary", salary);
        }
        if (!TextUtils.isEmpty(date)) {
            params.put("date", date);
        }
        if (!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }
        if (!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }

        params.put("page_num", pageNum);

        HttpUtils.get(url, params, res);

    }

    /**
     * 申请全职
     *
     */
    public void applyFulltimeJob(Context context, long id, String phone, String name, String major, String grade,
                                 String education, String residence, String email, String interesting, String arrangements,
                                 TextHttpResponseHandler res) {
        String url = AppContacts.url("http://203.0.113.1:8888/job/full/enroll");
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("phone", phone);
        object.put("name", name);
        object.put("major", major);
        object.put("grade", grade);
        object.put("education", education);
        object.put("residence", residence);
        // contact is a fixed value of 手机 (mobile phone) here, whereas updateResume sends the phone
        // number in that field.
        object.put("contact", "手机");
        object.put("email", email);
        object.put("interesting", interesting);
        object.put("arrangements", arrangements);
        try {
            StringEntity entity = new StringEntity(object.toJSONString(), "utf-8");
            HttpUtils.post(context, url, BaseActivity.initHeader(), "application/json", entity, res);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查全职岗位是否已申请
     *
     */
    public void isAppliedFullTimeJob(Context context, String requestJson, TextHttpResponseHandler res) {
        String url = AppContacts.url("http://203.0.113.1:8888/job/full/enroll/wether");
        try {
            StringEntity entity = new StringEntity(requestJson, "utf-8");
            HttpUtils.post(context, url, BaseActivity.initHeader(), "application/json", entity, res);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改简历
     *
     */
    public void updateResume(Context context, UserResumeEntity entity, TextHttpResponseHandler responseHandler) {
        // Maps UserResumeEntity fields to the server's key names, for example eduction to
        // education, homeAddress to residence and arrangment to arrangements.
        String url = AppContacts.url("http://203.0.113.1:8888//job/full/resume");
        JSONObject params = new JSONObject();
        params.put("phone", entity.phoneNum);
        params.put("name", entity.realName);
        params.put("major", entity.major);
        params.put("grade", entity.grade);
        params.put("education", entity.eduction);
        params.put("residence", entity.homeAddress);
        params.put("contact", entity.phoneNum);
        params.put("email", entity.emailAddress);
        params.put("interesting", entity.interesting);
        params.put("arrangements", entity.arrangment);
        try {
            StringEntity strentity = new StringEntity(params.toJSONString(), "utf-8");
            HttpUtils.post(context, url, BaseActivity.initHeader(), "application/json", strentity, responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取企业评价列表
     */
    public void getEvalList(String companyName, int pageNum, TextHttpResponseHandler res) {
        // The company name is percent-encoded with Uri.encode so spaces and Chinese characters
        // survive in the query; name A B on page 2 yields ?name=A%20B&page_num=2.
        String url = AppContacts.url("http://203.0.113.1:8888/job/evaluation/company/all") + "?name=" + Uri.encode(companyName) + "&page_num=" + pageNum;
        HttpUtils.get(url, res);
    }

    /**
     * Static, and needs a Context because the path appends the logged-in user's phone from
     * UserUtils and then the job id.
     */
    public static void getJobDetails(Context context,long id, JsonHttpResponseHandler handler) {
        String url = AppContacts.url("http://203.0.113.1:8888/job/mine") + "/" + UserUtils.getInstance(context).getPhone() + "/" + id ;
        HttpUtils.get(url, handler);
    }

    /**
     * Delegates to HttpUtils.cancle with the given context.
     */
    public void cancle(Context c) {
        HttpUtils.cancle(c);
    }
}
