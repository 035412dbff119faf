package com.belrilor.ixuehao.jobs.p;

import android.app.TabActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.host.AppHost;

/** Test setup of the posts jobs: what other users post and do, through the backend stand-in's own routes. */
final class Posts {

    private Posts() {
    }

    /** A post of {@code creator} in {@code school} (POST /school/{school}/topics, as the create screen sends it). */
    static int post(String creator, String school, String content) {
        JSONObject b = new JSONObject();
        b.put("creator", creator);
        b.put("school", school);
        b.put("content", content);
        return JSON.parseObject(AppHost.http("POST", "/school/" + enc(school) + "/topics", b.toJSONString())).getIntValue("id");
    }

    /** A reply of {@code creator} to post {@code id}. */
    static void reply(String creator, int id, String content) {
        JSONObject b = new JSONObject();
        b.put("creator", creator);
        b.put("id", id);
        b.put("content", content);
        AppHost.http("POST", "/school/x/replys", b.toJSONString());
    }

    /** Makes {@code phone} an admin (manager) of {@code school}: no screen of the app does it. */
    static void admin(String school, String phone) {
        JSONObject a = new JSONObject();
        a.put("school", school);
        a.put("phone", phone);
        AppHost.server().store.insert("school_admins", a);
    }

    /** The current tab's activity of the main screen (the campus tab after sign-in). */
    static android.app.Activity tab(AppHost host) {
        return ((TabActivity) host.top()).getCurrentActivity();
    }

    /** The user taps a view of the current tab's screen. */
    static void tapInTab(AppHost host, int id) {
        View v = tab(host).findViewById(id);
        v.performClick();
        host.settle();
    }

    /** The user scrolls a pull list to its end and pulls it up from its bottom to its top (load more). */
    static void pullUp(AppHost host, int id) {
        PullToRefreshBase<?> v = host.view(id);
        if (v.getRefreshableView() instanceof ListView) {
            ListView lv = (ListView) v.getRefreshableView();
            lv.setSelection(lv.getCount() - 1);
            host.settle();
        }
        drag(v, v.getHeight() - 2, 2);
        host.settle();
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    static String enc(String s) {
        return android.net.Uri.encode(s);
    }
}
