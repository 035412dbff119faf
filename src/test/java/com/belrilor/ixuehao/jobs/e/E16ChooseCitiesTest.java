/*
 * Checks the city picker reached from the jobs tab. The signed-in user opens the picker, and the
 * 完成 button's label counts the chosen cities against a limit of five. The test fills the five
 * places, has a sixth refused with a toast and the count left as it was, then removes one city
 * from the chosen grid. The last step closes the picker and reads back the first chosen city. The
 * `tap` helper finds a hot-list row by its text and clicks it, so the test clicks cities by name
 * rather than by position.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.JobActivity;
import com.belrilor.ixuehao.activity.ui.CityActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** E16: choose up to five cities from the jobs tab; a sixth is refused; the first chosen is handed back. */
@RunWith(AppTestRunner.class)
public class E16ChooseCitiesTest {

    @Test
    public void chooseUpToFiveCities() {
        AppHost.registerUser("13916000001", "secret1", "小明", "武汉大学");
        AppHost host = new AppHost();
        host.signIn("13916000001", "secret1");
        host.click(R.id.rb_tab2);
        Activity jobs = ((TabActivity) host.top()).getCurrentActivity();
        assertTrue(jobs instanceof JobActivity);
        jobs.findViewById(R.id.activity_location).performClick();
        host.until(() -> host.top() instanceof CityActivity);
        host.settle();
        TextView done = host.view(R.id.activity_complete);
        // Before any tap the count is already 1, so one city is chosen as soon as the picker
        // opens.
        assertEquals("完成(1/5)", done.getText().toString());
        assertTrue(host.texts().contains("北京")); // the located city

        host.click(R.id.locationing_layout); // 北京 takes the place of 全国
        ListView hot = host.view(R.id.city_hot_list);
        for (String city : new String[]{"上海", "广州", "深圳", "杭州"}) tap(host, hot, city);
        // 北京 plus the four taps fill all five places.
        assertEquals("完成(5/5)", done.getText().toString());
        tap(host, hot, "南京");
        assertEquals("选择城市已达上限", AppHost.lastToast());
        // The refused tap leaves the count at five, so the limit is checked before a city is
        // added.
        assertEquals("完成(5/5)", done.getText().toString());

        GridView chosen = host.view(R.id.selected_city);
        // 北京 was chosen first and sits at index 0, so index 1 is the second city chosen.
        chosen.performItemClick(chosen.getChildAt(1), 1, 1); // 上海 taken off again
        host.settle();
        assertEquals("完成(4/5)", done.getText().toString());
        assertTrue(!((CityActivity) host.top()).getselectdat().contains("上海"));

        Activity city = host.top();
        host.click(R.id.activity_complete);
        // The result code and intent are read only after the activity is destroyed, once finishing
        // has set them.
        host.until(city::isDestroyed);
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertEquals("北京", shadowOf(city).getResultIntent().getStringExtra("cityName"));
    }

    private static void tap(AppHost host, ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                // `getChildAt` counts only the laid-out rows, so the adapter position is shifted
                // by the first visible one: with row 3 at the top, item 5 is child 2.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                host.settle();
                return;
            }
        }
        // Reached only when no row's item equals the text.
        throw new AssertionError("no row " + text);
    }
}
