/*
 * Compares the enter-chat button on two events that the same participant has joined: one with a
 * chat group and one without. The group comes from Events.group, and the participant's member id
 * is added to it directly. The other event keeps the empty chat_id that Events.add sets. The
 * helper open clicks a row counted after the list headers and waits for the details screen. It is
 * used twice, with a back step in between.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;

/** E8: a participant enters the event's group chat; an event whose group isn't made yet says so. */
@RunWith(AppTestRunner.class)
public class E8GroupChatTest {

    @Test
    public void enterTheEventsGroupChat() {
        AppHost.registerUser("13980000001", "secret8", "发起人", "北京大学");
        AppHost.registerUser("13980000002", "secret8", "小青", "北京大学");
        JSONObject withGroup = Events.add("13980000001", "篮球赛", "北京大学", 3);
        String group = Events.group(withGroup);
        AppHost.server().store.first("chat_group", g -> group.equals(g.getString("groupId")))
                .getJSONArray("members").add(MD5Util.getmd5("13980000002"));
        // This second event is four days out instead of three, and the test expects it at row 0.
        JSONObject noGroup = Events.add("13980000001", "足球赛", "北京大学", 4);
        for (JSONObject a : new JSONObject[]{withGroup, noGroup}) {
            a.getJSONArray("participants").add(JSONObject.parseObject("{\"phone\":\"13980000002\",\"isAmbassador\":0}"));
        }
        AppHost host = new AppHost();
        host.signIn("13980000002", "secret8");
        host.click(R.id.rb_tab4);
        ListView lv = Events.tabView(host, R.id.activity_home_lv);
        // The threshold is one higher than with a single event because two event rows are
        // expected.
        host.until(() -> lv.getCount() > 3);

        // 足球赛 (newest first) has no group yet
        open(host, lv, 0);
        assertEquals(View.VISIBLE, host.view(R.id.activity_details_promt_layout).getVisibility());
        host.click(R.id.activity_details_enter_chat);
        assertEquals("活动群聊尚未创建成功", AppHost.lastToast());
        // With no group, the click only shows a toast and the details screen stays on top.
        assertTrue(host.top() instanceof NewActivityDetails);
        host.back();

        // 篮球赛: its group chat opens
        open(host, lv, 1);
        host.click(R.id.activity_details_enter_chat);
        host.until(() -> host.top() instanceof ChatActivity);
        assertEquals(group, host.top().getIntent().getStringExtra("groupId"));
        // The chat screen's intent carries the id that Events.group produced and chatType 2.
        assertEquals(2, host.top().getIntent().getIntExtra("chatType", 0));
    }

    /**
     * Row indexes start after the header views, so row 0 is the first event.
     */
    private static void open(AppHost host, ListView lv, int row) {
        lv.performItemClick(null, lv.getHeaderViewsCount() + row, 0);
        host.until(() -> host.top() instanceof NewActivityDetails);
        host.settle();
    }
}
