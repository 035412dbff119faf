package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PostsDetailActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.Store;

/** P14: the older post detail screen (an ad's "topic:N" link): read the post and its reply (its 删除 only for its author or a manager), a manager deletes that reply, like it, reply to it. */
@RunWith(AppTestRunner.class)
public class P14OldPostDetailTest {

    @Test
    public void readLikeAndReplyOnTheOldDetailScreen() {
        AppHost.registerUser("13914000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13914000002", "secret2", "小红", "北京大学");
        int id = Posts.post("13914000002", "北京大学", "旧版详情页");
        Posts.reply("13914000002", id, "自己顶");
        Posts.reply("13914000001", id, "我也来");
        Store db = AppHost.server().store;
        AppHost host = new AppHost();
        host.signIn("13914000001", "secret1");

        // what an ad with click_url "topic:<id>" opens
        host.open(new Intent(host.top(), PostsDetailActivity.class).putExtra("id", id));
        host.settle(1000);
        List<String> texts = Posts.scrolledPage(host);
        assertTrue(texts.contains("旧版详情页") && texts.contains("自己顶"));
        assertTrue(!host.view(R.id.posts_detail_delete).isShown()); // neither its author nor a manager
        // not a manager, I may delete my own reply (long press) but not another's
        longPress(host, "我也来");
        assertTrue(host.texts().contains("确认删除此回复？"));
        host.clickText("取消");
        longPress(host, "自己顶");
        assertTrue(!host.texts().contains("确认删除此回复？"));
        host.back();

        Posts.admin("北京大学", "13914000001");
        host.open(new Intent(host.top(), PostsDetailActivity.class).putExtra("id", id));
        host.settle(1000);
        assertTrue(Posts.scrolledPage(host).contains("自己顶") && host.view(R.id.posts_detail_delete).isShown());

        // as a manager of the school I may delete another's reply (long press)
        longPress(host, "自己顶");
        host.clickText("确定");
        host.until(() -> db.first("topic_replys", r -> "自己顶".equals(r.getString("content"))) == null);

        host.click(R.id.detail_posts_zan);
        assertEquals(1, db.find("topic_likes", l -> "13914000001".equals(l.getString("phone"))).size());
        assertEquals("1", ((TextView) host.view(R.id.public_posts_zannume)).getText().toString());

        host.click(R.id.detail_posts_reply);
        host.type(R.id.posts_detail_comm, "新回复");
        host.click(R.id.posts_detail_sent);
        host.settle(1000);
        assertTrue(db.first("topic_replys", r -> "新回复".equals(r.getString("content"))) != null);
        texts = Posts.scrolledPage(host);
        assertTrue(texts.contains("新回复"));

        // a month-old forward of a labelled post shows the original's label and the forward's date
        int labelled = com.alibaba.fastjson.JSON.parseObject(AppHost.http("POST", "/school/" + Posts.enc("北京大学") + "/topics",
                "{\"creator\":\"13914000002\",\"content\":\"读书会\",\"tags\":[\"读书\"]}")).getIntValue("id");
        int forward = com.alibaba.fastjson.JSON.parseObject(AppHost.http("POST", "/school/x/topics/forward",
                "{\"creator\":\"13914000001\",\"topic_id\":" + labelled + "}")).getIntValue("id");
        long monthAgo = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
        db.byId("topics", forward).put("created_at", String.valueOf(monthAgo));
        host.open(new Intent(host.top(), PostsDetailActivity.class).putExtra("id", forward));
        host.settle(1000);
        texts = Posts.page(host);
        assertTrue(texts.contains("读书") && texts.contains(new java.text.SimpleDateFormat("yy-MM-dd").format(monthAgo)));
    }

    /** The user long-presses the reply row that shows {@code text}. */
    private static void longPress(AppHost host, String text) {
        android.widget.ListView rows = ((com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView) host.view(R.id.posts_detail_pulllist)).getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View item = rows.getChildAt(i).findViewById(R.id.posts_detail_items);
            if (item != null && AppHost.findShownByText(item, text) != null) item.performLongClick();
        }
        host.settle();
    }
}
