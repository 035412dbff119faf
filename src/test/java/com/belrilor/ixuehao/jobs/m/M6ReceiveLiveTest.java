/*
 * Checks receiving in three settings: with the chat open, through a read receipt, and with the app
 * in the background. A push into the open chat must appear as a second row. The test's own reply
 * is acked through the fake server's /chat/ack endpoint as if by the friend, using the msgId found
 * by sentTo, and this must make the reply's tv_ack read "已读". After the test returns to the list
 * and goes home, a push carrying a username in ext must raise exactly one notification. Tapping
 * that notification must reopen ChatActivity for the friend, with the new text last.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M6: a message arrives in the open chat; the friend reads mine ("已读"); away from the app, a notification opens the chat. */
@RunWith(AppTestRunner.class)
public class M6ReceiveLiveTest {

    @Test
    public void receiveLiveAndNotification() throws Exception {
        AppHost.registerUser("13960000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13960000002", "secret2", "小红", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13960000001", "secret1");
        MessageActivity tab = MChat.messageTab(host);
        MChat.push("13960000002", "13960000001", false, "你好", null);
        host.until(() -> MChat.row(tab, "小红") != null);
        MChat.row(tab, "小红").findViewById(R.id.message_linear).performClick();
        host.settle();
        ChatActivity chat = (ChatActivity) host.top();
        ListView list = host.view(R.id.list);

        // live, in the open chat, read at once
        MChat.push("13960000002", "13960000001", false, "还在吗", null);
        // Two rows: the opening greeting plus the live message.
        host.until(() -> list.getAdapter().getCount() == 2);
        host.until(() -> "还在吗".equals(lastText(list)));

        // my answer, then the friend's read receipt
        host.type(R.id.et_sendmessage, "在");
        host.click(R.id.btn_send);
        String me = MD5Util.getmd5("13960000001"), friend = MD5Util.getmd5("13960000002");
        host.until(() -> M2TextChatTest.sentTo(friend) != null);
        // user is the friend and to is me, so the receipt reads as the friend acknowledging my
        // reply; msgId is the id of the queued reply.
        AppHost.http("POST", "/chat/ack?user=" + friend + "&token=t&to=" + me + "&msgId="
                + M2TextChatTest.sentTo(friend).getString("msgId"), null);
        // Row 2 is the reply, after the two received rows; getChildAt can be null until the list
        // lays that row out, hence the null check.
        host.until(() -> list.getChildAt(2) != null && list.getChildAt(2).findViewById(R.id.tv_ack).getVisibility() == View.VISIBLE);
        assertEquals("已读", ((TextView) list.getChildAt(2).findViewById(R.id.tv_ack)).getText().toString());

        // away from the app: a notification; tapping it opens the chat
        host.back();
        host.until(() -> MChat.row(tab, "小红") != null);
        // Going home puts the app in the background before the next push, which is the case the
        // notification checks below cover.
        MChat.home(host);
        // The username in ext is what the ticker check below looks for.
        MChat.push("13960000002", "13960000001", false, "晚安", JSONObject.parseObject("{\"username\":\"小红\"}"));
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the count to be exactly one, so the earlier messages must not have left
        // notifications behind.
        host.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您有1条消息", shadowOf(n).getContentText().toString());
        assertTrue(String.valueOf(n.tickerText), String.valueOf(n.tickerText).contains("小红"));
        // Sending the content intent starts its target screen, as a tap on the notification would.
        n.contentIntent.send();
        host.settle();
        assertTrue(host.top() instanceof ChatActivity);
        assertEquals(friend, host.top().getIntent().getStringExtra("userId"));
        // The list is looked up again on the new top screen, since the chat opened from the
        // notification has its own views.
        ListView shown = host.view(R.id.list);
        host.until(() -> "晚安".equals(lastText(shown)));
    }

    /** The text of the last message row on the chat screen. */
    static String lastText(ListView list) {
        // getChildCount counts only laid-out rows, so this is the last visible row; with no
        // children the index is -1 and getChildAt returns null.
        View row = list.getChildAt(list.getChildCount() - 1);
        TextView t = row == null ? null : row.findViewById(R.id.tv_chatcontent);
        return t == null ? null : t.getText().toString();
    }
}
