/*
 * Covers four ways of finding friends, all reached from the quick panel's search-friends entry
 * after signing in as A. B, C and D are registered at other schools or the same one. The user
 * search follows one result and checks paging and a fresh search. The Contacts provider,
 * registered under the contacts authority, feeds the address-book list. The same-school list must
 * show only schoolmates. The may-know screen is opened with extras built from the server's
 * /user/multi reply. The tap helper clicks list rows by position.
 */
package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.jobs.p.Posts;
import com.belrilor.ixuehao.me.AddAttentionActivity;
import com.belrilor.ixuehao.me.AddFriendActivity;
import com.belrilor.ixuehao.me.ContactActivity;
import com.belrilor.ixuehao.me.MayKnowActivity;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.me.SameSchoolActivity;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** U10: add friends from the "+" panel: search users and follow one, my phone contacts, same-school people; people I may know. */
@RunWith(AppTestRunner.class)
public class U10AddFriendsTest {

    /**
     * A and C share a school, while B and D are at other schools. B is also the only registered
     * number in the address book.
     */
    static final String A = "13910100001", B = "13910100002", C = "13910100003", D = "13910100004";

    /** The device's address book: one registered friend and one number nobody registered. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and order and always returns the same two rows, with columns
         * named by the caller's projection p. Each row holds four values, so addRow throws if the
         * projection has a different length.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"乙同学", B, 0, 1});
            c.addRow(new Object[]{"老邻居", "13700000000", 0, 2});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void addFriends() {
        AppHost.registerUser(A, "secret1", "甲一", "北京大学");
        AppHost.registerUser(B, "secret1", "乙二", "清华大学");
        AppHost.registerUser(C, "secret1", "丙三", "北京大学");
        AppHost.registerUser(D, "secret1", "丁四", "复旦大学");
        // Registers Contacts under the ContactsContract authority, so the app's address-book
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppHost host = new AppHost();
        host.signIn(A, "secret1");
        host.click(R.id.rb_tab3);
        // Finds the shown view labelled with the search-friends text and clicks the grid image in
        // its parent.
        View item = AppHost.findShownByText(host.top().getWindow().getDecorView(), "搜索好友");
        ((View) item.getParent()).findViewById(R.id.fast_grid_image).performClick();
        host.until(() -> host.top() instanceof AddFriendActivity);

        // search users and follow one; pulling up before a search ends at once; an empty key is refused
        host.click(R.id.add_friend_layout);
        host.until(() -> host.top() instanceof AddAttentionActivity);
        // Pulling up before any search must leave no loading text in the list.
        Posts.pullUp(host, R.id.addattention_pulllistview);
        assertNull(AppHost.findShownByText(host.view(R.id.addattention_pulllistview), "正在加载..."));
        host.click(R.id.addattention_search);
        assertEquals("请输入", AppHost.lastToast());
        host.type(R.id.addattention_edittext, "乙二");
        host.click(R.id.addattention_search);
        ListView found = ((PullToRefreshListView) host.view(R.id.addattention_pulllistview)).getRefreshableView();
        host.until(() -> AppHost.findShownByText(found, "乙二") != null);
        ((View) AppHost.findShownByText(found, "乙二").getParent()).findViewById(R.id.search_friend_relation).performClick();
        host.until(() -> "关注成功".equals(AppHost.lastToast()));
        assertTrue(U8FollowsAndFansTest.edge(A, B));
        // no second page; a new search starts again at the first page, in place of the old rows
        Posts.pullUp(host, R.id.addattention_pulllistview);
        host.until(() -> "没有更多数据！".equals(AppHost.lastToast()));
        host.type(R.id.addattention_edittext, "丙三");
        host.click(R.id.addattention_search);
        host.until(() -> AppHost.findShownByText(found, "丙三") != null);
        // found is the same ListView across searches, so B's absence shows that the old rows were
        // replaced rather than added to.
        assertNull(AppHost.findShownByText(found, "乙二"));
        host.back();

        // my phone contacts: the registered friend first, then the number to invite
        tap(host, R.id.add_friend_listview, 0);
        host.until(() -> host.top() instanceof ContactActivity);
        ListView contacts = host.view(R.id.contact_listview);
        // The adapter may be set only after the contacts load, so the wait checks for null before
        // counting. Both provider rows must be listed.
        host.until(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
        assertNotNull(AppHost.findShownByText(contacts.getChildAt(0), "乙同学"));
        assertNotNull(AppHost.findShownByText(contacts.getChildAt(1), "老邻居"));
        tap(host, R.id.contact_listview, 0);
        host.until(() -> host.top() instanceof AttentionActivity);
        // Tapping the registered contact opens that user's page, with B's phone in the otherPhone
        // extra.
        assertEquals(B, host.top().getIntent().getStringExtra("otherPhone"));
        host.back();
        // The first back returns to the contacts list, and the second to the add-friend screen,
        // whose list is tapped next.
        host.back();

        // same-school people: my schoolmates but not me, nor other schools
        tap(host, R.id.add_friend_listview, 3);
        host.until(() -> host.top() instanceof SameSchoolActivity);
        ListView mates = ((PullToRefreshListView) host.view(R.id.same_school_listview)).getRefreshableView();
        host.until(() -> AppHost.findShownByText(mates, "丙三") != null);
        // A shares the school but must not see themselves, and D, at another school, must not be
        // listed.
        assertNull(AppHost.findShownByText(mates, "甲一"));
        assertNull(AppHost.findShownByText(mates, "丁四"));

        // people I may know (nothing in the app opens it: started with the extras its code reads)
        String multi = AppHost.http("POST", "/user/multi", "{\"users\":[{\"phone\":\"" + C + "\"},{\"phone\":\"" + D + "\"}]}");
        // The reply's results array is parsed into UserPhoneResponseEntity objects.
        List<UserPhoneResponseEntity> known = JSON.parseArray(JSON.parseObject(multi).getString("results"), UserPhoneResponseEntity.class);
        // The extras use a count-then-index layout: "size" holds the count, and each entity sits
        // under its index as a string key, "0" and "1" here.
        Intent may = new Intent(host.top(), MayKnowActivity.class).putExtra("size", known.size());
        for (int i = 0; i < known.size(); i++) may.putExtra("" + i, known.get(i));
        host.open(may);
        ListView maybe = host.view(R.id.activity_may_know_listview);
        assertNotNull(AppHost.findShownByText(maybe, "丙三"));
        assertNotNull(AppHost.findShownByText(maybe, "丁四"));
        // Row 1 is expected to be D, the second phone sent in the request, so its page must carry
        // D's phone.
        tap(host, R.id.activity_may_know_listview, 1);
        host.until(() -> host.top() instanceof AttentionActivity);
        assertEquals(D, host.top().getIntent().getStringExtra("otherPhone"));
    }

    /**
     * Clicks the child at the given position through performItemClick, passing the position as
     * both the index and the id, then settles. getChildAt counts from the first visible row, so
     * the position must be a laid-out child near the top.
     */
    static void tap(AppHost host, int listId, int position) {
        ListView list = host.view(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        host.settle();
    }
}
