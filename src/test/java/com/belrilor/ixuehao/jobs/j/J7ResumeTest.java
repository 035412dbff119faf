/*
 * Writes a resume for a new user from the full-time form, updates it, and then abandons an edit.
 * Each time it checks what the server store and the local user utilities hold. The first save,
 * with an empty email, must put an error on that field and stay on the screen; with an email, it
 * returns to the tab activity and stores the email and the chosen education. Reopening shows the
 * saved fields, and saving a new email replaces the stored one, while leaving through the back
 * button must not store the typed email. fill is shared with the send-resume test.
 */
package com.belrilor.ixuehao.jobs.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.JobActivity;
import com.belrilor.ixuehao.activity.job.ResumeActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.utils.UserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J7: write my resume from the full-time form (an empty field refused), then open and update it. */
@RunWith(AppTestRunner.class)
public class J7ResumeTest {

    @Test
    public void writeAndUpdateResume() {
        AppHost.registerUser("13970000001", "secret1", "小赵", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13970000001", "secret1");
        host.click(R.id.rb_tab2);
        JobActivity jobs = (JobActivity) ((TabActivity) host.top()).getCurrentActivity();
        jobs.findViewById(R.id.activity_home_right).performClick();
        host.settle();

        host.click(R.id.resume);
        assertTrue(host.top() instanceof ResumeActivity);
        fill(host, "");
        host.click(R.id.activity_location);
        // An empty email is refused through the field's error text, and that error is what this
        // reads.
        assertEquals("不能为空", ((EditText) host.view(R.id.email)).getError().toString());
        assertTrue(host.top() instanceof ResumeActivity);

        host.type(R.id.email, "zhao@example.com");
        host.click(R.id.activity_location);
        assertTrue(host.top() instanceof TabActivity);
        // The stored email and the education picked in fill confirm that the save reached the
        // server.
        assertEquals("zhao@example.com", resume().getString("email"));
        assertEquals("本科", resume().getString("education"));

        host.click(R.id.resume);
        // Reopening the form must show the saved name and interests filled in.
        assertEquals("赵敏", ((TextView) host.view(R.id.username)).getText().toString());
        assertEquals("篮球", ((TextView) host.view(R.id.interesting)).getText().toString());
        host.click(R.id.interesting); // the interests left as they are, then 确定 on the education list
        host.click(R.id.activity_location);
        host.click(R.id.education);
        host.click(R.id.activity_location);
        assertEquals("课余做家教", ((TextView) host.view(R.id.remuse)).getText().toString());
        host.type(R.id.email, "min@example.com");
        host.click(R.id.activity_location);

        host.click(R.id.resume);
        host.type(R.id.email, "not-saved@example.com");
        host.click(R.id.activity_time_line_back);
        assertTrue(host.top() instanceof TabActivity);
        assertEquals("min@example.com", resume().getString("email"));
        // Both the server record and the local copy looked up by phone must hold the last saved
        // email, not the abandoned one.
        assertEquals("min@example.com", UserUtils.getInstance(host.top()).getResumeEntityByPhone("13970000001").emailAddress);
    }

    /** Fills every field of the resume screen (email as given). */
    static void fill(AppHost host, String email) {
        host.type(R.id.username, "赵敏");
        host.type(R.id.major, "计算机");
        host.type(R.id.grade, "大四");
        host.type(R.id.home_address, "北京市海淀区");
        host.type(R.id.email, email);
        host.click(R.id.education);
        ListView edu = host.view(R.id.education_selector);
        // The third option, index 2, is chosen, and the test expects 本科 stored for it, so the
        // order of the education list matters.
        View row = edu.getAdapter().getView(2, null, edu);
        edu.performItemClick(row, 2, 2);
        host.settle();
        host.click(R.id.interesting);
        // Interests and the self-description share the reusme_content editor; each is opened from
        // its own field and confirmed with activity_location.
        host.type(R.id.reusme_content, "篮球");
        host.click(R.id.activity_location);
        host.click(R.id.remuse);
        host.type(R.id.reusme_content, "课余做家教");
        host.click(R.id.activity_location);
    }

    private static com.alibaba.fastjson.JSONObject resume() {
        return AppHost.server().store.first("resumes", r -> "13970000001".equals(r.getString("phone")));
    }
}
