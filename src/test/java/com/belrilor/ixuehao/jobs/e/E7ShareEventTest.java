package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.InviteUserActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** E7: share an event from its details: by SMS with its invite code, to WeChat and QQ (share stand-in), to app friends. */
@RunWith(AppTestRunner.class)
public class E7ShareEventTest {

    @Test
    public void shareAnEvent() {
        AppHost.registerUser("13970000001", "secret7", "发起人", "北京大学");
        AppHost.registerUser("13970000002", "secret7", "小橙", "北京大学");
        JSONObject a = Events.add("13970000001", "读书分享会", "北京大学", 3);
        AppHost host = new AppHost();
        host.signIn("13970000002", "secret7");
        host.click(R.id.rb_tab4);
        ListView lv = Events.tabView(host, R.id.activity_home_lv);
        host.until(() -> lv.getCount() > 2);
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        host.until(() -> host.top() instanceof NewActivityDetails);
        host.settle();

        // 短信: a text with the invite code goes to the phone's share chooser
        host.click(R.id.activity_details_share_btn);
        assertTrue(host.texts().contains("分享活动"));
        AppHost.findShownByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "短信").performClick();
        Intent sms = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码：" + a.getString("invite_code")));
        host.settle();

        // 微信 and QQ through the share stand-in
        for (String to : new String[]{"微信", "QQ"}) {
            ShadowToast.reset();
            host.click(R.id.activity_details_share_btn);
            host.clickText(to);
            host.until(() -> "分享成功.".equals(AppHost.lastToast()));
            ShadowDialog.reset();
        }

        // 爱学号好友: the invite screen for my friends and groups, with the event
        host.click(R.id.activity_details_share_btn);
        host.clickText("爱学号好友");
        host.until(() -> host.top() instanceof InviteUserActivity);
        assertEquals("活动分享", ((TextView) host.view(R.id.addpersonal_title)).getText().toString());
        assertEquals(a.getIntValue("id"), ((ActivityDetailsBean) host.top().getIntent().getSerializableExtra("mActivityDetailsBean")).getId());
    }
}
