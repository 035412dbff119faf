/*
 * Exercises the one-to-one chat settings screen, opened from a conversation that 小红 starts with
 * the signed-in user. After opening the friend's card and returning, it pins the chat, turns off
 * notifications for the friend and clears the history. It then sets backend.url to an unreachable
 * local port so group creation and one blacklist attempt fail, checking that progress dialogs
 * close and the settings stay, and restores the URL so blacklisting succeeds. The final waits read
 * the test server's store for the blacklist entry and the removed follows.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.message.PersonalChatSetActivity;
import com.belrilor.ixuehao.message.SelectPersonActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.TopListUtils;
import com.easemob.chat.EMChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** M9: a one-to-one chat's settings: the friend's card, pin, do-not-disturb, clear the history, a group that can't be made
 *  while the server is down, blacklist the friend (also while the server is down). */
@RunWith(AppTestRunner.class)
public class M9PersonalSettingsTest {

    @Test
    public void pinMuteClearBlacklist() {
        AppHost.registerUser("13990000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13990000002", "secret2", "小红", "北京大学");
        AppHost.registerUser("13990000003", "secret3", "小刚", "北京大学");
        MChat.follow("13990000001", "13990000002");
        MChat.follow("13990000001", "13990000003");
        MChat.follow("13990000002", "13990000001");
        AppHost host = new AppHost();
        host.signIn("13990000001", "secret1");
        MessageActivity tab = MChat.messageTab(host);
        // A one-to-one push: push hashes the recipient's phone, so the conversation is keyed by
        // 小明's hashed id and shows under 小红's name.
        MChat.push("13990000002", "13990000001", false, "你好", null);
        host.until(() -> MChat.row(tab, "小红") != null);
        MChat.row(tab, "小红").findViewById(R.id.message_linear).performClick();
        host.settle();
        host.click(R.id.container_remove);
        assertTrue(host.top() instanceof PersonalChatSetActivity);
        host.until(() -> host.texts().contains("小红"));
        // The chat SDK and the pin list identify the friend by this hashed phone, not by the plain
        // number.
        String friend = MD5Util.getmd5("13990000002");

        // the friend's card, then back: the settings still act on this conversation
        host.click(R.id.personalchat_head);
        host.until(() -> host.top() instanceof AttentionActivity);
        // The card is opened with the friend's plain phone number, while the settings work with
        // the hashed id.
        assertEquals("13990000002", host.top().getIntent().getStringExtra("otherPhone"));
        host.back();

        host.click(R.id.top_chat_toggle);
        assertTrue(TopListUtils.getInstance(host.top()).contain(friend));
        host.click(R.id.shielding_chat_toggle);
        assertTrue(EMChatManager.getInstance().getChatOptions().getUsersOfNotificationDisabled().contains(friend));

        host.click(R.id.message_remove);
        host.click(R.id.actionsheet_content);
        assertEquals(0, EMChatManager.getInstance().getConversation(friend).getMsgCount());

        // a group with 小刚 while the server is down: the progress dialog closes, the settings stay
        host.click(R.id.personalchatset_add);
        assertTrue(host.top() instanceof SelectPersonActivity);
        host.until(() -> AppHost.findShownByText(host.top().getWindow().getDecorView(), "小刚") != null);
        MChat.tapRow(host, "小刚");
        String backend = System.getProperty("backend.url");
        // Port 1 on localhost is set just before confirming, so the group creation request fails;
        // the dialog's message is read straight away while it still shows.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        host.click(R.id.addpersonal_nume);
        assertTrue(host.top() instanceof PersonalChatSetActivity);
        assertEquals("正在建立群聊", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // The failed request must close the dialog without leaving the settings screen.
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.top() instanceof PersonalChatSetActivity);
        System.setProperty("backend.url", backend);
        // Dropping the follow of 小刚 on the server leaves only follows that blacklisting 小红 can
        // remove, which the emptiness check at the end relies on.
        AppHost.http("DELETE", "/user/13990000001/follows?follow_phone=13990000003", null);

        // blacklist: cancelled first, then confirmed
        host.click(R.id.blacklist);
        // Cancelling the confirmation leaves the settings open and sends nothing.
        host.clickText("取消");
        assertTrue(host.top() instanceof PersonalChatSetActivity);
        // The server is made unreachable again so the confirmed blacklist fails first.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        host.click(R.id.blacklist);
        host.clickText("确定");
        host.until(() -> "移除到黑名单失败".equals(AppHost.lastToast()));
        // After the failure toast the progress dialog is closed and the settings stay on top.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.top() instanceof PersonalChatSetActivity);
        System.setProperty("backend.url", backend);
        host.click(R.id.blacklist);
        host.clickText("确定");
        // A successful blacklist leaves the settings and returns to the main screen.
        host.until(() -> host.top() instanceof MainActivity);
        String me = MD5Util.getmd5("13990000001");
        // The server's chat_black record for the signed-in user must list the friend's hashed id.
        host.until(() -> AppHost.server().store.first("chat_black", r -> me.equals(r.getString("user")))
                .getJSONArray("list").contains(friend));
        host.until(() -> AppHost.server().store.find("follows", r -> "follow".equals(r.getString("type"))).isEmpty());
        // The notification setting made earlier for the friend is still present after
        // blacklisting.
        assertFalse(EMChatManager.getInstance().getChatOptions().getUsersOfNotificationDisabled().isEmpty());
    }
}
