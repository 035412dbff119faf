package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.jobs.p.Posts;
import com.belrilor.ixuehao.me.GroupActivity;
import com.belrilor.ixuehao.me.OncreateGroupActivity;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.GroupPeopleSet;
import com.belrilor.ixuehao.utils.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** M7: start a group chat with two friends from the "+" panel (one is refused), send in it, find it under my groups (also offline); inviting into it when full fails, then goes through and one is removed from the members; starting one offline, then online; opened while the server is down, then loaded with a pull up; a group found by a search in my groups opens; a refresh of my groups just opened loads once. */
@RunWith(AppTestRunner.class)
public class M7GroupChatTest {

    @Test
    public void createListOpenSend() throws Exception {
        AppHost.registerUser("13970000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13970000002", "secret2", "小红", "北京大学");
        AppHost.registerUser("13970000003", "secret3", "小刚", "北京大学");
        MChat.follow("13970000001", "13970000002");
        MChat.follow("13970000001", "13970000003");
        AppHost host = new AppHost();
        host.signIn("13970000001", "secret1");
        host.click(R.id.rb_tab3);
        ((android.view.View) AppHost.findShownByText(host.top().getWindow().getDecorView(), "发起群聊").getParent())
                .findViewById(R.id.fast_grid_image).performClick();
        host.settle();
        host.until(() -> host.top() instanceof OncreateGroupActivity);
        host.until(() -> host.texts().contains("小刚"));
        MChat.tapRow(host, "小红");
        host.click(R.id.oncreate_group_nume);
        assertEquals("发起群聊不能少于3人", AppHost.lastToast());
        MChat.tapRow(host, "小刚");
        host.click(R.id.oncreate_group_nume);
        host.until(() -> host.top() instanceof ChatActivity);
        String groupId = host.top().getIntent().getStringExtra("groupId");
        host.until(() -> ((TextView) host.view(R.id.chat_name)).getText().toString().equals("普通群聊(3)"));

        host.type(R.id.et_sendmessage, "大家好");
        host.click(R.id.btn_send);
        String friend = MD5Util.getmd5("13970000003");
        host.until(() -> "大家好".equals(lastText(friend)));
        JSONObject m = lastMessage(friend);
        assertEquals(groupId, m.getString("to"));
        assertEquals("GroupChat", m.getString("chatType"));

        // my groups, from the side menu
        host.back();
        host.click(R.id.me_swift_group_layout);
        host.until(() -> host.top() instanceof GroupActivity);
        host.until(() -> host.texts().contains("共1个群组"));
        MChat.tapRow(host, "普通群聊");
        host.until(() -> host.top() instanceof ChatActivity);
        assertEquals(groupId, host.top().getIntent().getStringExtra("groupId"));
        assertTrue(host.texts().toString(), host.texts().contains("大家好"));

        // inviting into the full group fails: the message shows and the progress dialog closes
        AppHost.registerUser("13970000004", "secret4", "小丽", "北京大学");
        MChat.follow("13970000001", "13970000004");
        MChat.serverGroup(groupId).put("maxUsers", 3);
        host.open(new Intent(host.top(), OncreateGroupActivity.class).putExtra("type", 1).putExtra("groupID", groupId));
        host.until(() -> host.texts().contains("小丽"));
        MChat.tapRow(host, "小丽");
        host.click(R.id.oncreate_group_nume);
        host.until(() -> "您不是群主，不能添加群成员".equals(AppHost.lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // once there is room, confirming again adds her (named once) and shows the members; removing her takes her off
        MChat.serverGroup(groupId).put("maxUsers", 200);
        host.click(R.id.oncreate_group_nume);
        host.until(() -> host.top() instanceof GroupPeopleSet);
        assertEquals("小丽加入了群聊", lastText(friend));
        host.until(() -> ((GridView) host.view(R.id.group_gridview)).getChildCount() == 4);
        GridView grid = host.view(R.id.group_gridview);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, 3);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        grid.getChildAt(3).findViewById(R.id.delete_markView).performClick();
        host.settle();
        host.clickText("确定");
        host.until(() -> "删除成功".equals(AppHost.lastToast()));
        assertFalse(MChat.serverGroup(groupId).getJSONArray("members").contains(MD5Util.getmd5("13970000004")));
        assertFalse(host.texts().toString(), host.texts().contains("小丽"));

        // with no network, my groups still lists the stored group
        android.net.NetworkInfo online = ((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        Shadows.shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.open(new Intent(host.top(), GroupActivity.class));
        host.until(() -> host.texts().contains("共1个群组"));
        // with no network, starting a group closes its progress dialog
        host.open(new Intent(host.top(), OncreateGroupActivity.class).putExtra("type", 2));
        host.until(() -> host.texts().contains("小刚"));
        MChat.tapRow(host, "小红");
        MChat.tapRow(host, "小刚");
        host.click(R.id.oncreate_group_nume);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // back online, confirming again starts it with each name once
        Shadows.shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        host.click(R.id.oncreate_group_nume);
        host.until(() -> host.top() instanceof ChatActivity);
        assertEquals("小明,小红,小刚加入了群聊", lastText(friend));

        // opened while the server is down, the list comes with a pull up once it is back: picking 小刚 and 小丽 starts it
        String backend = System.getProperty("backend.url");
        System.setProperty("backend.url", "http://127.0.0.1:1");
        host.open(new Intent(host.top(), OncreateGroupActivity.class).putExtra("type", 2));
        System.setProperty("backend.url", backend);
        Posts.pullUp(host, R.id.oncreate_pulllistview);
        host.until(() -> host.texts().contains("小丽"));
        MChat.tapRow(host, "小刚");
        MChat.tapRow(host, "小丽");
        host.click(R.id.oncreate_group_nume);
        host.until(() -> host.top() instanceof ChatActivity);
        assertEquals("小明,小刚,小丽加入了群聊", lastText(friend));

        // my groups searched for 读书: tapping the one row shown opens that group's chat
        String club = MChat.group("读书会", "13970000002", "13970000003");
        host.open(new Intent(host.top(), GroupActivity.class));
        host.until(() -> host.texts().contains("读书会"));
        host.type(R.id.group_edit, "读书");
        MChat.tapRow(host, "读书会");
        host.until(() -> host.top() instanceof ChatActivity);
        assertEquals(club, host.top().getIntent().getStringExtra("groupId"));

        // my groups just opened, a refresh broadcast reloads it once: no progress dialog is left showing
        host.open(new Intent(host.top(), GroupActivity.class));
        host.until(() -> host.texts().contains("读书会"));
        int shown = ShadowDialog.getShownDialogs().size();
        AppHost.app().sendBroadcast(new Intent("receive_ixuehao"));
        host.settle();
        assertTrue(host.texts().contains("读书会"));
        assertFalse(ShadowDialog.getShownDialogs().stream().skip(shown).anyMatch(d -> d.isShowing()));
    }

    /** The last message waiting on the server for {@code user}. */
    static JSONObject lastMessage(String user) {
        JSONObject last = null;
        for (JSONObject r : AppHost.server().store.find("chat_queue", r -> r.getString("user").equals(user))) {
            if ("message".equals(r.getJSONObject("item").getString("kind"))) last = r.getJSONObject("item").getJSONObject("message");
        }
        return last;
    }

    static String lastText(String user) {
        JSONObject m = lastMessage(user);
        return m == null || m.getJSONObject("body") == null ? null : m.getJSONObject("body").getString("text");
    }
}
