/*
 * Walks one user through deleting their own post and reporting another. After a school_admins row
 * is written straight into the store, the same user pins, unpins and mutes, then keeps a reported
 * post. Results are checked through toasts, shown texts and the server Store held in db across all
 * steps. The admin row is inserted only after the report step, so the earlier options are those of
 * a plain user. The topic object t read after pinning is checked again after unpinning without a
 * fresh byId, so that check relies on the store changing that object in place.
 */
package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.ReportActivity;
import com.belrilor.ixuehao.circle.ui.ReportContentActivity;
import com.belrilor.ixuehao.circle.ui.SchoolManagerMorePostsActivity;
import com.belrilor.ixuehao.circle.ui.TopReasonActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.Store;

/**
 * P7: delete my post; report a post (no reason refused); as a manager pin a post with a reason, see the pins, keep a
 * pinned post, unpin it and mute its author; keep a reported post.
 */
@RunWith(AppTestRunner.class)
public class P7ManagePostsTest {

    @Test
    public void deleteReportPinAndMute() {
        AppHost.registerUser("13907000001", "secret1", "小明", "北京大学");
        AppHost.registerUser("13907000002", "secret2", "小红", "北京大学");
        int ad = Posts.post("13907000002", "北京大学", "违规广告");
        int mine = Posts.post("13907000001", "北京大学", "我的旧帖");
        Store db = AppHost.server().store;
        db.insert("forbids", new JSONObject().fluentPut("school", "复旦大学").fluentPut("phone", "13907000002")); // muted elsewhere
        AppHost host = new AppHost();
        host.signIn("13907000001", "secret1");
        ListView feed = Posts.tab(host).findViewById(R.id.activity_campus_posts_recyclerview);

        Posts.tapRow(host, feed, "我的旧帖");
        host.click(R.id.posts_share_btn);
        host.clickText("删除");
        host.clickText("确定");
        assertEquals("删除完成", AppHost.lastToast());
        // byId returns null once the topic row is gone from "topics".
        assertNull(db.byId("topics", mine));
        // The post screen has closed, so the feed fetched before can be tapped again below.
        assertTrue(!(host.top() instanceof PostsActivity));

        Posts.tapRow(host, feed, "违规广告");
        host.click(R.id.posts_share_btn);
        host.clickText("举报");
        assertTrue(host.top() instanceof ReportActivity);
        host.click(R.id.report_comple);
        // The empty-reason refusal is a dialog rather than a toast, so it is read from the shown
        // texts and closed with 确定 before a reason is picked.
        assertTrue(host.texts().contains("您还没有填写理由"));
        host.clickText("确定");
        Posts.tapRow(host, (ListView) host.view(R.id.report_listview), "广告骚扰");
        host.type(R.id.report_edittext, "刷屏");
        host.click(R.id.report_comple);
        assertEquals("举报成功", AppHost.lastToast());
        // The stored reason is the picked list reason followed directly by the typed text: 广告骚扰
        // plus 刷屏 gives 广告骚扰刷屏.
        assertEquals("广告骚扰刷屏", db.first("topic_reports", r -> true).getString("reason"));
        host.back();

        // the school makes 小明 a manager
        Posts.admin("北京大学", "13907000001");
        // The post is opened afresh after the admin row exists, and the pin option is looked for
        // on this new screen.
        Posts.tapRow(host, feed, "违规广告");
        host.click(R.id.posts_share_btn);
        host.clickText("置顶");
        assertTrue(host.top() instanceof TopReasonActivity);
        host.type(R.id.top_reason_edittext, "警示大家");
        host.click(R.id.top_reason_sure);
        assertEquals("帖子置顶成功", AppHost.lastToast());
        JSONObject t = db.byId("topics", ad);
        // settop is 1 once pinned; the unpin below is expected to bring it back to 0.
        assertEquals(1, t.getIntValue("settop"));
        host.click(R.id.posts_share_btn);
        assertTrue(host.texts().contains("取消置顶")); // the options follow the pin
        host.click(R.id.posts_selection_cancel);
        host.back();

        // tapInTab finds the view in the current tab's activity, so the two back presses above
        // must leave the main tab screen on top.
        Posts.tapInTab(host, R.id.activity_school_name_tv);
        Posts.tapInTab(host, R.id.school_dialog_guanli);
        host.click(R.id.campus_manager_top_layout);
        assertTrue(host.top() instanceof SchoolManagerMorePostsActivity);
        // Posts.page collects only shown views, so the pin reason must be drawn on the manager
        // list's rows.
        assertTrue(Posts.page(host).contains("警示大家"));
        Posts.tapRow(host, ((com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView)
                host.view(R.id.activity_school_manager_top_lv)).getRefreshableView(), "警示大家");
        assertTrue(host.top() instanceof PostsActivity);
        host.click(R.id.posts_share_btn);
        host.clickText("取消置顶");
        assertEquals("取消置顶成功", AppHost.lastToast());
        assertEquals(0, t.getIntValue("settop"));
        host.click(R.id.posts_share_btn);
        assertTrue(host.texts().contains("置顶"));
        // The options sheet, which offers 置顶 again after the unpin, also offers 禁言 for the post's
        // author.
        host.clickText("禁言");
        assertEquals("禁言成功", AppHost.lastToast());
        assertTrue(db.first("forbids", f -> "13907000002".equals(f.getString("phone"))) != null);
        host.back();
        host.back();
        host.click(R.id.campus_manager_report_layout);
        assertTrue(host.top() instanceof ReportContentActivity);
        // Keeping the report marks it processed while the topic row stays, as the next two
        // assertions check.
        host.click(R.id.adapter_reportcontent_text_no);
        assertTrue(db.first("topic_reports", r -> true).getBooleanValue("processed"));
        assertTrue(db.byId("topics", ad) != null);
        // the row drawn again still shows the report as kept
        ListView reports = ((com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView)
                host.view(R.id.reportcontent_pulllist)).getRefreshableView();
        ((android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) reports.getAdapter()).getWrappedAdapter())
                .notifyDataSetChanged();
        host.settle();
        // The adapter was forced to redraw and the host settled, so the kept marker must come from
        // the stored report rather than only from the click.
        assertEquals(android.view.View.VISIBLE, host.view(R.id.adapter_reportcontent_text_yes).getVisibility());
    }
}
