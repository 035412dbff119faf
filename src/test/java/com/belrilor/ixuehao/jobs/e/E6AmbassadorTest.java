/*
 * Makes a user who is already interested in an event into its ambassador through the invite-code
 * screen, then checks the stored event. The participant entry is written straight into the event's
 * participants array, so the details screen opens in the already-interested state. A wrong code
 * has to be refused with a toast before the correct code opens the details screen.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.InviteActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * E6: an interested user becomes the event's ambassador with its special invite code (a wrong code refused). The
 * starter's side: E6StarterInviteTest.
 */
@RunWith(AppTestRunner.class)
public class E6AmbassadorTest {

    @Test
    public void becomeAnAmbassadorWithTheInviteCode() {
        AppHost.registerUser("13960000001", "secret6", "发起人", "北京大学");
        AppHost.registerUser("13960000002", "secret6", "小紫", "北京大学");
        JSONObject a = Events.add("13960000001", "校园歌手大赛", "北京大学", 3);
        // isAmbassador 0 is the plain participant form. After the switch the entry has to be gone
        // from participants and appear in ambassadors with 1.
        a.getJSONArray("participants").add(JSONObject.parseObject("{\"phone\":\"13960000002\",\"isAmbassador\":0}"));
        AppHost host = new AppHost();
        host.signIn("13960000002", "secret6");

        host.click(R.id.rb_tab3);
        GridView fast = host.view(R.id.fast_gridview);
        // getChildAt counts from 0, so index 3 is the grid's fourth cell.
        fast.getChildAt(3).findViewById(R.id.fast_grid_image).performClick(); // 邀请码
        host.until(() -> host.top() instanceof InviteActivity);
        host.type(R.id.invite_nume, "000000");
        host.click(R.id.invite_button);
        host.until(() -> "邀请码不正确，请检查！".equals(AppHost.lastToast()));

        // "8888" is the special_invite_code that Events.add gives every event. The ordinary
        // invite_code "1234" would not match it.
        host.type(R.id.invite_nume, "8888");
        host.click(R.id.invite_button);
        host.until(() -> host.top() instanceof NewActivityDetails);
        host.settle();
        // already interested: 马上代言 leaves the event and joins again as its ambassador
        assertTrue(host.texts().contains("您对此活动已感兴趣，是否马上成为形象大使"));
        host.clickText("马上代言");
        host.until(() -> "您已成功成为活动形象大使!".equals(AppHost.lastToast()));
        assertTrue(a.getJSONArray("participants").isEmpty());
        assertEquals("13960000002", a.getJSONArray("ambassadors").getJSONObject(0).getString("phone"));
        assertEquals(1, a.getJSONArray("ambassadors").getJSONObject(0).getIntValue("isAmbassador"));
        // starter and ambassador now follow each other
        host.until(() -> AppHost.http("GET", "/user/13960000002/13960000001", null).contains("\"relation\":3"));
    }
}
