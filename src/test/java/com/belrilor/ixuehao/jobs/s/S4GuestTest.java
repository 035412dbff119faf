package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.utils.UserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S4: browse as a guest from the login screen: the main screen opens with nobody logged in; the own page asks to log in. */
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

        // the side menu's head asks a guest to log in; 取消 goes back to the main screen
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        host.click(R.id.me_swift_head_layout);
        host.until(() -> host.top() instanceof AttentionActivity);
        host.clickText("取消");
        host.until(() -> host.top() instanceof MainActivity);
    }
}
