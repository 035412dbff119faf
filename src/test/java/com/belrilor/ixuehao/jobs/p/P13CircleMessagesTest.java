package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.circle.ui.CircleMessageActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** P13: the circle messages list: a new floor on my topic, with who wrote it. */
@RunWith(AppTestRunner.class)
public class P13CircleMessagesTest {

    @Test
    public void seeMyCircleMessages() {
        AppHost.registerUser("13913000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13913000002", "secret2", "小红", "北京大学");
        int circle = JSON.parseObject(AppHost.http("POST", "/social_circle",
                "{\"name\":\"读书会\",\"creator\":\"13913000001\",\"type\":\"兴趣\"}")).getIntValue("id");
        int topic = JSON.parseObject(AppHost.http("POST", "/social_circle/" + circle + "/topics",
                "{\"creator\":\"13913000001\",\"title\":\"本周书单\",\"content\":\"推荐一本\"}")).getIntValue("id");
        AppHost.http("POST", "/social_circle/member", "{\"id\":" + circle + ",\"phone\":\"13913000002\"}");
        AppHost.http("POST", "/social_circle/topics/replys", "{\"id\":" + topic + ",\"creator\":\"13913000002\",\"content\":\"百年孤独\"}");
        for (String c : new String[] {"围城", "活着", "三体", "边城"}) {
            AppHost.http("POST", "/social_circle/topics/replys", "{\"id\":" + topic + ",\"creator\":\"13913000002\",\"content\":\"" + c + "\"}");
        }
        long at = 1; // one floor a millisecond, 百年孤独 the oldest
        for (JSONObject f : AppHost.server().store.table("circle_floors")) f.put("created_at", at++);
        AppHost host = new AppHost();
        host.signIn("13913000001", "secret1");

        // the circle home's message entry (the circle home itself is opened by no screen)
        host.open(new Intent(host.top(), CircleMessageActivity.class));
        host.settle(1000);
        List<String> texts = Posts.scrolledPage(host);
        assertTrue(texts.contains("小红") && texts.contains("百年孤独"));
        // scrolled to its end, the list's last row shows the oldest message
        assertEquals("百年孤独", texts.get(texts.size() - 1));
    }
}
