package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.utils.MD5Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/**
 * E18: random meet on the activities tab: a card is disliked (its user gets the "turned away" message), the like on
 * the next card follows that card's user and sends the like message; a next batch that cannot be fetched stops the
 * compass.
 */
@RunWith(AppTestRunner.class)
public class E18RandomMeetTest {

    private static final String ME = "13918000001";

    @Test
    public void dislikeAndLikePeople() {
        Map<String, String> phones = new HashMap<>();
        AppHost.registerUser(ME, "secret1", "小明", "北京大学");
        for (int i = 2; i <= 4; i++) {
            AppHost.registerUser("1391800000" + i, "secret" + i, "同学" + i, "北京大学");
            phones.put("同学" + i, "1391800000" + i);
        }
        AppHost host = new AppHost();
        host.signIn(ME, "secret1");
        host.click(R.id.rb_tab4);
        Activity home = ((TabActivity) host.top()).getCurrentActivity();
        home.findViewById(R.id.activity_home_right).performClick();
        host.until(() -> Events.tabView(host, R.id.meet_name) != null && card(host).length() > 0);

        // dislike cards until the one shown is another user than the one just disliked
        String disliked;
        do {
            disliked = card(host);
            String to = MD5Util.getmd5(phones.get(disliked));
            int sent = notices(to).size();
            tap(host, R.id.meet_unlike_button);
            host.until(() -> notices(to).size() > sent);
            assertEquals(false, notices(to).get(sent).getJSONObject("ext").getBooleanValue("activity"));
            host.until(() -> Events.tabView(host, R.id.meet_like_button).getVisibility() == View.VISIBLE);
        } while (card(host).equals(disliked));

        String liked = phones.get(card(host));
        int sent = notices(MD5Util.getmd5(liked)).size();
        tap(host, R.id.meet_like_button);
        host.until(() -> AppHost.server().store.first("follows", f -> ME.equals(f.getString("from_phone"))) != null);
        JSONObject follow = AppHost.server().store.first("follows", f -> ME.equals(f.getString("from_phone")));
        assertEquals(liked, follow.getString("to_phone"));
        host.until(() -> notices(MD5Util.getmd5(liked)).size() > sent);
        assertEquals(6, notices(MD5Util.getmd5(liked)).get(sent).getJSONObject("ext").getIntValue("invitetype"));

        // the others' pictures are gone from the image host: once this batch is passed by, the next one still shows
        for (JSONObject u : AppHost.server().store.find("users", u -> !ME.equals(u.getString("phone")))) {
            u.put("icon", System.getProperty("backend.url") + "/icon/gone-" + u.getString("phone") + ".png");
        }
        host.settle();
        host.advance(1000);
        View sheet = Events.tabView(host, R.id.activity_meet_sv);
        while (sheet.getVisibility() == View.VISIBLE) {
            tap(host, R.id.meet_unlike_button);
            host.until(() -> sheet.getVisibility() != View.VISIBLE
                    || Events.tabView(host, R.id.meet_like_button).getVisibility() == View.VISIBLE);
        }
        host.until(() -> sheet.getVisibility() == View.VISIBLE && card(host).length() > 0);

        // offline, cards are passed by until the batch ends; the next batch cannot be fetched, so the compass stops
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        String backend = System.getProperty("backend.url");
        System.setProperty("backend.url", "http://127.0.0.1:1");
        host.settle();
        host.advance(1000);
        View compass = Events.tabView(host, R.id.activity_compassview_layout);
        while (compass.getVisibility() != View.VISIBLE) {
            tap(host, R.id.meet_unlike_button);
            host.until(() -> compass.getVisibility() == View.VISIBLE
                    || Events.tabView(host, R.id.meet_like_button).getVisibility() == View.VISIBLE);
        }
        host.settle();
        host.settle();
        float angle = Events.tabView(host, R.id.activity_compassview).getRotation();
        host.advance(3000);
        assertEquals(angle, Events.tabView(host, R.id.activity_compassview).getRotation(), 0f);
        System.setProperty("backend.url", backend);
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
    }

    /** The meet notices (POST /user/msg, from the official account) waiting for the user with this md5. */
    private static List<JSONObject> notices(String md5) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : AppHost.server().store.find("chat_queue", q -> md5.equals(q.getString("user")))) {
            JSONObject m = q.getJSONObject("item").getJSONObject("message");
            if (m != null && "ixuehao".equals(m.getString("from"))) out.add(m);
        }
        return out;
    }

    private static String card(AppHost host) {
        return ((TextView) Events.tabView(host, R.id.meet_name)).getText().toString();
    }

    private static void tap(AppHost host, int id) {
        Events.tabView(host, id).performClick();
        host.settle();
    }

}
