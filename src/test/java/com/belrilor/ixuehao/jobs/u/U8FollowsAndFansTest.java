package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.AddAttentionActivity;
import com.belrilor.ixuehao.me.AddFriendActivity;
import com.belrilor.ixuehao.me.MyandOtherAttenActivity;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * U8: my follows and fans from the side menu (kept on a rotation), follow and unfollow from the lists; someone's lists
 * act as me.
 */
@RunWith(AppTestRunner.class)
public class U8FollowsAndFansTest {

    static final String A = "13980000001", B = "13980000002", C = "13980000003";

    @Test
    public void followsAndFans() {
        AppHost.registerUser(A, "secret1", "阿甲", "北京大学");
        AppHost.registerUser(B, "secret1", "阿乙", "北京大学");
        AppHost.registerUser(C, "secret1", "阿丙", "清华大学");
        follow(A, B);
        follow(C, A);
        follow(C, B);
        AppHost host = new AppHost();
        host.signIn(A, "secret1");
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        host.click(R.id.me_swift_firend_layout);
        host.until(() -> host.top() instanceof MyandOtherAttenActivity);
        host.until(() -> row(host, "阿乙") != null && row(host, "阿丙") != null);
        // a rotation keeps both lists of the same user
        host.recreate();
        host.until(() -> row(host, "阿乙") != null && row(host, "阿丙") != null);

        // a fan followed back from the fans tab
        host.click(R.id.myandother_fans);
        row(host, "阿丙").findViewById(R.id.activity_user_sign).performClick();
        host.until(() -> "关注成功".equals(AppHost.lastToast()));
        assertTrue(edge(A, C));
        assertEquals("关注(2人)", ((TextView) host.view(R.id.myandother_atten)).getText().toString());

        // unfollow from the follow tab: the sheet is offered, cancelling keeps the follow
        host.click(R.id.myandother_atten);
        row(host, "阿乙").findViewById(R.id.activity_user_sign).performClick();
        host.settle();
        host.clickText("取消");
        assertTrue(edge(A, B));
        row(host, "阿乙").findViewById(R.id.activity_user_sign).performClick();
        host.settle();
        host.clickText("取消关注");
        host.until(() -> "取消成功".equals(AppHost.lastToast()));
        assertTrue(!edge(A, B));

        // someone's follows, reached by a user search (阿丙's page -> follows): following 阿乙 there follows as me
        host.back();
        host.click(R.id.rb_tab3);
        View item = AppHost.findShownByText(host.top().getWindow().getDecorView(), "搜索好友");
        ((View) item.getParent()).findViewById(R.id.fast_grid_image).performClick();
        host.until(() -> host.top() instanceof AddFriendActivity);
        host.click(R.id.add_friend_layout);
        host.until(() -> host.top() instanceof AddAttentionActivity);
        host.type(R.id.addattention_edittext, "阿丙");
        host.click(R.id.addattention_search);
        host.until(() -> row(host, "清华大学") != null);
        ListView found = ((PullToRefreshListView) host.view(R.id.addattention_pulllistview)).getRefreshableView();
        found.performItemClick(row(host, "清华大学"), 1, 0);
        host.until(() -> host.top() instanceof AttentionActivity);
        host.click(R.id.activity_attention_fans_layout);
        host.until(() -> host.top() instanceof MyandOtherAttenActivity);
        host.click(R.id.myandother_atten);
        host.until(() -> row(host, "阿乙") != null);
        row(host, "阿乙").findViewById(R.id.activity_user_sign).performClick();
        host.until(() -> "关注成功".equals(AppHost.lastToast()));
        assertTrue(edge(A, B));
        // my own row there: the server refuses to follow myself, and its answer is shown, not a success
        row(host, "阿甲").findViewById(R.id.activity_user_sign).performClick();
        host.until(() -> "不能关注自己".equals(AppHost.lastToast()));
    }

    static void follow(String from, String to) {
        AppHost.http("POST", "/user/follow", "{\"from_phone\":\"" + from + "\",\"to_phone\":\"" + to + "\"}");
    }

    static boolean edge(String from, String to) {
        return AppHost.server().store.first("follows", f -> from.equals(f.getString("from_phone"))
                && to.equals(f.getString("to_phone")) && "follow".equals(f.getString("type"))) != null;
    }

    /** The list row (of the shown lists) holding the text, or null. */
    static View row(AppHost host, String text) {
        View v = AppHost.findShownByText(host.top().getWindow().getDecorView(), text);
        if (v == null) return null;
        View r = v;
        for (ViewParent p = v.getParent(); p != null && !(p instanceof ListView); p = p.getParent()) r = (View) p;
        assertNotNull(r);
        return r;
    }
}
