/*
 * Lists a school's posts from the campus tab. Two posts are seeded in 北京大学 and one in 清华大学, and 小明
 * replies to and collects the first post. The test checks the list ordered by newest reply, paging
 * up to the "no more data" toast, that a feed row's comment button opens exactly one post screen,
 * and the collection list. The order assertion depends on the seeded reply, which lifts the older
 * 第一帖 above 第二帖.
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.PostsListActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** P1: a school's posts by newest reply or newest post, paged by pulling up; my collected posts. */
@RunWith(AppTestRunner.class)
public class P1SchoolPostsTest {

    @Test
    public void listASchoolsPostsAndMyCollection() {
        AppHost.registerUser("13901000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13901000002", "secret2", "小红", "北京大学");
        int first = Posts.post("13901000002", "北京大学", "第一帖");
        Posts.post("13901000002", "北京大学", "第二帖");
        Posts.post("13901000002", "清华大学", "别校的帖子");
        // Replying to the first post makes it the most recently replied one, so it should be
        // listed above the later 第二帖.
        Posts.reply("13901000001", first, "顶");
        // Collects the first post for 小明; it is the only post expected under 我的收藏.
        AppHost.http("POST", "/school/x/topics/store", "{\"phone\":\"13901000001\",\"id\":" + first + "}");
        AppHost host = new AppHost();
        host.signIn("13901000001", "secret1");
        // Signing in lands on the campus tab.
        assertTrue(Posts.tab(host) instanceof CampusActivity);

        Posts.tapInTab(host, R.id.activity_school_name_tv);
        Posts.tapInTab(host, R.id.school_detail_reply);
        assertTrue(host.top() instanceof PostsListActivity);
        List<String> texts = host.texts();
        // The first check guards the case where 第一帖 is missing, since an index of -1 would
        // otherwise pass the ordering comparison.
        assertTrue(texts.indexOf("第一帖") >= 0 && texts.indexOf("第一帖") < texts.indexOf("第二帖"));
        // Posts of another school must not appear.
        assertTrue(!texts.contains("别校的帖子"));
        // With only two posts in the school, pulling up finds no next page.
        Posts.pullUp(host, R.id.activity_posts_listview);
        assertEquals("暂无更多数据", AppHost.lastToast());

        host.back();
        // the school list opened and closed a second time: a row's comment button opens one post screen
        Posts.tapInTab(host, R.id.activity_school_name_tv);
        Posts.tapInTab(host, R.id.school_detail_reply);
        host.back();
        ListView feed = Posts.tab(host).findViewById(R.id.activity_campus_posts_recyclerview);
        // Scrolls the feed to its last row and lets it settle before the row showing 第一帖 is
        // searched for.
        feed.setSelection(feed.getCount() - 1);
        host.settle();
        View row = AppHost.findShownByText(Posts.tab(host).getWindow().getDecorView(), "第一帖");
        while (row.findViewById(R.id.activity_posts_bottom_chats_count_layout) == null) row = (View) row.getParent();
        row.findViewById(R.id.activity_posts_bottom_chats_count_layout).performClick();
        host.settle();
        assertTrue(host.top() instanceof PostsActivity);
        host.back();
        // One back press must reach the main screen; a second stacked post screen would leave
        // PostsActivity on top.
        assertTrue(host.top() instanceof MainActivity);
        Posts.tapInTab(host, R.id.activity_school_name_tv);
        Posts.tapInTab(host, R.id.school_detail_collet);
        // The collection opens in CampusActivity titled 我的收藏.
        assertTrue(host.top() instanceof CampusActivity);
        texts = host.texts();
        assertTrue(texts.contains("我的收藏") && texts.contains("第一帖") && !texts.contains("第二帖"));
    }
}
