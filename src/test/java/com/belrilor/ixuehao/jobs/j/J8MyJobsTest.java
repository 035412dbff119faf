/*
 * Seeds twelve part-time sign-ups for one user through the HTTP API, marks one of them refused in
 * the store, and checks the my-jobs screen. It checks a first page of ten rows, a second page that
 * loads once after scrolling to the bottom, and opening a row's detail. It also checks withdrawing
 * a sign-up after first cancelling the dialog, deleting the refused record, and opening a job that
 * was removed from the store. row scrolls a position into view before reading its holder. PHONE,
 * enroll, row and text are reused by the offer test.
 */
package com.belrilor.ixuehao.jobs.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.JobDetailActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.other.MyJobsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J8: my jobs from the side menu, 10 a page and the next page at the bottom; open one; withdraw a sign-up (the
 * dialog's 取消 keeps it); delete a refused one.
 */
@RunWith(AppTestRunner.class)
public class J8MyJobsTest {

    static final String PHONE = "13980000001";

    @Test
    public void myJobs() {
        AppHost.registerUser(PHONE, "secret1", "小孙", "北京大学");
        // Job ids 5001 to 5012 inclusive give twelve enrollments, two more than one page.
        for (long id = 5001; id <= 5012; id++) enroll(id);
        // The status is changed in the store after enrolling, so the list shows that row as
        // refused.
        AppHost.server().store.first("enrollments", e -> e.getLongValue("job_id") == 5003).put("status", "part_unpassed");
        AppHost host = new AppHost();
        host.signIn(PHONE, "secret1");
        host.click(R.id.me_swift_job_layout);
        host.until(() -> host.top() instanceof MyJobsActivity);
        RecyclerView rv = host.view(R.id.jobs_recycler_view);
        host.until(() -> rv.getAdapter().getItemCount() == 10);
        // Row 0 is the enrollment for job 5012, as the withdrawal below shows, so the list runs
        // from the last enrolled job down.
        assertEquals("问卷调查员", text(row(host, rv, 0), R.id.jobs_office_tv));
        assertEquals("已报名", text(row(host, rv, 0), R.id.jobs_status_tv));
        // at the bottom, a little up and back down before page 2 arrives: page 2 comes once
        rv.scrollBy(0, 10000);
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 10);
        row(host, rv, 9);
        host.until(() -> rv.getAdapter().getItemCount() == 12);
        host.settle();
        // This is asserted again after settling, because a second request for page 2 would push
        // the count past 12.
        assertEquals(12, rv.getAdapter().getItemCount());

        row(host, rv, 0).performClick();
        host.until(() -> host.top() instanceof JobDetailActivity);
        assertEquals("问卷调查员", ((JobDetailActivity) host.top()).searchResult.getJob().getTitle());
        host.back();

        View withdraw = row(host, rv, 0).findViewById(R.id.jobs_option_tv);
        assertEquals("取消意向", text(row(host, rv, 0), R.id.jobs_option_tv));
        withdraw.performClick();
        host.settle();
        assertTrue(host.texts().contains("确定取消对应兼职职位报名吗？"));
        host.clickText("取消");
        // Choosing 取消 on the dialog must leave all twelve rows.
        assertEquals(12, rv.getAdapter().getItemCount());
        withdraw.performClick();
        host.settle();
        host.clickText("确定");
        host.until(() -> rv.getAdapter().getItemCount() == 11);
        assertNull(AppHost.server().store.first("enrollments", e -> e.getLongValue("job_id") == 5012));

        // With 5012 gone, eleven rows run from 5011 at position 0 down to 5001, so the refused job
        // 5003 sits at position 8.
        View refused = row(host, rv, 8);
        assertEquals("已拒绝", text(refused, R.id.jobs_status_tv));
        assertEquals("删除纪录", text(refused, R.id.jobs_option_tv));
        refused.findViewById(R.id.jobs_option_tv).performClick();
        host.settle();
        host.clickText("确定");
        host.until(() -> rv.getAdapter().getItemCount() == 10);
        assertNull(AppHost.server().store.first("enrollments", e -> e.getLongValue("job_id") == 5003));

        // a job taken down meanwhile: its detail is refused and the progress dialog goes away
        AppHost.server().store.delete("jobs", j -> j.getLongValue("id") == 5011);
        row(host, rv, 0).performClick();
        host.settle();
        assertTrue(host.top() instanceof MyJobsActivity);
        assertFalse(host.texts().contains("正在获取工作详情"));
    }

    /** Signs up for a part-time job as the apply dialog's call does. */
    static void enroll(long id) {
        JSONObject b = new JSONObject();
        b.put("id", id);
        b.put("phone", PHONE);
        b.put("name", "孙悟");
        b.put("major", "物理");
        b.put("grade", "大二");
        assertTrue(AppHost.http("POST", "/job/part/enroll", b.toJSONString()).contains("\"success\":true"));
    }

    /** The row at this position, scrolled into view. */
    static View row(AppHost host, RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        host.settle();
        // findViewHolderForAdapterPosition gives null for an unbound position, and this line would
        // then throw.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
