/*
 * Checks the full-time job search. From the jobs tab the user opens the full-time form, picks a
 * job type and an industry from selector dialogs, and searches. The list must then show two jobs,
 * and the summary bar must end with both picks. keyword reopens the form through the summary bar
 * and types a keyword into the filter field; the first keyword narrows the list to one job, which
 * stays listed after its detail is opened and closed, and the second leaves none, so the empty
 * view shows. fullTime walks two levels of child fragment managers to reach the list fragment, and
 * pick taps a dialog option by its text.
 */
package com.belrilor.ixuehao.jobs.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.FullTimeJobFragment;
import com.belrilor.ixuehao.activity.job.FullTimeMainFragment;
import com.belrilor.ixuehao.activity.job.JobActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J5: the full-time tab's search form (job type and industry from the server's options) lists the matching jobs;
 * a keyword narrows them, and one no job holds shows the empty view.
 */
@RunWith(AppTestRunner.class)
public class J5FullTimeSearchTest {

    @Test
    public void fullTimeSearch() {
        // With its salary removed before the app loads, this job still has to come back as the
        // first search result.
        AppHost.server().store.first("jobs", j -> "Java开发工程师".equals(j.getString("title"))).remove("salary"); // posted without one
        AppHost.registerUser("13950000001", "secret1", "小王", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13950000001", "secret1");
        host.click(R.id.rb_tab2);
        JobActivity jobs = (JobActivity) ((TabActivity) host.top()).getCurrentActivity();
        ListView partList = J1BrowsePartTimeTest.partTime(jobs).getView().findViewById(R.id.list_contaner);
        // The part-time list is waited on first, so the jobs screen has loaded before the
        // full-time side is opened.
        host.until(() -> partList.getAdapter() != null && partList.getAdapter().getCount() == 10);

        jobs.findViewById(R.id.activity_home_right).performClick();
        host.settle();
        assertTrue(host.texts().contains("推荐职位"));
        host.click(R.id.job_type);
        pick(host, "技术");
        host.click(R.id.company_type);
        pick(host, "互联网");
        assertEquals("技术", ((TextView) host.view(R.id.job_type)).getText().toString());
        host.click(R.id.search_btn);

        View list = fullTime(jobs).getView();
        ListView rows = list.findViewById(R.id.list_contaner);
        host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals("Java开发工程师", J1BrowsePartTimeTest.title(rows, 0));
        assertEquals("Android开发实习生", J1BrowsePartTimeTest.title(rows, 1));
        // The message is the whole text list, so a failure shows what the screen held instead.
        assertTrue(host.texts().toString(), host.texts().contains("投简历"));
        assertTrue(((TextView) list.findViewById(R.id.full_search_configer)).getText().toString().endsWith("+技术+互联网"));

        keyword(host, list, "Android");
        host.until(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Android开发实习生", J1BrowsePartTimeTest.title(rows, 0));
        rows.performItemClick(rows.getChildAt(0), 0, 0); // its detail and back: the list keeps the keyword
        host.settle();
        host.back();
        // This is read right after returning, with no wait: the count must still be 1, so opening
        // the detail did not reload the list without the keyword.
        assertEquals(1, rows.getAdapter().getCount());

        keyword(host, list, "潜水");
        host.until(() -> rows.getAdapter().getCount() == 0);
        // An empty result must show the empty view, not just an empty list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }

    /** Back to the form ("修改搜索条件"), the keyword typed into the search dialog, 搜索. */
    private static void keyword(AppHost host, View list, String key) {
        list.findViewById(R.id.full_search_configer).performClick();
        host.settle();
        host.click(R.id.filter_edit);
        host.type(R.id.filter_edit, key);
        host.click(R.id.cancle);
    }

    static FullTimeJobFragment fullTime(JobActivity jobs) {
        // The path is the fragment in R.id.mainjob, then its child FullTimeMainFragment, then that
        // fragment's child FullTimeJobFragment; the first match found is returned.
        Fragment main = jobs.getSupportFragmentManager().findFragmentById(R.id.mainjob);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (!(f instanceof FullTimeMainFragment)) continue;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof FullTimeJobFragment) return (FullTimeJobFragment) c;
            }
        }
        // This is reached when either level holds no match.
        throw new AssertionError("no full-time list");
    }

    /** Taps the option with this text in the shown selector dialog. */
    static void pick(AppHost host, String text) {
        ListView options = host.view(R.id.dialog_list);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no convert view, so options that are
            // off screen can still be matched by their R.id.tv text.
            View row = options.getAdapter().getView(i, null, options);
            if (text.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
                // The index serves as both position and id.
                options.performItemClick(row, i, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }
}
