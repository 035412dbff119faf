/*
 * Drives the owner's side of group settings against the test server, starting from a group made by
 * the signed-in user's chat client with two members and opened from the message tab. The group is
 * renamed, extended by a followed user, cut by two members, and finally dismissed. Two private
 * helpers keep the steps in order: settings reopens the settings screen from the chat when needed
 * and waits for its grid to fill, and cell clicks one grid position. Most steps are confirmed on
 * the server's group record, polled until it changes.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.GroupNumberActivity;
import com.belrilor.ixuehao.message.GroupSettingActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.message.UpdateChatActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M8: the owner renames the group, adds members and removes two, sees the members, can't mute it, then dismisses it. */
@RunWith(AppTestRunner.class)
public class M8GroupSettingsTest {

    /**
     * Called after each step that may end in the chat: from ChatActivity it opens settings, and in
     * every case it waits for at least four grid cells so the following cell clicks find their
     * views laid out.
     */
    private static void settings(AppHost host) {
        if (host.top() instanceof ChatActivity) host.click(R.id.container_remove);
        host.until(() -> host.top() instanceof GroupSettingActivity);
        host.until(() -> ((GridView) host.view(R.id.activity_group_setting_gv)).getChildCount() >= 4);
    }

    private static void cell(AppHost host, int position) {
        GridView grid = host.view(R.id.activity_group_setting_gv);
        // The position also serves as the item id; position 0 leads to adding members and position
        // 1 to removing them, as the steps below use it.
        grid.performItemClick(grid.getChildAt(position), position, position);
        host.settle();
    }

    @Test
    public void renameAddRemoveMembersMuteDismiss() throws Exception {
        AppHost.registerUser("13980000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13980000002", "secret2", "小红", "北京大学");
        AppHost.registerUser("13980000003", "secret3", "小刚", "北京大学");
        AppHost.registerUser("13980000004", "secret4", "小丽", "北京大学");
        MChat.follow("13980000001", "13980000004");
        AppHost host = new AppHost();
        host.signIn("13980000001", "secret1");
        // Made through the signed-in user's chat client, so 小明 is the owner while 小红 and 小刚 are
        // members.
        String id = MChat.group("学习小组", "13980000002", "13980000003");
        MessageActivity tab = MChat.messageTab(host);
        MChat.push("13980000002", id, true, "大家好", null);
        host.until(() -> MChat.row(tab, "学习小组") != null);
        MChat.row(tab, "学习小组").findViewById(R.id.message_linear).performClick();
        host.settle();
        settings(host);

        // rename (an empty name is refused)
        host.click(R.id.group_chatset_name);
        assertTrue(host.top() instanceof UpdateChatActivity);
        // An empty name is tried first to check the refusal toast; the screen stays open so the
        // valid name can be typed next.
        host.type(R.id.input_et, "");
        host.click(R.id.save_tv);
        assertEquals("还没有输入新名称", AppHost.lastToast());
        host.type(R.id.input_et, "周末小组");
        host.click(R.id.save_tv);
        // The rename counts as done only when the server record's name field reads the new name.
        host.until(() -> "周末小组".equals(MChat.serverGroup(id).getString("name")));
        settings(host);

        // add someone I follow
        cell(host, 0);
        host.until(() -> host.texts().contains("小丽"));
        MChat.tapRow(host, "小丽");
        host.click(R.id.addpersonal_nume);
        host.until(() -> MChat.serverGroup(id).getJSONArray("members").contains(MD5Util.getmd5("13980000004")));
        settings(host);

        // remove two members: the settings close, back to the chat
        cell(host, 1);
        host.until(() -> host.texts().contains("小刚"));
        MChat.tapRow(host, "小刚");
        MChat.tapRow(host, "小丽");
        host.click(R.id.addpersonal_nume);
        // Removing 小刚 and 小丽 must leave exactly two entries in the server's member list.
        host.until(() -> MChat.serverGroup(id).getJSONArray("members").size() == 2);
        assertFalse(MChat.serverGroup(id).getJSONArray("members").contains(MD5Util.getmd5("13980000003")));
        // Settling lets the removal close the settings screen before the test checks that the chat
        // is on top again.
        host.settle();
        assertTrue(host.top() instanceof ChatActivity);
        settings(host);

        // the owner may not mute the group
        host.click(R.id.group_chatset_screen);
        assertEquals("群主不允许屏蔽群消息", AppHost.lastToast());

        // members
        host.click(R.id.group_chatset_people);
        assertTrue(host.top() instanceof GroupNumberActivity);
        host.until(() -> host.texts().contains("小红"));
        assertFalse(host.texts().contains("小刚"));
        host.back();

        // dismiss
        host.click(R.id.disband_group);
        // The toast is checked at once, but the server record is polled until serverGroup returns
        // null, meaning the group is destroyed.
        host.clickText("确定解散");
        assertEquals("解散群聊成功", AppHost.lastToast());
        host.until(() -> MChat.serverGroup(id) == null);
    }
}
