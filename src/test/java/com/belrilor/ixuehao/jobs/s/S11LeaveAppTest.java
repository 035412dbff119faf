/*
 * Checks the double-back exit: with the guide marked seen, the app starts at login. One back press
 * only shows a toast and keeps login on top. A second press leaves no screen on top at all.
 */
package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S11: leave the app by pressing back twice; the first press only warns. */
@RunWith(AppTestRunner.class)
public class S11LeaveAppTest {

    @Test
    public void backTwiceLeaves() {
        AppHost host = new AppHost();
        // Marking the guide as seen makes the start route to login instead of the guide.
        AppHost.guideSeen();
        host.launch();
        host.until(() -> host.top() instanceof LoginActivity);
        host.back();
        assertEquals("再按一次退出程序", AppHost.lastToast());
        assertTrue(host.top() instanceof LoginActivity);
        host.back();
        assertNull("every screen closed", host.top());
    }
}
