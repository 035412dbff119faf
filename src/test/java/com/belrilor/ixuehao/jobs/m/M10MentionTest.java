/*
 * Signs in one of three registered users, creates a group with the other two through MChat, and
 * opens that group from the message tab once a member's message arrives. Typing "@" at the cursor
 * must open the member picker. Choosing a member must return to the same chat with "@name " in the
 * input, and the sent message must reach the third member with the picked member's md5 phone hash
 * as notification and the group id in its extension. After that, a pushed message that mentions
 * the signed-in user must prefix the group's row with [有人@我] once the message tab is shown again.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.message.SelectAiteActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M10: "@" in a group chat picks a member, whom the sent message names; a member's "@me" marks the group on my list. */
@RunWith(AppTestRunner.class)
public class M10MentionTest {

    @Test
    public void mentionAndMentioned() throws Exception {
        AppHost.registerUser("13910100001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13910100002", "secret2", "小红", "北京大学");
        AppHost.registerUser("13910100003", "secret3", "小刚", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13910100001", "secret1");
        String id = MChat.group("学习小组", "13910100002", "13910100003");
        MessageActivity tab = MChat.messageTab(host);
        MChat.push("13910100002", id, true, "大家好", null);
        host.until(() -> MChat.row(tab, "学习小组") != null);
        MChat.row(tab, "学习小组").findViewById(R.id.message_linear).performClick();
        host.settle();
        ChatActivity chat = (ChatActivity) host.top();

        EditText typed = host.view(R.id.et_sendmessage);
        typed.setText("@");
        // The cursor is put after the "@", as typing would leave it, before the picker is expected
        // to open.
        typed.setSelection(1);
        host.settle();
        assertTrue(host.top() instanceof SelectAiteActivity);
        host.until(() -> host.texts().contains("小红"));
        MChat.tapRow(host, "小红");
        host.click(R.id.addpersonal_nume);
        // The picker must return to the very chat activity it came from.
        assertTrue(host.top() == chat);
        EditText input = host.view(R.id.et_sendmessage);
        assertEquals("@小红 ", input.getText().toString());
        input.append("明天见");
        host.click(R.id.btn_send);
        // Members are named in messages by the md5 of their phone number, from MD5Util.
        String other = MD5Util.getmd5("13910100003");
        host.until(() -> "@小红 明天见".equals(M7GroupChatTest.lastText(other)));
        JSONObject ext = M7GroupChatTest.lastMessage(other).getJSONObject("ext");
        assertEquals(MD5Util.getmd5("13910100002"), ext.getString("notification"));
        assertEquals(id, ext.getString("group"));

        // a member mentions me: the group's row says so
        host.back();
        JSONObject at = new JSONObject();
        at.put("notification", MD5Util.getmd5("13910100001"));
        at.put("group", id);
        at.put("username", "小刚");
        MChat.push("13910100003", id, true, "@小明 你来吗", at);
        // The preview is awaited first, so the later check sees the new message and not the
        // earlier one.
        host.until(() -> MChat.text(MChat.row(tab, "学习小组"), R.id.message_message).endsWith("你来吗"));
        // the list as shown again (the sender's name is known by now)
        host.click(R.id.rb_tab1);
        MChat.messageTab(host);
        host.until(() -> MChat.text(MChat.row(tab, "学习小组"), R.id.message_message).startsWith("[有人@我]"));
    }
}
