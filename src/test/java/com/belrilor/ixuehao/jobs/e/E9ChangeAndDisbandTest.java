/*
 * The event's starter changes an event's text, removes a participant, and then disbands the event,
 * all checked against the server's store. Setup adds two member ids to the event's chat group, but
 * only the first user becomes a participant. The second id stays a group member and is used to
 * check the disband notice. The held objects a and g are read again after each action. The helper
 * row searches the view tree for a swipe row showing a given text, so the long press reaches the
 * right participant.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.ui.ChangeActivity;
import com.belrilor.ixuehao.activity.ui.JoinPeopleActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.utils.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;

/** E9: the starter changes an event (too short a text refused), removes a participant, then disbands it. */
@RunWith(AppTestRunner.class)
public class E9ChangeAndDisbandTest {

    @Test
    public void changeRemoveAndDisband() {
        AppHost.registerUser("13990000001", "secret9", "发起人", "北京大学");
        AppHost.registerUser("13990000002", "secret9", "小黑", "北京大学");
        JSONObject a = Events.add("13990000001", "辩论赛", "北京大学", 3);
        String group = Events.group(a);
        JSONObject g = AppHost.server().store.first("chat_group", x -> group.equals(x.getString("groupId")));
        g.getJSONArray("members").add(MD5Util.getmd5("13990000002"));
        // This third member never joins the event, so the disband notice can be checked in its
        // chat_queue.
        g.getJSONArray("members").add(MD5Util.getmd5("13990000003"));
        a.getJSONArray("participants").add(JSONObject.parseObject("{\"phone\":\"13990000002\",\"isAmbassador\":0}"));
        AppHost host = new AppHost();
        host.signIn("13990000001", "secret9");
        host.click(R.id.rb_tab4);
        ListView lv = Events.tabView(host, R.id.activity_home_lv);
        host.until(() -> lv.getCount() > 2);
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        host.until(() -> host.top() instanceof NewActivityDetails);
        host.settle();
        // Signed in as the starter, the details screen shows the promoters' prompt bar.
        assertEquals(View.VISIBLE, host.view(R.id.activity_promoters_prompt_layout).getVisibility());

        // 变更活动: a too short text is refused; then saved, and the details show the change
        host.click(R.id.activity_promoters_prompt_change);
        host.until(() -> host.top() instanceof ChangeActivity);
        assertTrue(host.texts().contains("变更活动"));
        host.type(R.id.activity_release_details_edittext, "太短");
        host.click(R.id.activity_release_preview);
        host.clickText("保存");
        // The two-character text is under the 5 minimum in the toast's range of 5 to 500, so the
        // save is refused and nothing is stored.
        assertEquals("活动简介必须在5到500字之间", AppHost.lastToast());
        // Twelve characters, inside the 5 to 500 range, so this save goes through.
        host.type(R.id.activity_release_details_edittext, "改在大礼堂举行，欢迎参加");
        host.click(R.id.activity_release_preview);
        host.clickText("保存");
        host.until(() -> host.top() instanceof NewActivityDetails);
        host.settle();
        // The stored event's content is replaced with the saved text.
        assertEquals("改在大礼堂举行，欢迎参加", a.getString("content"));
        assertEquals("更改成功", AppHost.lastToast());
        host.click(R.id.activity_details_info_layout);
        assertEquals("改在大礼堂举行，欢迎参加", ((TextView) host.view(R.id.activity_details_content_tv)).getText().toString());

        // the people: 小黑 removed (long press, 确定), also from the chat group
        host.click(R.id.activity_details_hot_layout);
        host.click(R.id.activity_details_interest_people_btn);
        host.until(() -> host.top() instanceof JoinPeopleActivity);
        host.click(R.id.activity_join_interest_layout);
        // The participant list loads after the tab click, so the test waits until a swipe row with
        // the name exists.
        host.until(() -> row(host.top().getWindow().getDecorView(), "小黑") != null);
        row(host.top().getWindow().getDecorView(), "小黑").performLongClick();
        host.settle();
        host.clickText("确定");
        host.until(() -> a.getJSONArray("participants").isEmpty());
        // Removing the participant also has to take the user's member id out of the group's
        // members.
        host.until(() -> !g.getJSONArray("members").contains(MD5Util.getmd5("13990000002")));
        host.back();

        // 解散活动: gone from the server, the group told, back on the main screen
        host.click(R.id.activity_promoters_prompt_change);
        host.until(() -> host.top() instanceof ChangeActivity);
        // The preview menu on the change screen offers the disband option as well as save.
        host.click(R.id.activity_release_preview);
        host.clickText("解散活动");
        host.until(() -> host.top() instanceof MainActivity);
        assertEquals("活动成功解散", AppHost.lastToast());
        assertNull(AppHost.server().store.byId("activities", a.get("id")));
        // The notice is matched by the third member's id and the disband text anywhere in the
        // queued message's JSON.
        host.until(() -> AppHost.server().store.first("chat_queue", m -> m.getString("user").equals(MD5Util.getmd5("13990000003"))
                && m.toJSONString().contains("本活动因故解散")) != null);
        assertFalse(host.top().isFinishing());
    }

    /** The swipe row (swipe_layout) that shows the text. */
    private static View row(View v, String text) {
        // Depth-first search that checks a view before its children, so the outermost matching
        // swipe row is returned. Events.texts collects every text under the view, shown or not.
        if (v.getId() == R.id.swipe_layout && Events.texts(v).contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        // Returns null when no row in the tree matches, which the wait above relies on.
        return null;
    }
}
