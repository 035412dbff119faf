/*
 * Opens the full-time recommendations as a signed-in user and sends a resume to the first listed
 * job; that job's button leads to the resume screen. The form is filled by the resume test's fill
 * with an empty email, and the first save must leave the user on that screen; after an email is
 * typed, the second save sends the resume. The test then checks the button label, checks that the
 * search bar text is unchanged, and checks the server enrollment for job id 5016, which must have
 * full-time status and the typed email.
 */
package com.belrilor.ixuehao.jobs.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.JobActivity;
import com.belrilor.ixuehao.activity.job.ResumeActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J6: send a resume to a full-time job from the list (an empty field refused on the resume screen). */
@RunWith(AppTestRunner.class)
public class J6SendResumeTest {

    @Test
    public void sendResume() {
        AppHost.registerUser("13960000001", "secret1", "小周", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13960000001", "secret1");
        host.click(R.id.rb_tab2);
        JobActivity jobs = (JobActivity) ((TabActivity) host.top()).getCurrentActivity();
        jobs.findViewById(R.id.activity_home_right).performClick();
        host.settle();
        host.click(R.id.recommend);
        ListView rows = J5FullTimeSearchTest.fullTime(jobs).getView().findViewById(R.id.list_contaner);
        // The recommended list must hold four rows before its first one is read.
        host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        assertEquals("教研助理", J1BrowsePartTimeTest.title(rows, 0));
        TextView button = rows.getChildAt(0).findViewById(R.id.apply_job);
        // The bar's text is captured before sending, so it can be compared again afterwards.
        TextView bar = J5FullTimeSearchTest.fullTime(jobs).getView().findViewById(R.id.full_search_configer);
        assertEquals("当前搜索：全国 ", bar.getText().toString());
        assertEquals("投简历", button.getText().toString());

        button.performClick();
        host.settle();
        assertTrue(host.top() instanceof ResumeActivity);
        J7ResumeTest.fill(host, "");
        host.click(R.id.activity_location);
        // Still being on the resume screen shows that the empty email blocked the send.
        assertTrue(host.top() instanceof ResumeActivity);
        host.type(R.id.email, "zhou@example.com");
        host.click(R.id.activity_location);

        // The label change is awaited, and it is read from the button captured before leaving the
        // list.
        host.until(() -> "已投递".equals(button.getText().toString()));
        assertEquals("当前搜索：全国 ", bar.getText().toString()); // sending kept the search
        com.alibaba.fastjson.JSONObject e = AppHost.server().store.first("enrollments",
                x -> "13960000001".equals(x.getString("phone")) && x.getLongValue("job_id") == 5016);
        assertNotNull(e);
        assertEquals("full_enrolled", e.getString("status"));
        assertEquals("zhou@example.com", e.getString("email"));
    }
}
