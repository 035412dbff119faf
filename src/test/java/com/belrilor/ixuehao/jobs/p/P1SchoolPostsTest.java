package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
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
        Posts.reply("13901000001", first, "顶");
        AppHost.http("POST", "/school/x/topics/store", "{\"phone\":\"13901000001\",\"id\":" + first + "}");
        AppHost host = new AppHost();
        host.signIn("13901000001", "secret1");
        assertTrue(Posts.tab(host) instanceof CampusActivity);

        Posts.tapInTab(host, R.id.activity_school_name_tv);
        Posts.tapInTab(host, R.id.school_detail_reply);
        assertTrue(host.top() instanceof PostsListActivity);
        List<String> texts = host.texts();
        assertTrue(texts.indexOf("第一帖") >= 0 && texts.indexOf("第一帖") < texts.indexOf("第二帖"));
        assertTrue(!texts.contains("别校的帖子"));
        Posts.pullUp(host, R.id.activity_posts_listview);
        assertEquals("暂无更多数据", AppHost.lastToast());

        host.back();
        Posts.tapInTab(host, R.id.activity_school_name_tv);
        Posts.tapInTab(host, R.id.school_detail_collet);
        assertTrue(host.top() instanceof CampusActivity);
        texts = host.texts();
        assertTrue(texts.contains("我的收藏") && texts.contains("第一帖") && !texts.contains("第二帖"));
    }
}
