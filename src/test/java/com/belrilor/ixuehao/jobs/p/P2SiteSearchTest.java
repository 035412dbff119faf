/*
 * Searches the site for schools, users and posts. Setup makes one user in 北京大学, four users 大学生1 to
 * 大学生4 in 清华大学, and two posts, one of which contains "%". An empty key leaves the search screen in
 * place, and the key "大学" gives one combined list. The users and schools "more" pages then show
 * entries that the combined list leaves out. The "%" key is checked both from the site search and
 * from the result list's own search box.
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.MoreSchoolActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.PostsListActivity;
import com.belrilor.ixuehao.circle.ui.SiteSearchActivity;
import com.belrilor.ixuehao.circle.ui.UserListActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** P2: search the site for schools, users and posts; the "more" pages of users and schools; an empty key is not searched. */
@RunWith(AppTestRunner.class)
public class P2SiteSearchTest {

    @Test
    public void searchTheSite() {
        AppHost.registerUser("13902000001", "secret1", "小明", "北京大学");
        // Phones 13902000011 to 13902000014, named 大学生1 to 大学生4.
        for (int i = 1; i <= 4; i++) AppHost.registerUser("1390200001" + i, "secret", "大学生" + i, "清华大学");
        Posts.post("13902000011", "清华大学", "大学生活好");
        Posts.post("13902000011", "清华大学", "满减100%");
        AppHost host = new AppHost();
        host.signIn("13902000001", "secret1");
        Posts.tapInTab(host, R.id.activity_campus_site_search_btn);
        assertTrue(host.top() instanceof SiteSearchActivity);
        // Searching with an empty box does not leave the search screen.
        host.click(R.id.schoollabel_search);
        assertTrue(host.top() instanceof SiteSearchActivity);

        host.type(R.id.schoollabel_content, "大学");
        host.click(R.id.schoollabel_search);
        assertTrue(host.top() instanceof PostsListActivity);
        List<String> texts = Posts.page(host);
        assertTrue(texts.containsAll(java.util.Arrays.asList("清华大学", "大学生1")));
        // The combined list shows only some users; 大学生4 is expected only on the users "more" page.
        assertTrue(!texts.contains("大学生4"));
        ListView list = ((PullToRefreshListView) host.view(R.id.activity_posts_listview)).getRefreshableView();
        // Posts come after schools and users, so the list is scrolled to its end to bring 大学生活好 on
        // screen.
        list.setSelection(list.getCount() - 1);
        host.settle();
        assertTrue(Posts.page(host).contains("大学生活好"));
        Posts.tapRow(host, list, "大学生活好");
        assertTrue(host.top() instanceof PostsActivity);
        host.back();
        // Back at the top, where the users and schools sections keep their "more" buttons.
        list.setSelection(0);
        host.settle();

        host.click(R.id.about_usermore_layout);
        assertTrue(host.top() instanceof UserListActivity);
        assertTrue(Posts.page(host).contains("大学生4"));
        host.back();
        host.click(R.id.activity_site_search_school_more);
        assertTrue(host.top() instanceof MoreSchoolActivity);
        texts = Posts.page(host);
        // 北京大学 is found on the schools page for the key 大学.
        assertTrue(texts.contains("北京大学"));

        // a key with "%" is searched as typed, from the site search and in the list's own box
        host.back();
        // The first back closes the schools page and the second closes the result list, returning
        // to the search box.
        host.back();
        host.type(R.id.schoollabel_content, "100%");
        host.click(R.id.schoollabel_search);
        assertTrue(Posts.scrolledPage(host).contains("满减100%"));
        // The second search runs from the result screen's own box and button rather than the site
        // search.
        host.type(R.id.activity_school_search_content, "满减100%");
        host.click(R.id.activity_site_search_btn);
        assertTrue(Posts.scrolledPage(host).contains("满减100%"));
    }
}
