package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.ui.ImageDetailsActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.MeActivity;
import com.belrilor.ixuehao.me.MyandOtherAttenActivity;
import com.belrilor.ixuehao.me.SetActivity;
import com.belrilor.ixuehao.utils.UserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/**
 * U1: the side menu (tap on the own head in the campus tab) shows my profile header and opens its entries; on the me
 * screen with no network my head opens full screen and my friends open.
 */
@RunWith(AppTestRunner.class)
public class U1SideMenuTest {

    @Test
    public void sideMenuShowsMyHeaderAndOpensEntries() {
        AppHost.registerUser("13910000001", "secret1", "小红", "北京大学");
        AppHost.http("PUT", "/user/13910000001", "{\"sign\":\"好好学习\"}");
        AppHost host = new AppHost();
        host.signIn("13910000001", "secret1");
        assertFalse(MainActivity.mResideMenu.isOpened());

        // the own head in the campus tab
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        assertTrue(MainActivity.mResideMenu.isOpened());
        assertEquals("小红", ((TextView) host.view(R.id.me_swift_nickname_tv)).getText().toString());
        assertEquals("好好学习", ((TextView) host.view(R.id.me_swift_sign_tv)).getText().toString());

        host.click(R.id.me_swift_setting_layout);
        host.until(() -> host.top() instanceof SetActivity);
        assertFalse(MainActivity.mResideMenu.isOpened());

        // the me screen with no network: a tap on my head shows it full screen
        Shadows.shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.open(new Intent(host.top(), MeActivity.class));
        host.click(R.id.me_heard);
        host.until(() -> host.top() instanceof ImageDetailsActivity);
        assertEquals(UserUtils.getInstance(host.top()).getIcon(), host.top().getIntent().getStringArrayListExtra("url").get(0));
        host.back();
        host.until(() -> host.top() instanceof MeActivity);
        host.click(R.id.me_friend);
        host.until(() -> host.top() instanceof MyandOtherAttenActivity);
    }
}
