/*
 * Drives a signed-in user through inviting people to an event, first picking from the user's
 * follows and fans and then picking one of the user's chat groups. Users and follow links are
 * seeded through the app's HTTP API, and the event is written straight into the server store.
 * After each confirmation, received() checks that server store for a queued chat item. The group
 * is created through the chat SDK only after the chat connection is up. Its id is kept so the last
 * check can find it in the member's queue.
 */
package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.InviteGroup;
import com.belrilor.ixuehao.me.InviteUserActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.alibaba.fastjson.JSON;
import org.junit.Test;
import org.junit.runner.RunWith;

/** U12: invite my follows and fans to an event (nobody picked is refused), then invite one of my groups to it. */
@RunWith(AppTestRunner.class)
public class U12InviteTest {

    /**
     * S starts the event and A is the one signed in; the follows below make B one of A's follows
     * and C one of A's fans.
     */
    static final String S = "13912120001", A = "13912120002", B = "13912120003", C = "13912120004";

    @Test
    public void inviteToAnEvent() throws Exception {
        AppHost.registerUser(S, "secret1", "发起者", "北京大学");
        AppHost.registerUser(A, "secret1", "邀请人", "北京大学");
        AppHost.registerUser(B, "secret1", "好友乙", "北京大学");
        AppHost.registerUser(C, "secret1", "粉丝丙", "北京大学");
        // follow(from, to) makes from follow to, so A follows B here and C follows A on the next
        // line.
        U8FollowsAndFansTest.follow(A, B);
        U8FollowsAndFansTest.follow(C, A);
        // The event is inserted straight into the activities store with S as starter, not posted
        // through the API.
        event(S, "诗歌朗诵会");
        AppHost host = new AppHost();
        host.signIn(A, "secret1");
        // Waits for the chat connection before the group manager is used on the next line.
        host.until(() -> EMChatManager.getInstance().isConnected());
        // Members are given as MD5 of the phone number, the same id received() is asked about. The
        // returned group id is kept for the final check.
        String group = EMGroupManager.getInstance().createPrivateGroup("朗诵群", "0000", new String[]{MD5Util.getmd5(C)}, true, 200).getGroupId();

        host.click(R.id.rb_tab4);
        ListView events = (ListView) ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.activity_home_lv);
        // Waits until the list holds at least one event row beyond its header and footer views;
        // with one header and one footer, the count must reach 3.
        host.until(() -> events.getCount() > events.getHeaderViewsCount() + events.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first data row, the first event after any headers.
        events.performItemClick(null, events.getHeaderViewsCount(), 0);
        host.until(() -> host.top() instanceof NewActivityDetails);
        // Lets pending work on the details screen finish before the share button is used.
        host.settle();
        host.click(R.id.activity_details_share_btn);
        host.clickText("爱学号好友");
        host.until(() -> host.top() instanceof InviteUserActivity);

        // my follows and fans are listed; confirming with nobody picked is refused
        ListView people = host.<com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView>view(R.id.add_pulllistview).getRefreshableView();
        // Both names must load: B arrives as a follow and C as a fan.
        host.until(() -> AppHost.findShownByText(people, "好友乙") != null && AppHost.findShownByText(people, "粉丝丙") != null);
        host.click(R.id.addpersonal_nume);
        assertEquals("您还没有邀请用户", AppHost.lastToast());
        // findShownByText gives the text view itself; the loop climbs to the list's direct child
        // so getPositionForView gets a row it knows.
        View row = AppHost.findShownByText(people, "好友乙");
        while (row.getParent() != people) row = (View) row.getParent();
        people.performItemClick(row, people.getPositionForView(row), 0);
        // The confirm label counts the picks, so one pick reads as one person.
        assertEquals("确定(1人)", ((TextView) host.view(R.id.addpersonal_nume)).getText().toString());

        host.click(R.id.addpersonal_nume);
        host.until(() -> host.top() instanceof NewActivityDetails);
        assertEquals("邀请成功", AppHost.lastToast());
        // B's queue is keyed by MD5 of B's phone, and the item must mention the event name.
        assertTrue(received(MD5Util.getmd5(B), "和我一起参加活动:诗歌朗诵会"));

        // to my groups, through the invite screen's header
        host.click(R.id.activity_details_share_btn);
        host.clickText("爱学号好友");
        host.until(() -> host.top() instanceof InviteUserActivity);
        // The group entry sits in the invite screen's list header, not among the people rows.
        host.click(R.id.invite_head_group);
        host.until(() -> host.top() instanceof InviteGroup);
        ListView groups = host.view(R.id.invitegroup_listview);
        host.until(() -> AppHost.findShownByText(groups, "朗诵群") != null);
        host.click(R.id.invitegroup_nume);
        assertEquals("您还没有邀请群聊", AppHost.lastToast());
        // Picks the first shown row, position 0, which must be the group that was waited for
        // above.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        host.click(R.id.invitegroup_nume);
        host.until(() -> host.top() instanceof NewActivityDetails);
        assertEquals("邀请成功", AppHost.lastToast());
        assertTrue(received(MD5Util.getmd5(C), "和我一起参加活动:诗歌朗诵会"));
        // The same queue also holds an item carrying the group id, so C got it as a member of that
        // group.
        assertTrue(received(MD5Util.getmd5(C), group));
    }

    /** True when a chat item waiting for user holds the text. */
    static boolean received(String user, String text) {
        // Finds every chat_queue row whose user field equals the given id; none gives false.
        for (JSONObject q : AppHost.server().store.find("chat_queue", x -> user.equals(x.getString("user")))) {
            // Each row's item is serialized to JSON text and searched as a substring, so the text
            // can sit in any nested field.
            if (JSON.toJSONString(q.get("item")).contains(text)) return true;
        }
        return false;
    }

    static void event(String starter, String name) {
        // The true argument gives a fastjson object that keeps the keys in insertion order.
        JSONObject a = new JSONObject(true);
        a.put("name", name);
        a.put("school", "北京大学");
        a.put("starter", starter);
        a.put("poster", "");
        // Three days ahead, 3 × 86,400,000 = 259,200,000 ms, formatted as yyyyMMdd in the default
        // time zone, so the event is still to come.
        a.put("date", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() + 3 * 86400000L)));
        a.put("time_start", "1000");
        a.put("time_end", "1200");
        a.put("address", "北京大学百周年纪念讲堂");
        a.put("province", "北京市");
        a.put("city", "北京市");
        a.put("type", "学术");
        a.put("schedule_id", 5);
        a.put("content", "活动详情：" + name);
        a.put("budget", 100);
        a.put("latitude", "39.989");
        a.put("longtitude", "116.31");
        a.put("chat_id", "");
        a.put("support", 0);
        a.put("invite_code", "1234");
        a.put("special_invite_code", "8888");
        // Participants, ambassadors and pics start as empty arrays.
        for (String f : new String[]{"participants", "ambassadors", "pics"}) a.put(f, new JSONArray());
        AppHost.server().store.insert("activities", a);
    }
}
