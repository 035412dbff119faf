/*
 * Covers the member list and the start of a group chat for a circle owner. Besides the creator,
 * nine users join over HTTP, making ten people. The owner opens the circle, then its member list,
 * pulls up to get the no-more-data toast, and moves on to the picking screen. There the owner taps
 * rows to pick members; a chat opens once two other members are picked, and its intent must carry
 * chatType 2.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.CircleGoupActivity;
import com.belrilor.ixuehao.circle.ui.CircleMemberActivity;
import com.belrilor.ixuehao.circle.ui.EnterCircleActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.jobs.p.Posts;
import com.belrilor.ixuehao.message.ChatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * C6: the owner opens the circle's members (creator first), then starts a group chat with two picked members
 * (fewer than two picked is refused).
 */
@RunWith(AppTestRunner.class)
public class C6CircleMembersGroupChatTest {

    @Test
    public void membersAndGroupChat() {
        AppHost.registerUser("13930060001", "secret1", "圈主", "北京大学");
        AppHost.registerUser("13930060002", "secret2", "阿强", "北京大学");
        AppHost.registerUser("13930060003", "secret3", "阿珍", "清华大学");
        String id = com.alibaba.fastjson.JSON.parseObject(AppHost.http("POST", "/social_circle",
                "{\"name\":\"电影社\",\"type\":\"其他\",\"description\":\"\",\"creator\":\"13930060001\",\"school\":\"北京大学\"}")).getString("id");
        AppHost.http("POST", "/social_circle/member", "{\"id\":" + id + ",\"phone\":\"13930060002\"}");
        AppHost.http("POST", "/social_circle/member", "{\"id\":" + id + ",\"phone\":\"13930060003\"}");
        for (int i = 0; i < 7; i++) { // ten people in all: one full page of members
            // Each phone is the fixed prefix followed by the loop index, which gives seven
            // distinct users besides the two named ones.
            AppHost.registerUser("1393006001" + i, "secret", "同学" + i, "北京大学");
            AppHost.http("POST", "/social_circle/member", "{\"id\":" + id + ",\"phone\":\"1393006001" + i + "\"}");
        }
        AppHost host = new AppHost();
        host.signIn("13930060001", "secret1");
        host.open(new Intent(host.top(), EnterCircleActivity.class).putExtra("circleID", Integer.parseInt(id)));
        // The wait includes the disband button that the owner sees, so the owner state has loaded
        // before the next click.
        host.until(() -> host.texts().contains("电影社") && host.view(R.id.head_entercircle_disband).isShown());

        host.click(R.id.circle_people_nume_linear);
        host.until(() -> host.top() instanceof CircleMemberActivity
                && host.texts().contains("圈主") && host.texts().contains("阿强") && host.texts().contains("阿珍"));
        ShadowToast.reset(); // the circle screen's own "没有更多的数据了" came before; wait for this list's
        // Posts.pullUp drags the member list upward to ask for the next page, and this page is
        // expected to end the list.
        Posts.pullUp(host, R.id.circle_member_pulllistview);
        host.until(() -> "没有更多的数据了".equals(AppHost.lastToast()));

        host.click(R.id.circle_member_group_text);
        host.until(() -> host.top() instanceof CircleGoupActivity && host.texts().contains("阿珍"));
        // The same button id on the picking screen, clicked with nothing picked, is refused at
        // once.
        host.click(R.id.circle_member_group_text);
        // The message counts three people with the owner included, so two other picks are needed,
        // as the steps below bear out.
        assertEquals("发起群聊不能少于3人", AppHost.lastToast());
        // my own row, which leads the list, is no pick: with one other that is still too few
        AppHost.tap(AppHost.findShownByText(host.top().getWindow().getDecorView(), "圈主"));
        AppHost.tap(AppHost.findShownByText(host.top().getWindow().getDecorView(), "阿强"));
        // Reset is needed because the refusal expected next has the same text as the one above,
        // and the check must see the new toast.
        ShadowToast.reset();
        host.click(R.id.circle_member_group_text);
        assertEquals("发起群聊不能少于3人", AppHost.lastToast());
        // The owner's row is tapped again before 阿珍 is picked; the chat then opens with 阿强 and 阿珍
        // picked.
        AppHost.tap(AppHost.findShownByText(host.top().getWindow().getDecorView(), "圈主"));
        AppHost.tap(AppHost.findShownByText(host.top().getWindow().getDecorView(), "阿珍"));
        host.click(R.id.circle_member_group_text);
        host.until(() -> host.top() instanceof ChatActivity);
        // The chat screen must be started with a chatType extra of 2; the default 0 would mean the
        // extra was not set.
        assertEquals(2, host.top().getIntent().getIntExtra("chatType", 0));
    }
}
