/*
 * Leaves a play record in the device's game store before sign-in, then checks that the record
 * reaches the server's game_stats with its plays and time and that the local store is emptied
 * afterwards. It then opens the game area from the campus type list and starts the first game. The
 * game page must load its URL from the test server, and sharing to app friends must pass the game,
 * with its share text, to the invite page. Leaving the game writes one new local record: one play,
 * with the time advanced during the test.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.GameBean;
import com.belrilor.ixuehao.activity.bean.GameRequestBean;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.circle.ui.GamePrefectureActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.InviteUserActivity;
import com.belrilor.ixuehao.utils.GameSQLiteDao;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * E15: the campus game prefecture opens a game (its page from the server's game object), the game is shared to app
 * friends; the plays and time are kept on the device, and what an earlier run kept is reported at the start.
 */
@RunWith(AppTestRunner.class)
public class E15GameTest {

    @Test
    public void playAndShareAGame() {
        AppHost.registerUser("13915000001", "secret1", "小明", "北京大学");
        // Two plays and 30 of duration are kept for game_2048, as an earlier run would have left
        // them.
        GameSQLiteDao.getInstance(AppHost.app()).setGameInfo("game_2048", 2, 30); // left by an earlier run
        AppHost host = new AppHost();
        host.signIn("13915000001", "secret1");
        // The report is sent after sign-in, so the test waits until a game_stats row for this game
        // appears on the server.
        host.until(() -> AppHost.server().store.first("game_stats", g -> "game_2048".equals(g.getString("game"))) != null);
        JSONObject reported = AppHost.server().store.first("game_stats", g -> "game_2048".equals(g.getString("game")));
        assertEquals(2, reported.getIntValue("times"));
        assertEquals(30, reported.getIntValue("duration"));
        // The local records are cleared only after reporting, so the test waits for the store to
        // be empty before playing.
        host.until(() -> GameSQLiteDao.getInstance(AppHost.app()).getAllGameInfo().isEmpty());

        RecyclerView types = Events.tabView(host, R.id.activity_campus_type_recyclerview);
        // The game area is the fourth item of the campus type list, at adapter position 3; its
        // holder exists only once the list is laid out.
        host.until(() -> types.findViewHolderForAdapterPosition(3) != null);
        types.findViewHolderForAdapterPosition(3).itemView.performClick(); // 游戏专区
        host.until(() -> host.top() instanceof GamePrefectureActivity);
        RecyclerView games = host.view(R.id.activity_game_prefecture_recyclerview);
        host.until(() -> games.findViewHolderForAdapterPosition(0) != null);
        games.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.until(() -> host.top() instanceof Html5GameActivity);
        assertTrue(host.texts().contains("2048"));
        WebView web = host.view(R.id.activity_game_web);
        // The page URL is the test server's base URL followed by the game's page path.
        assertEquals(AppHost.server().url() + "/games/2048.html", shadowOf(web).getLastLoadedUrl());
        // Moves the clock 3000 ms forward so the play lasts at least 3 units of duration.
        host.advance(3000);

        host.click(R.id.activity_game_share);
        host.clickText("爱学号好友");
        host.until(() -> host.top() instanceof InviteUserActivity);
        // The invite page receives the whole game object as a serializable extra, including its
        // share text.
        GameBean shared = (GameBean) host.top().getIntent().getSerializableExtra("game");
        assertEquals("来玩2048", shared.getShare());
        host.back();
        host.until(() -> host.top() instanceof Html5GameActivity);
        // The game's own back button ends the play, and that is when the play is recorded.
        host.click(R.id.activity_game_back);
        host.until(() -> !(host.top() instanceof Html5GameActivity));

        List<GameRequestBean> kept = GameSQLiteDao.getInstance(AppHost.app()).getAllGameInfo();
        assertEquals(1, kept.size());
        assertEquals("game_2048", kept.get(0).getId());
        assertEquals(1, kept.get(0).getTimes());
        // The duration counts the 3000 ms advanced above, so it is at least 3.
        assertTrue(kept.get(0).getDuration() >= 3);
    }
}
