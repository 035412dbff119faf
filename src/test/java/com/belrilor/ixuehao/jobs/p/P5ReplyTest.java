/*
 * Works the post screen's reply box as 小明. Setup makes a post that has 小刚's reply "沙发" and a
 * second post with no reply. Steps cover an empty send, text with a smiley and a gallery picture,
 * a reply to 小刚's reply, copy, delete, a cancelled and a taken camera photo, and a picture reply
 * from the school list. The gallery file is written from the store's bytes of a generated picture
 * and handed back through the shadow activity's receiveResult. Each picture reply must have both
 * its file and the "_big" counterpart in db.files, keyed by the url's last path segment.
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.Store;

/** P5: reply to a post with text, a smiley and a picture; reply to a reply; copy a reply; delete my reply. */
@RunWith(AppTestRunner.class)
public class P5ReplyTest {

    @Test
    public void replyToAPostAndToAReply() throws Exception {
        AppHost.registerUser("13905000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13905000002", "secret2", "小红", "北京大学");
        AppHost.registerUser("13905000003", "secret3", "小刚", "北京大学");
        int id = Posts.post("13905000002", "北京大学", "周末爬山");
        Posts.reply("13905000003", id, "沙发");
        Posts.post("13905000002", "北京大学", "晚上吃啥");
        Store db = AppHost.server().store;
        AppHost host = new AppHost();
        host.signIn("13905000001", "secret1");
        ListView feed = Posts.tab(host).findViewById(R.id.activity_campus_posts_recyclerview);
        Posts.tapRow(host, feed, "周末爬山");
        // Kept because the gallery and camera results are delivered to this activity.
        Activity posts = host.top();
        assertTrue(posts instanceof PostsActivity);

        // an empty reply is not sent
        host.click(R.id.posts_chat_layout);
        host.click(R.id.posts_detail_sent);
        // Only 小刚's seeded reply exists, so the empty send reached nothing.
        assertEquals(1, db.find("topic_replys", r -> true).size());

        // text, a smiley, a picture from the gallery
        host.type(R.id.posts_detail_comm, "我也去");
        ((android.widget.EditText) host.view(R.id.posts_detail_comm)).setSelection(3); // typed: the cursor is at the end
        host.click(R.id.posts_detail_moji);
        AdapterView<?> smileys = host.view(R.id.gridview);
        // The first smiley is inserted at the cursor as its code, giving "我也去[ee_1]".
        smileys.performItemClick(smileys.getChildAt(0), 0, 0);
        host.click(R.id.posts_detail_commimage);
        host.clickText("选择本地图片");
        File pic = new File(posts.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(AppHost.server().store.files.get(Posts.picture("p5.jpg", 0xff3366cc).replaceAll(".*/", "")));
        }
        // Finds the pick intent the app started, so it can be answered with the file's uri.
        Intent picked = Posts.askedFor(posts, Intent.ACTION_PICK);
        shadowOf(posts).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        host.click(R.id.posts_detail_sent);
        JSONObject mine = db.first("topic_replys", r -> "13905000001".equals(r.getString("creator")));
        assertEquals("我也去[ee_1]", mine.getString("content"));
        String url = mine.getJSONArray("pics").getString(0);
        String key = url.substring(url.lastIndexOf('/') + 1);
        // A key "x.jpg" also needs "x_big.jpg", so both picture sizes were uploaded.
        assertTrue(db.files.containsKey(key) && db.files.containsKey(key.replace(".jpg", "_big.jpg")));
        // "评论 2" counts 沙发 and the new reply.
        assertTrue(Posts.page(host).containsAll(java.util.Arrays.asList("评论 2", "沙发", "我也去[ee_1]")));

        // reply to 小刚's reply, copy it
        ViewGroup replies = host.view(R.id.posts_recycler);
        // Tapping a reply opens the menu whose 回复, 复制 and 删除 items are used below.
        Posts.tapChild(host, replies, "沙发");
        host.clickText("回复");
        // The hint names the user being replied to.
        assertEquals("回复小刚:", ((android.widget.EditText) host.view(R.id.posts_detail_comm)).getHint().toString());
        host.type(R.id.posts_detail_comm, "一起");
        host.click(R.id.posts_detail_sent);
        // reply_to_phone must be 小刚's phone.
        assertEquals("13905000003", db.first("topic_replys", r -> "一起".equals(r.getString("content"))).getString("reply_to_phone"));
        assertTrue(Posts.page(host).contains("评论 3"));
        Posts.tapChild(host, replies, "沙发");
        host.clickText("复制");
        ClipboardManager cb = (ClipboardManager) posts.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("沙发", cb.getText().toString());

        // delete my first reply
        Posts.tapChild(host, replies, "我也去[ee_1]");
        host.clickText("删除");
        host.clickText("确定");
        List<String> texts = Posts.page(host);
        // Deleting one of three replies drops the count to 2, with 沙发 and 一起 left.
        assertTrue(!texts.contains("我也去[ee_1]") && texts.contains("沙发") && texts.contains("评论 2"));
        assertEquals(null, db.byId("topic_replys", mine.get("id")));

        // the camera cancelled, a plain reply still goes out; then a reply with a photo taken with the camera
        AppHost.cameraReady();
        host.click(R.id.posts_chat_layout);
        host.type(R.id.posts_detail_comm, "不拍了");
        host.click(R.id.posts_detail_commimage);
        host.clickText("拍照");
        // false cancels the photo, and the reply must still go out without a picture.
        AppHost.takePhoto(posts, false);
        host.click(R.id.posts_detail_sent);
        // Waits for the row to appear, then the same box is reopened for the photo case.
        host.until(() -> db.first("topic_replys", r -> "不拍了".equals(r.getString("content"))) != null);
        host.click(R.id.posts_chat_layout);
        host.type(R.id.posts_detail_comm, "合影");
        host.click(R.id.posts_detail_commimage);
        host.clickText("拍照");
        AppHost.takePhoto(posts, true);
        host.click(R.id.posts_detail_sent);
        url = db.first("topic_replys", r -> "合影".equals(r.getString("content"))).getJSONArray("pics").getString(0);
        // The camera photo's big version must also have reached the store.
        assertTrue(db.files.containsKey(url.substring(url.lastIndexOf('/') + 1).replace(".jpg", "_big.jpg")));

        // a picture reply from the school list's reply box (a post with no reply yet)
        host.back();
        Posts.tapInTab(host, R.id.activity_school_name_tv);
        Posts.tapInTab(host, R.id.school_detail_reply);
        Activity list = host.top();
        View row = AppHost.findShownByText(list.getWindow().getDecorView(), "晚上吃啥");
        while (row.findViewById(R.id.activity_posts_bottom_chats_count_layout) == null) row = (View) row.getParent();
        row.findViewById(R.id.activity_posts_bottom_chats_count_layout).performClick();
        host.settle();
        host.type(R.id.posts_detail_comm, "火锅");
        host.click(R.id.posts_detail_commimage);
        host.clickText("选择本地图片");
        // The result is delivered to the list activity this time, reusing the same gallery file.
        shadowOf(list).receiveResult(Posts.askedFor(list, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        host.click(R.id.posts_detail_sent);
        url = db.first("topic_replys", r -> "火锅".equals(r.getString("content"))).getJSONArray("pics").getString(0);
        assertTrue(db.files.containsKey(url.substring(url.lastIndexOf('/') + 1).replace(".jpg", "_big.jpg")));
    }
}
