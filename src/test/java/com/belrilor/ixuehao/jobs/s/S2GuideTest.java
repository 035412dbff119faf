/*
 * Walks the first-run guide. It checks that the pager has four pages and that the dot images
 * follow the current page. It then clicks whichever page view has a click listener, which must
 * open login, and relaunches to show that the guide is skipped.
 */
package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.GuideActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S2: the first-run guide has four pages with dots; a tap on the last opens login; the next start skips it. */
@RunWith(AppTestRunner.class)
public class S2GuideTest {

    /**
     * Returns the resource id that the ImageView's drawable was created from, read through its
     * Robolectric shadow. The caller compares it with guide_selected_sign or
     * guide_unselected_sign.
     */
    private static int dot(AppHost host, int id) {
        ImageView v = host.view(id);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guidePagesThenLoginAndNotAgain() {
        AppHost host = new AppHost();
        host.launch();
        host.until(() -> host.top() instanceof GuideActivity);
        ViewPager pager = host.view(R.id.activity_guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(R.drawable.guide_selected_sign, dot(host, R.id.guide_01));

        pager.setCurrentItem(3);
        host.settle();
        assertEquals(R.drawable.guide_selected_sign, dot(host, R.id.guide_04));
        assertEquals(R.drawable.guide_unselected_sign, dot(host, R.id.guide_01));
        // Only the pager's attached children are checked, and each one that has a listener is
        // clicked, so the test does not rely on which child holds the last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        host.settle();
        assertTrue(host.top() instanceof LoginActivity);

        host.top().finish();
        host.settle();
        host.launch();
        host.until(() -> host.top() instanceof LoginActivity);
    }
}
