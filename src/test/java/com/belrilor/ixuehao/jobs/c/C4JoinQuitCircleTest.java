/*
 * Tests membership changes on another user's circle. One user creates the circle over HTTP; a
 * second user signs in, opens it by its numeric id, joins, tries to join again and quits. After
 * each change, rows are counted directly in the server's circle_members table, so both the button
 * state and the stored rows are checked.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.EnterCircleActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** C4: open another user's circle, join it, then quit it; joining twice is refused by the server's errno. */
@RunWith(AppTestRunner.class)
public class C4JoinQuitCircleTest {

    @Test
    public void joinAndQuitACircle() {
        AppHost.registerUser("13930040001", "secret1", "圈主", "清华大学");
        AppHost.registerUser("13930040002", "secret2", "路人", "北京大学");
        String id = com.alibaba.fastjson.JSON.parseObject(AppHost.http("POST", "/social_circle",
                "{\"name\":\"篮球圈\",\"type\":\"运动\",\"description\":\"周末约球\",\"icon\":\"\",\"creator\":\"13930040001\",\"school\":\"清华大学\"}"))
                .getString("id");
        AppHost host = new AppHost();
        host.signIn("13930040002", "secret2");
        // The screen takes the circle id as an int extra, so the id string from the server reply
        // is parsed first.
        host.open(new Intent(host.top(), EnterCircleActivity.class).putExtra("circleID", Integer.parseInt(id)));
        host.until(() -> host.texts().contains("篮球圈") && host.view(R.id.head_entercircle_join).getVisibility() == View.VISIBLE);
        assertTrue(host.texts().contains("周末约球"));

        host.click(R.id.head_entercircle_join);
        host.until(() -> host.view(R.id.head_entercircle_out).getVisibility() == View.VISIBLE);
        // One row after joining, which shows that the creator is not counted among this circle's
        // circle_members rows.
        assertEquals(1, members(id));
        // a second join (as from another device) is refused: already a member
        host.click(R.id.head_entercircle_join);
        host.until(() -> "您已经加入了圈子".equals(AppHost.lastToast()));

        host.click(R.id.head_entercircle_out);
        // Quitting needs the 确定 confirmation; afterwards the join button shows again and the count
        // falls back to zero.
        host.clickText("确定");
        host.until(() -> host.view(R.id.head_entercircle_join).getVisibility() == View.VISIBLE);
        assertEquals(0, members(id));
    }

    /**
     * Counts the circle_members rows whose circle_id equals the given id, compared as a string.
     */
    private static int members(String id) {
        return AppHost.server().store.find("circle_members", m -> id.equals(m.getString("circle_id"))).size();
    }
}
