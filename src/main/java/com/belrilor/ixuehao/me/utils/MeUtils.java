/*
 * Fetches a user's profile by appending the phone number to the user endpoint and passing the JSON
 * handler on to HttpUtils.get.
 */
package com.belrilor.ixuehao.me.utils;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

public class MeUtils {

    public static void getUserInfo(String phone,JsonHttpResponseHandler handler){
        HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + phone,handler);
    }
}
