package com.belrilor.ixuehao.jobs.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.IxuehaoActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M11: the official account (reply to it; its notification opens it on tap) and a job offer card. */
@RunWith(AppTestRunner.class)
public class M11PublicAccountsTest {

    @Test
    public void officialAccountAndOffer() throws Exception {
        AppHost.registerUser("13911100001", "secret1", "小明", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13911100001", "secret1");
        MessageActivity tab = MChat.messageTab(host);
        MChat.push("ixuehao", "13911100001", false, "欢迎来到校园", null);
        JSONObject offer = new JSONObject();
        offer.put("type", "part");
        offer.put("name", "小明");
        offer.put("title", "家教");
        offer.put("salary", "100");
        offer.put("job_date", "1798000000000");
        offer.put("contact", "王老师");
        offer.put("contact_phone", "13800000000");
        offer.put("company", "星火教育");
        MChat.push("ixuehao_offer", "13911100001", false, offer.toJSONString(), null);
        host.until(() -> MChat.row(tab, "招聘录取通知") != null && MChat.row(tab, "爱学号官方") != null);
        assertEquals("恭喜您已被我公司录取", MChat.text(MChat.row(tab, "招聘录取通知"), R.id.message_message));

        // the offer: a card, no input
        MChat.row(tab, "招聘录取通知").findViewById(R.id.message_linear).performClick();
        host.settle();
        assertTrue(host.top() instanceof ChatActivity);
        assertEquals(View.GONE, host.view(R.id.bar_bottom).getVisibility());
        host.until(() -> host.texts().contains("亲爱的小明同学，你好！"));
        assertTrue(host.texts().contains("兼职"));
        // each line carries its own label, once
        assertTrue(host.texts().contains("职位:家教"));
        assertFalse(host.texts().contains("职位"));
        host.back();

        // the official account: read and answer
        MChat.row(tab, "爱学号官方").findViewById(R.id.message_linear).performClick();
        host.settle();
        assertTrue(host.top() instanceof IxuehaoActivity);
        assertTrue(host.texts().contains("欢迎来到校园"));
        host.type(R.id.et_sendmessage, "谢谢");
        host.click(R.id.btn_send);
        host.until(() -> "谢谢".equals(M7GroupChatTest.lastText("ixuehao")));
        host.back();

        // away from the app, its message raises a notification; only the tap opens the account
        MChat.home(host);
        MChat.push("ixuehao", "13911100001", false, "新活动上线", null);
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        host.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertTrue(host.top() instanceof MainActivity);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("爱学号发来了一条消息", String.valueOf(n.tickerText));
        n.contentIntent.send();
        host.settle();
        assertTrue(host.top() instanceof IxuehaoActivity);
        host.back();

        // 今日校点: a card of a kind that opens nothing (jump type 5); tapping it leaves the chat as it is, as a device
        // finds no screen for an empty intent
        JSONObject point = new JSONObject();
        point.put("em_apns_ext", "开学通知||2026-09-01|5|0");
        MChat.push("operation", "13911100001", false, "新学期注意事项", point);
        host.until(() -> MChat.row(tab, "今日校点") != null);
        MChat.row(tab, "今日校点").findViewById(R.id.message_linear).performClick();
        host.settle();
        host.until(() -> host.texts().contains("开学通知"));
        shadowOf(AppHost.app()).checkActivities(true);
        host.clickText("开学通知");
        assertTrue(host.top() instanceof ChatActivity);
    }
}
