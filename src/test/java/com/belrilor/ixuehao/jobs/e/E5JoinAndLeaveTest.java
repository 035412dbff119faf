/*
 * Walks one user through joining and leaving an event on its details screen, and checks each step
 * against the server's store as well as the screen. Setup registers a starter and a joiner,
 * inserts the event with Events.add, gives it a chat group with Events.group, and posts a topic
 * linked to the event through activity_id. The JSONObject returned by Events.add is read again
 * after each action, so its participants array shows whether the user has joined. The steps depend
 * on their order: an empty send, a send that fails while backend.url is swapped, a successful
 * retry, cancelling interest, and a second join with a camera photo.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.utils.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** E5: join an event with a comment on its discussion post (an empty comment sends nothing); leave it again. */
@RunWith(AppTestRunner.class)
public class E5JoinAndLeaveTest {

    @Test
    public void joinWithACommentThenLeave() {
        AppHost.registerUser("13950000001", "secret5", "发起人", "北京大学");
        AppHost.registerUser("13950000002", "secret5", "小白", "北京大学");
        JSONObject a = Events.add("13950000001", "迎新晚会", "北京大学", 3);
        String group = Events.group(a);
        AppHost.http("POST", "/school/%E5%8C%97%E4%BA%AC%E5%A4%A7%E5%AD%A6/topics", "{\"creator\":\"13950000001\",\"school\":\"北京大学\",\"content\":\"迎新晚会\","
                + "\"pics\":[],\"tags\":[\"迎新晚会\"],\"activity_id\":" + a.get("id") + "}");
        AppHost host = new AppHost();
        host.signIn("13950000002", "secret5");
        host.click(R.id.rb_tab4);
        ListView lv = Events.tabView(host, R.id.activity_home_lv);
        host.until(() -> lv.getCount() > 2);
        // The position passed is the header count, which skips the header rows and clicks the
        // first event row.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        host.until(() -> host.top() instanceof NewActivityDetails);
        host.settle();

        // 感兴趣: the reply box; sent empty, nothing happens
        host.click(R.id.activity_details_join_layout);
        assertEquals(View.VISIBLE, host.view(R.id.posts_detail_reply).getVisibility());
        host.click(R.id.posts_detail_sent);
        // Events.add created participants as an empty array, so it is still empty here only if the
        // empty send changed nothing.
        assertTrue(a.getJSONArray("participants").isEmpty());

        host.type(R.id.posts_detail_comm, "我要参加！");
        // the server goes down while the comment is on its way: the wait closes with a message; sent again, it goes
        Dialog before = ShadowDialog.getLatestDialog();
        // The real backend.url is saved so it can be put back once the failure is seen; otherwise
        // the retry and every later step would use the changed address.
        String backend = System.getProperty("backend.url");
        host.view(R.id.posts_detail_sent).performClick();
        System.setProperty("backend.url", "http://127.0.0.1:1");
        // The condition holds only when a dialog other than before exists and is no longer
        // showing.
        host.until(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        System.setProperty("backend.url", backend);
        assertEquals("请检查您的网络", AppHost.lastToast());
        assertTrue(a.getJSONArray("participants").isEmpty());
        host.click(R.id.posts_detail_sent);
        host.until(() -> !a.getJSONArray("participants").isEmpty());
        host.settle();
        assertEquals("13950000002", a.getJSONArray("participants").getJSONObject(0).getString("phone"));
        JSONObject reply = AppHost.server().store.first("topic_replys", r -> "13950000002".equals(r.getString("creator")));
        assertEquals("我要参加！", reply.getString("content"));
        // The stored reply has the typed text and an empty reply_to_phone.
        assertEquals("", reply.getString("reply_to_phone"));
        assertEquals(View.VISIBLE, host.view(R.id.activity_details_promt_layout).getVisibility());
        assertEquals("感兴趣人数  2", ((android.widget.TextView) host.view(R.id.activity_details_interest_people_btn)).getText().toString());
        assertTrue(host.texts().contains(host.top().getString(R.string.registration_success_title)));
        // The success dialog is dismissed by clicking its cancel text, looked up from the string
        // resource.
        host.clickText(host.top().getString(R.string.registration_success_cancel));
        // the starter is told; the joiner is in the event's chat group
        host.until(() -> AppHost.server().store.first("chat_group", g -> group.equals(g.getString("groupId")))
                .getJSONArray("members").contains(MD5Util.getmd5("13950000002")));

        // 取消感兴趣 → 必须的: out of the event and its group, the join bar is back
        host.click(R.id.activity_details_cancel_intention);
        host.clickText("必须的");
        host.until(() -> a.getJSONArray("participants").isEmpty());
        host.settle();
        assertEquals(View.VISIBLE, host.view(R.id.activity_details_join_layout).getVisibility());
        // The joiner's group membership is checked by the id MD5Util.getmd5 makes from the phone,
        // the same form Events.group uses for the owner.
        assertTrue(!AppHost.server().store.first("chat_group", g -> group.equals(g.getString("groupId")))
                .getJSONArray("members").contains(MD5Util.getmd5("13950000002")));

        // joins again, the comment with a photo taken with the camera
        AppHost.cameraReady();
        host.click(R.id.activity_details_join_layout);
        host.type(R.id.posts_detail_comm, "还是要去");
        host.click(R.id.posts_detail_commimage);
        host.clickText("拍照");
        AppHost.takePhoto(host.top(), true);
        host.click(R.id.posts_detail_sent);
        host.until(() -> !a.getJSONArray("participants").isEmpty());
        String url = AppHost.server().store.first("topic_replys", r -> "还是要去".equals(r.getString("content"))).getJSONArray("pics").getString(0);
        // The file key is the part of the picture URL after the last '/'. For example,
        // ".../p1.jpg" gives "p1.jpg", and that key must be in the store's files map.
        assertTrue(AppHost.server().store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
    }
}
