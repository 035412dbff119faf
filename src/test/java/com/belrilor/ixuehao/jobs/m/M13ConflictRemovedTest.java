package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.me.GroupActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M13: the owner removes me from a group (it leaves my groups); my account logs in elsewhere (offline notice, login). */
@RunWith(AppTestRunner.class)
public class M13ConflictRemovedTest {

    @Test
    public void removedFromGroupThenLoggedInElsewhere() {
        AppHost.registerUser("13913100001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13913100002", "secret2", "小红", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13913100001", "secret1");
        String me = MD5Util.getmd5("13913100001"), owner = MD5Util.getmd5("13913100002");
        // the other user's device makes a group with me in it and writes there
        String made = AppHost.http("POST", "/chat/groups?user=" + owner + "&token=t2",
                "{\"name\":\"班级群\",\"desc\":\"\",\"members\":[\"" + me + "\"],\"public\":false,\"allowInvites\":true}");
        String id = JSONObject.parseObject(made).getJSONObject("data").getString("groupId");
        MessageActivity tab = MChat.messageTab(host);
        MChat.push("13913100002", id, true, "欢迎", null);
        host.until(() -> MChat.row(tab, "班级群") != null);
        assertTrue(EMGroupManager.getInstance().getGroup(id) != null);

        AppHost.http("POST", "/chat/groups/" + id + "/remove?user=" + owner + "&token=t2", "{\"members\":[\"" + me + "\"]}");
        // my groups: the group is gone, or opening it tells me I am no longer in it (and drops it)
        host.settle();
        host.click(R.id.me_swift_group_layout);
        host.until(() -> host.top() instanceof GroupActivity);
        host.until(() -> host.texts().stream().anyMatch(t -> t.matches("共\\d+个群组")));
        if (host.texts().contains("班级群")) {
            MChat.tapRow(host, "班级群");
            host.until(() -> "您已不在群聊中".equals(AppHost.lastToast()));
            assertFalse(host.top() instanceof com.belrilor.ixuehao.message.ChatActivity);
        }
        host.back();

        // my account logs in on another device
        AppHost.http("POST", "/chat/login?user=" + me, "{}");
        host.until(() -> host.texts().contains("同一帐号已在其他设备登录"));
        assertTrue(host.texts().contains("下线通知"));
        host.clickText("确定");
        host.until(() -> host.top() instanceof LoginActivity);
        assertFalse(EMChatManager.getInstance().isConnected());
    }
}
