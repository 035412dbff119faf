package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.SchoolDetailsActivity;
import com.belrilor.ixuehao.circle.ui.SchoolListActivity;
import com.belrilor.ixuehao.circle.ui.SchoolOutsideActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.Store;

/**
 * C14: the campus grid's random meet ("偶遇") shows another user's card; the older school list (nothing opens
 * it, so the host does) shows my school's posts, and its outside page's hot school opens that school's details,
 * where a post is collected and the collection taken back.
 */
@RunWith(AppTestRunner.class)
public class C14OlderSchoolScreensTest {

    @Test
    public void meetAndOlderSchoolScreens() {
        AppHost.registerUser("13930140001", "secret1", "我", "北京大学");
        AppHost.registerUser("13930140002", "secret2", "小复", "复旦大学");
        AppHost.http("POST", "/school/北京大学/topics", "{\"content\":\"操场音乐节\",\"creator\":\"13930140001\",\"school\":\"北京大学\"}");
        AppHost.http("POST", "/school/复旦大学/topics", "{\"content\":\"外滩夜跑\",\"creator\":\"13930140002\",\"school\":\"复旦大学\"}");
        AppHost host = new AppHost();
        host.signIn("13930140001", "secret1");
        host.until(() -> shown(host, "校外") != null);
        View grid = shown(host, "校外");
        while (!(grid instanceof RecyclerView)) grid = (View) grid.getParent();
        ((RecyclerView) grid).scrollToPosition(5);
        host.until(() -> shown(host, "偶遇") != null);
        AppHost.tap(shown(host, "偶遇"));
        host.until(() -> host.top() instanceof SchoolOutsideActivity
                && "小复".contentEquals(((TextView) host.view(R.id.meet_name)).getText()));
        assertEquals("复旦大学", ((TextView) host.view(R.id.meet_school)).getText().toString());
        host.back();

        host.open(new Intent(host.top(), SchoolListActivity.class));
        host.until(() -> shown(host, "操场音乐节") != null && shown(host, "复旦大学") != null);
        // a tap on the list's head (above the posts) opens no post
        View row = shown(host, "操场音乐节");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView posts = (ListView) row.getParent();
        posts.performItemClick(posts.getChildAt(0), 0, 0);
        host.settle();
        assertTrue(host.top() instanceof SchoolListActivity);
        AppHost.tap(shown(host, "复旦大学"));
        host.until(() -> host.top() instanceof SchoolDetailsActivity && shown(host, "外滩夜跑") != null);

        // the post's options there: collect it, then take the collection back
        host.settle();
        View post = shown(host, "外滩夜跑");
        while (!(post.getParent() instanceof android.widget.ListView)) post = (View) post.getParent();
        Store db = AppHost.server().store;
        for (int n : new int[] {1, 0}) {
            post.findViewById(R.id.activity_posts_bottom_option).performClick();
            View collect = post.findViewById(R.id.activity_posts_option_item_collect);
            collect.performClick();
            // the reply sets the button's state, which the next tap reads
            host.until(() -> db.find("topic_stores", x -> "13930140001".equals(x.getString("phone"))).size() == n
                    && Boolean.valueOf(n == 1).equals(collect.getTag()));
            if (n == 1) assertEquals("收藏成功", AppHost.lastToast()); // the reply's toast shows
        }
    }

    private static View shown(AppHost host, String text) {
        return AppHost.findShownByText(host.top().getWindow().getDecorView(), text);
    }
}
