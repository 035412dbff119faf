/*
 * Signs in a registered user and checks the main screen in one pass. The first-start tips image
 * must go away after four taps. The tab buttons switch the tab host's current activity. rb_tab3
 * brings up the quick panel, and the head image opens the side menu showing the nickname.
 */
package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.view.View;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ActivityHome;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.job.JobActivity;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.widget.FastView;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S8: the main screen: the four tabs, the "+" quick panel, the side menu, the first-use tips. */
@RunWith(AppTestRunner.class)
public class S8MainScreenTest {

    @Test
    public void tabsPanelMenuAndTips() {
        AppHost.registerUser("13980000001", "secret8", "阿明", "深圳大学");
        AppHost host = new AppHost();
        // signIn's result is cast to TabActivity so that each tab's current activity can be
        // checked.
        TabActivity main = (TabActivity) host.signIn("13980000001", "secret8");

        View tips = host.view(R.id.trip_img);
        assertEquals("first start shows the tips", View.VISIBLE, tips.getVisibility());
        // The tips image is tapped four times, after which it must be gone.
        for (int i = 0; i < 4; i++) host.click(R.id.trip_img);
        assertEquals(View.GONE, tips.getVisibility());

        assertTrue(main.getCurrentActivity() instanceof CampusActivity);
        host.click(R.id.rb_tab2);
        assertTrue(main.getCurrentActivity() instanceof JobActivity);
        host.click(R.id.rb_tab4);
        assertTrue(main.getCurrentActivity() instanceof ActivityHome);
        host.click(R.id.rb_tab5);
        assertTrue(main.getCurrentActivity() instanceof MessageActivity);
        host.click(R.id.rb_tab1);
        assertTrue(main.getCurrentActivity() instanceof CampusActivity);

        // rb_tab3 shows the FastView panel, checked through its isShow field and its group-chat
        // entry; the cancel button then hides it.
        host.click(R.id.rb_tab3);
        FastView fast = host.view(R.id.fast);
        assertTrue(fast.isShow);
        assertTrue(host.texts().contains("发起群聊"));
        host.click(R.id.btn_fast_canle);
        assertEquals(View.GONE, fast.getVisibility());

        host.click(R.id.campus_user_head_img);
        host.settle();
        assertTrue(host.texts().contains("阿明"));
    }
}
