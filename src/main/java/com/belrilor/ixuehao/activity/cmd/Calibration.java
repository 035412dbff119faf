/*
 * Sends phone-and-version lists, built from the local user table or from given phones, for
 * checking, and walks the follow check one page at a time. Every reply passes through results,
 * which turns a failed or malformed reply into an empty list, so events are posted only for
 * non-empty data; nothing is written locally here.
 */
package com.belrilor.ixuehao.activity.cmd;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.database.model.Follow;
import com.belrilor.ixuehao.database.model.User;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地缓存的校准: 本地的好友关系和用户信息交给服务端核对, 服务端回复比本地新的记录,
 * 以 Event.CheckFollowEvent / Event.CheckUserEvent 发出, 由 MainActivity 经 Producer/Storage/Consumer 存入本地.
 * 服务端回复: check/user 为 {"results":[User]}, check/follow 为 {"results":[Follow]} (一页, 空页表示结束).
 */
public class Calibration {

    /**
     * 核对本地所有用户的版本号
     */
    public static void checkUser(Context context) {
        List<Map<String, String>> users = new ArrayList<>();
        // Loads every stored User, so request size grows with the local table.
        for (User user : DataSupport.findAll(User.class)) {
            users.add(userVersion(user.getPhone(), user.getVersion()));
        }
        checkUsers(context, users);
    }

    /**
     * 取回本地还没有的这些用户, 存入本地
     */
    public static void checkUser(Context context, List<String> phones) {
        List<Map<String, String>> users = new ArrayList<>();
        for (String phone : phones) {
            users.add(userVersion(phone, "0"));
        }
        checkUsers(context, users);
    }

    /**
     * 从第 pageNum 页起核对我的关注与粉丝关系
     */
    public static void checkFollow(final Context context, final int pageNum) {
        // Each page is requested only after the previous one succeeds, so requests run one at a
        // time in order; with rows on pages 1 and 2 and page 3 empty, that is three requests and
        // two events.
        HttpRequestManager.calibrationFollow(context, pageNum, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<Follow> follows = results(response, Follow.class);
                // An empty page or a failed request ends the chain, since only this branch asks
                // for the next page.
                if (follows.size() > 0) {
                    EventBus.getDefault().post(new Event.CheckFollowEvent(follows));
                    checkFollow(context, pageNum + 1);
                }
            }
        });
    }

    private static void checkUsers(Context context, List<Map<String, String>> users) {
        // An empty list sends no request.
        if (users.isEmpty()) {
            return;
        }
        HttpRequestManager.calibrationUser(context, users, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<User> changed = results(response, User.class);
                if (changed.size() > 0) {
                    EventBus.getDefault().post(new Event.CheckUserEvent(changed));
                }
            }
        });
    }

    private static Map<String, String> userVersion(String phone, String version) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("version", version == null ? "0" : version);
        return map;
    }

    private static <T> List<T> results(JSONObject response, Class<T> clazz) {
        List<T> list = null;
        // Anything other than a success reply with a results key yields an empty list, not null.
        if (response != null && JsonLoginRegiste.isSuccess(response) && response.has("results")) {
            try {
                // The org.json array is turned back into text and bound to clazz by fastjson; a
                // results value that is not an array throws JSONException and leaves the list
                // empty.
                list = JSON.parseArray(response.getJSONArray("results").toString(), clazz);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<T>() : list;
    }
}
