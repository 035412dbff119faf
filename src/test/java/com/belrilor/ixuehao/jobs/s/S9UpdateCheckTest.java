/*
 * Checks the update prompt. After sign-in no prompt shows. The published version_name in the
 * server's common_objects row is then raised to 1.1 and the clock moved ten minutes ahead. A trip
 * to the add-friend screen and back brings main up again, where the prompt for 1.1 must appear
 * along with the current version.
 */
package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.AddFriendActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S9: the update check: no prompt while the published version is the installed one; a newer one is prompted. */
@RunWith(AppTestRunner.class)
public class S9UpdateCheckTest {

    @Test
    public void newerVersionIsPrompted() {
        AppHost.registerUser("13990000001", "secret9", "小九", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13990000001", "secret9");
        assertFalse(host.texts().stream().anyMatch(t -> t.startsWith("发现新版本")));

        AppHost.server().store.first("common_objects", o -> "android_ixuehao_version_info".equals(o.getString("key")))
                .getJSONObject("value").put("version_name", "1.1");
        // 10 * 60 * 1000 ms is ten minutes of fake time, passed before main is left and resumed.
        host.advance(10 * 60 * 1000);
        host.click(R.id.rb_tab3);
        // Clicks the grid image that sits beside the search-friends label in the quick panel.
        host.clickBeside("搜索好友", R.id.fast_grid_image);
        host.until(() -> host.top() instanceof AddFriendActivity);
        host.back();
        host.until(() -> host.top() instanceof MainActivity);
        host.until(() -> host.texts().contains("发现新版本 1.1"));
        assertTrue(host.texts().contains("当前版本"));
    }
}
