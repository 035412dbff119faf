/*
 * Changes the password through the settings screen: an SMS code is sent, checked and then the new
 * password is entered twice. The code is read from the server's codes store. A wrong code and a
 * mismatched repeat are each refused before the correct input goes through. The old password must
 * then be rejected by the login API, and the new one must log in through the UI.
 */
package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.login.PhoneVerifyActivity;
import com.belrilor.ixuehao.login.Phonevfycomplete;
import com.belrilor.ixuehao.me.SetActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** U5: change my password from the settings (SMS code, new password twice), then log in with it. */
@RunWith(AppTestRunner.class)
public class U5ChangePasswordTest {

    @Test
    public void changePassword() {
        String phone = "13950000005";
        AppHost.registerUser(phone, "secret1", "小李", "北京大学");
        AppHost host = new AppHost();
        host.signIn(phone, "secret1");
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        host.click(R.id.me_swift_setting_layout);
        host.until(() -> host.top() instanceof SetActivity);
        host.click(R.id.set_accountsafe);
        host.until(() -> host.top() instanceof PhoneVerifyActivity);

        host.type(R.id.phoneverify_phone, phone);
        host.click(R.id.phoneverify_sent);
        // Waits until the server has stored a code for this phone, so the send has finished.
        host.until(() -> AppHost.server().store.first("codes", c -> phone.equals(c.getString("phone"))) != null);
        String code = AppHost.server().store.first("codes", c -> phone.equals(c.getString("phone"))).getString("code");
        // Types a code sure to differ from the stored one: "111111" if the code is "000000",
        // otherwise "000000". A stored "482913" thus gets "000000".
        host.type(R.id.phoneverify_nume, code.equals("000000") ? "111111" : "000000");
        host.click(R.id.phoneverify_next);
        assertEquals("验证码输入不正确", AppHost.lastToast());
        host.type(R.id.phoneverify_nume, code);
        host.click(R.id.phoneverify_next);
        host.until(() -> host.top() instanceof Phonevfycomplete);

        host.type(R.id.phoneverifycom_pwd, "newpass2");
        // The two fields differ, so the form must refuse them before anything is sent.
        host.type(R.id.phoneverifycom_newpwd, "newpass3");
        host.click(R.id.phoneverifycom_next);
        assertEquals("两次密码输入不一致", AppHost.lastToast());
        host.type(R.id.phoneverifycom_newpwd, "newpass2");
        host.click(R.id.phoneverifycom_next);
        host.until(() -> host.top() instanceof LoginActivity);

        JSONObject login = new JSONObject();
        login.put("phone", phone);
        // The login API takes the MD5 of the password, so the old one is hashed the same way here.
        login.put("password", com.belrilor.ixuehao.utils.MD5Util.getmd5("secret1"));
        // The server's reply to the old password must say it is wrong.
        assertTrue(AppHost.http("POST", "/user/login", login.toJSONString()).contains("密码错误"));
        host.type(R.id.login_phone, phone);
        host.type(R.id.login_pwd, "newpass2");
        // The new password logs in through the UI and reaches the main screen.
        host.click(R.id.login_button);
        host.until(() -> host.top() instanceof MainActivity);
    }
}
