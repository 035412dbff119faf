/*
 * Shares a circle topic from its detail menu. Setup makes two users with a follow from 小明 to 小红, a
 * circle topic by 小明, and a chat group that 小红 creates with 小明 as a member. The group share screen
 * is then checked twice for its progress dialog closing: once with the active network set to null
 * through Robolectric's ConnectivityManager shadow, and once with the "backend.url" system
 * property pointed at an unreachable address. Each setting is restored before the next step, and a
 * failed group invite is checked the same way. Finally the share goes to the followed friend, and
 * the queued chat message is checked in the Store.
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.PopupWindow;
import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.Share_Theme_Activity;
import com.belrilor.ixuehao.circle.ui.Share_Theme_group_Activity;
import com.belrilor.ixuehao.circle.ui.ThemeDetailActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** P12: share a circle topic with a followed friend from the topic's menu (nobody picked is refused); to a group, with no
 *  network or the server down, the progress dialog closes. */
@RunWith(AppTestRunner.class)
public class P12ShareCircleTopicTest {

    @Test
    public void shareACircleTopicWithAFriend() {
        AppHost.registerUser("13912000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13912000002", "secret2", "小红", "北京大学");
        // The follow is what puts 小红 in the friend list that the share is picked from at the end.
        AppHost.http("POST", "/user/follow", "{\"from_phone\":\"13912000001\",\"to_phone\":\"13912000002\"}");
        int circle = JSON.parseObject(AppHost.http("POST", "/social_circle",
                "{\"name\":\"跑步圈\",\"creator\":\"13912000001\",\"type\":\"运动\"}")).getIntValue("id");
        int topic = JSON.parseObject(AppHost.http("POST", "/social_circle/" + circle + "/topics",
                "{\"creator\":\"13912000001\",\"title\":\"周六晨跑\",\"content\":\"六点操场\"}")).getIntValue("id");
        // 小红's device makes a group with me in it
        AppHost.http("POST", "/chat/groups?user=" + MD5Util.getmd5("13912000002") + "&token=t2",
                "{\"name\":\"班级群\",\"desc\":\"\",\"members\":[\"" + MD5Util.getmd5("13912000001") + "\"],\"public\":false,\"allowInvites\":true}");
        AppHost host = new AppHost();
        host.signIn("13912000001", "secret1");
        host.open(new Intent(host.top(), ThemeDetailActivity.class).putExtra("topicsID", topic).putExtra("circleID", circle));

        host.click(R.id.themedetail_mores);
        // The "more" button opens a PopupWindow, not an activity, so the share item is reached
        // through the latest popup the application shadow recorded.
        PopupWindow menu = org.robolectric.Shadows.shadowOf(AppHost.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.themedetail_pulldown_share).performClick();
        host.settle();
        assertTrue(host.top() instanceof Share_Theme_Activity);

        // to a group: with no network, or while the server is down, the loading dialog closes
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the real network info can be put back once the no-network case is done.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        host.click(R.id.invite_head_group);
        assertTrue(host.top() instanceof Share_Theme_group_Activity);
        // Offline, the dialog must already be closed as soon as the screen opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        host.back();
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        // Saved and restored after each broken-server step; port 1 on the loopback address has
        // nothing listening, so requests fail.
        String backend = System.getProperty("backend.url");
        System.setProperty("backend.url", "http://127.0.0.1:1");
        host.click(R.id.invite_head_group);
        assertTrue(host.top() instanceof Share_Theme_group_Activity);
        // The connection failure is reported asynchronously, so the test waits for the dialog to
        // close instead of asserting at once.
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        host.back();
        System.setProperty("backend.url", backend);
        // the invite to the group fails while the server is down: the message shows and the dialog closes
        host.click(R.id.invite_head_group);
        // The group list is loaded with the working address before the address is broken again, so
        // only the invite request fails.
        host.until(() -> host.texts().contains("班级群"));
        Posts.tapRow(host, (android.widget.AdapterView<?>) host.view(R.id.invitegroup_listview), "班级群");
        System.setProperty("backend.url", "http://127.0.0.1:1");
        host.click(R.id.invitegroup_nume);
        host.until(() -> "邀请失败".equals(AppHost.lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed invite leaves the group screen open.
        assertTrue(host.top() instanceof Share_Theme_group_Activity);
        System.setProperty("backend.url", backend);
        host.back();
        assertTrue(host.top() instanceof Share_Theme_Activity);

        // Sending with nobody picked is refused by this toast.
        host.click(R.id.addpersonal_nume);
        assertEquals("您还没有邀请用户", AppHost.lastToast());
        Posts.tapRow(host, ((PullToRefreshListView) host.view(R.id.add_pulllistview)).getRefreshableView(), "小红");
        host.click(R.id.addpersonal_nume);
        // The invite goes over the network, so a longer settle is given before reading the toast.
        host.settle(1000);
        assertEquals("邀请成功", AppHost.lastToast());
        // The whole chat_queue table is read as a string, and the share is found by its topicsID
        // and invitetype fields without parsing.
        String queued = AppHost.server().store.find("chat_queue", q -> true).toString();
        assertTrue(queued.contains("\"topicsID\":" + topic) && queued.contains("\"invitetype\":3"));
        // A successful share returns to the topic detail screen.
        assertTrue(host.top() instanceof ThemeDetailActivity);
    }
}
