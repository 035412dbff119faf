package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.CircleHome;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * C1: the circle home (nothing in the app opens it, so the host starts it): my own circle and the recommended
 * circles; the first visit stores the time messages are counted from (nothing stored yet: the server
 * answers 404, which the screen takes as a first visit); a later visit counts the messages newer than it
 * (99+ from a hundred).
 */
@RunWith(AppTestRunner.class)
public class C1CircleHomeTest {

    @Test
    public void circleHomeShowsCircles() throws Exception {
        AppHost.registerUser("13930010001", "secret1", "圈主", "北京大学");
        AppHost.registerUser("13930010002", "secret2", "别人", "清华大学");
        AppHost.http("POST", "/social_circle", "{\"name\":\"读书会\",\"type\":\"学习\",\"description\":\"每周一本\",\"creator\":\"13930010001\",\"school\":\"北京大学\"}");
        AppHost.http("POST", "/social_circle", "{\"name\":\"吉他社\",\"type\":\"其他\",\"description\":\"弹唱\",\"creator\":\"13930010002\",\"school\":\"清华大学\"}");
        AppHost host = new AppHost();
        host.signIn("13930010001", "secret1");
        host.open(new Intent(host.top(), CircleHome.class));
        // my own circle heads the screen; the recommended ones are further down the list
        host.until(() -> host.texts().contains("读书会"));
        ListView list = host.view(R.id.activity_circle_home_pinnedlistview);
        host.until(() -> list.getCount() >= 4);
        list.setSelection(list.getCount() - 1);
        host.until(() -> host.texts().contains("吉他社"));
        host.until(() -> AppHost.server().store.first("common_objects", o -> "13930010001".equals(o.getString("key"))) != null);
        assertNotNull(AppHost.server().store.first("common_objects", o -> "13930010001".equals(o.getString("key")))
                .getJSONObject("value").getString("update_time"));

        // two topics by a member, the last visit between them: one new message
        String circle = AppHost.server().store.first("circles", c -> "读书会".equals(c.getString("name"))).getString("id");
        AppHost.http("POST", "/social_circle/member", "{\"id\":" + circle + ",\"phone\":\"13930010002\"}");
        for (String t : new String[] {"旧书", "新书"}) {
            AppHost.http("POST", "/social_circle/" + circle + "/topics", "{\"creator\":\"13930010002\",\"title\":\"" + t + "\"}");
        }
        long at = 1000; // 旧书 at 1000, 新书 at 3000, last visit at 2000
        for (JSONObject t : AppHost.server().store.find("circle_topics", t -> "13930010002".equals(t.getString("creator")))) {
            t.put("created_at", at);
            at += 2000;
        }
        AppHost.server().store.first("common_objects", o -> "13930010001".equals(o.getString("key"))).getJSONObject("value").put("update_time", "2000");
        host.open(new Intent(host.top(), CircleHome.class));
        host.until(() -> ((TextView) host.view(R.id.new_message_number)).isShown());
        assertEquals("1", ((TextView) host.view(R.id.new_message_number)).getText().toString());

        // a hundred messages or more since the last visit show as 99+
        for (int i = 0; i < 100; i++) {
            AppHost.http("POST", "/social_circle/" + circle + "/topics", "{\"creator\":\"13930010002\",\"title\":\"书" + i + "\"}");
        }
        for (JSONObject t : AppHost.server().store.find("circle_topics", t -> t.getString("title").startsWith("书"))) {
            t.put("created_at", at);
            at += 2000;
        }
        AppHost.server().store.first("common_objects", o -> "13930010001".equals(o.getString("key"))).getJSONObject("value").put("update_time", "2000");
        host.open(new Intent(host.top(), CircleHome.class));
        host.until(() -> ((TextView) host.view(R.id.new_message_number)).isShown());
        assertEquals("99+", ((TextView) host.view(R.id.new_message_number)).getText().toString());

        // with the seed's ads, a rotation ends the old screen's ad rotation thread (3 s a page) and its 10-minute tick
        Set<Thread> before = rotationThreads();
        CircleHome old = (CircleHome) host.open(new Intent(host.top(), CircleHome.class));
        host.until(() -> rotationThreads().size() > before.size());
        Set<Thread> started = rotationThreads();
        started.removeAll(before);
        host.recreate();
        for (Thread t : started) {
            t.join(5000);
            assertFalse("the destroyed screen's rotation thread still runs", t.isAlive());
        }
        Field tick = CircleHome.class.getDeclaredField("viewHandler");
        tick.setAccessible(true);
        assertFalse("the destroyed screen's 10-minute tick is still queued", ((Handler) tick.get(old)).hasMessages(1005));

        // a refresh with tag 1 (as after creating a circle) rebuilds the header but starts no second rotation thread
        host.until(() -> rotationThreads().size() == before.size() + 1);
        AppHost.app().sendBroadcast(new Intent("LISTEN_CIRCLE_HOME_REFERSH").putExtra("tag", 1));
        host.settle();
        assertEquals(before.size() + 1, rotationThreads().size());
    }

    /** The circle home's ad rotation threads (its one Runnable). */
    private static Set<Thread> rotationThreads() {
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, frames) -> {
            for (StackTraceElement f : frames) {
                if (f.getClassName().startsWith("com.belrilor.ixuehao.circle.CircleHome$") && f.getMethodName().equals("run")) threads.add(t);
            }
        });
        return threads;
    }
}
