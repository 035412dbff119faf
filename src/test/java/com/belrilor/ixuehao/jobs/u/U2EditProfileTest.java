/*
 * Edits the signed-in user's profile from the side menu and first shows that a blank nickname
 * keeps the form open. It then saves a new nickname, sign and sex, and checks the result in the
 * server's copy, the local user cache and the side-menu header.
 */
package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.MyInformationActivity;
import com.belrilor.ixuehao.utils.UserUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** U2: edit my profile from the side menu; an empty nickname is refused; the saved profile shows everywhere. */
@RunWith(AppTestRunner.class)
public class U2EditProfileTest {

    @Test
    public void editMyProfile() {
        AppHost.registerUser("13920000001", "secret1", "小明", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13920000001", "secret1");
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        host.click(R.id.me_swift_sign_layout);
        host.until(() -> host.top() instanceof MyInformationActivity);
        // Waits until the form shows the stored nickname before anything is typed over it.
        host.until(() -> "小明".equals(((TextView) host.view(R.id.me_information_nickname)).getText().toString()));

        // A single space is refused like an empty name, so the check looks past whitespace.
        host.type(R.id.me_information_nickname, " ");
        host.click(R.id.me_information_save);
        assertEquals("请填写昵称", AppHost.lastToast());
        assertTrue(host.top() instanceof MyInformationActivity);

        host.type(R.id.me_information_nickname, "大明");
        host.type(R.id.me_information_sign, "天天向上");
        // Choosing woman is expected to be stored as sex 0, as asserted below.
        host.click(R.id.me_information_woman);
        host.click(R.id.me_information_save);
        host.until(() -> host.top() instanceof MainActivity);
        assertEquals("保存成功", AppHost.lastToast());

        // Reads the server's copy back over HTTP, so the save must have reached the server and not
        // just the screen.
        JSONObject stored = JSON.parseObject(AppHost.http("GET", "/user/13920000001", null));
        assertEquals("大明", stored.getString("nickname"));
        assertEquals("天天向上", stored.getString("sign"));
        assertEquals(0, stored.getIntValue("sex"));
        // The local user cache and the side-menu header must both show the new values after the
        // save.
        assertEquals("大明", UserUtils.getInstance(host.top()).getNickName());
        assertEquals("大明", ((TextView) host.view(R.id.me_swift_nickname_tv)).getText().toString());
        assertEquals("天天向上", ((TextView) host.view(R.id.me_swift_sign_tv)).getText().toString());
    }
}
