/*
 * Signs in as a member, has another registered user create a private group holding that member
 * through the chat server's HTTP endpoint, and pushes a message so the group appears in the
 * message tab. The test opens its chat and then destroys the group on the server before opening
 * the settings. The checks walk the settings after the group is gone: the name row leaves the
 * screen in place, clearing history empties the local conversation, and the members screen refuses
 * to add.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.GroupNumberActivity;
import com.belrilor.ixuehao.message.GroupSettingActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.easemob.chat.EMChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M8 for a group its owner dismissed while I was in its chat: the settings still open and clear the history. */
@RunWith(AppTestRunner.class)
public class M8DismissedGroupSettingsTest {

    @Test
    public void settingsOfAGroupDismissedWhileChatting() {
        AppHost.registerUser("13981000011", "secret1", "小明", "北京大学");
        AppHost.registerUser("13981000012", "secret2", "小红", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13981000011", "secret1");
        // Both the create and the destroy calls reuse this query suffix, so both act as 小红 with
        // her hashed phone and token t2.
        String owner = "?user=" + MD5Util.getmd5("13981000012") + "&token=t2";
        String made = AppHost.http("POST", "/chat/groups" + owner, "{\"name\":\"班级群\",\"desc\":\"\",\"members\":[\""
                + MD5Util.getmd5("13981000011") + "\"],\"public\":false,\"allowInvites\":true}");
        // The id read from the create response's data object is later the conversation id checked
        // after clearing and the path segment of the destroy call.
        String id = JSONObject.parseObject(made).getJSONObject("data").getString("groupId");
        MessageActivity tab = MChat.messageTab(host);
        // Without a message from the owner no conversation row named after the group shows in the
        // message tab, and there would be nothing to open.
        MChat.push("13981000012", id, true, "欢迎", null);
        host.until(() -> MChat.row(tab, "班级群") != null);
        MChat.row(tab, "班级群").findViewById(R.id.message_linear).performClick();
        host.settle();
        // The group is destroyed after its chat is open but before settings open, so the settings
        // screen starts against a group the server no longer holds.
        AppHost.http("POST", "/chat/groups/" + id + "/destroy" + owner, "{}");
        host.click(R.id.container_remove);
        host.until(() -> host.top() instanceof GroupSettingActivity);

        // the group is gone: its name and members can't load, the history still clears
        host.click(R.id.group_chatset_name);
        assertTrue(host.top() instanceof GroupSettingActivity);
        host.click(R.id.emptyMessage);
        host.click(R.id.actionsheet_content);
        // The action sheet's item confirms the clearing; the local conversation must hold zero
        // messages even though the server group is gone.
        assertEquals(0, EMChatManager.getInstance().getConversation(id).getMsgCount());
        host.click(R.id.group_chatset_people);
        assertTrue(host.top() instanceof GroupNumberActivity);
        host.click(R.id.group_mumber_add_tv);
        // With no member list loaded, adding only shows this toast and the members screen stays on
        // top.
        assertEquals("暂无群成员信息", AppHost.lastToast());
        assertTrue(host.top() instanceof GroupNumberActivity);
    }
}
