/*
 * Drives the circle screens end to end through the test host: one user and two circles of
 * different types are seeded over HTTP, with one topic in the running circle, and the user signs
 * in and opens the circle home. The test goes from the home list's 更多 header to the all-circles
 * screen and filters it by one type row. It then comes back and works the search screen three
 * times: with no keyword, then with two keywords in turn, checking that the second results replace
 * the first. Most checks poll with host.until, so they pass once the screen has caught up.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.CircleHome;
import com.belrilor.ixuehao.circle.ui.AllCircleActivity;
import com.belrilor.ixuehao.circle.ui.CircleSearchActivity;
import com.belrilor.ixuehao.circle.ui.ThemeDetailActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * C2: from the circle home, all circles by type ("更多", then a type), and a search of circles and topics
 * (an empty keyword is refused); a found topic opens with its circle; a second search shows only its own results.
 */
@RunWith(AppTestRunner.class)
public class C2BrowseSearchCirclesTest {

    @Test
    public void browseByTypeAndSearch() {
        AppHost.registerUser("13930020001", "secret1", "我", "北京大学");
        String run = circle("晨跑团", "运动");
        circle("单词打卡", "学习");
        AppHost.http("POST", "/social_circle/" + run + "/topics", "{\"creator\":\"13930020001\",\"title\":\"晨跑路线推荐\",\"content\":\"\",\"pics\":[]}");
        AppHost host = new AppHost();
        host.signIn("13930020001", "secret1");
        host.open(new Intent(host.top(), CircleHome.class));
        ListView home = host.view(R.id.activity_circle_home_pinnedlistview);
        // The list must hold four or more entries before scrolling, because setSelection(1) is
        // what brings the pinned header with the 更多 button into view, and findViewById can only
        // reach rows the list has laid out.
        host.until(() -> home.getCount() >= 4);
        home.setSelection(1);
        host.until(() -> home.findViewById(R.id.activity_circle_home_pinned_more) != null);
        home.findViewById(R.id.activity_circle_home_pinned_more).performClick();
        host.until(() -> host.top() instanceof AllCircleActivity && host.texts().contains("单词打卡"));
        ListView types = host.view(R.id.circle_type);
        // The click passes the third visible child with position and id 2; the following checks
        // show that this row selects the type of 晨跑团 (运动) and leaves out 单词打卡 (学习).
        types.performItemClick(types.getChildAt(2), 2, 2);
        host.until(() -> host.texts().contains("晨跑团"));
        assertFalse(host.texts().contains("单词打卡"));
        host.back();

        host.click(R.id.activity_circle_search);
        host.until(() -> host.top() instanceof CircleSearchActivity);
        host.click(R.id.activity_circle_search_submit);
        // An empty keyword only raises a toast and leaves the search page open, which the typing
        // on the next line relies on.
        host.until(() -> "请输入搜索内容！".equals(AppHost.lastToast()));
        host.type(R.id.activity_circle_search_edittext, "晨跑");
        host.click(R.id.activity_circle_search_submit);
        host.until(() -> host.texts().contains("晨跑团") && host.texts().contains("晨跑路线推荐"));
        // The topic result itself is tapped; the detail screen must show both the topic title and
        // the name of its circle.
        AppHost.tap(AppHost.findShownByText(host.top().getWindow().getDecorView(), "晨跑路线推荐"));
        host.until(() -> host.top() instanceof ThemeDetailActivity && host.texts().containsAll(java.util.Arrays.asList("晨跑路线推荐", "晨跑团")));
        host.back();
        host.until(() -> host.top() instanceof CircleSearchActivity);
        host.type(R.id.activity_circle_search_edittext, "单词");
        host.click(R.id.activity_circle_search_submit);
        host.until(() -> host.texts().contains("单词打卡"));
        // Neither result of the first search may remain, so the list is replaced by the second
        // search and not added to.
        assertFalse(host.texts().contains("晨跑团") || host.texts().contains("晨跑路线推荐"));
    }

    /**
     * Posts a circle created by the signed-in user at 北京大学 and returns the id field of the
     * server's JSON reply as a string.
     */
    private static String circle(String name, String type) {
        return com.alibaba.fastjson.JSON.parseObject(AppHost.http("POST", "/social_circle", "{\"name\":\"" + name
                + "\",\"type\":\"" + type + "\",\"description\":\"\",\"creator\":\"13930020001\",\"school\":\"北京大学\"}")).getString("id");
    }
}
