/*
 * Runs a circle owner through topic work: publishing from the circle screen (refused without a
 * title), reloading the list, pinning the new topic with a long press on its row, and deleting a
 * member's reply floor from the topic detail. The stored topic t is read from the server store
 * once and checked again after pinning, so the pin has to show as a change on that same record.
 * The long press is timed by hand: touch events are sent directly, and the host clock is advanced
 * between them.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.EnterCircleActivity;
import com.belrilor.ixuehao.circle.ui.PublicThemeActivity;
import com.belrilor.ixuehao.circle.ui.ThemeDetailActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** C5: the owner publishes a topic in the circle (an empty title is refused), pins it from the row's sheet and deletes a member's floor under it. */
@RunWith(AppTestRunner.class)
public class C5PublishTopicTest {

    @Test
    public void publishAndPinATopic() {
        AppHost.registerUser("13930050001", "secret1", "圈主", "北京大学");
        String id = com.alibaba.fastjson.JSON.parseObject(AppHost.http("POST", "/social_circle",
                "{\"name\":\"考研圈\",\"type\":\"学习\",\"description\":\"一起上岸\",\"creator\":\"13930050001\",\"school\":\"北京大学\"}"))
                .getString("id");
        AppHost host = new AppHost();
        host.signIn("13930050001", "secret1");
        host.open(new Intent(host.top(), EnterCircleActivity.class).putExtra("circleID", Integer.parseInt(id)));
        host.until(() -> host.texts().contains("考研圈"));

        host.click(R.id.entercircle_publish);
        host.until(() -> host.top() instanceof PublicThemeActivity);
        host.click(R.id.publish_theme_send);
        // The missing-title toast is checked at once, with no wait.
        assertEquals("请输入标题", AppHost.lastToast());
        host.type(R.id.publish_theme_title, "数学复习计划");
        host.type(R.id.publish_theme_content, "每天两套题");
        host.click(R.id.publish_theme_send);
        // Waits for both the success toast and the return to the circle screen before looking in
        // the store.
        host.until(() -> "发布成功".equals(AppHost.lastToast()) && host.top() instanceof EnterCircleActivity);
        JSONObject t = AppHost.server().store.first("circle_topics", x -> "数学复习计划".equals(x.getString("title")));
        assertNotNull(t);
        // The topic's circle_id is compared as a string with the id from the create reply.
        assertEquals(id, t.getString("circle_id"));

        // back in the circle: "new" reloads the list, the owner long-presses the row and pins it
        host.click(R.id.entercircle_new);
        host.until(() -> host.texts().contains("数学复习计划"));
        // Walks up from the title text to the row container entercircle_linear, so that the touch
        // is delivered to the whole row and not only to the text.
        View title = AppHost.findShownByText(host.top().getWindow().getDecorView(), "数学复习计划");
        while (title.getId() != R.id.entercircle_linear) title = (View) title.getParent();
        // the owner holds the row (no tap): its sheet opens, and no other screen
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time and sit 700 ms apart, with the host clock advanced in
        // between, so the hold is long enough for Android to treat it as a long press and not a
        // tap.
        title.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        host.advance(700);
        title.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, 1, 1, 0));
        host.settle();
        // No other screen may have opened: the hold must not also count as a click that leads to
        // the topic.
        assertTrue(host.top() instanceof EnterCircleActivity);
        host.clickText("置顶");
        host.until(() -> "话题置顶成功".equals(AppHost.lastToast()));
        // The stored record's settop field must read 1 after pinning.
        assertEquals(1, t.getIntValue("settop"));

        // a member's floor under the topic: the owner is offered its delete and removes it
        AppHost.registerUser("13930050002", "secret2", "考生", "北京大学");
        // The second user joins before replying, and the floor is posted straight to the server
        // under the topic's id.
        AppHost.http("POST", "/social_circle/member", "{\"id\":" + id + ",\"phone\":\"13930050002\"}");
        AppHost.http("POST", "/social_circle/topics/replys", "{\"id\":" + t.getString("id") + ",\"creator\":\"13930050002\",\"content\":\"求资料\"}");
        // Opens the detail directly, with the topic and circle ids passed as int extras.
        host.open(new Intent(host.top(), ThemeDetailActivity.class).putExtra("topicsID", t.getIntValue("id")).putExtra("circleID", Integer.parseInt(id)));
        // The first floor is labelled 1楼; the delete control must be shown to the owner even
        // though the owner did not write that floor.
        host.until(() -> host.texts().contains("1楼") && host.view(R.id.theme_comm_delecomm).isShown());
        host.click(R.id.theme_comm_delecomm);
        host.clickText("确定");
        host.until(() -> "删除回复成功".equals(AppHost.lastToast()));
        // With its only floor deleted, the circle_floors table must hold no rows at all.
        assertTrue(AppHost.server().store.find("circle_floors", f -> true).isEmpty());
    }
}
