package com.belrilor.ixuehao.jobs.e;

import android.app.TabActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.host.AppHost;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Helpers of the events jobs' tests: events that other users released (rows of the stand-in), the events tab's views. */
final class Events {

    private Events() {
    }

    /** An event of starter on the day {@code days} from today, 10:00-12:00, in period 5 (第一期). */
    static JSONObject add(String starter, String name, String school, int days) {
        JSONObject a = new JSONObject(true);
        a.put("name", name);
        a.put("school", school);
        a.put("starter", starter);
        a.put("poster", "");
        a.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + days * 86400000L)));
        a.put("time_start", "1000");
        a.put("time_end", "1200");
        a.put("address", "北京大学百周年纪念讲堂");
        a.put("province", "北京市");
        a.put("city", "北京市");
        a.put("type", "学术");
        a.put("schedule_id", 5);
        a.put("content", "活动详情：" + name);
        a.put("budget", 100);
        a.put("latitude", "39.989");
        a.put("longtitude", "116.31");
        a.put("chat_id", "");
        a.put("support", 0);
        a.put("invite_code", "1234");
        a.put("special_invite_code", "8888");
        a.put("participants", new JSONArray());
        a.put("ambassadors", new JSONArray());
        a.put("pics", new JSONArray());
        return AppHost.server().store.insert("activities", a);
    }

    /** The event's public chat group (as the release creates it), owned by the starter; its id is set as chat_id. */
    static String group(JSONObject a) {
        String owner = com.belrilor.ixuehao.utils.MD5Util.getmd5(a.getString("starter"));
        JSONArray members = new JSONArray();
        members.add(owner);
        JSONObject g = new JSONObject(true);
        g.put("groupId", String.valueOf(150000000000L + a.getLongValue("id")));
        g.put("name", a.getString("name"));
        g.put("desc", a.getString("type") + "|" + a.get("id"));
        g.put("owner", owner);
        g.put("members", members);
        g.put("public", true);
        g.put("allowInvites", false);
        g.put("maxUsers", 2000);
        g.put("blocked", new JSONArray());
        AppHost.server().store.insert("chat_group", g);
        a.put("chat_id", g.getString("groupId"));
        return g.getString("groupId");
    }

    /** A view of the main screen's current tab (its own window). */
    @SuppressWarnings("unchecked")
    static <T extends View> T tabView(AppHost host, int id) {
        return (T) ((TabActivity) host.top()).getCurrentActivity().findViewById(id);
    }

    /** All texts under v, shown or not. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The user's finger pulls the view down by 400 px and lets go. */
    static void pullDown(AppHost host, View v) {
        pull(host, v, 10, 410);
    }

    /** The user's finger drags the view from y0 to y1 and lets go (up: y1 < y0). */
    static void pull(AppHost host, View v, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        int step = y1 > y0 ? 50 : -50;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int y = y0 + step; step > 0 ? y <= y1 : y >= y1; y += step) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(y - y0), MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, y1, 0));
        host.settle();
    }
}
