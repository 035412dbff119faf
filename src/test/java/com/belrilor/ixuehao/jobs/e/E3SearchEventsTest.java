/*
 * Covers the event search screen along three routes. Tapping the cloud word 一周内 opens a result
 * list of the two events inside a week. The test pages that list to its end and opens a row's
 * details. Typing a keyword hands off to the post search, while a blank keyword does nothing. The
 * filter screen is then opened directly: keyword, date and status build a URL in its result. That
 * URL is replayed against the server to confirm it finds only the matching event.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.ui.ActivitisSearchActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.ui.SearchActivity;
import com.belrilor.ixuehao.activity.ui.SearchMoreActivity;
import com.belrilor.ixuehao.circle.ui.PostsListActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** E3: search events by a word of the cloud (a date range), page through the results, open one; a typed keyword; the filter screen. */
@RunWith(AppTestRunner.class)
public class E3SearchEventsTest {

    @Test
    public void searchEvents() {
        AppHost.registerUser("13930000101", "secret3", "小兰", "北京大学");
        // Three events are seeded; the test expects the first two, and not the third, to fall
        // inside 一周内.
        JSONObject tomorrow = Events.add("13930000101", "明天的讲座", "北京大学", 1);
        Events.add("13930000101", "五天后的球赛", "北京大学", 5);
        Events.add("13930000101", "下个月的晚会", "北京大学", 40);
        AppHost host = new AppHost();
        host.signIn("13930000101", "secret3");
        host.click(R.id.rb_tab4);
        Events.tabView(host, R.id.activity_home_search).performClick();
        host.until(() -> host.top() instanceof ActivitisSearchActivity);
        host.settle();

        host.clickText("一周内");
        host.until(() -> host.top() instanceof SearchMoreActivity);
        // The result screen takes its title from the word that was tapped.
        assertEquals("一周内", ((TextView) host.view(R.id.activity_more_activitis_title)).getText().toString());
        PullToRefreshListView ptr = host.view(R.id.activity_more_activitis_lv);
        ListView lv = ptr.getRefreshableView();
        // Results arrive in date order, which the next two assertions rely on.
        host.until(() -> names(lv).size() == 2);
        assertEquals("明天的讲座", names(lv).get(0));
        assertEquals("五天后的球赛", names(lv).get(1));
        // pulled up: an empty page, then no more requests (the page's interests come in first: a refresh of the list
        // before a scroll is laid out undoes it)
        host.settle();
        // Jumping to the last row puts the list at its end so the pull asks for the next page.
        lv.setSelection(lv.getCount() - 1);
        host.settle();
        Events.pull(host, ptr, 400, 10);
        host.until(() -> "暂无更多数据".equals(AppHost.lastToast()));
        // The empty page adds no rows, so the two results remain.
        assertEquals(2, names(lv).size());

        // Position `getHeaderViewsCount()` is the first result, 明天的讲座.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        host.until(() -> host.top() instanceof NewActivityDetails);
        assertEquals(tomorrow.getIntValue("id"), host.top().getIntent().getIntExtra("id", 0));
        host.back();
        // Two backs: the first closes the details, the second the result list, returning to the
        // search screen.
        host.back();

        // a blank keyword does nothing; a typed one searches the posts and this screen closes
        host.type(R.id.schoollabel_content, "  ");
        host.click(R.id.schoollabel_search);
        // A keyword of spaces counts as blank, so the screen stays on top.
        assertTrue(host.top() instanceof ActivitisSearchActivity);
        host.type(R.id.schoollabel_content, "讲座");
        host.click(R.id.schoollabel_search);
        host.until(() -> host.top() instanceof PostsListActivity);
        // The post list receives the keyword and a SEARCH action in its intent.
        assertEquals("讲座", host.top().getIntent().getStringExtra("key"));
        assertEquals("SEARCH", host.top().getIntent().getStringExtra("ACTION"));

        // the filter screen (nothing opens it): keyword, 7 days and 预热中 give back a search that the server answers
        SearchActivity filter = (SearchActivity) host.open(new Intent(AppHost.app(), SearchActivity.class));
        host.type(R.id.activity_search_edittext, "讲座");
        // Cell 1 of the date grid picks 7 days and cell 0 of the status grid picks 预热中.
        tap(host.view(R.id.activity_search_date), 1);
        tap(host.view(R.id.activity_search_status), 0);
        host.click(R.id.activity_search_submit);
        // Submitting sets RESULT_OK on the filter screen, with the built URL in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        String url = shadowOf(filter).getResultIntent().getStringExtra("url");
        // The keyword appears percent-encoded after `&key=`, and choosing a date adds a begin
        // bound.
        assertTrue(url, url.contains("status=0") && url.contains("&key=%E8%AE%B2%E5%BA%A7") && url.contains("&date_begin="));
        // Only the part from /search_fast on is sent, so the request goes through the test host's
        // own server.
        String found = AppHost.http("GET", url.substring(url.indexOf("/search_fast")), null);
        // The five-day 球赛 lacks the keyword, so only 明天的讲座 comes back.
        assertTrue(found.contains("明天的讲座") && !found.contains("球赛"));
    }

    private static void tap(GridView grid, int i) {
        // The grid's child at i is clicked with position and id both set to i.
        grid.performItemClick(grid.getChildAt(i), i, i);
    }

    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        // Header and footer rows are skipped; every remaining item is taken as an event bean.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((ActivityDetailsFastBean) lv.getItemAtPosition(i)).getName());
        }
        return out;
    }
}
