/*
 * Builds a timeline from two posts of the signed-in user and one by another user, then opens it
 * from the school-name screen. The shown texts must include the user's name and the later post 晚安
 * above 早安, must leave out the other user's post, and must include a picture count. A pull-up at
 * the end expects a no-more-data toast. 早安 is then opened from its row.
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.TimeLineActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** P9: my timeline (my posts of the day, newest first, with their pictures); a post opens from it; no more pages at the end. */
@RunWith(AppTestRunner.class)
public class P9TimelineTest {

    @Test
    public void seeMyTimeline() {
        AppHost.registerUser("13909000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13909000002", "secret2", "小红", "北京大学");
        String pic = Posts.picture("p9.jpg", 0xff3366cc);
        // One picture URL is passed four times, and the timeline counts four entries, giving 共 4
        // 张.
        Posts.post("13909000001", "北京大学", "早安", pic, pic, pic, pic);
        Posts.post("13909000001", "北京大学", "晚安");
        Posts.post("13909000002", "北京大学", "别人的帖子");
        AppHost host = new AppHost();
        host.signIn("13909000001", "secret1");
        Posts.tapInTab(host, R.id.activity_school_name_tv);
        Posts.tapInTab(host, R.id.school_detail_me);
        assertTrue(host.top() instanceof TimeLineActivity);
        List<String> texts = Posts.page(host);
        // Posts.page collects views depth first, top to bottom, so a smaller index means drawn
        // higher on the list.
        assertTrue(texts.contains("小明") && texts.indexOf("晚安") >= 0 && texts.indexOf("晚安") < texts.indexOf("早安"));
        assertTrue(!texts.contains("别人的帖子"));
        assertTrue(texts.contains("共 4 张")); // a post of four pictures shows them

        Posts.pullUp(host, R.id.activity_time_line_lv);
        assertEquals("暂无更多数据", AppHost.lastToast());

        View row = AppHost.findShownByText(host.top().getWindow().getDecorView(), "早安");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        host.settle();
        assertTrue(host.top() instanceof PostsActivity);
        assertTrue(Posts.page(host).contains("早安"));
    }
}
