/*
 * Drives a circle topic end to end against the in-process server. Two users, a circle, a topic and
 * the first user's membership are seeded over AppHost.http, then one signed-in host walks through
 * the topic detail, the in-floor reply screen, quick reply, a delete and a like. Assertions read
 * both toasts and the server's Store tables circle_floors and circle_floor_replys. Each step
 * relies on rows left by the steps before it, so the order matters: for example, the count of 2
 * floors after the quick reply is "沙发" plus "来了".
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.FastReplyActivity;
import com.belrilor.ixuehao.circle.ui.ReplyActivity;
import com.belrilor.ixuehao.circle.ui.ThemeDetailActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.Store;

/** P11: read a circle topic with its floors, add a floor (an empty one refused), reply inside a floor (to the floor, to a reply), quick reply; a floor gone meanwhile; like it. */
@RunWith(AppTestRunner.class)
public class P11CircleTopicTest {

    @Test
    public void readAndReplyToACircleTopic() {
        AppHost.registerUser("13911000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13911000002", "secret2", "圈主", "北京大学");
        // The circle is created by the second user, so the signed-in first user is only a member,
        // made one at the membership call below.
        int circle = JSON.parseObject(AppHost.http("POST", "/social_circle",
                "{\"name\":\"摄影圈\",\"creator\":\"13911000002\",\"type\":\"兴趣\"}")).getIntValue("id");
        int topic = JSON.parseObject(AppHost.http("POST", "/social_circle/" + circle + "/topics",
                "{\"creator\":\"13911000002\",\"title\":\"晒晒你的作品\",\"content\":\"欢迎分享\"}")).getIntValue("id");
        AppHost.http("POST", "/social_circle/member", "{\"id\":" + circle + ",\"phone\":\"13911000001\"}");
        // Kept so assertions can read the rows the app wrote through the server without going back
        // through the UI.
        Store db = AppHost.server().store;
        AppHost host = new AppHost();
        host.signIn("13911000001", "secret1");

        // what the circle page's topic row opens
        host.open(new Intent(host.top(), ThemeDetailActivity.class).putExtra("topicsID", topic).putExtra("circleID", circle));
        List<String> texts = Posts.page(host);
        // Title, content and creator name must all be on the page, which means the detail load has
        // finished.
        assertTrue(texts.containsAll(java.util.Arrays.asList("晒晒你的作品", "欢迎分享", "圈主")));
        host.click(R.id.themedetail_sent);
        // Sending with an empty box is refused with this toast, so the next send with "沙发" is the
        // first floor added.
        assertEquals("请输入内容", AppHost.lastToast());
        host.type(R.id.themedetail_comm, "沙发");
        host.click(R.id.themedetail_sent);
        assertEquals("回复成功", AppHost.lastToast());
        // Waits for the reloaded list to show the new floor, since the reply button clicked next
        // belongs to that floor's row.
        host.until(() -> Posts.page(host).contains("沙发"));

        host.click(R.id.theme_comm_reply);
        assertTrue(host.top() instanceof ReplyActivity);
        host.type(R.id.reply_theme_comm, "楼中楼");
        host.click(R.id.reply_sent);
        // The always-true predicate takes the first row; only one floor reply exists so far, so it
        // is the one just sent.
        assertEquals("楼中楼", db.first("circle_floor_replys", x -> true).getString("content"));
        // reply_type "lz" marks a reply to the floor itself rather than to another reply.
        assertEquals("lz", db.first("circle_floor_replys", x -> true).getString("reply_type"));
        assertEquals("回复成功!", AppHost.lastToast());
        texts = Posts.page(host);
        assertTrue(texts.stream().anyMatch(t -> t.contains("楼中楼")));
        host.back();

        // with replies in the floor, "@name:" answers the reply tapped, not the last one shown
        int fid = db.first("circle_floors", x -> true).getIntValue("id");
        AppHost.http("POST", "/social_circle/topics/replys/replys/lz", "{\"id\":" + fid + ",\"creator\":\"13911000002\",\"content\":\"好照片\"}");
        host.click(R.id.theme_comm_reply);
        android.widget.ListView rows = ((com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView) host.view(R.id.pull_reply_listview)).getRefreshableView();
        // Waits until at least two reply rows, 楼中楼 and 好照片, have loaded below the header views.
        host.until(() -> rows.getCount() >= rows.getHeaderViewsCount() + 2);
        rows.setSelection(rows.getHeaderViewsCount()); // the user scrolls to the replies
        host.settle();
        // Tapping the 楼中楼 row makes it the target; the check below requires 谢谢's reply_to_id to
        // equal 楼中楼's id, not that of 好照片, which is shown last.
        Posts.tapChild(host, rows, "楼中楼");
        host.type(R.id.reply_theme_comm, "谢谢");
        host.click(R.id.reply_sent);
        host.until(() -> db.first("circle_floor_replys", x -> "谢谢".equals(x.getString("content"))) != null);
        assertEquals(db.first("circle_floor_replys", x -> "楼中楼".equals(x.getString("content"))).get("id"),
                db.first("circle_floor_replys", x -> "谢谢".equals(x.getString("content"))).get("reply_to_id"));
        host.back();

        // the quick reply of the circle messages list
        host.open(new Intent(host.top(), FastReplyActivity.class).putExtra("type", "0").putExtra("topic_id", topic));
        host.type(R.id.fastreply_content, "来了");
        host.click(R.id.activity_circle_fastreply_submit);
        assertEquals("回复成功！", AppHost.lastToast());
        // A successful quick reply closes its own screen.
        assertTrue(!(host.top() instanceof FastReplyActivity));
        // Two floors in total: the "沙发" floor added on the detail screen and "来了".
        assertEquals(2, db.find("circle_floors", f -> true).size());

        // deleting my floor that is gone meanwhile tells why
        db.delete("circle_floors", f -> "沙发".equals(f.getString("content")));
        host.click(R.id.theme_comm_delecomm);
        host.clickText("确定");
        // The server's refusal shows up as a toast, which arrives asynchronously, so the test
        // waits for it.
        host.until(() -> "回复不存在".equals(AppHost.lastToast()));

        // liking it shows the liker's head in the likes grid
        host.click(R.id.themedetail_zan_line);
        // One like from the signed-in user gives a like count of 1.
        host.until(() -> Posts.page(host).contains("1人赞过"));
    }
}
