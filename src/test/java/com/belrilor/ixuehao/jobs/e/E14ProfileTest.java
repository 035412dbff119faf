package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.ActivityDetails;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.utils.MD5Util;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * E14: from an event's starter head to the starter's profile: follow, unfollow (confirmed, or kept on 否), blacklist;
 * with the server down or out of chat, a failed profile and a failed blacklisting leave the page usable.
 */
@RunWith(AppTestRunner.class)
public class E14ProfileTest {

    private static final String ME = "13914000001", STARTER = "13914000002";

    @Test
    public void followAndUnfollowFromTheProfile() {
        AppHost.registerUser(ME, "secret1", "小明", "北京大学");
        AppHost.registerUser(STARTER, "secret2", "社长", "清华大学");
        AppHost.server().store.insert("school_admins", new JSONObject().fluentPut("school", "清华大学").fluentPut("phone", ME));
        Events.add(STARTER, "读书会", "清华大学", 3);
        AppHost host = new AppHost();
        host.signIn(ME, "secret1");
        host.click(R.id.rb_tab4);
        ListView list = Events.tabView(host, R.id.activity_home_lv);
        host.until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        host.until(() -> host.top() instanceof ActivityDetails);
        host.settle();
        host.click(R.id.activity_details_head_btn);
        host.until(() -> host.top() instanceof AttentionActivity);
        host.settle();
        assertTrue(host.texts().contains("社长"));
        assertEquals("关注", status(host));

        host.click(R.id.att_att_button);
        assertEquals("关注成功", AppHost.lastToast());
        assertEquals("取消关注", status(host));
        assertEquals("follow", edge().getString("type"));

        host.click(R.id.att_att_button); // asked first: 否 keeps the follow
        host.clickText("否");
        assertEquals("follow", edge().getString("type"));
        host.click(R.id.att_att_button);
        host.clickText("是");
        assertEquals("取消关注成功", AppHost.lastToast());
        assertEquals("cancel", edge().getString("type"));
        assertEquals("关注", status(host));

        // as the school's admin, the more menu offers mute and blacklist
        host.click(R.id.activity_attention_more_btn);
        host.clickText("加入黑名单");
        host.clickText("确定");
        host.until(() -> EMContactManager.getInstance().getBlackListUsernames().contains(MD5Util.getmd5(STARTER)));

        // the starter follows me; I delete him as a fan while the server is down: the progress closes and says so
        AppHost.http("POST", "/user/follow", "{\"from_phone\":\"" + STARTER + "\",\"to_phone\":\"" + ME + "\"}");
        Intent fan = new Intent(host.top(), AttentionActivity.class);
        fan.putExtra("otherPhone", STARTER);
        host.open(fan);
        host.settle();
        // the server is down: the profile does not load and a tap on the head keeps the page; blacklisting fails and says so
        String backend = System.getProperty("backend.url");
        System.setProperty("backend.url", "http://127.0.0.1:1");
        host.click(R.id.activity_attention_more_btn);
        host.clickText("删除粉丝");
        host.clickText("确定");
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("删除失败", AppHost.lastToast());
        Intent profile = new Intent(host.top(), AttentionActivity.class);
        profile.putExtra("otherPhone", STARTER);
        Activity failed = host.open(profile);
        host.click(R.id.activity_attention_head);
        assertSame(failed, host.top());
        host.click(R.id.activity_attention_more_btn);
        host.clickText("加入黑名单");
        host.clickText("确定");
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("移除到黑名单失败", AppHost.lastToast());
        System.setProperty("backend.url", backend);

        // out of chat, the chat server refuses the blacklist: the page is not left blocked
        EMChatManager.getInstance().logout();
        host.click(R.id.activity_attention_more_btn);
        host.clickText("加入黑名单");
        host.clickText("确定");
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("移除到黑名单失败", AppHost.lastToast());
    }

    private static String status(AppHost host) {
        return ((TextView) host.view(R.id.att_status)).getText().toString();
    }

    private static JSONObject edge() {
        return AppHost.server().store.first("follows", f -> ME.equals(f.getString("from_phone")) && STARTER.equals(f.getString("to_phone")));
    }
}
