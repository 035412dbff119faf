package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.message.MessagesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** M1: two users write; the message tab lists both conversations with unread counts; pin one, open it, delete the other; after a rotation only the new tab refreshes; the message list screen shows the network bar. */
@RunWith(AppTestRunner.class)
public class M1ConversationListTest {

    @Test
    public void listPinDeleteUnread() {
        AppHost.registerUser("13910000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13910000002", "secret2", "小红", "北京大学");
        AppHost.registerUser("13910000003", "secret3", "小刚", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13910000001", "secret1");
        MessageActivity tab = MChat.messageTab(host);
        ListView list = tab.findViewById(R.id.message_listView);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.message_empty_view).getVisibility());

        // the message list screen, rotated, shows the bar when the network goes; the destroyed one no longer listens
        Activity before = host.open(new Intent(host.top(), MessagesActivity.class));
        host.recreate();
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertTrue(host.texts().contains("当前网络不可用，请检查网络设置"));
        assertEquals(View.GONE, before.findViewById(R.id.views).getVisibility());
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.top().finish();
        host.settle();

        MChat.push("13910000002", "13910000001", false, "你好", null);
        MChat.push("13910000002", "13910000001", false, "在吗", null);
        host.until(() -> MChat.row(tab, "小红") != null);
        MChat.push("13910000003", "13910000001", false, "晚上见", null);
        host.until(() -> MChat.row(tab, "小刚") != null);
        TextView badge = host.view(R.id.unread_nume);
        assertEquals("3", badge.getText().toString());
        // newest first; each row: last text and its unread count
        assertEquals("小刚", MChat.text(list.getChildAt(0), R.id.message_item_nickname));
        assertEquals("在吗", MChat.text(MChat.row(tab, "小红"), R.id.message_message));
        assertEquals("2", MChat.text(MChat.row(tab, "小红"), R.id.unread_msg_number));

        // pin the older conversation: it goes first
        MChat.row(tab, "小红").findViewById(R.id.message_linear).performLongClick();
        host.settle();
        host.clickText("置顶聊天");
        assertEquals("小红", MChat.text(list.getChildAt(0), R.id.message_item_nickname));

        // opening it reads it: the badge falls to the other conversation's one
        MChat.row(tab, "小红").findViewById(R.id.message_linear).performClick();
        host.settle();
        assertTrue(host.top() instanceof ChatActivity);
        host.back();
        assertEquals("1", badge.getText().toString());
        assertEquals("小红", MChat.text(list.getChildAt(0), R.id.message_item_nickname));

        // delete the other: its row and its unread count go
        MChat.row(tab, "小刚").findViewById(R.id.message_linear).performLongClick();
        host.settle();
        host.clickText("删除");
        assertNull(MChat.row(tab, "小刚"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // a rotation of the main screen: a new message refreshes the new tab, not the destroyed one
        host.recreate();
        MessageActivity again = MChat.messageTab(host);
        MChat.push("13910000003", "13910000001", false, "还在吗", null);
        host.until(() -> MChat.row(again, "小刚") != null);
        assertEquals(1, list.getAdapter().getCount());
    }
}
