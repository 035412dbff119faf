package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PrizeActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.utils.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * C13: the prize draw (refused before posting); picking a schoolmate (after a swipe brings others) reveals the prize
 * (a phone bill here) and tells that schoolmate; its claim dialog takes an 11-digit phone (an empty or short one is
 * refused); the claim is stored; the closing dialog comes back after a rotation.
 */
@RunWith(AppTestRunner.class)
public class C13PrizeDrawTest {

    @Test
    public void drawAndClaimAPrize() {
        AppHost.registerUser("13930130001", "secret1", "我", "北京大学");
        AppHost.registerUser("13930130002", "secret2", "幸运星", "北京大学");
        for (JSONObject g : AppHost.server().store.table("prize_gifts")) g.put("type_code", "phone_bill");
        AppHost host = new AppHost();
        host.signIn("13930130001", "secret1");
        // PrizeReceiver opens the draw from the poster's main screen (its context there is the activity; the
        // test host hands a receiver a plain context, so the host opens the screen as the receiver would)
        host.open(new Intent(host.top(), PrizeActivity.class));
        host.until(() -> "发帖后才能抽奖哦".equals(AppHost.lastToast()) && !(host.top() instanceof PrizeActivity));
        AppHost.http("POST", "/school/北京大学/topics", "{\"content\":\"今天发第一帖\",\"creator\":\"13930130001\",\"school\":\"北京大学\"}");
        host.open(new Intent(host.top(), PrizeActivity.class));
        host.until(() -> host.top() instanceof PrizeActivity);

        GridView grid = host.view(R.id.prize_item_gv);
        host.until(() -> grid.getCount() == 9 && grid.getChildCount() > 0);
        // a swipe brings other schoolmates; the prize message goes to the one picked among them
        AppHost.registerUser("13930130003", "secret3", "新同学", "北京大学");
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            host.top().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10,
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 600 - i * 100, 400, 0));
        }
        host.until(() -> AppHost.findShownByText(grid, "新同学") != null);
        AppHost.tap(AppHost.findShownByText(grid, "新同学"));
        host.until(() -> shownInDialog(host, "点击领取"));
        host.clickText("点击领取");
        // the message waits in user_msg until the next chat poll hands it on to its receiver's queue
        java.util.function.Predicate<JSONObject> prize = q -> "message".equals(q.getJSONObject("item").getString("kind"))
                && q.getJSONObject("item").getJSONObject("message").getJSONObject("ext").getIntValue("invitetype") == 11;
        host.until(() -> AppHost.server().store.first("user_msg", m -> true) != null || AppHost.server().store.first("chat_queue", prize) != null);
        JSONObject msg = AppHost.server().store.first("user_msg", m -> true);
        assertEquals(MD5Util.getmd5("13930130003"), msg != null ? msg.getJSONArray("users").getJSONObject(0).getString("phone")
                : AppHost.server().store.first("chat_queue", prize).getString("user"));
        host.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.prize_phone_bill_confirm) != null);
        host.click(R.id.prize_phone_bill_confirm);
        assertEquals("请输入手机号码", AppHost.lastToast());
        host.type(R.id.prize_phone_bill_et, "1393013");
        host.click(R.id.prize_phone_bill_confirm);
        assertEquals("请输入正确的手机号码", AppHost.lastToast());
        host.type(R.id.prize_phone_bill_et, "13930130001");
        host.click(R.id.prize_phone_bill_confirm);
        host.until(() -> AppHost.server().store.first("prize_draws", d -> d.get("claim") != null) != null);
        assertEquals("13930130001", AppHost.server().store.first("prize_draws", d -> d.get("claim") != null)
                .getJSONObject("claim").getString("phone"));
        // a rotation brings the closing dialog back with its notice
        host.until(() -> shownInDialog(host, "勾搭ta"));
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        host.recreate();
        android.app.Dialog after = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotSame(before, after);
        assertEquals(((TextView) before.findViewById(R.id.prize_thanks_tv)).getText().toString(),
                ((TextView) after.findViewById(R.id.prize_thanks_tv)).getText().toString());
    }

    private static boolean shownInDialog(AppHost host, String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && AppHost.findShownByText(d.getWindow().getDecorView(), text) != null;
    }
}
