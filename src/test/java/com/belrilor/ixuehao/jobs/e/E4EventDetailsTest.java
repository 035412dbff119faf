/*
 * Opens the single seeded event from the list as a user who has not joined it. The test checks the
 * hot tab's name, school and date, counts, period, place, rank and ambassador figure, then the
 * info tab's time, fee and text. It then opens the people screen and checks the phones passed in
 * its intent and the names it shows. Last, details are opened for an id with no event, which ends
 * in a failure toast. Text fields are read through `text`, which casts the view to `TextView`.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.JoinPeopleActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;

/** E4: an event's details from the list: the hot and info tabs, and the people in it. */
@RunWith(AppTestRunner.class)
public class E4EventDetailsTest {

    @Test
    public void viewAnEventsDetails() {
        AppHost.registerUser("13940000001", "secret4", "发起人", "北京大学");
        AppHost.registerUser("13940000002", "secret4", "观众", "北京大学");
        AppHost.registerUser("13940000003", "secret4", "感兴趣的人", "清华大学");
        AppHost.registerUser("13940000004", "secret4", "大使", "北京大学");
        // The event gets one participant and one ambassador besides its starter, 发起人.
        JSONObject a = Events.add("13940000001", "毕业晚会", "北京大学", 2);
        a.getJSONArray("participants").add(JSONObject.parseObject("{\"phone\":\"13940000003\",\"isAmbassador\":0}"));
        a.getJSONArray("ambassadors").add(JSONObject.parseObject("{\"phone\":\"13940000004\",\"isAmbassador\":1}"));
        // The date as the server stores it is reused to build the expected display text.
        String date = a.getString("date");
        AppHost host = new AppHost();
        // 观众 is neither starter nor participant, so the join bar should show.
        host.signIn("13940000002", "secret4");
        host.click(R.id.rb_tab4);
        ListView lv = Events.tabView(host, R.id.activity_home_lv);
        // More than two rows means the event row is present besides the extra list rows.
        host.until(() -> lv.getCount() > 2);
        // No view is needed; the click goes to the first row after the header.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        host.until(() -> host.top() instanceof NewActivityDetails);
        host.settle();

        assertEquals("毕业晚会", text(host, R.id.activity_details_activity_name_tv));
        // The stored date is split into its first four characters, the next two and the rest,
        // joined by dashes.
        assertEquals("北京大学 • " + date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6), text(host, R.id.activity_details_school_and_date_tv));
        // hot tab: interest = participants + ambassadors + the starter; period 第一期; rank in it; ambassadors
        assertEquals("感兴趣人数  3", text(host, R.id.activity_details_interest_people_btn));
        assertEquals("03-01至03-31", text(host, R.id.activity_details_schedule_tv));
        assertEquals("北京大学百周年纪念讲堂", text(host, R.id.activity_details_position_tv));
        // The seeded event is alone, so it ranks 1 in its period.
        assertEquals("1", text(host, R.id.activity_details_rank_tv));
        // One ambassador was added, so the figure reads 1.
        assertEquals("1", text(host, R.id.activity_details_ambassador_tv));
        // not in it yet: the join bar
        assertEquals(View.VISIBLE, host.view(R.id.activity_details_join_layout).getVisibility());

        // info tab
        host.click(R.id.activity_details_info_layout);
        // Time, fee and details text come from the event's seeded fields and show only on the info
        // tab.
        assertEquals("10:00 - 12:00", text(host, R.id.activity_details_time_tv));
        assertEquals("￥100", text(host, R.id.activity_details_fee_tv));
        assertEquals("活动详情：毕业晚会", text(host, R.id.activity_details_content_tv));

        // the people: organisers (starter and ambassador) and the interested
        host.click(R.id.activity_details_hot_layout);
        host.click(R.id.activity_details_interest_people_btn);
        host.until(() -> host.top() instanceof JoinPeopleActivity);
        Intent in = host.top().getIntent();
        // The starter is passed first among the organisers, ahead of the ambassador.
        assertEquals(Arrays.asList("13940000001", "13940000004"), in.getStringArrayListExtra("ambassadors"));
        assertEquals(Arrays.asList("13940000003"), in.getStringArrayListExtra("participants"));
        // The names load asynchronously, so the test waits until both organisers' names appear in
        // the screen's texts.
        host.until(() -> Events.texts(host.top().getWindow().getDecorView()).containsAll(Arrays.asList("发起人", "大使")));

        // an event that is gone
        host.open(new Intent(AppHost.app(), NewActivityDetails.class).putExtra("id", 424242));
        host.until(() -> "获取活动详情失败".equals(AppHost.lastToast()));
    }

    private static String text(AppHost host, int id) {
        return ((TextView) host.view(id)).getText().toString();
    }
}
