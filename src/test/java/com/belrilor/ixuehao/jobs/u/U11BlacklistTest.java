/*
 * Tests the blacklist screen, reached from the side menu, against the Easemob contact manager's
 * blacklist of MD5 user names. It waits for the chat connection, then expects the empty view. It
 * lists one blacklisted user and removes them through a confirm dialog. It then adds twelve
 * entries and scrolls, so that the row tapped first is reused for another user; its button must
 * remove that shown user. openBlacklist leads from the current tab to the blacklist screen.
 */
package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.BlacklistActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/** U11: my blacklist from the side menu: empty at first; a blacklisted user is shown and removed from it, also from a scrolled list. */
@RunWith(AppTestRunner.class)
public class U11BlacklistTest {

    @Test
    public void blacklist() throws Exception {
        AppHost.registerUser("13911100001", "secret1", "黑一", "北京大学");
        AppHost.registerUser("13911100002", "secret1", "黑二", "北京大学");
        AppHost host = new AppHost();
        host.signIn("13911100001", "secret1");
        // The test waits for the chat manager's connection before reading or changing the
        // blacklist.
        host.until(() -> EMChatManager.getInstance().isConnected());
        openBlacklist(host);
        host.until(() -> host.view(R.id.black_empty_view).getVisibility() == View.VISIBLE);
        host.click(R.id.blacklist_back);
        host.until(() -> host.top() instanceof MainActivity);

        // Blacklist entries are keyed by the MD5 of the phone, so getmd5 builds the same name the
        // screen lists as 黑二.
        EMContactManager.getInstance().addUserToBlackList(MD5Util.getmd5("13911100002"), false);
        openBlacklist(host);
        ListView list = host.view(R.id.blacklist_listview);
        host.until(() -> list.getChildCount() == 1
                && "黑二".equals(((TextView) list.getChildAt(0).findViewById(R.id.adapter_blacklist_name)).getText().toString()));

        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getChildAt(0).findViewById(R.id.adapter_blacklist_remove).performClick();
        host.settle();
        host.clickText("确定");
        // After confirming, the adapter count, the chat blacklist and the child count must all
        // reach zero.
        host.until(() -> list.getAdapter().getCount() == 0);
        assertTrue(EMContactManager.getInstance().getBlackListUsernames().isEmpty());
        assertEquals(0, list.getChildCount());

        // a long list: the row tapped first is scrolled away and reused; its button removes the user it now shows
        for (int i = 10; i < 22; i++) EMContactManager.getInstance().addUserToBlackList(MD5Util.getmd5("139111000" + i), false);
        host.click(R.id.blacklist_back);
        host.until(() -> host.top() instanceof MainActivity);
        openBlacklist(host);
        ListView many = host.view(R.id.blacklist_listview);
        host.until(() -> many.getChildCount() > 0);
        View first = many.getChildAt(0);
        many.performItemClick(first, 0, 0);
        // Scrolling by two row heights pushes the first row off screen, so the list recycles it
        // for a later position.
        many.scrollListBy(first.getHeight() * 2);
        host.settle();
        // The user the reused row now shows sits at its child index plus the first visible
        // position.
        String shown = (String) many.getItemAtPosition(many.getFirstVisiblePosition() + many.indexOfChild(first));
        assertTrue(many.indexOfChild(first) > 0 && many.getFirstVisiblePosition() > 0);
        first.findViewById(R.id.adapter_blacklist_remove).performClick();
        host.settle();
        host.clickText("确定");
        // Twelve entries less the one removed leave eleven.
        host.until(() -> many.getAdapter().getCount() == 11);
        // The user removed must be the one the reused row shows now, not the one it showed when it
        // was first tapped.
        assertFalse(EMContactManager.getInstance().getBlackListUsernames().contains(shown));
    }

    /**
     * Clicks the head image of the tab host's current activity to open the side menu, then its
     * blacklist entry. The top screen must be a TabActivity when this is called.
     */
    private static void openBlacklist(AppHost host) {
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        host.click(R.id.me_swift_black_layout);
        host.until(() -> host.top() instanceof BlacklistActivity);
    }
}
