/*
 * Builds request URLs and JSON bodies for the user, follow-check and reply services and hands each
 * one to HttpUtils, which reports results through the caller's JsonHttpResponseHandler. Bodies are
 * serialized with fastjson into a UTF-8 StringEntity and posted with BaseActivity.initHeader()
 * headers. GET and DELETE requests put their parameters in the URL. No method returns data.
 */
package com.belrilor.ixuehao.activity.cmd;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.activity.contants.AppContacts;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.entity.UserPhoneEntity;
import com.belrilor.ixuehao.me.entity.UsersEntity;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 客户端http请求
 *
 */
public class HttpRequestManager {

    /**
     * 核对用户
     *
     */
    public static void calibrationUser(Context mContext, List<Map<String, String>> user, JsonHttpResponseHandler jsonHttpResponseHandler) {

        // With a null list nothing is sent and the handler is never called.
        if (user != null) {
            CheckUser checkUser = null;
            Map<String, String> map = new HashMap<>();

            // Collapses the list into a phone-to-version map, so a phone listed twice keeps the
            // later version; e.g. entries (p, 1) then (p, 2) send p mapped to 2.
            for (Map<String, String> userVersion : user) {
                map.put(userVersion.get("phone"), userVersion.get("version"));
            }

            checkUser = new CheckUser(map);

            try {
                StringEntity entitys = new StringEntity(JSONObject.toJSONString(checkUser), "UTF-8");
                HttpUtils.post(mContext, AppContacts.CHECK + "msgtoappboss/check/user", BaseActivity.initHeader(),
                        "application/json", entitys, jsonHttpResponseHandler);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }


    }


    /**
     * 核对关注信息
     *
     */
    public static void calibrationFollow(Context mContext, int pagenum, JsonHttpResponseHandler jsonHttpResponseHandler) {

        // The phone comes from the stored current user; e.g. pagenum 2 adds &page_num=2 to the
        // query.
        HttpUtils.get(AppContacts.CHECK + "msgtoappboss/check/follow" + "?phone="
                + UserUtils.getInstance(mContext).getPhone() + "&page_num=" + pagenum, jsonHttpResponseHandler);
    }

    /**
     * 根据电话号码取用户信息
     *
     */
    public static void getUser(String phone, JsonHttpResponseHandler jsonHttpResponseHandler) {
        HttpUtils.get(AppContacts.USER + "user/" + phone, jsonHttpResponseHandler);
    }

    /**
     * 根据多个电话号码批量取用户信息
     *
     */
    public static void getUser(Context mContext, List<String> phone, JsonHttpResponseHandler jsonHttpResponseHandler) {
        UsersEntity usersEntity = new UsersEntity();

        // The array matches the list length one-to-one, so an empty list posts a users array with
        // no entries.
        UserPhoneEntity[] mUserPhoneEntities = new UserPhoneEntity[phone.size()];
        for (int i = 0; i < phone.size(); i++) {
            mUserPhoneEntities[i] = new UserPhoneEntity(phone.get(i));
        }

        usersEntity.setUsers(mUserPhoneEntities);
        try {
            StringEntity entitys = new StringEntity(JSONObject.toJSONString(usersEntity), "UTF-8");
            HttpUtils.post(mContext, AppContacts.USER + "user/multi", BaseActivity.initHeader(),
                    "application/json", entitys, jsonHttpResponseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 删除评论
     *
     * @param mContext
     * @param replyid
     * @param phone
     * @param school
     * @param jsonHttpResponseHandler
     */
    public static void deletePostsReply(Context mContext, int replyid, String phone, String school, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // Path and query are joined by plain concatenation; e.g. school s, replyid 5 and phone p
        // give CIRCLE + school/s/replys/5?phone=p.
        HttpUtils.delete(mContext, AppContacts.CIRCLE + "school/" + school + "/replys/" + replyid + "?phone=" + phone, BaseActivity.initHeader(), jsonHttpResponseHandler);
    }
}
