/*
 * Likes, collects and forwards 小红's post from its screen as 小明. Collecting twice toggles the
 * collection off again. The like icon is checked after leaving and reopening the post, and
 * forwarding 小明's own post is refused. Each action is checked against a toast or the Store tables
 * topic_likes, topic_stores and topics.
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.Store;

/** P4: like, collect and forward a post from its screen; a post of one's own can't be forwarded. */
@RunWith(AppTestRunner.class)
public class P4LikeCollectForwardTest {

    @Test
    public void likeCollectAndForwardAPost() {
        AppHost.registerUser("13904000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13904000002", "secret2", "小红", "北京大学");
        int id = Posts.post("13904000002", "北京大学", "社团招新");
        Posts.post("13904000001", "北京大学", "我的帖子");
        Store db = AppHost.server().store;
        AppHost host = new AppHost();
        host.signIn("13904000001", "secret1");
        ListView feed = Posts.tab(host).findViewById(R.id.activity_campus_posts_recyclerview);
        Posts.tapRow(host, feed, "社团招新");
        assertTrue(host.top() instanceof PostsActivity);

        host.click(R.id.posts_approving_img);
        // The two spaces between 赞 and the count match the text this screen shows.
        assertTrue(Posts.page(host).contains("赞  1"));
        assertEquals(1, db.find("topic_likes", l -> "13904000001".equals(l.getString("phone"))).size());

        host.click(R.id.posts_collect_btn);
        assertEquals("收藏成功", AppHost.lastToast());
        assertEquals(1, db.find("topic_stores", s -> "13904000001".equals(s.getString("phone"))).size());
        // A second tap removes the collection, bringing the rows back to zero.
        host.click(R.id.posts_collect_btn);
        assertEquals("取消成功", AppHost.lastToast());
        assertEquals(0, db.find("topic_stores", s -> "13904000001".equals(s.getString("phone"))).size());

        host.click(R.id.posts_forward_layout);
        host.type(R.id.turn_content, "一起来");
        host.click(R.id.turn_posts_complete);
        assertEquals("转发成功", AppHost.lastToast());
        // The forward is 小明's topic with the forward flag set, and forward_id must point at the
        // original post.
        JSONObject f = db.first("topics", t -> "13904000001".equals(t.getString("creator")) && t.getBooleanValue("forward"));
        assertEquals("一起来", f.getString("forward_content"));
        assertEquals(id, f.getIntValue("forward_id"));

        // back on the feed and in again: the post is still shown as liked
        host.back();
        Posts.tapRow(host, feed, "社团招新");
        ImageView like = host.view(R.id.posts_approving_img);
        // After reopening, the icon must be the "already praised" drawable; the shadow reports the
        // resource it was created from.
        assertEquals(R.drawable.campus_praise_yet, shadowOf(like.getDrawable()).getCreatedFromResId());
        host.back();

        Posts.tapRow(host, feed, "我的帖子");
        host.click(R.id.posts_forward_layout);
        // Nothing is typed; the refusal appears as on-screen text rather than a toast.
        host.click(R.id.turn_posts_complete);
        assertTrue(host.texts().contains("转发人和发帖人一样"));
    }
}
