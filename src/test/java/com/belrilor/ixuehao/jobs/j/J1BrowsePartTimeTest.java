/*
 * Walks the part-time job list on the jobs tab through paging, a category filter, a location-based
 * city switch and a city picked from the list. The phone's location is set through system
 * properties before sign-in. The list is reached through the fragment found by partTime, and row
 * titles are read from the adapter's items with title. The expected counts build on each other: 10
 * on the first page, 12 after scrolling, 3 under the category filter, 0 for the located city, then
 * 1 for the picked city.
 */
package com.belrilor.ixuehao.jobs.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.JobActivity;
import com.belrilor.ixuehao.activity.ui.CityActivity;
import com.belrilor.ixuehao.activity.job.ParttimeJobFragment;
import com.belrilor.ixuehao.activity.job.entity.PartTimeJobEntity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J1: the jobs tab opens on the part-time list of the school's city (10 a page, more on scrolling), filters by
 * category, on the location prompt switches to the city the phone is in (no jobs there: the empty view), and to a
 * city picked in the city list.
 */
@RunWith(AppTestRunner.class)
public class J1BrowsePartTimeTest {

    @Test
    public void browsePartTimeJobs() {
        System.setProperty("location.city", "深圳市");
        System.setProperty("location.lat", "22.543");
        System.setProperty("location.lng", "114.058");
        AppHost.registerUser("13910000001", "secret1", "小明", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13910000001", "secret1");
        host.click(R.id.rb_tab2);
        JobActivity jobs = (JobActivity) ((TabActivity) host.top()).getCurrentActivity();
        ParttimeJobFragment part = partTime(jobs);
        ListView list = part.getView().findViewById(R.id.list_contaner);
        // Waits for the adapter to exist and hold exactly 10 rows, the first page.
        host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("初中数学家教", title(list, 0));
        assertTrue(host.texts().contains("150-200元/次"));

        // Calls the list's scroll listener directly with a touch-scroll state to load more. 12
        // means 2 rows came after the first 10.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        host.until(() -> list.getAdapter().getCount() == 12);

        part.getView().findViewById(R.id.jobtype_layout).performClick();
        pick(host, part, "家教");
        host.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("家教", ((TextView) part.getView().findViewById(R.id.activity_school_outside_tv)).getText().toString());
        // With only 3 matches the filtered list is complete, and the toast says nothing more can
        // be loaded.
        assertEquals("加载完成，没有更多了", AppHost.lastToast());

        host.until(() -> host.texts().contains("系统定位到您在深圳，并不在校内，需要切换至深圳吗？"));
        host.clickText("确定");
        host.until(() -> list.getAdapter().getCount() == 0);
        assertEquals("深圳", ((TextView) jobs.findViewById(R.id.activity_location)).getText().toString());
        assertEquals(View.VISIBLE, part.getView().findViewById(R.id.empty).getVisibility());

        jobs.findViewById(R.id.activity_location).performClick();
        host.until(() -> host.top() instanceof CityActivity);
        host.until(() -> host.texts().contains("热门城市"));
        host.clickText("上海");
        host.click(R.id.activity_complete);
        // Picking 上海 alone is not enough; the list is reloaded only after the complete button is
        // clicked.
        host.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("英语陪练", title(list, 0));
        assertEquals("上海", ((TextView) jobs.findViewById(R.id.activity_location)).getText().toString());
    }

    /**
     * The part-time fragment sits inside the fragment in R.id.mainjob, so it is found through that
     * fragment's child fragment manager. An AssertionError fails the test when none is there.
     */
    static ParttimeJobFragment partTime(JobActivity jobs) {
        Fragment main = jobs.getSupportFragmentManager().findFragmentById(R.id.mainjob);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof ParttimeJobFragment) return (ParttimeJobFragment) f;
        }
        throw new AssertionError("no part-time list");
    }

    /**
     * Reads the adapter's item instead of a row view, so rows that are not laid out can be checked
     * too.
     */
    static String title(ListView list, int i) {
        return ((PartTimeJobEntity) list.getAdapter().getItem(i)).getTitle();
    }

    /** Taps the row with this text in the filter's drop-down list. */
    static void pick(AppHost host, ParttimeJobFragment part, String text) {
        // The popup's content view is the option ListView itself. Each row is built with getView
        // and no reused view, and its type_name text is compared.
        ListView options = (ListView) part.mPopupWindow.getContentView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            if (text.equals(((TextView) row.findViewById(R.id.type_name)).getText().toString())) {
                options.performItemClick(row, i, i);
                host.settle();
                return;
            }
        }
        // Reached only when no option text matches.
        throw new AssertionError("no option " + text);
    }
}
