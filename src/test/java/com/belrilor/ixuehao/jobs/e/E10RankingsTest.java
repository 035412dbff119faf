/*
 * Seeds eleven events for one starter and appends participants to two of them, so one has two and
 * another has one, then checks that the most joined event comes first in the event list and shows
 * rank 1 in its details. It then opens the ranking page, where the first page holds ten rows and
 * pulling up adds the eleventh while a second pull adds nothing. Last, it opens the second ranked
 * row and checks its name, rank and interest count. The rows and row helpers skip the list's
 * header and footer views so positions count only data rows.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.ui.ActivityDetails;
import com.belrilor.ixuehao.activity.ui.ActivityRakingActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;

/** E10: the ranking of an event's period, by interest, paged by pulling up; a ranked event opens. */
@RunWith(AppTestRunner.class)
public class E10RankingsTest {

    @Test
    public void rankingsOfAPeriod() {
        AppHost.registerUser("13900100001", "secret10", "发起人", "北京大学");
        for (int i = 1; i <= 9; i++) Events.add("13900100001", "普通活动" + i, "北京大学", i);
        JSONObject second = Events.add("13900100001", "第二名", "北京大学", 10);
        join(second, "13900100011");
        JSONObject top = Events.add("13900100001", "人气王", "北京大学", 11);
        join(top, "13900100011");
        join(top, "13900100012");
        AppHost host = new AppHost();
        host.signIn("13900100001", "secret10");
        host.click(R.id.rb_tab4);
        ListView home = Events.tabView(host, R.id.activity_home_lv);
        // More than two entries, headers included, means the list has loaded beyond its fixed
        // views.
        host.until(() -> home.getCount() > 2);
        // The first data row sits just after the header views, so the item at
        // getHeaderViewsCount() is the top event.
        assertEquals("人气王", ((ActivityDetailsFastBean) home.getItemAtPosition(home.getHeaderViewsCount())).getName());
        home.performItemClick(null, home.getHeaderViewsCount(), 0);
        host.until(() -> host.top() instanceof NewActivityDetails);
        // The rank text is filled after the details page starts, so pending work is run before it
        // is read.
        host.settle();
        assertEquals("1", ((TextView) host.view(R.id.activity_details_rank_tv)).getText().toString());

        host.click(R.id.activity_details_rank_layout);
        host.until(() -> host.top() instanceof ActivityRakingActivity);
        PullToRefreshListView ptr = host.view(R.id.activity_raking_listview);
        ListView lv = ptr.getRefreshableView();
        // Eleven events exist, so exactly ten rows here means one full first page arrived and one
        // event is left for paging.
        host.until(() -> rows(lv) == 10);
        assertEquals("人气王", row(lv, 0).getName());
        assertEquals(2, row(lv, 0).getParticipants_count());
        assertEquals("第二名", row(lv, 1).getName());

        // pulled up at the end: the eleventh; again: nothing more
        lv.setSelection(lv.getCount() - 1);
        host.settle();
        // Pulls up at the end of the list to request the next page.
        Events.pull(host, ptr, 400, 10);
        host.until(() -> rows(lv) == 11);
        // A second pull finds nothing left, so the count must stay at 11 after the host settles.
        Events.pull(host, ptr, 400, 10);
        host.settle();
        assertEquals(11, rows(lv));

        lv.setSelection(0);
        host.settle();
        // Header count plus one is the second data row, the one ranked second.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        // The second test excludes NewActivityDetails, so the wait ends only on the plain details
        // page that the ranking list opens.
        host.until(() -> host.top() instanceof ActivityDetails && !(host.top() instanceof NewActivityDetails));
        host.settle();
        assertEquals("第二名", ((TextView) host.view(R.id.activity_details_activity_name_tv)).getText().toString());
        assertEquals("2", ((TextView) host.view(R.id.activity_details_rank_tv)).getText().toString());
        assertTrue(host.texts().contains("感兴趣人数  2"));
    }

    /**
     * Adds a participant record directly to the event's JSON participants array, with no request
     * through the app; two calls give the top event its participant count of 2.
     */
    private static void join(JSONObject a, String phone) {
        a.getJSONArray("participants").add(JSONObject.parseObject("{\"phone\":\"" + phone + "\",\"isAmbassador\":0}"));
    }

    /**
     * Data rows only: for example, 12 entries with one header and one footer give 10 rows.
     */
    private static int rows(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * The index i is counted from the first data row, so 0 is the top ranked event.
     */
    private static ActivityDetailsFastBean row(ListView lv, int i) {
        return (ActivityDetailsFastBean) lv.getItemAtPosition(lv.getHeaderViewsCount() + i);
    }
}
