/*
 * Sends a gallery picture in a one-to-one chat and opens it full screen. The gallery is simulated
 * with Robolectric: the test takes the ACTION_PICK intent the chat started for a result and feeds
 * back a file uri. The first uri points at a missing file, so the chat must refuse it with a
 * toast; the second points at a freshly written 320 by 240 PNG. The delivered message is read
 * through M2TextChatTest.sentTo, and its url must name a file that the fake server stored. Tapping
 * the sent image must then open PostsImageActivity in chat mode with one local path.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PostsImageActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M3: send a picture from the gallery in a chat (upload progress, then sent) and open it full screen. */
@RunWith(AppTestRunner.class)
public class M3PictureTest {

    @Test
    public void sendPictureAndView() throws Exception {
        AppHost.registerUser("13930000011", "secret1", "小明", "北京大学");
        AppHost.registerUser("13930000012", "secret2", "小红", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13930000011", "secret1");
        MessageActivity tab = MChat.messageTab(host);
        MChat.push("13930000012", "13930000011", false, "发张照片", null);
        host.until(() -> MChat.row(tab, "小红") != null);
        MChat.row(tab, "小红").findViewById(R.id.message_linear).performClick();
        host.settle();
        ChatActivity chat = (ChatActivity) host.top();

        // a picture that can't be read is refused
        host.click(R.id.btn_more);
        host.click(R.id.btn_picture);
        // getNextStartedActivityForResult consumes the recorded launch, so each pick reads it
        // right after its own click.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The uri names a path that does not exist, so there is no image to read.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nonexistent.jpg"))));
        host.settle();
        assertEquals("找不到图片", AppHost.lastToast());

        File png = File.createTempFile("photo", ".png");
        // A blank 320 by 240 RGB image is enough to put a real, decodable PNG on disk.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", png);
        host.click(R.id.btn_picture);
        pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        host.settle();

        // uploaded and delivered to the friend as an image with its url
        String friend = MD5Util.getmd5("13930000012");
        host.until(() -> M2TextChatTest.sentTo(friend) != null);
        JSONObject m = M2TextChatTest.sentTo(friend);
        assertEquals("IMAGE", m.getString("type"));
        String url = m.getJSONObject("body").getString("url");
        // Stored files are keyed from "chat/files/" onward, so the url is cut at that marker and
        // anything before it is dropped; the message JSON serves as the failure text.
        assertTrue(m.toJSONString(), AppHost.server().store.files.containsKey(url.substring(url.indexOf("chat/files/"))));

        ListView list = host.view(R.id.list);
        View image = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_sendPicture);
        // Waits until the sent image is clickable, because the tap below only matters once it is.
        host.until(image::isClickable);
        image.performClick();
        host.settle();
        assertTrue(host.top() instanceof PostsImageActivity);
        assertTrue(host.top().getIntent().getBooleanExtra("chat", false));
        // Exactly one local path: the viewer receives only the single picture sent in this chat.
        assertEquals(1, host.top().getIntent().getStringArrayListExtra("locallist").size());
    }
}
