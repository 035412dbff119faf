/*
 * Drives a signed-in user through sharing a post by someone they follow. Two users are registered
 * over the backend's HTTP routes, the first follows the second, and the second posts; the post is
 * then opened from the campus feed. The in-app share is tried with nobody picked, then with 小红
 * picked, and the server store's chat_queue is checked for the card. Two fans are then added and
 * one is picked. The WeChat share checks only its toast.
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.InviteUserActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;

/** P6: share a post with a friend in the app (nobody picked is refused) and to WeChat through the share stand-in. */
@RunWith(AppTestRunner.class)
public class P6SharePostTest {

    @Test
    public void shareAPost() {
        AppHost.registerUser("13906000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13906000002", "secret2", "小红", "北京大学");
        // The follow runs from 13906000001 to 13906000002, so 小红 appears among the signed-in
        // user's follows on the invite list.
        AppHost.http("POST", "/user/follow", "{\"from_phone\":\"13906000001\",\"to_phone\":\"13906000002\"}");
        // Posts.post returns the "id" field of the server's reply; it is kept to match "postsid"
        // in the queued card.
        int id = Posts.post("13906000002", "北京大学", "期末复习资料");
        AppHost host = new AppHost();
        host.signIn("13906000001", "secret1");
        // Posts.tab casts the top activity to TabActivity, so this works only while the main
        // screen is on top after signIn.
        ListView feed = Posts.tab(host).findViewById(R.id.activity_campus_posts_recyclerview);
        Posts.tapRow(host, feed, "期末复习资料");
        assertTrue(host.top() instanceof PostsActivity);

        host.click(R.id.posts_share_btn);
        host.clickText("爱学号");
        assertTrue(host.top() instanceof InviteUserActivity);
        // With no row picked the confirm button only toasts, so the same invite screen stays open
        // for the pick below.
        host.click(R.id.addpersonal_nume);
        assertEquals("您还没有邀请用户", AppHost.lastToast());
        // tapRow scrolls position by position until a shown row holds the text, and throws
        // AssertionError if none does.
        Posts.tapRow(host, ((PullToRefreshListView) host.view(R.id.add_pulllistview)).getRefreshableView(), "小红");
        host.click(R.id.addpersonal_nume);
        host.settle(1000);
        assertEquals("分享成功", AppHost.lastToast());
        assertTrue(host.top() instanceof PostsActivity);
        // the chat card waits in 小红's queue on the chat stand-in: the post's text and id, invitetype 8
        String queued = AppHost.server().store.find("chat_queue", q -> true).toString();
        assertTrue(queued.contains("期末复习资料") && queued.contains("\"postsid\":" + id) && queued.contains("\"invitetype\":8"));

        // a fan I don't follow back, picked alone below the rows of my follows, gets it too
        AppHost.registerUser("13906000003", "secret3", "小刚", "北京大学");
        AppHost.registerUser("13906000004", "secret4", "小李", "北京大学");
        // Both newcomers follow 13906000001 but are not followed back.
        AppHost.http("POST", "/user/follow", "{\"from_phone\":\"13906000003\",\"to_phone\":\"13906000001\"}");
        AppHost.http("POST", "/user/follow", "{\"from_phone\":\"13906000004\",\"to_phone\":\"13906000001\"}");
        host.click(R.id.posts_share_btn);
        host.clickText("爱学号");
        Posts.tapRow(host, ((PullToRefreshListView) host.view(R.id.add_pulllistview)).getRefreshableView(), "小李");
        host.click(R.id.addpersonal_nume);
        host.settle(1000);
        // Queue entries carry the user as MD5Util.getmd5 of the phone, so the lookup hashes
        // 13906000004 the same way.
        assertTrue(AppHost.server().store.find("chat_queue", q -> MD5Util.getmd5("13906000004").equals(q.getString("user"))).toString().contains("期末复习资料"));

        host.click(R.id.posts_share_btn);
        host.clickText("微信");
        // The expected WeChat toast ends with a period, unlike the in-app "分享成功".
        assertEquals("分享成功.", AppHost.lastToast());
    }
}
