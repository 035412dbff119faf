/*
 * Runs a school admin through the manager screens reached from the campus tab's school dialog. It
 * seeds an admin row and a mute row, and places a real JPEG in the media store so the gallery has
 * one picture. After signing in, it changes the logo, adds a tag and unmutes a user. Each change
 * is confirmed in the server's store: the school's icon path, the stored file keys, the
 * school_tags array, and the emptied forbids rows.
 */
package com.belrilor.ixuehao.jobs.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.CreateLabelActivity;
import com.belrilor.ixuehao.circle.ui.ForbidActivity;
import com.belrilor.ixuehao.circle.ui.LabelManagerActivity;
import com.belrilor.ixuehao.circle.ui.SchoolManagerActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.widget.imagechooser.ui.AllImageListActivity;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * C11: a school admin opens "管理" from the school dialog of the campus tab, changes the school logo with a gallery
 * picture, adds a school tag (an empty one is refused) and unmutes a muted user.
 */
@RunWith(AppTestRunner.class)
public class C11SchoolAdminTest {

    @Test
    public void logoTagsAndUnmute() throws Exception {
        AppHost.registerUser("13930110001", "secret1", "管理员", "北京大学");
        AppHost.registerUser("13930110002", "secret2", "话痨", "北京大学");
        AppHost.server().store.insert("school_admins", row("school", "北京大学", "phone", "13930110001"));
        AppHost.server().store.insert("forbids", row("school", "北京大学", "phone", "13930110002"));
        ContentValues shot = new ContentValues(); // the device's gallery holds a picture
        shot.put(MediaStore.Images.Media.DISPLAY_NAME, "logo.jpg");
        shot.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into MediaStore yields a URI, and querying that URI's DATA column gives the
        // file path the gallery will read.
        android.database.Cursor at = AppHost.app().getContentResolver().query(AppHost.app().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        at.moveToFirst();
        java.io.File file = new java.io.File(at.getString(0));
        at.close();
        // The parent directory may not exist yet, and ImageIO.write needs it to create the 120×120
        // blank JPEG.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "jpg", file);
        AppHost host = new AppHost();
        host.signIn("13930110001", "secret1");
        // The campus tab runs as the TabActivity's current child, so its views are looked up on
        // that child rather than on host.top().
        Activity campus = ((TabActivity) host.top()).getCurrentActivity();
        host.until(() -> campus.findViewById(R.id.school_dialog_guanli) != null);
        campus.findViewById(R.id.activity_school_name_tv).performClick();
        host.settle();
        // The admin entry exists before the school name is clicked, but it becomes shown only
        // after the dialog opens.
        host.until(() -> campus.findViewById(R.id.school_dialog_guanli).isShown());
        campus.findViewById(R.id.school_dialog_guanli).performClick();
        host.until(() -> host.top() instanceof SchoolManagerActivity);

        host.click(R.id.activity_school_manager_top_school_logo);
        host.clickText("本地图片");
        host.until(() -> host.top() instanceof AllImageListActivity);
        GridView gallery = host.view(R.id.image_list_grid);
        // Clicks the first grid cell, which selects the single picture placed in the gallery
        // above.
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        host.click(R.id.image_list_done);
        // The icon must end in a numbered logo file, for example ".../logo/17.jpg"; a null icon
        // becomes the string "null" and simply fails the match.
        host.until(() -> String.valueOf(AppHost.server().store.first("schools", x -> "北京大学".equals(x.getString("name")))
                .getString("icon")).matches(".*/logo/\\d+\\.jpg"));
        assertTrue(host.top() instanceof SchoolManagerActivity);
        assertTrue(AppHost.server().store.files.keySet().stream().anyMatch(k -> k.matches("(.*/)?logo/\\d+\\.jpg")));

        host.click(R.id.campus_manager_label_layout);
        host.until(() -> host.top() instanceof LabelManagerActivity && shown(host, "考研") != null);
        host.click(R.id.label_add_tv);
        host.until(() -> host.top() instanceof CreateLabelActivity);
        // An empty tag is refused with the toast "请输入", and the screen stays on
        // CreateLabelActivity.
        host.click(R.id.activity_label_manager_submit);
        assertEquals("请输入", AppHost.lastToast());
        host.type(R.id.activity_label_manager_content, "毕业季");
        host.click(R.id.activity_label_manager_submit);
        host.until(() -> host.top() instanceof LabelManagerActivity && shown(host, "毕业季") != null);
        assertTrue(AppHost.server().store.first("school_tags", t -> "北京大学".equals(t.getString("school")))
                .getJSONArray("tags").contains("毕业季"));
        host.back();

        host.until(() -> host.top() instanceof SchoolManagerActivity);
        host.click(R.id.campus_manager_forbid_layout);
        host.until(() -> host.top() instanceof ForbidActivity && shown(host, "话痨") != null);
        // Tapping the muted user selects them, and forbid_cancel_tv then removes their forbids
        // row.
        AppHost.tap(shown(host, "话痨"));
        host.click(R.id.forbid_cancel_tv);
        host.until(() -> AppHost.server().store.find("forbids", f -> "13930110002".equals(f.getString("phone"))).isEmpty());
    }

    private static View shown(AppHost host, String text) {
        return AppHost.findShownByText(host.top().getWindow().getDecorView(), text);
    }

    /**
     * Builds an object from alternating keys and values, e.g. row("school", "北京大学", "phone",
     * "13930110001") gives two fields. An odd count throws at kv[i + 1], and a repeated key keeps
     * its last value.
     */
    private static com.alibaba.fastjson.JSONObject row(String... kv) {
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }
}
