/*
 * Records, sends and plays a voice message through the chat's hold-to-speak button, using
 * Robolectric's recorder and player shadows. speak fakes a press of a given length. Touch down
 * starts the chat's MediaRecorder, the test finds its output path by reflection on the private
 * recorder field, writes a few bytes there, sleeps, and then touches up. A 200 ms press must be
 * refused as too short and add no row. A 2100 ms press must reach the friend's queue as a VOICE
 * message of length 2 and show 2" in its row. The media info provider makes every file play for
 * 2000 ms, so advancing the clock 2500 ms ends playback.
 */
package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.message.utils.VoicePlayClickListener;
import com.belrilor.ixuehao.utils.MD5Util;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

/** M4: hold to speak, release to send a voice message; too short is refused; play it (the host's recorder and player). */
@RunWith(AppTestRunner.class)
public class M4VoiceTest {

    /** The user holds the speak button for {@code millis}; the device's recorder writes the file meanwhile. */
    private static void speak(AppHost host, ChatActivity chat, long millis) throws Exception {
        View button = host.view(R.id.btn_press_to_speak);
        long t = SystemClock.uptimeMillis();
        // The down event at time t starts recording; the up event below reuses t as its down time,
        // so both events belong to one gesture.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The private recorder field is read so its shadow can report the output path the chat
        // chose.
        Field f = ChatActivity.class.getDeclaredField("recorder");
        f.setAccessible(true);
        String out = shadowOf((MediaRecorder) f.get(chat)).getOutputPath();
        try (FileOutputStream o = new FileOutputStream(out)) {
            // Writes a short header so that a non-empty file exists at the recorder's path when
            // the button is released.
            o.write("#!AMR\n".getBytes());
        }
        // Real time passes as well as the event times being millis apart, so the press lasts
        // millis by either clock.
        Thread.sleep(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        host.settle();
    }

    @Test
    public void recordSendPlay() throws Exception {
        // Every data source reports 2000 ms with no preparation delay, which keeps playback finite
        // for advance(2500) below.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AppHost.registerUser("13940000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13940000002", "secret2", "小红", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13940000001", "secret1");
        MessageActivity tab = MChat.messageTab(host);
        MChat.push("13940000002", "13940000001", false, "说句话", null);
        host.until(() -> MChat.row(tab, "小红") != null);
        MChat.row(tab, "小红").findViewById(R.id.message_linear).performClick();
        host.settle();
        ChatActivity chat = (ChatActivity) host.top();
        ListView list = host.view(R.id.list);

        // Switches the input to voice mode, so btn_press_to_speak is the view that speak finds.
        host.click(R.id.btn_set_mode_voice);
        speak(host, chat, 200);
        assertEquals("录音时间太短", AppHost.lastToast());
        // Still one row, the pushed text, because the too-short recording adds nothing.
        assertEquals(1, list.getAdapter().getCount());

        speak(host, chat, 2100);
        String friend = MD5Util.getmd5("13940000002");
        host.until(() -> M2TextChatTest.sentTo(friend) != null);
        JSONObject m = M2TextChatTest.sentTo(friend);
        assertEquals("VOICE", m.getString("type"));
        // The 2100 ms press comes out as 2, the whole seconds held.
        assertEquals(2, m.getJSONObject("body").getIntValue("length"));
        View row = list.getChildAt(1);
        assertEquals("2\"", ((TextView) row.findViewById(R.id.tv_length)).getText().toString());

        row.findViewById(R.id.iv_voice).performClick();
        assertTrue(VoicePlayClickListener.isPlaying);
        // playMsgId holds the id of the message being played, which must equal the msgId the
        // server queued.
        assertEquals(m.getString("msgId"), chat.playMsgId);
        // 2500 ms is past the provider's 2000 ms duration, so playback completes and both the
        // listener flag and playMsgId are reset.
        host.advance(2500);
        assertFalse(VoicePlayClickListener.isPlaying);
        assertNull(chat.playMsgId);
    }
}
