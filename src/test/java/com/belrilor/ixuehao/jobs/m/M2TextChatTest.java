/*
 * Exercises a one-to-one chat screen, opened from the message tab after a pushed message creates
 * the conversation. The test types text, puts the cursor at its end and taps the first emoji, so
 * the sent body is the typed text followed by the emoji code. It reads that message back from the
 * fake server's chat_queue through sentTo. The picture, voice, action and live tests all share
 * sentTo and rely on it returning the queued message object, or null while nothing is queued.
 * Leaving the chat with text still in the box must show that text as a draft on the conversation
 * row.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M2: answer a friend in a one-to-one chat with text and an emoji; the text reaches the friend; a draft is kept. */
@RunWith(AppTestRunner.class)
public class M2TextChatTest {

    @Test
    public void sendTextWithEmoji() {
        AppHost.registerUser("13920000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13920000002", "secret2", "小红", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13920000001", "secret1");
        MessageActivity tab = MChat.messageTab(host);
        MChat.push("13920000002", "13920000001", false, "你好", null);
        host.until(() -> MChat.row(tab, "小红") != null);
        MChat.row(tab, "小红").findViewById(R.id.message_linear).performClick();
        host.settle();
        assertTrue(host.top() instanceof ChatActivity);
        assertEquals("小红", ((TextView) host.view(R.id.chat_name)).getText().toString());

        // nothing typed: no send button
        assertEquals(View.GONE, host.view(R.id.btn_send).getVisibility());
        host.type(R.id.et_sendmessage, "你好呀");
        ((EditText) host.view(R.id.et_sendmessage)).setSelection(3);
        host.click(R.id.iv_emoticons);
        GridView grid = (GridView) host.view(R.id.vPager).findViewById(R.id.gridview);
        // Item 0 of the emoji grid on the pager is the first emoji, and it shows up as [ee_1] in
        // the sent text.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.click(R.id.btn_send);

        // the friend gets it from the server, with the sender's name
        String friend = MD5Util.getmd5("13920000002");
        host.until(() -> sentTo(friend) != null);
        JSONObject m = sentTo(friend);
        assertEquals("你好呀[ee_1]", m.getJSONObject("body").getString("text"));
        assertEquals("小明", m.getJSONObject("ext").getString("username"));
        ListView list = host.view(R.id.list);
        // Two rows: the pushed greeting and the message just sent.
        assertEquals(2, list.getAdapter().getCount());
        // The box must be empty after sending, so the draft typed below is the only text left in
        // it.
        assertEquals("", ((TextView) host.view(R.id.et_sendmessage)).getText().toString());

        // leaving with text keeps it as a draft, shown on the list
        host.type(R.id.et_sendmessage, "明天");
        host.back();
        host.back();
        // The row's preview is polled rather than read once, so the draft can reach the list after
        // the chat has closed.
        host.until(() -> MChat.text(MChat.row(tab, "小红"), R.id.message_message).contains("明天"));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.toString().contains("[草稿]"));
    }

    /** The message waiting on the server for {@code user}. */
    static JSONObject sentTo(String user) {
        // Only rows addressed to user whose item kind is "message" match, so other kinds of queue
        // entries are skipped.
        JSONObject row = AppHost.server().store.first("chat_queue", r -> r.getString("user").equals(user)
                && "message".equals(r.getJSONObject("item").getString("kind")));
        // The null branch lets callers wrap this in host.until before the message has been queued.
        return row == null ? null : row.getJSONObject("item").getJSONObject("message");
    }
}
