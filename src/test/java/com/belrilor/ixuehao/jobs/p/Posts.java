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
public final class Posts {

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

    /** A post with pictures (their URLs on the image host, i.e. the backend stand-in). */
    static int post(String creator, String school, String content, String... pics) {
        JSONObject b = new JSONObject();
        b.put("creator", creator);
        b.put("school", school);
        b.put("content", content);
        b.put("pics", pics);
        return JSON.parseObject(AppHost.http("POST", "/school/" + enc(school) + "/topics", b.toJSONString())).getIntValue("id");
    }

    /** A picture uploaded under {@code key} (as the Qiniu stand-in stores it); returns its URL. */
    static String picture(String key, int color) {
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        AppHost.server().store.files.put(key, out.toByteArray());
        return AppHost.server().url() + "/" + key;
    }

    /** A like of {@code phone} on post {@code id}. */
    static void like(String phone, int id) {
        AppHost.http("POST", "/school/x/likes", "{\"creator\":\"" + phone + "\",\"id\":" + id + "}");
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

    /** Texts of the shown views of the foreground screen, also those scrolled out of sight (the user scrolls to read them). */
    static java.util.List<String> page(AppHost host) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(host.top().getWindow().getDecorView(), out);
        return out;
    }

    /** Texts of the foreground screen after the user scrolled its lists to their ends (rows a list has not laid out yet). */
    static java.util.List<String> scrolledPage(AppHost host) {
        java.util.List<String> out = page(host);
        scrollLists(host.top().getWindow().getDecorView());
        host.settle();
        out.addAll(page(host));
        return out;
    }

    private static void scrollLists(View v) {
        if (v instanceof ListView) ((ListView) v).setSelection(((ListView) v).getCount() - 1);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) scrollLists(((android.view.ViewGroup) v).getChildAt(i));
        }
    }

    private static void collect(View v, java.util.List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof android.widget.TextView) {
            CharSequence t = ((android.widget.TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The last intent with {@code action} that the activity started for a result (an outside app's screen: gallery, camera). */
    static android.content.Intent askedFor(android.app.Activity a, String action) {
        android.content.Intent found = null;
        for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(i.intent.getAction())) found = i.intent;
        }
        return found;
    }

    /** The user taps the child (e.g. a recycler row) of {@code parent} that shows {@code text}. */
    static void tapChild(AppHost host, android.view.ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (AppHost.findShownByText(parent.getChildAt(i), text) != null) {
                parent.getChildAt(i).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no child shows " + text);
    }

    /** The user scrolls a list to the row that shows {@code text} and taps it. */
    static void tapRow(AppHost host, android.widget.AdapterView<?> list, String text) {
        for (int p = 0; p <= list.getCount(); p++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.isShown() && AppHost.findShownByText(row, text) != null) {
                    int pos = list.getPositionForView(row);
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                    host.settle();
                    return;
                }
            }
            list.setSelection(p);
            host.settle(50);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The user scrolls a pull list to its end and pulls it up from its bottom to its top (load more). */
    public static void pullUp(AppHost host, int id) {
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
