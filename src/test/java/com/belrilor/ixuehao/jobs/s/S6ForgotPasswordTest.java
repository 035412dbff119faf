/*
 * Resets a registered user's password through the forgot-password path, then logs in with the new
 * one. The SMS code comes from the fake server's codes store through smsCode. Two refusals are
 * checked first: a wrong code, and two passwords that differ by one character.
 */
package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertEquals;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.login.PhoneVerifyActivity;
import com.belrilor.ixuehao.login.Phonevfycomplete;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S6: forgot password: verify the phone with the SMS code, set a new password, log in with it. */
@RunWith(AppTestRunner.class)
public class S6ForgotPasswordTest {

    /**
     * Reads the code from the first row in the server's codes store whose phone matches. If no
     * code has been sent yet, first gives nothing and getString fails, so callers wait for the row
     * before calling this.
     */
    static String smsCode(String phone) {
        return AppHost.server().store.first("codes", c -> phone.equals(c.getString("phone"))).getString("code");
    }

    @Test
    public void resetPasswordWithSmsCode() {
        String phone = "13960000001";
        AppHost.registerUser(phone, "old-pass", "小刚", "北京大学");
        AppHost host = new AppHost();
        AppHost.guideSeen();
        host.launch();
        host.until(() -> host.top() instanceof LoginActivity);
        host.click(R.id.login_forgetpwd);
        host.until(() -> host.top() instanceof PhoneVerifyActivity);

        host.type(R.id.phoneverify_phone, phone);
        host.click(R.id.phoneverify_sent);
        host.until(() -> AppHost.server().store.first("codes", c -> phone.equals(c.getString("phone"))) != null);
        host.settle();
        // A code other than the real one is typed: 111111 if the real code is 000000, otherwise
        // 000000. Either way the wrong-code toast must show.
        host.type(R.id.phoneverify_nume, "000000".equals(smsCode(phone)) ? "111111" : "000000");
        host.click(R.id.phoneverify_next);
        assertEquals("验证码输入不正确", AppHost.lastToast());
        host.type(R.id.phoneverify_nume, smsCode(phone));
        host.click(R.id.phoneverify_next);
        host.until(() -> host.top() instanceof Phonevfycomplete);

        host.type(R.id.phoneverifycom_pwd, "new-pass");
        // The repeat field drops the last character, so the mismatch toast shows before the
        // matching value is typed.
        host.type(R.id.phoneverifycom_newpwd, "new-pas");
        host.click(R.id.phoneverifycom_next);
        assertEquals("两次密码输入不一致", AppHost.lastToast());
        host.type(R.id.phoneverifycom_newpwd, "new-pass");
        host.click(R.id.phoneverifycom_next);
        host.until(() -> host.top() instanceof LoginActivity);

        host.type(R.id.login_phone, phone);
        host.type(R.id.login_pwd, "new-pass");
        host.click(R.id.login_button);
        host.until(() -> host.top() instanceof MainActivity);
    }
}
