/*
 * Seeds the fake server with one event whose invite code is 4321, then enters codes on the invite
 * screen reached from login. The code 1111 must give the refusal toast. The code 4321 must open
 * the details screen, show the event name, and carry a true invite extra on the screen's intent.
 */
package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.InviteActivity;
import com.belrilor.ixuehao.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S7: enter an invite code from the login screen: a wrong code is refused, an event's code opens that event. */
@RunWith(AppTestRunner.class)
public class S7InviteCodeTest {

    @Test
    public void inviteCodeOpensTheEvent() {
        AppHost.registerUser("13970000001", "secret7", "发起人", "北京大学");
        // new JSONObject(true) keeps fields in insertion order, so the stored row lists its fields
        // in the order they are put below.
        JSONObject a = new JSONObject(true);
        a.put("name", "迎新晚会");
        a.put("school", "北京大学");
        a.put("starter", "13970000001");
        a.put("poster", "");
        a.put("type", "文艺");
        a.put("province", "北京市");
        a.put("city", "北京市");
        a.put("schedule_id", 5);
        a.put("budget", 0);
        a.put("support", 0);
        a.put("latitude", "39.989");
        a.put("longtitude", "116.31");
        a.put("chat_id", "");
        a.put("pics", new JSONArray());
        a.put("date", "20301201");
        a.put("time_start", "1900");
        a.put("time_end", "2100");
        a.put("address", "百周年纪念讲堂");
        a.put("content", "欢迎新同学");
        // invite_code is the value typed later in the test; special_invite_code is a second code
        // that the test never enters.
        a.put("invite_code", "4321");
        a.put("special_invite_code", "987654");
        a.put("participants", new JSONArray());
        a.put("ambassadors", new JSONArray());
        // The event is stored before the app starts, so the invite lookup can find it on the
        // server.
        AppHost.server().store.insert("activities", a);

        AppHost host = new AppHost();
        AppHost.guideSeen();
        host.launch();
        host.until(() -> host.top() instanceof LoginActivity);
        host.click(R.id.registe_invite);
        host.until(() -> host.top() instanceof InviteActivity);
        host.type(R.id.invite_nume, "1111");
        host.click(R.id.invite_button);
        host.until(() -> "邀请码不正确，请检查！".equals(AppHost.lastToast()));

        host.type(R.id.invite_nume, "4321");
        host.click(R.id.invite_button);
        // The event name may show after the details screen opens, so it is awaited separately.
        host.until(() -> host.top() instanceof NewActivityDetails);
        host.until(() -> host.texts().contains("迎新晚会"));
        assertTrue(host.top().getIntent().getBooleanExtra("invite", false));
    }
}
