/*
 * Exercises the feed inside the campus tab. A schoolmate's post is created over HTTP at the
 * signed-in user's school, and the feed must show it together with a hot tag and the poster's
 * name. The reply box opens from the post row's comment counter: an empty send stores nothing,
 * while a filled one stores a reply credited to the signed-in user. The forward counter on the
 * same row then opens the forward box, and sending stores a topic marked forward by that user.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * C8: the campus tab shows my school's posts and its hot tags; a quick reply to a post without replies from the
 * feed (an empty reply is not sent) is stored; the post is forwarded from the feed.
 */
@RunWith(AppTestRunner.class)
public class C8CampusFeedTest {

    @Test
    public void campusFeedAndQuickReply() {
        AppHost.registerUser("13930080001", "secret1", "我", "北京大学");
        AppHost.registerUser("13930080002", "secret2", "同学", "北京大学");
        AppHost.http("POST", "/school/北京大学/topics", "{\"content\":\"图书馆几点关门\",\"creator\":\"13930080002\",\"school\":\"北京大学\"}");
        AppHost host = new AppHost();
        host.signIn("13930080001", "secret1");
        // The tag text is not posted in this test, so this wait relies on the server's starting
        // data.
        host.until(() -> host.texts().contains("# 新生报到 #") && host.texts().contains("同学")
                && AppHost.findShownByText(host.top().getWindow().getDecorView(), "图书馆几点关门") != null);

        // The feed is in the tab host's current child activity, so later view lookups go through
        // it and not through host.top().
        Activity campus = ((TabActivity) host.top()).getCurrentActivity();
        View row = AppHost.findShownByText(campus.getWindow().getDecorView(), "图书馆几点关门");
        while (row.findViewById(R.id.activity_posts_bottom_chats_count_layout) == null) row = (View) row.getParent();
        // The row root is found by walking up from the post text until a view holds the comment
        // counter, which is then clicked.
        row.findViewById(R.id.activity_posts_bottom_chats_count_layout).performClick();
        host.settle();
        // The reply panel opens inside the same activity, not as a new screen.
        assertEquals(View.VISIBLE, campus.findViewById(R.id.posts_detail_reply).getVisibility());

        campus.findViewById(R.id.posts_detail_sent).performClick();
        host.settle();
        // After an empty send the topic_replys table must still be empty once the loop has
        // settled.
        assertEquals(0, AppHost.server().store.table("topic_replys").size());

        ((TextView) campus.findViewById(R.id.posts_detail_comm)).setText("晚上十点");
        // The reply text is set directly on the view and not typed through the host.
        campus.findViewById(R.id.posts_detail_sent).performClick();
        host.until(() -> "回复完成".equals(AppHost.lastToast()));
        JSONObject reply = AppHost.server().store.first("topic_replys", x -> "晚上十点".equals(x.getString("content")));
        assertNotNull(reply);
        // The stored reply must be credited to the signed-in user's phone.
        assertEquals("13930080001", reply.getString("creator"));

        // forward the post with a word from the feed
        View post = AppHost.findShownByText(campus.getWindow().getDecorView(), "图书馆几点关门");
        while (post.findViewById(R.id.activity_posts_bottom_forwards_layout) == null) post = (View) post.getParent();
        // Forwarding starts from the row's forward counter, found by the same upward walk as the
        // comment counter.
        post.findViewById(R.id.activity_posts_bottom_forwards_layout).performClick();
        host.settle();
        ((TextView) campus.findViewById(R.id.turn_content)).setText("转给大家");
        campus.findViewById(R.id.turn_posts_complete).performClick();
        host.until(() -> "转发成功".equals(AppHost.lastToast()));
        // Only a stored topic with forward set to true and the forwarder as creator satisfies this
        // check.
        assertNotNull(AppHost.server().store.first("topics", t -> t.getBooleanValue("forward")
                && "13930080001".equals(t.getString("creator"))));
    }
}
