/*
 * Drives the app through AppHost and the MChat helpers with two registered users, a group holding
 * the second one, and a post card pushed into that group by the second user. The test opens the
 * card from the group chat, checks that the post screen receives the card's postsid, and checks
 * that the conversation row previews the card. It then opens InviteGroup with a share intent,
 * checks that sharing with nothing picked is refused, picks the group, and checks the friend's
 * queued message. The group id from MChat.group ties both halves together as the push target and
 * as the expected "to" of the shared message.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.InviteGroup;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M12: a shared post card in a group chat opens the post; a label is shared to my group (none picked is refused). */
@RunWith(AppTestRunner.class)
public class M12SharedCardsTest {

    @Test
    public void openCardAndShareLabel() throws Exception {
        AppHost.registerUser("13912100001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13912100002", "secret2", "小红", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13912100001", "secret1");
        String id = MChat.group("学习小组", "13912100002");
        MessageActivity tab = MChat.messageTab(host);
        JSONObject card = new JSONObject();
        card.put("activity", true);
        card.put("invitetype", 8);
        card.put("postsid", 7);
        card.put("postsicon", "");
        card.put("username", "小红");
        // The card goes in as the message ext, with the flag set to true as in the other group
        // pushes here; the assertions below expect invitetype 8 with postsid 7 to become a post
        // card.
        MChat.push("13912100002", id, true, "期末复习资料", card);
        host.until(() -> MChat.row(tab, "学习小组") != null);
        MChat.row(tab, "学习小组").findViewById(R.id.message_linear).performClick();
        host.settle();
        ListView list = host.view(R.id.list);
        list.getChildAt(0).findViewById(R.id.re_linear).performClick();
        host.settle();
        assertTrue(host.top() instanceof PostsActivity);
        // 7 is the postsid put in the card, so the post screen must get it under the key "id"; the
        // 0 default only shows up if that extra is missing.
        assertEquals(7, host.top().getIntent().getIntExtra("id", 0));
        // Two backs close the post screen and then the group chat, so the row read next is on the
        // message tab.
        host.back();
        host.back();
        // back on the list, the row names the card
        String preview = MChat.text(MChat.row(tab, "学习小组"), R.id.message_message);
        assertTrue(preview, preview.startsWith("[帖子分享]"));

        // share a label to the group, as the invite screen hands it on
        Intent share = new Intent(AppHost.app(), InviteGroup.class);
        share.putExtra("type", 12);
        share.putExtra("title", "考研");
        share.putExtra("content", "一起来聊考研");
        host.open(share);
        // This click comes before any group is selected, so the toast asserted next must be the
        // refusal.
        host.click(R.id.invitegroup_nume);
        assertEquals("您还没有邀请群聊", AppHost.lastToast());
        // Waits for the group list to load, because tapping the row before it exists would fail.
        host.until(() -> host.texts().contains("学习小组"));
        MChat.tapRow(host, "学习小组");
        host.click(R.id.invitegroup_nume);
        host.until(() -> "分享成功".equals(AppHost.lastToast()));
        String friend = MD5Util.getmd5("13912100002");
        // Polls the friend's queue until the label's content arrives; the ext fields checked next
        // come from that same latest message.
        host.until(() -> "一起来聊考研".equals(M7GroupChatTest.lastText(friend)));
        JSONObject m = M7GroupChatTest.lastMessage(friend);
        assertEquals(id, m.getString("to"));
        assertEquals(12, m.getJSONObject("ext").getIntValue("invitetype"));
        assertEquals("考研", m.getJSONObject("ext").getString("title"));
    }
}
