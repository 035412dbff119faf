/*
 * Drives a signed-in user from the part-time job list into a job's detail screen. It checks the
 * job fields, the map intent that the navigation button starts, and the company tab with its
 * scores and one evaluation. Before sign-in, the salary is removed from one stored job, so the
 * same run can check how a job without a salary is shown; that job is reached by going back to the
 * list and finding its row by title. Fragment views are found through the detail activity's
 * support fragment manager, and text reads any TextView under a given root.
 */
package com.belrilor.ixuehao.jobs.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.CompanyInfoFragment;
import com.belrilor.ixuehao.activity.job.JobActivity;
import com.belrilor.ixuehao.activity.job.JobDetailActivity;
import com.belrilor.ixuehao.activity.job.JobInfoFragment;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J3: a part-time job's detail from the list, its place handed to the map, and its company with the evaluations. */
@RunWith(AppTestRunner.class)
public class J3JobDetailTest {

    @Test
    public void jobDetailWithCompany() {
        // The store is edited before the user signs in, so the list and detail the app fetches
        // later already lack this job's salary; the last two assertions rely on it.
        AppHost.server().store.first("jobs", j -> "小学英语家教".equals(j.getString("title"))).remove("salary");
        AppHost.registerUser("13930000101", "secret1", "小刚", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13930000101", "secret1");
        host.click(R.id.rb_tab2);
        JobActivity jobs = (JobActivity) ((TabActivity) host.top()).getCurrentActivity();
        ListView list = J1BrowsePartTimeTest.partTime(jobs).getView().findViewById(R.id.list_contaner);
        // The clicks below use child 0, so the list must hold its ten rows before anything is
        // tapped.
        host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertTrue(!host.texts().contains("位置提醒")); // located in the school's city: no prompt

        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();
        JobDetailActivity detail = (JobDetailActivity) host.top();
        // Both views stay null if the matching fragment is absent, and the assertions below would
        // then fail with a NullPointerException rather than a clear message.
        View info = null, company = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof JobInfoFragment) info = f.getView();
            if (f instanceof CompanyInfoFragment) company = f.getView();
        }
        assertEquals("初中数学家教", text(info, R.id.job_name));
        assertEquals("150-200元/次", text(info, R.id.job_salary));
        assertEquals("家教 5人 9:00-17:00", text(info, R.id.job_need));
        assertEquals("学优教育", text(info, R.id.publish_company));
        assertEquals("王老师报名后查看联系方式", text(info, R.id.contact));
        assertEquals("北京市海淀区中关村大街1号", text(info, R.id.addr));
        info.findViewById(R.id.navigation).performClick();
        // Robolectric's peek reads the intent the navigation click started without removing it;
        // its URI string must carry the job's coordinates, and it is also the failure message.
        Intent map = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertTrue(map.toUri(0), map.toUri(0).contains("location=39.983,116.316"));
        host.settle();

        host.click(R.id.company_info);
        // Tapping the company tab must move the detail pager to its second page, index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.job_detail_container)).getCurrentItem());
        assertEquals(" 学优教育", text(company, R.id.job_name));
        assertEquals("5.0分", text(company, R.id.jobEv));
        assertEquals("4.0分", text(company, R.id.contactEv));
        assertEquals("相关评论(1)", text(company, R.id.pinglunNum));
        ListView evals = company.findViewById(R.id.listview);
        host.until(() -> evals.getAdapter() != null && evals.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, so the check does not depend on the ListView
        // having laid out its children.
        View row = evals.getAdapter().getView(0, null, evals);
        assertEquals("张同学", text(row, R.id.name));
        assertEquals("老师很耐心，结算准时。", text(row, R.id.content));
        assertEquals("26-11-20", text(row, R.id.time)); // reviewed 2026-11-20 10:00, more than 7 days ago

        // a job posted without a salary: its row and its detail show the unit alone
        host.back();
        // The loop has no upper bound, so the salary-less job has to be somewhere in the list.
        int at = 0;
        while (!"小学英语家教".equals(J1BrowsePartTimeTest.title(list, at))) at++;
        // The click passes no view, so the list's item listener must work from the position alone.
        list.performItemClick(null, at, 0);
        host.settle();
        for (Fragment f : ((JobDetailActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof JobInfoFragment) info = f.getView();
        }
        assertEquals("小学英语家教", text(info, R.id.job_name));
        assertEquals("元/次", text(info, R.id.job_salary));
    }

    /**
     * The found view is cast to TextView, so the id must exist under root and name a TextView, or
     * the call throws.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
