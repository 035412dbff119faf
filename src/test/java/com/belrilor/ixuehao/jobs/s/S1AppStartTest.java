/*
 * Drives three starts of the app in one test, finishing the top screen before each relaunch. The
 * first start goes from the splash to the guide. The second goes to login, since the guide has
 * already been shown. The third, after a registered user signs in, goes to main.
 */
package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertTrue;

import com.belrilor.ixuehao.activity.CanLogoActivity;
import com.belrilor.ixuehao.activity.GuideActivity;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S1: the splash routes to the guide on the first run, then to login, and to main once logged in. */
@RunWith(AppTestRunner.class)
public class S1AppStartTest {

    @Test
    public void splashRoutesByFirstRunAndLogin() {
        AppHost host = new AppHost();
        host.launch();
        assertTrue("the splash waits first", host.top() instanceof CanLogoActivity);
        host.until(() -> host.top() instanceof GuideActivity);

        // The screen is finished and pending work settled before relaunching, so the next start
        // begins with no screen left over from the last one.
        host.top().finish();
        host.settle();
        host.launch();
        host.until(() -> host.top() instanceof LoginActivity);

        AppHost.registerUser("13910000001", "secret1", "小红", "北京大学");
        host.signIn("13910000001", "secret1");
        host.top().finish();
        host.settle();
        host.launch();
        host.until(() -> host.top() instanceof MainActivity);
    }
}
