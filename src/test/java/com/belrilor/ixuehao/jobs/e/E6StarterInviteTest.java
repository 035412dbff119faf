package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.InvitationAmbassadorActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** E6, the starter's side (its own class, as the app keeps the signed-in user in statics). */
@RunWith(AppTestRunner.class)
public class E6StarterInviteTest {

    /** The starter's invite entry: 成为大使 shows the special invite code to pass on; 参加活动 the share sheet. */
    @Test
    public void theStarterInvitesAmbassadorsAndPeople() {
        AppHost.registerUser("13960000011", "secret6", "发起人", "北京大学");
        Events.add("13960000011", "摄影展", "北京大学", 3);
        AppHost host = new AppHost();
        host.signIn("13960000011", "secret6");
        host.click(R.id.rb_tab4);
        ListView lv = Events.tabView(host, R.id.activity_home_lv);
        host.until(() -> lv.getCount() > 2);
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        host.until(() -> host.top() instanceof NewActivityDetails);
        host.settle();

        host.click(R.id.activity_promoters_prompt_invite_friend);
        host.clickText("参加活动");
        assertTrue(host.texts().contains("邀请好友参加活动"));
        ShadowDialog.getLatestDialog().cancel();
        host.settle();
        host.click(R.id.activity_promoters_prompt_invite_friend);
        host.clickText("成为大使");
        host.until(() -> host.top() instanceof InvitationAmbassadorActivity);
        assertTrue(host.texts().contains("形象大使邀请码：8888"));
        assertTrue(host.texts().contains("摄影展"));
    }
}
