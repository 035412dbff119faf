/*
 * Seeds a post by 小明 with a reply, a like and a forward from two other users, then checks that the
 * campus tab's new-message bar counts three and opens the school message list. A reply row leads
 * to the post, and clearing empties both the list and the server's new-message feed. Reopening
 * with isnew set to 2 after one more reply shows the new reply with no earlier-messages footer.
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.SchoolMessageListActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** P10: the new-message bar of the campus tab, my school messages (a forward, a reply, a like on my post), clearing them. */
@RunWith(AppTestRunner.class)
public class P10SchoolMessagesTest {

    @Test
    public void readAndClearMySchoolMessages() {
        AppHost.registerUser("13910100001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13910100002", "secret2", "小红", "北京大学");
        AppHost.registerUser("13910100003", "secret3", "小刚", "北京大学");
        int id = Posts.post("13910100001", "北京大学", "我的帖子");
        Posts.reply("13910100002", id, "赞同");
        Posts.like("13910100003", id);
        // The forward is posted straight to the endpoint as 小刚 and counts alongside the reply and
        // the like.
        AppHost.http("POST", "/school/x/topics/forward",
                "{\"creator\":\"13910100003\",\"topic_id\":" + id + ",\"content\":\"转给大家\"}");
        AppHost host = new AppHost();
        host.signIn("13910100001", "secret1");
        TextView count = Posts.tab(host).findViewById(R.id.activity_school_new_message_count);
        // One reply, one like and one forward make the three counted here.
        assertEquals("3条新消息", count.getText().toString());

        Posts.tapInTab(host, R.id.activity_school_new_message);
        assertTrue(host.top() instanceof SchoolMessageListActivity);
        List<String> texts = Posts.page(host);
        assertTrue(texts.containsAll(java.util.Arrays.asList("小红", "赞同", "小刚", "转给大家", "我的帖子")));

        // Rows sit in the inner ListView that the pull-to-refresh wrapper holds, so taps go there.
        ListView list = ((PullToRefreshListView) host.view(R.id.activity_school_message_list_lv)).getRefreshableView();
        Posts.tapRow(host, list, "赞同");
        assertTrue(host.top() instanceof PostsActivity);
        assertTrue(Posts.page(host).contains("我的帖子"));
        host.back();

        host.click(R.id.activity_school_message_list_clear_btn);
        host.clickText("确定");
        assertEquals("清空成功", AppHost.lastToast());
        assertTrue(!Posts.page(host).contains("赞同"));
        // The server's new-message feed for 小明 must come back with an empty replys array after
        // clearing.
        assertTrue(AppHost.http("GET", "/school/x/mymsgnew/13910100001?cursor=0", null).contains("\"replys\":[]"));
        host.back();

        // more new messages counted than listed (one was deleted meanwhile): all shown, no "earlier" footer
        Posts.reply("13910100002", id, "再顶");
        // The extra is a long value of 2 against a single fresh reply, so the list is asked for
        // more rows than exist.
        host.open(new android.content.Intent(host.top(), SchoolMessageListActivity.class).putExtra("isnew", 2L));
        host.until(() -> Posts.page(host).contains("再顶"));
        assertTrue(!Posts.page(host).contains("查看更早的消息"));
    }
}
