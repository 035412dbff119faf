/*
 * Signs a user in, taps "游戏专区" in the campus grid, and waits for GamePrefectureActivity to list
 * "2048". Tapping that game must open Html5GameActivity with the game's name and share text passed
 * as intent extras.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.circle.ui.GamePrefectureActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** C12: the campus grid's game prefecture lists the games of the version info; a game opens with its info. */
@RunWith(AppTestRunner.class)
public class C12GamePrefectureTest {

    @Test
    public void openAGame() {
        AppHost.registerUser("13930120001", "secret1", "玩家", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13930120001", "secret1");
        host.until(() -> shown(host, "游戏专区") != null);
        AppHost.tap(shown(host, "游戏专区"));
        host.until(() -> host.top() instanceof GamePrefectureActivity && shown(host, "2048") != null);
        AppHost.tap(shown(host, "2048"));
        host.until(() -> host.top() instanceof Html5GameActivity);
        // Reading the extras checks that the tapped entry's own info is handed on, not just that a
        // game screen opened.
        assertEquals("来玩2048", host.top().getIntent().getStringExtra("share"));
        assertEquals("2048", host.top().getIntent().getStringExtra("name"));
    }

    private static View shown(AppHost host, String text) {
        return AppHost.findShownByText(host.top().getWindow().getDecorView(), text);
    }
}
