/*
 * Walks the circle lists tied to user profiles. The signed-in user creates one circle and joins
 * the other user's; the other user creates two circles, one of which nobody joins. From the
 * current tab the signed-in user opens the side menu's head, then their own profile, then the
 * circles screen, whose tabs show their topics, the circles they created and the ones they joined.
 * The test then opens the other user's profile with an otherPhone extra and checks that their
 * circles survive an activity recreate and that their joined tab lists only the circle they
 * joined.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.circle.ui.MyCirclesActivity;
import com.belrilor.ixuehao.circle.ui.OtherCircleActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * C7: my circles from my profile (the side menu's head): my circle topics, the circles I created, those I joined;
 * then another user's circles from that user's profile (kept on a rotation).
 */
@RunWith(AppTestRunner.class)
public class C7MyCirclesTest {

    @Test
    public void myCirclesAndAnotherUsersCircles() {
        AppHost.registerUser("13930070001", "secret1", "我", "北京大学");
        AppHost.registerUser("13930070002", "secret2", "他", "清华大学");
        // mine and his keep the ids that the membership posts need; the third circle only has to
        // exist so that its absence from the joined tabs can be checked.
        String mine = circle("羽毛球队", "13930070001");
        String his = circle("围棋社", "13930070002");
        circle("桥牌社", "13930070002");
        AppHost.http("POST", "/social_circle/member", "{\"id\":" + his + ",\"phone\":\"13930070001\"}");
        AppHost.http("POST", "/social_circle/member", "{\"id\":" + mine + ",\"phone\":\"13930070002\"}");
        // A topic by the signed-in user in the other user's circle; it is what the topics tab of
        // my circles must list.
        AppHost.http("POST", "/social_circle/" + his + "/topics", "{\"creator\":\"13930070001\",\"title\":\"求让子棋谱\",\"content\":\"\",\"pics\":[]}");
        AppHost host = new AppHost();
        host.signIn("13930070001", "secret1");

        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        // Settles the loop so that the side menu opened by the head image is in place before its
        // head layout is clicked.
        host.settle();
        host.click(R.id.me_swift_head_layout);
        host.until(() -> host.top() instanceof AttentionActivity);
        host.click(R.id.activity_circle_layout);
        host.until(() -> host.top() instanceof MyCirclesActivity && host.texts().contains("求让子棋谱"));
        host.click(R.id.menu_circle_launch);
        // slide always returns true; because it comes first in the condition, each poll moves the
        // pager's scroll on before the text check runs.
        host.until(() -> slide(host, R.id.vPager) && host.texts().contains("羽毛球队"));
        // 成员 counts the creator, as inside the circle: me and the one who joined
        View row = (View) AppHost.findShownByText(host.top().getWindow().getDecorView(), "羽毛球队").getParent().getParent();
        // The count view is reached from the row found two parents above the name text.
        assertEquals("2", ((TextView) row.findViewById(R.id.activity_circle_home_guess_number)).getText().toString());
        host.click(R.id.menu_circle_join);
        host.until(() -> slide(host, R.id.vPager) && host.texts().contains("围棋社"));
        // The joined tab lists only circles the user joined, so 桥牌社, which nobody joined, must not
        // appear.
        assertFalse(host.texts().contains("桥牌社"));

        // The profile is opened by intent for the other user, named by the otherPhone extra.
        host.open(new Intent(host.top(), AttentionActivity.class).putExtra("otherPhone", "13930070002"));
        host.until(() -> host.texts().contains("他"));
        host.click(R.id.activity_circle_layout);
        host.until(() -> host.top() instanceof OtherCircleActivity && host.texts().contains("桥牌社"));
        // a rotation brings the same user's circles back
        host.recreate();
        // The same wait is repeated against the new activity instance that the recreate leaves on
        // top.
        host.until(() -> host.top() instanceof OtherCircleActivity && host.texts().contains("桥牌社"));
        host.click(R.id.menu_circle_join);
        host.until(() -> slide(host, R.id.other_vPager) && host.texts().contains("羽毛球队"));
        // This is the other user's joined tab: they joined 羽毛球队, while 桥牌社 is one they created.
        assertFalse(host.texts().contains("桥牌社"));
    }

    /** Lets the pager's tab slide run on (the device's drawing steps its scroller). */
    static boolean slide(AppHost host, int pager) {
        // Advances the host clock by 300 ms and then calls computeScroll, which moves the pager's
        // scroller on by the time that has passed.
        host.advance(300);
        ((ViewPager) host.view(pager)).computeScroll();
        return true;
    }

    /**
     * Creates a 运动 circle with an empty description and an empty school for the given creator and
     * returns the new id from the reply.
     */
    private static String circle(String name, String creator) {
        return JSON.parseObject(AppHost.http("POST", "/social_circle", "{\"name\":\"" + name
                + "\",\"type\":\"运动\",\"description\":\"\",\"creator\":\"" + creator + "\",\"school\":\"\"}")).getString("id");
    }
}
