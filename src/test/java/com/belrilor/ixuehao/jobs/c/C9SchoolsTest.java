/*
 * Walks several school screens reached from the campus tab's grid. Three users are seeded at two
 * schools, along with one post at the other school, a follow across the two schools and a tag list
 * stored for the signed-in user's school. The test goes through the outside feed and its hot
 * people, then a school's hall with a quick reply that carries a camera photo, then the
 * all-schools list by province across an activity recreate. It ends with the schoolmate circle and
 * a site search whose more-schools list opens a hall. Hall screens are identified by the school
 * extra of the intent that started them.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.circle.ui.AllSchoolActivity;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.belrilor.ixuehao.circle.ui.MoreSchoolActivity;
import com.belrilor.ixuehao.circle.ui.PostsListActivity;
import com.belrilor.ixuehao.circle.ui.SiteSearchActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * C9: from the campus tab's grid, the outside-school feed (hot schools, my schoolmates as hot people, other schools'
 * posts) and a school's hall from a hot school; all schools by province (kept on a rotation); the schoolmate circle
 * (posts of the people I follow); more schools from a site search (which floats my school's tags), whose row opens that
 * school's hall.
 */
@RunWith(AppTestRunner.class)
public class C9SchoolsTest {

    @Test
    public void outsideFeedHallProvincesAndSchoolmates() {
        AppHost.registerUser("13930090001", "secret1", "我", "北京大学");
        AppHost.registerUser("13930090002", "secret2", "小复", "复旦大学");
        AppHost.registerUser("13930090003", "secret3", "小北", "北京大学");
        AppHost.http("POST", "/school/复旦大学/topics", "{\"content\":\"外滩夜跑\",\"creator\":\"13930090002\",\"school\":\"复旦大学\"}");
        AppHost.http("POST", "/user/follow", "{\"from_phone\":\"13930090001\",\"to_phone\":\"13930090002\"}");
        // The tag row is inserted straight into the store with no HTTP route; the site search
        // screen is later expected to show it.
        AppHost.server().store.insert("school_tags", com.alibaba.fastjson.JSON.parseObject("{\"school\":\"北京大学\",\"tags\":[\"北大讲座\"]}"));
        AppHost host = new AppHost();
        host.signIn("13930090001", "secret1");
        // 校外 is a grid entry of the campus tab, so waiting for it means the grid has been built.
        host.until(() -> host.texts().contains("校外"));

        AppHost.tap(shown(host, "校外"));
        host.until(() -> host.top() instanceof CampusActivity && host.texts().contains("复旦大学") && shown(host, "外滩夜跑") != null);
        Activity outside = host.top();
        // the hot people are my schoolmates: one avatar, 小北's (not 小复's, of another school, whom I follow)
        host.until(() -> outside.findViewById(R.id.activity_school_hot_people_img) != null);
        // The avatars are the children of the container's first child, so that child count is the
        // number of hot people.
        ViewGroup hot = (ViewGroup) ((ViewGroup) outside.findViewById(R.id.activity_school_hot_people_img)).getChildAt(0);
        assertEquals(1, hot.getChildCount());
        // Clicking the avatar opens that user's profile, with their phone in the otherPhone extra.
        hot.getChildAt(0).performClick();
        host.until(() -> host.top() instanceof AttentionActivity);
        assertEquals("13930090003", host.top().getIntent().getStringExtra("otherPhone"));
        host.back();
        host.until(() -> host.top() == outside);
        // Tapping the hot school's name must open a different CampusActivity instance for that
        // school, which is why the wait requires the top screen to differ from outside.
        AppHost.tap(shown(host, "复旦大学"));
        host.until(() -> host.top() != outside && host.top() instanceof CampusActivity && shown(host, "外滩夜跑") != null);
        assertEquals("复旦大学", host.top().getIntent().getStringExtra("school"));
        // a quick reply there with a photo taken with the camera
        Activity hall = host.top();
        // Makes the host's camera ready before the photo option is chosen.
        AppHost.cameraReady();
        View row = shown(host, "外滩夜跑");
        while (row.findViewById(R.id.activity_posts_bottom_chats_count_layout) == null) row = (View) row.getParent();
        row.findViewById(R.id.activity_posts_bottom_chats_count_layout).performClick();
        host.settle();
        host.type(R.id.posts_detail_comm, "一起跑");
        host.click(R.id.posts_detail_commimage);
        host.clickText("拍照");
        // Delivers the taken photo to the hall activity that asked for it, before the reply is
        // sent.
        AppHost.takePhoto(hall, true);
        host.click(R.id.posts_detail_sent);
        host.until(() -> "回复完成".equals(AppHost.lastToast()));
        // The first pic URL of the stored reply is turned into a file name by taking the part
        // after the last slash and replacing .jpg with _big.jpg; a URL ending in /a.jpg requires
        // a_big.jpg in the store's files.
        String url = AppHost.server().store.first("topic_replys", r -> "一起跑".equals(r.getString("content"))).getJSONArray("pics").getString(0);
        assertTrue(AppHost.server().store.files.containsKey(url.substring(url.lastIndexOf('/') + 1).replace(".jpg", "_big.jpg")));
        host.back();

        host.until(() -> host.top() == outside);
        // The more button of the hot-school block leads to the list of all schools.
        host.click(R.id.activity_school_out_hot_school_more);
        host.until(() -> host.top() instanceof AllSchoolActivity && host.texts().contains("清华大学"));
        // a rotation keeps the school list
        host.recreate();
        // After the recreate the list must be built again, with 上海市 shown before it is tapped.
        host.until(() -> host.top() instanceof AllSchoolActivity && host.texts().contains("清华大学") && shown(host, "上海市") != null);
        AppHost.tap(shown(host, "上海市"));
        // Picking a province lists its schools; the school is then tapped and must open a hall for
        // that school.
        host.until(() -> host.texts().contains("同济大学"));
        AppHost.tap(shown(host, "同济大学"));
        host.until(() -> host.top() instanceof CampusActivity && "同济大学".equals(host.top().getIntent().getStringExtra("school")));
        // Three backs leave the hall, the school list and the outside feed in turn, which returns
        // to the tab host.
        host.back();
        host.back();
        host.back();

        host.until(() -> !(host.top() instanceof CampusActivity) && host.texts().contains("同学圈"));
        AppHost.tap(shown(host, "同学圈"));
        // The schoolmate circle is a CampusActivity started with a type extra of 2, and it must
        // show the post of the followed user, who is at another school.
        host.until(() -> host.top() instanceof CampusActivity && host.top().getIntent().getIntExtra("type", 0) == 2
                && shown(host, "外滩夜跑") != null);
        host.back();

        // The site search button is in the tab host's current child activity, so it is clicked
        // there.
        host.until(() -> host.top() instanceof TabActivity);
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.activity_campus_site_search_btn).performClick();
        // The search screen must show the tags stored for the user's school before any search is
        // made.
        host.until(() -> host.top() instanceof SiteSearchActivity && host.texts().contains("北大讲座"));
        host.type(R.id.schoollabel_content, "复旦");
        host.click(R.id.schoollabel_search);
        // Searching the keyword leads to a results list that must include the matching school.
        host.until(() -> host.top() instanceof PostsListActivity && shown(host, "复旦大学") != null);
        host.click(R.id.activity_site_search_school_more);
        host.until(() -> host.top() instanceof MoreSchoolActivity && shown(host, "复旦大学") != null);
        // The school row in the more-schools list must open its hall, which shows that school's
        // seeded post.
        AppHost.tap(shown(host, "复旦大学"));
        host.until(() -> host.top() instanceof CampusActivity && shown(host, "外滩夜跑") != null);
        assertEquals("复旦大学", host.top().getIntent().getStringExtra("school"));
    }

    /**
     * Looks for a shown view with the given text in the top activity's window; the waits treat a
     * null result as not shown yet.
     */
    private static View shown(AppHost host, String text) {
        return AppHost.findShownByText(host.top().getWindow().getDecorView(), text);
    }
}
