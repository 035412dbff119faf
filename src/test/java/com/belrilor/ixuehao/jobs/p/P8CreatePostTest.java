package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.EditText;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.CreatePostsActivity;
import com.belrilor.ixuehao.circle.ui.SchoolLabelActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.Store;

/** P8: write a post with text, a smiley and a label; keep a draft; an empty post is refused. */
@RunWith(AppTestRunner.class)
public class P8CreatePostTest {

    @Test
    public void createAPost() {
        AppHost.registerUser("13908000001", "secret1", "小明", "北京大学");
        Store db = AppHost.server().store;
        AppHost host = new AppHost();
        host.signIn("13908000001", "secret1");
        Posts.tapInTab(host, R.id.activity_campus_create_posts_btn);
        assertTrue(host.top() instanceof CreatePostsActivity);

        host.click(R.id.create_posts_complete);
        assertTrue(host.texts().contains("帖子内容不能为空"));
        host.clickText("确定");

        // a draft is kept and comes back
        host.type(R.id.create_posts_content, "草稿");
        host.back();
        host.clickText("保存草稿");
        Posts.tapInTab(host, R.id.activity_campus_create_posts_btn);
        assertEquals("草稿", ((EditText) host.view(R.id.create_posts_content)).getText().toString());

        host.type(R.id.create_posts_content, "新学期加油");
        ((EditText) host.view(R.id.create_posts_content)).setSelection(5); // typed: the cursor is at the end
        host.click(R.id.create_posts_moji);
        AdapterView<?> smileys = host.view(R.id.gridview);
        smileys.performItemClick(smileys.getChildAt(0), 0, 0);
        assertTrue(host.texts().contains("11/500"));

        host.click(R.id.create_posts_label);
        assertTrue(host.top() instanceof SchoolLabelActivity);
        host.type(R.id.schoollabel_content, "迎新");
        String label = ((android.widget.TextView) host.view(R.id.school_label_heard)).getText().toString();
        ((android.view.View) host.view(R.id.school_label_heard).getParent()).performClick();
        host.settle();
        assertTrue(host.top() instanceof CreatePostsActivity);

        host.click(R.id.create_posts_complete);
        host.settle(1000);
        JSONObject t = db.first("topics", x -> "13908000001".equals(x.getString("creator")));
        assertEquals("新学期加油[ee_1]", t.getString("content"));
        assertEquals(label, t.getJSONArray("tags").getString(0));
        assertTrue(!(host.top() instanceof CreatePostsActivity));
    }
}
