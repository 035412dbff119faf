package com.belrilor.ixuehao.jobs.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.EditText;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.CreatePostsActivity;
import com.belrilor.ixuehao.circle.ui.PrizeActivity;
import com.belrilor.ixuehao.circle.ui.SchoolLabelActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.widget.imagechooser.ui.AllImageListActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.Store;

/** P8: write a post with text, a smiley, a label and nine gallery pictures, one taken off again; keep a draft; an empty post is refused; the prize draw follows. */
@RunWith(AppTestRunner.class)
public class P8CreatePostTest {

    @Test
    public void createAPost() throws Exception {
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

        // nine pictures from the gallery (the device's gallery holds them)
        byte[] jpeg = db.files.get(Posts.picture("p8.jpg", 0xff3366cc).replaceAll(".*/", ""));
        for (int i = 0; i < 9; i++) {
            ContentValues shot = new ContentValues();
            shot.put(MediaStore.Images.Media.DISPLAY_NAME, "p8_" + i + ".jpg");
            shot.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            android.database.Cursor at = AppHost.app().getContentResolver().query(AppHost.app().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            at.moveToFirst();
            File file = new File(at.getString(0));
            at.close();
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            }
        }
        host.click(R.id.createposts_image);
        host.clickText("从相册中选择");
        host.until(() -> host.top() instanceof AllImageListActivity);
        GridView gallery = host.view(R.id.image_list_grid);
        for (int i = 0; i < 9; i++) gallery.performItemClick(null, i, i);
        host.click(R.id.image_list_done);
        host.until(() -> host.top() instanceof CreatePostsActivity);
        // kept as a draft, the nine come back with no tenth cell to add one more
        host.back();
        host.clickText("保存草稿");
        Posts.tapInTab(host, R.id.activity_campus_create_posts_btn);
        assertEquals(9, ((GridView) host.view(R.id.create_posts_gridview)).getAdapter().getCount());
        GridView picked = host.view(R.id.create_posts_gridview); // the first one taken off again
        AppHost.tap(picked.getChildAt(0).findViewById(R.id.adapter_create_posts_dele));
        host.settle();

        // too long a text is refused by the server; shortened, the post goes out with its pictures
        host.type(R.id.create_posts_content, new String(new char[501]).replace('\0', '长'));
        host.click(R.id.create_posts_complete);
        host.until(() -> host.texts().contains("帖子内容太长"));
        host.clickText("确定");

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
        host.until(() -> db.first("topics", x -> "13908000001".equals(x.getString("creator"))) != null);
        JSONObject t = db.first("topics", x -> "13908000001".equals(x.getString("creator")));
        assertEquals("新学期加油[ee_1]", t.getString("content"));
        assertEquals(label, t.getJSONArray("tags").getString(0));
        assertEquals(8, t.getJSONArray("pics").size());
        String url = t.getJSONArray("pics").getString(0);
        String key = url.substring(url.lastIndexOf('/') + 1);
        // the big picture is stored under the small one's key + "_big", not under its address
        host.until(() -> db.files.containsKey(key) && db.files.containsKey(key.replace(".jpg", "_big.jpg")));
        assertTrue(db.files.keySet().toString(), db.files.keySet().stream().noneMatch(k -> k.endsWith("_big.jpg") && k.contains("/")));

        // the prize draw opens after posting
        host.until(() -> host.top() instanceof PrizeActivity);
    }
}
