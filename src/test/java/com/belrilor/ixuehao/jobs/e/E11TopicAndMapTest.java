/*
 * Sets up two events by another user, and only one of them gets a discussion post, made by a
 * direct POST carrying that event's id. It signs in as the viewer and opens each event from the
 * event list. The event with no post answers the reply tap with a toast. The other opens the post
 * page with the post's id and content. From the details page, the address row opens the place
 * page, whose URL must point at the test server's geocoder page for the event's address, and the
 * page's WebView must have loaded exactly that URL.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * E11: from an event's details, its discussion post (an event without one says so) and its address on the map page
 * (no map app on the device: the geocoder web page).
 */
@RunWith(AppTestRunner.class)
public class E11TopicAndMapTest {

    /**
     * Two accounts: the viewing user and the event starter who owns both events.
     */
    private static final String ME = "13911000001", STARTER = "13911000002";

    @Test
    public void openTheTopicAndTheMap() {
        AppHost.registerUser(ME, "secret1", "小明", "北京大学");
        AppHost.registerUser(STARTER, "secret2", "社长", "北京大学");
        JSONObject quiet = Events.add(STARTER, "无帖活动", "北京大学", 4);
        JSONObject talked = Events.add(STARTER, "有帖活动", "北京大学", 3);
        // the discussion post the release creates (CreatePostsService)
        AppHost.http("POST", "/school/北京大学/topics", "{\"creator\":\"" + STARTER + "\",\"school\":\"北京大学\",\"content\":\"大家来聊聊有帖活动\","
                + "\"pics\":[],\"tags\":[\"有帖活动\"],\"activity_id\":" + talked.get("id") + "}");
        // The post's id is read back from the server store by matching activity_id, so the test
        // can compare it with the id the app passes on.
        long topic = AppHost.server().store.first("topics", t -> t.getLongValue("activity_id") == talked.getLongValue("id")).getLongValue("id");
        AppHost host = new AppHost();
        host.signIn(ME, "secret1");
        host.click(R.id.rb_tab4);

        open(host, "无帖活动");
        host.click(R.id.activity_details_reply_leyout);
        // The toast is checked straight after the tap, with no wait.
        assertEquals("无法找到对应帖子", AppHost.lastToast());
        // Goes back to the event list so open can find the next event.
        host.back();

        open(host, "有帖活动");
        host.click(R.id.activity_details_reply_leyout);
        host.until(() -> host.top() instanceof PostsActivity);
        // The post page receives the id as an int extra; 0 is the fallback when the extra is
        // missing, so a missing id fails the comparison.
        assertEquals(topic, host.top().getIntent().getIntExtra("id", 0));
        // Waits until the post's content text appears anywhere in the post page's view tree.
        host.until(() -> Events.texts(host.top().getWindow().getDecorView()).contains("大家来聊聊有帖活动"));
        // Returns to the event details, where the address row is tapped next.
        host.back();

        host.click(R.id.activity_details_position_layout);
        host.until(() -> host.top() instanceof PlaceSearchActivity);
        String url = host.top().getIntent().getStringExtra("place_url");
        // The URL is passed as the assertion message, so a failure shows the URL that was actually
        // received.
        assertTrue(url, url.startsWith(AppHost.server().url()) && url.contains("geocoder?address=北京大学百周年纪念讲堂&output=html"));
        WebView web = findWeb(host.top().getWindow().getDecorView());
        // Robolectric's WebView shadow records the last URL passed to it, which must be the same
        // string as the intent extra.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Waits until the list holds at least two entries past the headers, one for each seeded event.
     * It then scans from the first data row for a bean with the given name, taps it, and waits for
     * the details page to start and settle. Entries that are not event beans, such as footers, are
     * skipped. If no row matches, it fails with an AssertionError naming the event.
     */
    private static void open(AppHost host, String name) {
        ListView lv = Events.tabView(host, R.id.activity_home_lv);
        host.until(() -> lv.getCount() >= lv.getHeaderViewsCount() + 2);
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
            Object row = lv.getItemAtPosition(i);
            if (row instanceof com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean
                    && name.equals(((com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean) row).getName())) {
                lv.performItemClick(null, i, 0);
                host.until(() -> host.top() instanceof NewActivityDetails);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search of the view tree: it returns the first WebView met, checking a view
     * before its children, or null if there is none.
     */
    private static WebView findWeb(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
