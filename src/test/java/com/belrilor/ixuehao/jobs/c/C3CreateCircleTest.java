/*
 * Creates and disbands a circle through the UI. After sign-in the test opens the third tab, finds
 * the 创建圈子 caption and clicks the grid image beside it, then submits once with no name to see the
 * refusal. It fills in a name and a description and submits again; the stored circle must carry
 * the signed-in user as creator and that user's registered school. The same user then disbands the
 * circle from its screen, and the record must be gone from the store.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.CreateCircleActivity;
import com.belrilor.ixuehao.circle.ui.EnterCircleActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** C3: create a circle from the main screen's "+" panel; an empty name is refused; then the owner disbands it. */
@RunWith(AppTestRunner.class)
public class C3CreateCircleTest {

    @Test
    public void createCircleThenDisbandIt() {
        AppHost.registerUser("13930030001", "secret1", "圈主", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13930030001", "secret1");

        host.click(R.id.rb_tab3);
        // The grid item is found through its caption text, and the caption's parent holds the
        // fast_grid_image view that takes the click.
        View label = AppHost.findShownByText(host.top().getWindow().getDecorView(), "创建圈子");
        ((View) label.getParent()).findViewById(R.id.fast_grid_image).performClick();
        host.until(() -> host.top() instanceof CreateCircleActivity);

        host.click(R.id.create_circle_submit);
        // This is checked at once with no host.until, so the refusal must show within the click
        // itself.
        assertEquals("请输入圈子名称", AppHost.lastToast());

        host.type(R.id.create_circle_name, "摄影同好会");
        host.type(R.id.create_circle_description, "一起拍校园");
        host.click(R.id.create_circle_submit);
        host.until(() -> host.top() instanceof EnterCircleActivity && host.texts().contains("摄影同好会"));
        JSONObject c = AppHost.server().store.first("circles", x -> "摄影同好会".equals(x.getString("name")));
        assertNotNull(c);
        assertEquals("13930030001", c.getString("creator"));
        // The school is never typed on the form; it must come from the signed-in user's
        // registration.
        assertEquals("北京大学", c.getString("school"));

        // the owner sees "disband"; confirming it removes the circle
        host.until(() -> host.view(R.id.head_entercircle_disband).getVisibility() == View.VISIBLE);
        host.click(R.id.head_entercircle_disband);
        host.clickText("确定");
        host.until(() -> "解散圈子成功！".equals(AppHost.lastToast()));
        // The store must no longer hold any circle with this name.
        assertNull(AppHost.server().store.first("circles", x -> "摄影同好会".equals(x.getString("name"))));
        host.until(() -> !(host.top() instanceof EnterCircleActivity));
    }
}
