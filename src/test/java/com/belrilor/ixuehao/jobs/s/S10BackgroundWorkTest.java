/*
 * Checks work that runs after sign-in with no screen of its own. A locally saved game stats row
 * must be uploaded and the local table emptied. The chat manager must connect, and the default
 * uncaught exception handler must be a CrashHandler. Locally saved ad stats must be uploaded once
 * the clock moves ten minutes.
 */
package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.utils.CrashHandler;
import com.belrilor.ixuehao.utils.GameSQLiteDao;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.easemob.chat.EMChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S10: background work: the chat login service, the ad and game statistics uploads, the crash handler. */
@RunWith(AppTestRunner.class)
public class S10BackgroundWorkTest {

    @Test
    public void chatLoginAndStatisticsUploads() {
        // Saved before sign-in so the upload has a row; game_2048 with 2 and 90 comes back below
        // as times and duration.
        GameSQLiteDao.getInstance(AppHost.app()).setGameInfo("game_2048", 2, 90);
        AppHost.registerUser("13910100001", "secret10", "小十", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13910100001", "secret10");
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        host.until(() -> EMChatManager.getInstance().isConnected());
        JSONObject game = AppHost.server().store.first("game_stats", g -> "game_2048".equals(g.getString("game")));
        assertEquals(2, game.getIntValue("times"));
        assertEquals(90, game.getIntValue("duration"));
        assertTrue(GameSQLiteDao.getInstance(AppHost.app()).getAllGameInfo().isEmpty());

        // The four values come back below as ad_id 1, spent 5, clicks 1 and displays 3.
        SQLiteDao.getInstance().setFeeInfo(1, 5, 1, 3);
        // 10 * 60 * 1000 ms is ten minutes of host time; the ad row is awaited only after this
        // jump.
        host.advance(10 * 60 * 1000);
        host.until(() -> AppHost.server().store.first("ads", a -> a.getIntValue("ad_id") == 1).getIntValue("displays") == 3);
        JSONObject ad = AppHost.server().store.first("ads", a -> a.getIntValue("ad_id") == 1);
        assertEquals(1, ad.getIntValue("clicks"));
        assertEquals(5, ad.getIntValue("spent"));
    }
}
