package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.CircleHome;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * C1: the circle home (nothing in the app opens it, so the host starts it): my own circle and the recommended
 * circles; the first visit stores the time messages are counted from (nothing stored yet: the server
 * answers 404, which the screen takes as a first visit).
 */
@RunWith(AppTestRunner.class)
public class C1CircleHomeTest {

    @Test
    public void circleHomeShowsCircles() {
        AppHost.registerUser("13930010001", "secret1", "圈主", "北京大学");
        AppHost.registerUser("13930010002", "secret2", "别人", "清华大学");
        AppHost.http("POST", "/social_circle", "{\"name\":\"读书会\",\"type\":\"学习\",\"description\":\"每周一本\",\"creator\":\"13930010001\",\"school\":\"北京大学\"}");
        AppHost.http("POST", "/social_circle", "{\"name\":\"吉他社\",\"type\":\"其他\",\"description\":\"弹唱\",\"creator\":\"13930010002\",\"school\":\"清华大学\"}");
        AppHost host = new AppHost();
        host.signIn("13930010001", "secret1");
        host.open(new Intent(host.top(), CircleHome.class));
        // my own circle heads the screen; the recommended ones are further down the list
        host.until(() -> host.texts().contains("读书会"));
        ListView list = host.view(R.id.activity_circle_home_pinnedlistview);
        host.until(() -> list.getCount() >= 4);
        list.setSelection(list.getCount() - 1);
        host.until(() -> host.texts().contains("吉他社"));
        host.until(() -> AppHost.server().store.first("common_objects", o -> "13930010001".equals(o.getString("key"))) != null);
        assertNotNull(AppHost.server().store.first("common_objects", o -> "13930010001".equals(o.getString("key")))
                .getJSONObject("value").getString("update_time"));
    }
}
