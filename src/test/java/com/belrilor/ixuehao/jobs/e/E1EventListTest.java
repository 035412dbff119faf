package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.utils.SQLiteDao;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;

/** E1: the event home list with its ads, load more and pull to refresh; ad displays and clicks are accounted. */
@RunWith(AppTestRunner.class)
public class E1EventListTest {

    @Test
    public void browseTheEventList() {
        AppHost.registerUser("13910000001", "secret1", "小明", "北京大学");
        for (int i = 1; i <= 12; i++) Events.add("13910000001", "活动" + i, "北京大学", i);
        AppHost host = new AppHost();
        host.signIn("13910000001", "secret1");
        host.click(R.id.rb_tab4);
        ListView lv = Events.tabView(host, R.id.activity_home_lv);
        host.until(() -> lv.getCount() > 10);

        // page 1: ten events, newest first, with the list ad as the fourth row; the starter shown as "nickname | school"
        assertEquals(1, lv.getHeaderViewsCount());
        assertEquals("活动12", row(lv, 0).getName());
        assertEquals(-1, row(lv, 3).getId());
        assertEquals(11, lv.getCount() - 2);
        assertTrue(Events.texts(lv).contains("小明 | 北京大学"));
        // the carousel's first ad counted as displayed
        assertEquals(1, SQLiteDao.getInstance().getFeeInfo(1).getDisplays());
        // its picture (at the stand-in's own address) shows in place of the placeholder
        ViewPager vp = Events.tabView(host, R.id.activity_school_home_header_vp);
        ImageView ad = vp.getChildAt(0).findViewById(R.id.home_pager_image);
        host.until(() -> ad.getDrawable() != null && shadowOf(ad.getDrawable()).getCreatedFromResId() == -1);

        // the list ad tapped: its page opens; one click is counted and the displays counted so far are kept
        lv.setSelection(lv.getHeaderViewsCount() + 3);
        host.settle();
        int shown = SQLiteDao.getInstance().getFeeInfo(2).getDisplays();
        lv.getChildAt(0).findViewById(R.id.activity_fee_img).performClick();
        assertEquals(1, SQLiteDao.getInstance().getFeeInfo(2).getClicks());
        assertEquals(shown, SQLiteDao.getInstance().getFeeInfo(2).getDisplays());
        host.settle();
        assertTrue(host.top() instanceof PlaceSearchActivity);
        host.back();

        // scrolled to the bottom: page 2 (two events, no ad row), then an empty page 3
        lv.setSelection(lv.getCount() - 1);
        host.until(() -> lv.getCount() - 2 == 13);
        assertEquals("活动1", row(lv, 12).getName());
        lv.setSelection(0);
        host.settle();
        lv.setSelection(lv.getCount() - 1);
        host.until(() -> "暂无更多数据".equals(AppHost.lastToast()));
        assertEquals(13, lv.getCount() - 2);

        // back at the top and pulled down: page 1 again
        lv.setSelection(0);
        host.settle();
        Events.pullDown(host, Events.tabView(host, R.id.activity_refresh_layout));
        host.until(() -> lv.getCount() - 2 == 11);

        // ten minutes on, the counters are reported and the stand-in adds them to the ad
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        host.until(() -> AppHost.server().store.first("ads", a -> a.getIntValue("ad_id") == 1).getIntValue("displays") >= 1);
        // the report does not load page 1 into the list a second time
        host.settle();
        assertEquals(11, lv.getCount() - 2);

        // the carousel ad tapped: its page opens; a row tapped: the event's details
        vp.getChildAt(0).findViewById(R.id.home_pager_image).performClick();
        host.settle();
        assertTrue(host.top() instanceof PlaceSearchActivity);
        assertTrue(SQLiteDao.getInstance().getFeeInfo(1).getClicks() > 0);
        host.back();
        lv.setSelection(0);
        host.settle();
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        host.settle();
        assertTrue(host.top() instanceof NewActivityDetails);
        assertEquals(row(lv, 0).getId(), host.top().getIntent().getIntExtra("id", 0));
    }

    private static ActivityDetailsFastBean row(ListView lv, int i) {
        return (ActivityDetailsFastBean) lv.getItemAtPosition(lv.getHeaderViewsCount() + i);
    }
}
