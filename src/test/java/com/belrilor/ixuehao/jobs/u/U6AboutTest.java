/*
 * Opens the about screen from settings and checks its three web pages and its invite share.
 * assertPage checks the page title, the URL loaded into the WebView, and the served HTML, then
 * returns to the about list. The share must be an ACTION_SEND whose text ends with the user's
 * number. The list is fetched again after the pages because it was left and reopened.
 */
package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.AboutMe;
import com.belrilor.ixuehao.me.RegisteInvite;
import com.belrilor.ixuehao.me.SetActivity;
import com.belrilor.ixuehao.utils.UserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

/** U6: about, product intro, terms and contact pages from the settings; invite classmates by a share text. */
@RunWith(AppTestRunner.class)
public class U6AboutTest {

    @Test
    public void aboutPagesAndInvite() {
        AppHost.registerUser("13960000006", "secret1", "小王", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13960000006", "secret1");
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        host.click(R.id.me_swift_setting_layout);
        host.until(() -> host.top() instanceof SetActivity);
        host.click(R.id.set_complaints);
        host.until(() -> host.top() instanceof AboutMe);

        ListView list = host.view(R.id.aboutme_listview);
        // The second row, position 1, opens the product intro.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.settle();
        assertPage(host, "产品介绍", "/production_introduce.html");
        // The terms and contact pages are opened from controls on the about screen itself.
        host.click(R.id.registe_invite);
        assertPage(host, "服务条款", "/serviceProtocol.html");
        host.click(R.id.about_we);
        assertPage(host, "联系我们", "/aboutUS.html");

        // The list is looked up again after returning from the pages.
        list = host.view(R.id.aboutme_listview);
        // The fourth row, position 3, starts the share.
        list.performItemClick(list.getChildAt(3), 3, 3);
        // Reads the started intent without removing it from the queue.
        Intent share = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String ixuehao = UserUtils.getInstance(host.top()).getIxuehao();
        // The user's number must be non-empty, or the endsWith check below would prove little.
        assertTrue(ixuehao.length() > 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("我的学号:" + ixuehao));
        host.settle();
        // Sharing must leave the about screen on top.
        assertTrue(host.top() instanceof AboutMe);
    }

    /**
     * Must be called right after a page is opened from the about screen. It leaves the user back
     * on the about screen, ready for the next page.
     */
    private static void assertPage(AppHost host, String title, String page) {
        host.until(() -> host.top() instanceof RegisteInvite);
        assertEquals(title, ((TextView) host.view(R.id.registe_title)).getText().toString());
        // The WebView must have loaded the page from the test server, given as the server URL
        // followed by the path.
        assertEquals(AppHost.server().url() + page, shadowOf((WebView) host.view(R.id.me_webview)).getLastLoadedUrl());
        // The served page must carry the title as its h1 heading.
        assertTrue(AppHost.http("GET", page, null).contains("<h1>" + title + "</h1>"));
        host.click(R.id.registe_back);
        host.until(() -> host.top() instanceof AboutMe);
    }
}
