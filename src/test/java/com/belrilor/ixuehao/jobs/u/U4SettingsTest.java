/*
 * Works through the settings screen opened from the side menu in a fixed order. It switches
 * notifications off and checks the chat SDK options and the app preferences. It then clears a
 * cache file it wrote, runs the update check and logs out, cancelling once first. Logging out goes
 * last because it leaves the settings screen and signs the user out.
 */
package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.view.View;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.me.SetActivity;
import com.belrilor.ixuehao.message.utils.PreferenceUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.easemob.chat.EMChatManager;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;

/** U4: settings — notification switches, clear cache, check for update, log out (cancel first, then confirm). */
@RunWith(AppTestRunner.class)
public class U4SettingsTest {

    @Test
    public void settings() throws Exception {
        AppHost.registerUser("13940000004", "secret1", "小刚", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13940000004", "secret1");
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        host.click(R.id.me_swift_setting_layout);
        host.until(() -> host.top() instanceof SetActivity);

        // notifications off hides the sound and vibrate rows and is kept in the chat options and preferences
        assertEquals(View.VISIBLE, host.view(R.id.line_sound).getVisibility());
        // Switching notifications off must hide the sound row and turn off both the chat SDK flag
        // and the stored preference.
        host.click(R.id.set_message);
        assertEquals(View.GONE, host.view(R.id.line_sound).getVisibility());
        assertFalse(EMChatManager.getInstance().getChatOptions().getNotificationEnable());
        assertFalse(PreferenceUtils.getInstance(host.top()).getSettingMsgNotification());
        // Sound is switched off as well, checked in the chat options.
        host.click(R.id.set_sound);
        assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedBySound());

        // clear cache
        File cached = new File(host.top().getCacheDir(), "pic.tmp");
        // A 4096-byte file in the cache dir gives the clear something to delete.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        host.click(R.id.set_remove);
        // Clearing asks for confirmation first.
        host.clickText("确定");
        // Only the start of the toast is matched; the rest of its text is not checked.
        host.until(() -> AppHost.lastToast() != null && AppHost.lastToast().startsWith("清除缓存"));
        assertFalse(cached.exists());

        // update check against the version info
        host.click(R.id.set_update);
        // With the update check, the server's version info must not be newer than the app.
        host.until(() -> "当前已是最新版本".equals(AppHost.lastToast()));

        // log out: cancelling keeps me in; confirming leads to login
        host.click(R.id.set_out);
        // Cancel must keep the user on settings and still signed in.
        host.clickText("取消");
        assertTrue(host.top() instanceof SetActivity);
        assertTrue(UserUtils.getInstance(host.top()).isLogin());
        host.click(R.id.set_out);
        host.clickText("确定");
        host.until(() -> host.top() instanceof LoginActivity);
        assertFalse(UserUtils.getInstance(host.top()).isLogin());
        // The main screen must be finishing or gone after logout.
        assertTrue(MainActivity.instance.isFinishing() || MainActivity.instance.isDestroyed());
    }
}
