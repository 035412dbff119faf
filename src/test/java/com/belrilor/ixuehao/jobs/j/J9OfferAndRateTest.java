/*
 * Seeds one admitted part-time sign-up with an offer in the store, then, from my jobs, opens the
 * offer letter and rates the company. The offer screen must show the student's name, the job, the
 * pay, the start date formatted from the stored millisecond value, and the contact phone. A first
 * rating with no stars must be refused by a toast; with three ratings and a comment, the
 * evaluation is stored for company 5102 and the enrollment moves to the evaluated status.
 */
package com.belrilor.ixuehao.jobs.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.other.AppraisalActivity;
import com.belrilor.ixuehao.other.MyJobsActivity;
import com.belrilor.ixuehao.other.OfferActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J9: the company admits me: read its offer from my jobs, then rate the company (the three ratings are required). */
@RunWith(AppTestRunner.class)
public class J9OfferAndRateTest {

    @Test
    public void readOfferAndRate() {
        AppHost.registerUser(J8MyJobsTest.PHONE, "secret1", "小孙", "北京大学");
        J8MyJobsTest.enroll(5003);
        // The expected date below is formatted from this same value with the default time zone, so
        // the check does not depend on which day the value falls on.
        long start = 1798761600000L;
        JSONObject e = AppHost.server().store.first("enrollments", x -> x.getLongValue("job_id") == 5003);
        e.put("status", "part_passed");
        // Status and offer are set on the stored object after enroll returns and before the app
        // signs in; job_date holds the milliseconds as a string.
        e.put("offer", JSONObject.parseObject("{\"job_date\":\"" + start + "\",\"contact\":\"刘经理\",\"contact_phone\":\"010-66668888\"}"));
        AppHost host = new AppHost();
        host.signIn(J8MyJobsTest.PHONE, "secret1");
        host.click(R.id.me_swift_job_layout);
        host.until(() -> host.top() instanceof MyJobsActivity);
        RecyclerView rv = host.view(R.id.jobs_recycler_view);
        host.until(() -> rv.getAdapter().getItemCount() == 1);
        View row = J8MyJobsTest.row(host, rv, 0);
        assertEquals("已录取", J8MyJobsTest.text(row, R.id.jobs_status_tv));
        assertEquals("100.00元/天+餐补", J8MyJobsTest.text(row, R.id.jobs_treatment_tv));

        host.clickText("录取通知");
        host.until(() -> host.top() instanceof OfferActivity);
        host.until(() -> host.texts().contains("亲爱的孙悟同学，你好！"));
        assertTrue(host.texts().contains("职位:餐厅服务员"));
        // The offer line uses a full-width plus sign, unlike the list row's ASCII one.
        assertTrue(host.texts().contains("工资:100.00元/天＋餐补"));
        assertTrue(host.texts().contains("请您于" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(start)) + "到岗"));
        assertTrue(host.texts().contains("联系电话:010-66668888"));
        host.click(R.id.offer_returns_btn);

        host.clickText("评价企业");
        host.until(() -> host.top() instanceof AppraisalActivity);
        // The appraisal screen leaves 元 out of the pay text, which is read through the window's
        // decor view.
        assertEquals("100.00/天+餐补", J8MyJobsTest.text(host.top().getWindow().getDecorView(), R.id.appraisal_treatment_tv));
        host.click(R.id.appraisal_confirm_btn);
        // The refusal must come before any rating is set.
        assertEquals("三项评分为必填项，请选择后再提交", AppHost.lastToast());
        ((RatingBar) host.view(R.id.appraisal_office_agree_rb)).setRating(5);
        ((RatingBar) host.view(R.id.appraisal_contact_rb)).setRating(4);
        ((RatingBar) host.view(R.id.appraisal_attitude_rb)).setRating(3);
        host.type(R.id.appraisal_content_et, "准时结算");
        host.click(R.id.appraisal_confirm_btn);
        host.until(() -> "评价成功".equals(AppHost.lastToast()));
        host.until(() -> host.top() instanceof MyJobsActivity);
        JSONObject ev = AppHost.server().store.first("evaluations", x -> J8MyJobsTest.PHONE.equals(x.getString("phone")));
        assertEquals("准时结算", ev.getString("evaluation"));
        assertEquals(5102, ev.getIntValue("company_id"));
        assertEquals(4, ev.getIntValue("eval_contact"));
        // e is the object fetched before sign-in, read again to see the status it now holds.
        assertEquals("part_evaluated", e.getString("status"));
    }
}
