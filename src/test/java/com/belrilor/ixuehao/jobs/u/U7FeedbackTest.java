/*
 * Sends feedback from the about screen opened from settings and first shows that an empty text is
 * refused and the screen stays put. After a successful send, the about screen must stay on top
 * after 1.5 s. The server must hold exactly one feedback row for the user's phone, with the typed
 * text.
 */
package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.AboutMe;
import com.belrilor.ixuehao.me.OpinionActivity;
import com.belrilor.ixuehao.me.SetActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** U7: send feedback from settings -> about; an empty text is refused; the server keeps it with my phone. */
@RunWith(AppTestRunner.class)
public class U7FeedbackTest {

    @Test
    public void sendFeedback() {
        AppHost.registerUser("13970000007", "secret1", "小张", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13970000007", "secret1");
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        host.click(R.id.me_swift_setting_layout);
        host.until(() -> host.top() instanceof SetActivity);
        host.click(R.id.set_complaints);
        host.until(() -> host.top() instanceof AboutMe);
        ListView list = host.view(R.id.aboutme_listview);
        // The third row, position 2, opens the feedback form.
        list.performItemClick(list.getChildAt(2), 2, 2);
        host.until(() -> host.top() instanceof OpinionActivity);

        host.click(R.id.opinion_sent);
        assertEquals("请填写您的宝贵意见", AppHost.lastToast());
        assertTrue(host.top() instanceof OpinionActivity);

        host.type(R.id.opinion_save, "希望增加夜间模式");
        host.click(R.id.opinion_sent);
        host.until(() -> host.top() instanceof AboutMe);
        assertEquals("反馈成功", AppHost.lastToast());
        // Advances the clock 1500 ms; nothing delayed may take the user off the about screen.
        host.advance(1500);
        assertTrue(host.top() instanceof AboutMe);
        List<JSONObject> kept = AppHost.server().store.find("feedback", f -> "13970000007".equals(f.getString("phone")));
        // Exactly one row means the refused empty attempt stored nothing and the send was not
        // doubled.
        assertEquals(1, kept.size());
        assertEquals("希望增加夜间模式", kept.get(0).getString("content"));
    }
}
