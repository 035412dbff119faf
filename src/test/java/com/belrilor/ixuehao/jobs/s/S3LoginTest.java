package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * S3: log in with phone and password; a wrong password is refused with the server's message; when the network is
 * down the progress goes away and a later try logs in.
 */
@RunWith(AppTestRunner.class)
public class S3LoginTest {

    @Test
    public void logInWithPhoneAndPassword() {
        AppHost.registerUser("13930000001", "secret1", "小明", "北京大学");
        AppHost host = new AppHost();
        AppHost.guideSeen();
        host.launch();
        host.until(() -> host.top() instanceof LoginActivity);

        host.type(R.id.login_phone, "13930000001");
        host.type(R.id.login_pwd, "wrong-pass");
        host.click(R.id.login_button);
        host.until(() -> "密码错误".equals(AppHost.lastToast()));
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(UserUtils.getInstance(host.top()).isLogin());

        host.type(R.id.login_pwd, "secret1");
        String backend = System.getProperty("backend.url");
        System.setProperty("backend.url", "http://127.0.0.1:1"); // the network is down: the progress goes, login stays
        host.click(R.id.login_button);
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.top() instanceof LoginActivity);
        System.setProperty("backend.url", backend);
        host.click(R.id.login_button);
        host.until(() -> host.top() instanceof MainActivity);
        assertTrue(UserUtils.getInstance(host.top()).isLogin());
        assertEquals("13930000001", UserUtils.getInstance(host.top()).getPhone());
    }
}
