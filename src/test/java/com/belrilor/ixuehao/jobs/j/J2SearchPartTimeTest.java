/*
 * Searches part-time jobs by keyword on the search screen opened from the jobs tab. It reuses
 * partTime and title from J1BrowsePartTimeTest. The tab's first page of 10 has to load before the
 * search starts. A keyword with three matches keeps three rows even after a scroll asks for more,
 * and a keyword with no match hides the results fragment and shows the empty view.
 */
package com.belrilor.ixuehao.jobs.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.JobActivity;
import com.belrilor.ixuehao.activity.job.ParttimeJobFragment;
import com.belrilor.ixuehao.activity.job.SearchResultActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J2: search part-time jobs of the saved city by keyword from the jobs tab; a keyword no job holds shows the empty view. */
@RunWith(AppTestRunner.class)
public class J2SearchPartTimeTest {

    @Test
    public void searchByKeyword() {
        AppHost.registerUser("13920000001", "secret1", "小红", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13920000001", "secret1");
        host.click(R.id.rb_tab2);
        JobActivity jobs = (JobActivity) ((TabActivity) host.top()).getCurrentActivity();
        ListView tabList = J1BrowsePartTimeTest.partTime(jobs).getView().findViewById(R.id.list_contaner);
        // Waits for the tab list's first page before opening the search.
        host.until(() -> tabList.getAdapter() != null && tabList.getAdapter().getCount() == 10);

        jobs.findViewById(R.id.activity_time_line_more).performClick();
        host.settle();
        SearchResultActivity search = (SearchResultActivity) host.top();
        // The results list belongs to the fragment in R.id.container of the search screen, not to
        // the tab's fragment.
        ParttimeJobFragment found = (ParttimeJobFragment) search.getSupportFragmentManager().findFragmentById(R.id.container);
        host.type(R.id.filter_edit, "家教");
        ListView list = found.getView().findViewById(R.id.list_contaner);
        host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        host.until(() -> host.texts().contains("初中数学家教"));
        assertEquals("物理家教", J1BrowsePartTimeTest.title(list, 2));

        // scrolling the results asks for more with the same keyword, so only the three tutoring jobs stay
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        host.settle();
        // The count is still 3 after the scroll, so the extra request returned no new rows under
        // the same keyword.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("物理家教", J1BrowsePartTimeTest.title(list, 2));

        host.type(R.id.filter_edit, "潜水教练");
        // A keyword with no match hides the results fragment instead of only emptying its list.
        host.until(() -> found.isHidden());
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
        assertTrue(host.texts().contains("没有找到相关职位"));
    }
}
