/*
 * Reads posts from the campus feed as 小明, who wrote none of them. Setup makes a post with a red
 * picture, a reply and a like by 小刚, plus a second post with a blue and the red picture. The post
 * screen's counts and its likes tab are checked, then the full-screen picture viewer and its save
 * action. Decoding the saved file shows which picture was written.
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ListView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.PostsImageActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** P3: read a post with its replies and likes from the campus feed; view its picture full screen and save it. */
@RunWith(AppTestRunner.class)
public class P3ReadPostTest {

    @Test
    public void readAPostAndSaveItsPicture() {
        AppHost.registerUser("13903000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13903000002", "secret2", "小红", "北京大学");
        AppHost.registerUser("13903000003", "secret3", "小刚", "北京大学");
        // One solid red picture, reused as the second picture of the two-picture post.
        String pic = Posts.picture("p3.jpg", Color.RED);
        int id = Posts.post("13903000002", "北京大学", "图书馆的晚霞", pic);
        Posts.reply("13903000003", id, "真好看");
        Posts.like("13903000003", id);
        Posts.post("13903000002", "北京大学", "两张图", Posts.picture("p3b.jpg", Color.BLUE), pic);
        AppHost host = new AppHost();
        host.signIn("13903000001", "secret1");

        ListView feed = Posts.tab(host).findViewById(R.id.activity_campus_posts_recyclerview);
        Posts.tapRow(host, feed, "图书馆的晚霞");
        assertTrue(host.top() instanceof PostsActivity);
        host.settle(1000);
        List<String> texts = Posts.page(host);
        // "评论 1" and "赞 1" count 小刚's single reply and single like.
        assertTrue(texts.containsAll(java.util.Arrays.asList("小红", "图书馆的晚霞", "来自 北京大学", "评论 1", "赞 1", "小刚", "真好看")));
        host.click(R.id.posts_approving_tv);
        texts = Posts.page(host);
        // The likes tab lists 小刚 as a liker, while his reply text is no longer shown.
        assertTrue(texts.contains("小刚") && !texts.contains("真好看"));

        host.click(R.id.posts_content_img);
        assertTrue(host.top() instanceof PostsImageActivity);
        host.settle(1000);
        // "1/1" because the post has a single picture.
        assertTrue(host.texts().contains("1/1"));
        // the big picture (<name>_big.jpg) was never uploaded: the small one stays and is what gets saved
        host.view(R.id.photo).performLongClick();
        host.settle();
        host.clickText("保存到本地");
        String toast = AppHost.lastToast();
        assertTrue(toast, toast.startsWith("保存成功!图片保存为"));
        // The saved path follows the fixed toast prefix, and that file must exist with content.
        assertTrue(new File(toast.substring("保存成功!图片保存为".length())).length() > 0);

        // of two pictures, the one on screen is saved, not the one loaded beside it
        host.back();
        host.back();
        Posts.tapRow(host, feed, "两张图");
        // The first grid cell is the blue picture, passed first to the post; the red one is the
        // second cell.
        AppHost.tap(((android.widget.GridView) host.view(R.id.posts_content_multiple_img)).getChildAt(0));
        host.settle(1000);
        host.view(R.id.photo).performLongClick();
        host.settle();
        host.clickText("保存到本地");
        int c = android.graphics.BitmapFactory.decodeFile(AppHost.lastToast().substring("保存成功!图片保存为".length())).getPixel(20, 15);
        // A blue channel above 200 and a red one below 50 at the sampled pixel show the blue
        // picture was saved, not the red one.
        assertTrue(Color.blue(c) > 200 && Color.red(c) < 50);
    }
}
