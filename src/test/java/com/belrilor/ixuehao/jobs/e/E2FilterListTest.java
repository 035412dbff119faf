/*
 * Exercises the four drop-downs above the event list: scope, order, period and related. Four
 * events are seeded with different schools, participant counts, a period id and starters. Each
 * `pick` opens one drop-down's popup and taps a row. `names` then reads the event names from the
 * list and waits for the expected narrowing or order. Filters stay set until picked back, so the
 * test resets scope and period before testing the next drop-down, and the last pick combines two
 * filters to reach an empty result.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** E2: the four drop-downs of the event list (scope, order, period, related) narrow and order the list. */
@RunWith(AppTestRunner.class)
public class E2FilterListTest {

    @Test
    public void filterTheEventList() {
        // The signed-in user belongs to 北京大学 and starts 北大音乐会.
        AppHost.registerUser("13920000001", "secret2", "小红", "北京大学");
        AppHost.registerUser("13920000002", "secret2", "小刚", "清华大学");
        JSONObject talk = Events.add("13920000002", "清华讲座", "清华大学", 3);
        // Two extra participants make 清华讲座 the second most popular event.
        for (String p : new String[]{"13920000005", "13920000006"}) {
            talk.getJSONArray("participants").add(JSONObject.parseObject("{\"phone\":\"" + p + "\",\"isAmbassador\":0}"));
        }
        Events.add("13920000001", "北大音乐会", "北京大学", 4);
        JSONObject summer = Events.add("13920000002", "暑期支教", "清华大学", 5);
        // Only this event has period 13, the period that row 6 of the period drop-down selects.
        summer.put("schedule_id", 13);
        JSONObject joined = Events.add("13920000002", "北大读书会", "北京大学", 6);
        // The signed-in user is among these three participants, which the 感兴趣 filter relies on.
        for (String p : new String[]{"13920000001", "13920000003", "13920000004"}) {
            joined.getJSONArray("participants").add(JSONObject.parseObject("{\"phone\":\"" + p + "\",\"isAmbassador\":0}"));
        }
        AppHost host = new AppHost();
        host.signIn("13920000001", "secret2");
        host.click(R.id.rb_tab4);
        ListView lv = Events.tabView(host, R.id.activity_home_lv);
        // With no filter all four events show; ad rows are excluded by `names`.
        host.until(() -> names(lv).size() == 4);

        pick(host, R.id.scope_layout, 1); // 本校
        // 本校 keeps the events at the user's school, 北京大学, which leaves two.
        host.until(() -> names(lv).size() == 2);
        assertTrue(names(lv).contains("北大音乐会") && names(lv).contains("北大读书会"));
        assertTrue(Events.texts(Events.tabView(host, R.id.scope_layout)).contains("本校"));

        // Scope goes back to 全国 first so the ordering is checked over all four events.
        pick(host, R.id.scope_layout, 0); // 全国
        pick(host, R.id.sequence_layout, 2); // 人气最高
        // By participants, 北大读书会 (three) comes before 清华讲座 (two); the others have none.
        host.until(() -> names(lv).size() == 4 && names(lv).get(0).equals("北大读书会") && names(lv).get(1).equals("清华讲座"));
        pick(host, R.id.sequence_layout, 1); // 最新发布
        // Newest first reverses the order of creation: 读书会, 支教, 音乐会, 讲座, so 支教 is second and 讲座
        // last.
        host.until(() -> names(lv).size() == 4 && names(lv).get(1).equals("暑期支教") && names(lv).get(3).equals("清华讲座"));

        pick(host, R.id.schedule_layout, 6); // 暑期实践 (period 13)
        host.until(() -> names(lv).size() == 1 && names(lv).get(0).equals("暑期支教"));
        assertTrue(Events.texts(Events.tabView(host, R.id.schedule_layout)).contains("暑期实践"));

        // The period is cleared so the related filter alone decides the next two results.
        pick(host, R.id.schedule_layout, 0); // 全部档期
        pick(host, R.id.related_layout, 1); // 组织: events I started
        host.until(() -> names(lv).size() == 1 && names(lv).get(0).equals("北大音乐会"));
        pick(host, R.id.related_layout, 2); // 感兴趣: events I joined
        host.until(() -> names(lv).size() == 1 && names(lv).get(0).equals("北大读书会"));

        // 感兴趣 in the summer period: none, the empty view shows instead of the list
        pick(host, R.id.schedule_layout, 6);
        // 感兴趣 with period 13 matches nothing: 北大读书会 has no period set.
        host.until(() -> Events.tabView(host, R.id.activity_empty_view).getVisibility() == View.VISIBLE);
        // The empty view replaces the list, so the refresh layout is hidden, not merely empty.
        assertEquals(View.GONE, Events.tabView(host, R.id.activity_refresh_layout).getVisibility());
    }

    /** Opens the drop-down of the filter and taps its row. */
    private static void pick(AppHost host, int filter, int row) {
        Events.tabView(host, filter).performClick();
        host.settle();
        // The drop-down shows as the latest popup window, and its content view is the row list.
        ListView popup = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        // The row view is built straight from the adapter, since the popup may not have laid out
        // its children.
        popup.performItemClick(popup.getAdapter().getView(row, null, popup), row, row);
        // Settling lets the filtered request finish before the caller waits on the list.
        host.settle();
    }

    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        // Header and footer rows are skipped so only adapter items are read.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            ActivityDetailsFastBean b = (ActivityDetailsFastBean) lv.getItemAtPosition(i);
            // Rows with id -1 are ads, not events.
            if (b.getId() != -1) out.add(b.getName());
        }
        return out;
    }
}
