package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.me.MyandOtherActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * U9: someone's launched activities seen by a guest; my launched and joined activities from the side menu (kept on a
 * rotation); a row opens the event; the joined list is not reloaded by a pull taken back past its start, and left while
 * loading more it does not crash.
 */
@RunWith(AppTestRunner.class)
public class U9MyActivitiesTest {

    static final String A = "13990000001", B = "13990000002";

    @Test
    public void launchedAndJoined() {
        AppHost.registerUser(A, "secret1", "阿九", "北京大学");
        AppHost.registerUser(B, "secret1", "阿十", "北京大学");
        long mine = release(A, "校园歌手大赛");
        long other = release(B, "读书分享会");
        AppHost.http("POST", "/activity/" + other + "/participants", "{\"phone\":\"" + A + "\",\"isAmbassador\":0}");
        release(B, "篮球友谊赛");

        // a guest sees someone's launched activities from that user's profile
        AppHost guest = new AppHost();
        AppHost.guideSeen();
        guest.launch();
        guest.until(() -> guest.top() instanceof LoginActivity);
        guest.click(R.id.login_gogo);
        guest.until(() -> guest.top() instanceof MainActivity);
        guest.open(new Intent(guest.top(), AttentionActivity.class).putExtra("otherPhone", B));
        guest.until(() -> guest.texts().contains("阿十"));
        guest.click(R.id.activity_attention_relevant_btn);
        guest.until(() -> guest.top() instanceof MyandOtherActivity && lists(guest).size() == 2
                && row(lists(guest).get(0), "篮球友谊赛") != null);

        AppHost host = new AppHost();
        host.signIn(A, "secret1");
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        host.click(R.id.me_swift_activity_layout);
        host.until(() -> host.top() instanceof MyandOtherActivity);
        host.until(() -> lists(host).size() == 2 && row(lists(host).get(1), "读书分享会") != null);
        // a rotation brings both lists back for the same user
        host.recreate();
        host.until(() -> lists(host).size() == 2 && row(lists(host).get(0), "校园歌手大赛") != null
                && row(lists(host).get(1), "读书分享会") != null);

        ListView launched = lists(host).get(0), joined = lists(host).get(1);
        assertNotNull(row(launched, "校园歌手大赛"));
        assertNull(row(launched, "读书分享会"));
        assertNull(row(joined, "校园歌手大赛"));
        assertNull(row(joined, "篮球友谊赛"));

        View r = row(launched, "校园歌手大赛");
        launched.performItemClick(r, launched.getPositionForView(r), 0);
        host.until(() -> host.top() instanceof NewActivityDetails);
        assertEquals(mine, host.top().getIntent().getIntExtra("id", -1));

        // the joined list pulled down a little, then up well past where the finger started, and let go: no reload is asked for
        host.back();
        host.click(R.id.myandother_fans);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        View pull = (View) lists(host).get(1).getParent();
        drag(pull, 200, 260, 0);
        assertEquals(0, held.size());
        // pulled up for more, then left before the reply is handled: no crash
        drag(pull, 410, 360, 10);
        assertEquals(1, held.size());
        host.back();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        host.settle();
        assertFalse(host.top() instanceof MyandOtherActivity);
    }

    /** The finger goes down at the first y, moves through the others and lets go at the last. */
    static void drag(View v, int... ys) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 50, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
    }

    static long release(String phone, String name) {
        JSONObject a = new JSONObject();
        a.put("phone", phone);
        a.put("name", name);
        a.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        a.put("time_start", "1400");
        a.put("time_end", "1600");
        a.put("address", "大礼堂");
        a.put("province", "北京");
        a.put("city", "北京");
        a.put("school", "北京大学");
        a.put("content", name + "，欢迎参加");
        a.put("poster", AppHost.server().url() + "/ads/1.png");
        a.put("type", "文艺");
        a.put("schedule_id", 2);
        a.put("latitude", "39.99");
        a.put("longtitude", "116.31");
        return JSON.parseObject(AppHost.http("POST", "/activity", a.toJSONString())).getLongValue("id");
    }

    /** The two lists of the pager (launched, joined), in page order. */
    static List<ListView> lists(AppHost host) {
        List<ListView> out = new ArrayList<>();
        collect(host.top().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<ListView> out) {
        if (v instanceof ListView && ((View) v.getParent()).getId() == R.id.me_launch_listview) out.add((ListView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static View row(ListView list, String text) {
        View v = AppHost.findShownByText(list, text);
        if (v == null) return null;
        View r = v;
        for (ViewParent p = v.getParent(); p != list; p = p.getParent()) r = (View) p;
        return r;
    }
}
