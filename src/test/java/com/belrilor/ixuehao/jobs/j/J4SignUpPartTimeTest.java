/*
 * Signs a user in, opens the part-time list, and takes the first row's apply button through a
 * sign-up and then a cancellation. At each step it checks the button label, the toast and the
 * server's enrollment record. The first submit leaves the major empty and must be refused with no
 * record stored; once the major is filled, the submit succeeds. enrollment finds this user's
 * record for job id 5001 in the server store, and null means there is none.
 */
package com.belrilor.ixuehao.jobs.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.JobActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J4: sign up for a part-time job from the list (an empty field refused), then cancel the sign-up. */
@RunWith(AppTestRunner.class)
public class J4SignUpPartTimeTest {

    @Test
    public void signUpAndCancel() {
        AppHost.registerUser("13940000001", "secret1", "小李", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13940000001", "secret1");
        host.click(R.id.rb_tab2);
        JobActivity jobs = (JobActivity) ((TabActivity) host.top()).getCurrentActivity();
        ListView list = J1BrowsePartTimeTest.partTime(jobs).getView().findViewById(R.id.list_contaner);
        host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // The same button view is kept for the whole test, and its label is read again after each
        // action.
        TextView button = list.getChildAt(0).findViewById(R.id.apply_job);
        assertEquals("立即报名", button.getText().toString());

        button.performClick();
        host.settle();
        host.type(R.id.username, "李雷");
        host.type(R.id.grade, "大三");
        host.click(R.id.apply);
        assertEquals("请将内容填写完整并保证字数少于100!", AppHost.lastToast());
        // The refused submit must not have created any record on the server.
        assertNull(enrollment());

        host.type(R.id.major, "数学");
        host.click(R.id.apply);
        // The success toast is awaited with host.until rather than asserted at once, unlike the
        // refusal toast above.
        host.until(() -> "报名成功".equals(AppHost.lastToast()));
        assertEquals("取消报名", button.getText().toString());
        com.alibaba.fastjson.JSONObject e = enrollment();
        assertNotNull(e);
        assertEquals("part_enrolled", e.getString("status"));
        assertEquals("数学", e.getString("major"));

        button.performClick();
        host.settle();
        assertTrue(host.texts().contains("确定取消报名吗?"));
        host.clickText("确定");
        host.until(() -> "立即报名".equals(button.getText().toString()));
        // Cancelling must remove the enrollment record, not just change its status.
        assertNull(enrollment());
    }

    private static com.alibaba.fastjson.JSONObject enrollment() {
        return AppHost.server().store.first("enrollments",
                e -> "13940000001".equals(e.getString("phone")) && e.getLongValue("job_id") == 5001);
    }
}
