/*
 * Checks a plain member's view of another user's group settings, and that quitting does not reload
 * a screen already closed. It first opens and leaves my groups, so its loading dialog has been
 * shown once. The owner then creates a group over HTTP with the signed-in user and 小刚 in it and
 * pushes a message, and the test opens that chat's settings. Rename is refused, muting adds the
 * group to the no-notify list, the members screen filters by school or name, and quitting removes
 * the user on the server and from the message list; loadingShown supplies the dialog counts
 * compared before and after.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.GroupActivity;
import com.belrilor.ixuehao.message.GroupNumberActivity;
import com.belrilor.ixuehao.message.GroupSettingActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.easemob.chat.EMChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** M8 as a member of another's group: no rename, mute the group, search its members, quit it (my groups, left earlier, stays closed). */
@RunWith(AppTestRunner.class)
public class M8MemberGroupSettingsTest {

    @Test
    public void memberMutesSearchesMembersAndQuits() {
        AppHost.registerUser("13981000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13981000002", "secret2", "小红", "清华大学");
        AppHost.registerUser("13981000003", "secret3", "小刚", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13981000001", "secret1");
        // my groups, opened and left
        host.click(R.id.me_swift_group_layout);
        // Waiting for a count line ending in 群组 makes sure the first load finished before backing
        // out.
        host.until(() -> host.top() instanceof GroupActivity && host.texts().stream().anyMatch(t -> t.endsWith("群组")));
        host.back();
        // This baseline of one loading dialog is compared again after the quit.
        assertEquals(1, loadingShown());
        String me = MD5Util.getmd5("13981000001"), owner = MD5Util.getmd5("13981000002");
        // the owner's device makes the group with me and 小刚 in it, and writes there
        String made = AppHost.http("POST", "/chat/groups?user=" + owner + "&token=t2", "{\"name\":\"班级群\",\"desc\":\"\",\"members\":[\""
                + me + "\",\"" + MD5Util.getmd5("13981000003") + "\"],\"public\":false,\"allowInvites\":true}");
        String id = JSONObject.parseObject(made).getJSONObject("data").getString("groupId");
        MessageActivity tab = MChat.messageTab(host);
        MChat.push("13981000002", id, true, "欢迎", null);
        host.until(() -> MChat.row(tab, "班级群") != null);
        MChat.row(tab, "班级群").findViewById(R.id.message_linear).performClick();
        host.settle();
        host.click(R.id.container_remove);
        host.until(() -> host.top() instanceof GroupSettingActivity);
        // Four grid cells are awaited so the settings screen has finished loading the group before
        // any row is clicked.
        host.until(() -> ((GridView) host.view(R.id.activity_group_setting_gv)).getChildCount() == 4);

        // a member may not rename the group
        host.click(R.id.group_chatset_name);
        assertEquals("只有群主才能更改名称", AppHost.lastToast());
        assertTrue(host.top() instanceof GroupSettingActivity);

        // mute: no notification for this group's messages
        host.click(R.id.group_chatset_screen);
        // Muting is read from the chat SDK's options: the group id must be in the set of groups
        // that give no notification.
        assertTrue(EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup().contains(id));

        // members, searched by name or school
        host.click(R.id.group_chatset_people);
        assertTrue(host.top() instanceof GroupNumberActivity);
        host.until(() -> host.texts().contains("小刚"));
        host.click(R.id.search_click_layout);
        // 清华 matches only 小红's school, as 小刚 is at 北京大学; typing his name afterwards swaps which of
        // the two rows is shown.
        host.type(R.id.contacts_edit, "清华");
        assertTrue(host.texts().contains("小红"));
        assertFalse(host.texts().contains("小刚"));
        host.type(R.id.contacts_edit, "小刚");
        assertTrue(host.texts().contains("小刚"));
        assertFalse(host.texts().contains("小红"));
        host.back();

        // quit: out of the group on the server, its conversation gone
        host.click(R.id.clear_group);
        host.clickText("确定退出");
        assertEquals("删除并退出成功", AppHost.lastToast());
        host.until(() -> host.top() instanceof MainActivity);
        // Still one dialog, since the quit must not start another load of the my-groups screen
        // left at the start.
        assertEquals("the closed my groups screen is not reloaded", 1, loadingShown());
        assertFalse(MChat.serverGroup(id).getJSONArray("members").contains(me));
        // The message tab falls back to its empty text only once the group's conversation has been
        // removed.
        host.until(() -> host.texts().contains("暂无消息"));
        assertFalse(host.texts().contains("班级群"));
        // nor among my groups
        host.click(R.id.me_swift_group_layout);
        host.until(() -> host.top() instanceof GroupActivity && host.texts().stream().anyMatch(t -> t.endsWith("群组")));
        assertTrue(host.texts().toString(), host.texts().contains("没有群组"));
    }

    /** How many times my groups' loading dialog was shown. */
    private static long loadingShown() {
        // Every dialog shown so far counts, closed ones included, when its message view is a
        // TextView reading 群组加载中; dialogs without such a view are skipped.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.message) instanceof TextView
                        && "群组加载中".contentEquals(((TextView) d.findViewById(R.id.message)).getText()))
                .count();
    }
}
