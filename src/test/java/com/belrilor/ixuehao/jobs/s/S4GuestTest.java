package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.utils.UserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S4: browse as a guest from the login screen: the main screen opens with nobody logged in. */
@RunWith(AppTestRunner.class)
public class S4GuestTest {

    @Test
    public void browseAsGuest() {
        AppHost host = new AppHost();
        AppHost.guideSeen();
        host.launch();
        host.until(() -> host.top() instanceof LoginActivity);
        host.click(R.id.login_gogo);
        host.until(() -> host.top() instanceof MainActivity);
        assertFalse(UserUtils.getInstance(host.top()).isLogin());
        assertTrue(host.texts().contains("校园"));
    }
}
