/*
 * Covers a failed send and the long-press actions on chat messages. Adding the friend to the
 * "both" list of the sender's chat_black row makes the fake server refuse the next message, which
 * shows a red status mark and a toast. Clearing that list, tapping the mark and confirming in the
 * action sheet resends the message. The same chat is then used to copy the received text, forward
 * the sent text to a followed user picked in SelectPersonActivity, and delete the received text.
 * Row indexes matter here: row 0 is the received greeting and row 1 is the sent text, until the
 * delete leaves only the sent one at row 0.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.message.SelectPersonActivity;
import com.belrilor.ixuehao.message.widget.ContextMenu;
import com.belrilor.ixuehao.utils.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M5: a message that fails is resent from its red mark; copy, forward and delete from a message's long-press menu. */
@RunWith(AppTestRunner.class)
public class M5MessageActionsTest {

    @Test
    public void resendCopyForwardDelete() {
        AppHost.registerUser("13950000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13950000002", "secret2", "小红", "北京大学");
        AppHost.registerUser("13950000003", "secret3", "小刚", "北京大学");
        // Set up before sign-in; the forward step later expects this followed user to appear in
        // the picker.
        MChat.follow("13950000001", "13950000003");
        AppHost host = new AppHost();
        host.signIn("13950000001", "secret1");
        MessageActivity tab = MChat.messageTab(host);
        MChat.push("13950000002", "13950000001", false, "你好", null);
        host.until(() -> MChat.row(tab, "小红") != null);
        MChat.row(tab, "小红").findViewById(R.id.message_linear).performClick();
        host.settle();
        ChatActivity chat = (ChatActivity) host.top();
        ListView list = host.view(R.id.list);

        // the server refuses the message (the friend is on my two-way blacklist): it shows a red mark
        String me = MD5Util.getmd5("13950000001"), friend = MD5Util.getmd5("13950000002");
        // This throws if there is no chat_black row for this user; the array is changed in place
        // here and cleared later, and the test depends on those changes reaching the server's
        // check.
        JSONArray both = AppHost.server().store.first("chat_black", r -> me.equals(r.getString("user"))).getJSONArray("both");
        both.add(friend);
        host.type(R.id.et_sendmessage, "第一条");
        host.click(R.id.btn_send);
        // Polls until the sent row's status mark is visible, which is the sign of a failed send.
        host.until(() -> list.getChildAt(1).findViewById(R.id.msg_status).getVisibility() == View.VISIBLE);
        assertEquals("请检查您的网络", AppHost.lastToast());

        // resend once the server takes it again
        both.clear();
        // The mark is tapped only after the list is cleared, so that the resend is accepted.
        list.getChildAt(1).findViewById(R.id.msg_status).performClick();
        host.settle();
        host.click(R.id.actionsheet_content);
        host.until(() -> M2TextChatTest.sentTo(friend) != null);
        assertEquals("第一条", M2TextChatTest.sentTo(friend).getJSONObject("body").getString("text"));
        // The mark must hide again once the resend goes through.
        host.until(() -> list.getChildAt(1).findViewById(R.id.msg_status).getVisibility() != View.VISIBLE);

        // copy the received text
        list.getChildAt(0).findViewById(R.id.tv_chatcontent).performLongClick();
        host.settle();
        // The long-press menu is its own activity, which is why host.click below finds the copy
        // entry on the top screen.
        assertTrue(host.top() instanceof ContextMenu);
        host.click(R.id.copy);
        ClipboardManager cb = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", cb.getText().toString());

        // forward my text to someone I follow
        list.getChildAt(1).findViewById(R.id.tv_chatcontent).performLongClick();
        host.settle();
        host.click(R.id.forward);
        assertTrue(host.top() instanceof SelectPersonActivity);
        // Waits for the picker to list the followed user before tapping it.
        host.until(() -> AppHost.findShownByText(host.top().getWindow().getDecorView(), "小刚") != null);
        MChat.tapRow(host, "小刚");
        host.click(R.id.addpersonal_nume);
        assertEquals("转发成功", AppHost.lastToast());
        String other = MD5Util.getmd5("13950000003");
        host.until(() -> M2TextChatTest.sentTo(other) != null);
        assertEquals("第一条", M2TextChatTest.sentTo(other).getJSONObject("body").getString("text"));

        // delete the received text
        list.getChildAt(0).findViewById(R.id.tv_chatcontent).performLongClick();
        host.settle();
        host.click(R.id.delete);
        // With the received row gone, only the sent text remains, now at index 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("第一条", ((TextView) list.getChildAt(0).findViewById(R.id.tv_chatcontent)).getText().toString());
    }
}
