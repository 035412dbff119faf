/*
 * Walks a signed-in user through a school's hot tag on the campus tab. It first seeds the server's
 * store with two users, a tagged post, an untagged post and the school's tag list. It then checks
 * that the tag's post list leaves out the untagged post, and that writing a post starts with the
 * tag and can switch to another tag. Each step waits with host.until on the top activity or on
 * shown texts, since screens change only after the app reacts.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.belrilor.ixuehao.circle.ui.CreatePostsActivity;
import com.belrilor.ixuehao.circle.ui.SchoolLabelActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * C10: a hot tag of the campus tab opens the tag's posts (posts without the tag stay out); "join the topic"
 * writes a post with the tag, and another tag of my school is picked while writing.
 */
@RunWith(AppTestRunner.class)
public class C10LabelPostsTest {

    @Test
    public void labelPostsAndPickALabel() {
        AppHost.registerUser("13930100001", "secret1", "我", "北京大学");
        AppHost.registerUser("13930100002", "secret2", "学长", "北京大学");
        AppHost.http("POST", "/school/北京大学/topics", "{\"content\":\"英语一真题\",\"creator\":\"13930100002\",\"school\":\"北京大学\",\"tags\":[\"考研\"]}");
        AppHost.http("POST", "/school/北京大学/topics", "{\"content\":\"食堂新菜\",\"creator\":\"13930100002\",\"school\":\"北京大学\"}");
        // The tag row goes straight into the store rather than through an HTTP route, and it
        // supplies "北大讲座", which the tag picker lists later.
        AppHost.server().store.insert("school_tags", com.alibaba.fastjson.JSON.parseObject("{\"school\":\"北京大学\",\"tags\":[\"考研\",\"北大讲座\"]}"));
        AppHost host = new AppHost();
        host.signIn("13930100001", "secret1");
        host.until(() -> host.texts().contains("# 考研 #"));

        AppHost.tap(shown(host, "# 考研 #"));
        host.clickText("阅读相关内容");
        // Waiting for the tagged post as well as the activity means the list has loaded, so the
        // assertNull below cannot pass merely because nothing is shown yet.
        host.until(() -> host.top() instanceof CampusActivity && shown(host, "英语一真题") != null);
        assertNull(shown(host, "食堂新菜"));
        host.back();

        host.until(() -> !(host.top() instanceof CampusActivity) && host.texts().contains("# 考研 #"));
        AppHost.tap(shown(host, "# 考研 #"));
        host.clickText("参与话题讨论");
        host.until(() -> host.top() instanceof CreatePostsActivity);
        // The chosen tag reaches the writing screen as the "label" extra.
        assertEquals("考研", host.top().getIntent().getStringExtra("label"));
        host.click(R.id.create_posts_label);
        host.until(() -> host.top() instanceof SchoolLabelActivity && shown(host, "北大讲座") != null);
        shown(host, "北大讲座").performClick();
        host.until(() -> host.top() instanceof CreatePostsActivity);
        host.until(() -> "北大讲座".equals(((TextView) host.view(R.id.create_posts_label_button)).getText().toString()));
    }

    /**
     * Searches only the top activity's decor view and returns null when no shown view carries the
     * text.
     */
    private static View shown(AppHost host, String text) {
        return AppHost.findShownByText(host.top().getWindow().getDecorView(), text);
    }
}
