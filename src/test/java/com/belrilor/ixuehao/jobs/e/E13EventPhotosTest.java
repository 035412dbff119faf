/*
 * Puts a JPEG in the device's media store, then seeds two events by the signed-in starter, one
 * still to come and one ended. Tapping photos on the event still to come is refused with a toast.
 * On the ended event, adding a photo from the gallery stores one entry in that event's pics array
 * and saves the file under its photo key. The photo grid then shows it, and tapping it opens the
 * full-screen viewer with its URL. Last, a photo chosen for deletion and then cancelled with back
 * is still there after deleting is confirmed.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.ui.ImageDetailsActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.ui.PromotersPhotoActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.widget.imagechooser.ui.AllImageListActivity;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * E13: the starter adds a photo to an event that has ended (an event still to come refuses), the photo is uploaded
 * and stored with the event, and it is viewed full screen.
 */
@RunWith(AppTestRunner.class)
public class E13EventPhotosTest {

    /**
     * Phone number of the starter, who owns both events.
     */
    private static final String ME = "13913000001";

    @Test
    public void uploadAndViewPhotos() throws Exception {
        AppHost.registerUser(ME, "secret1", "社长", "北京大学");
        // Only the ended event is kept, because its pics array is checked below.
        Events.add(ME, "迎新晚会", "北京大学", 2);
        JSONObject ended = Events.add(ME, "毕业典礼", "北京大学", -1);
        ContentValues shot = new ContentValues(); // the device's gallery holds a picture
        shot.put(MediaStore.Images.Media.DISPLAY_NAME, "stage.jpg");
        shot.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        android.net.Uri picture = AppHost.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);
        android.database.Cursor at = AppHost.app().getContentResolver().query(picture, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        at.moveToFirst();
        java.io.File file = new java.io.File(at.getString(0));
        at.close();
        // The path's directories may not exist yet, and ImageIO cannot write into a missing
        // directory.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);
        AppHost host = new AppHost();
        host.signIn(ME, "secret1");
        host.click(R.id.rb_tab4);

        open(host, "迎新晚会");
        host.click(R.id.activity_details_photo_layout);
        // An event that has not ended refuses photos at once with this toast and does not open the
        // photo page.
        assertEquals("当前活动尚未结束", AppHost.lastToast());
        host.back();

        open(host, "毕业典礼");
        host.click(R.id.activity_details_photo_layout);
        host.until(() -> host.top() instanceof PromotersPhotoActivity);
        host.click(R.id.activity_photo_submit); // 更多
        // The more button opens a PopupWindow rather than a dialog, so it is fetched through the
        // application's Robolectric shadow.
        PopupWindow more = shadowOf(AppHost.app()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.activity_photo_add_button).performClick();
        host.settle();
        host.until(() -> host.top() instanceof AllImageListActivity);
        GridView gallery = host.view(R.id.image_list_grid);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        host.click(R.id.image_list_done);
        host.until(() -> host.top() instanceof PromotersPhotoActivity);
        // Reads the same JSON object returned when the event was seeded, waiting until the upload
        // has added one entry to its pics.
        host.until(() -> ended.getJSONArray("pics").size() == 1);
        JSONObject pic = ended.getJSONArray("pics").getJSONObject(0);
        // Keeps only the last photo/name part of the URL as the store key: for example, an URL
        // ending in /files/photo/s1.jpg gives photo/s1.jpg.
        String key = pic.getString("url").replaceAll("^.*/(photo/[^/]+)$", "$1");
        assertTrue(pic.getString("url"), AppHost.server().store.files.containsKey(key));

        GridView photos = host.view(R.id.activity_photo_gridview);
        // The grid's items are maps, and the wait ends only once the single item's url equals the
        // stored photo's URL.
        host.until(() -> photos.getCount() == 1 && pic.getString("url").equals(((java.util.Map<?, ?>) photos.getAdapter().getItem(0)).get("url")));
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        host.until(() -> host.top() instanceof ImageDetailsActivity);
        // The viewer receives the URLs as a string list extra named url, with the tapped photo
        // first.
        ArrayList<String> shown = host.top().getIntent().getExtras().getStringArrayList("url");
        assertEquals(pic.getString("url"), shown.get(0));

        // a photo chosen for deleting, then cancelled with back, is kept when deleting is confirmed later
        host.back();
        // In delete mode, a tap on the grid chooses the photo instead of opening the viewer.
        deleteMode(host);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        // Back cancels delete mode, which must drop the choice made above.
        host.back();
        deleteMode(host);
        // Confirming with nothing chosen must leave the one stored photo.
        host.click(R.id.activity_photo_submit); // 确定
        assertEquals(1, ended.getJSONArray("pics").size());
    }

    /**
     * Opens the more popup and taps its delete button, which switches the grid into delete mode;
     * settling lets the grid redraw.
     */
    private static void deleteMode(AppHost host) {
        host.click(R.id.activity_photo_submit); // 更多
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.activity_photo_delete_button).performClick();
        host.settle();
    }

    /**
     * Waits until the list holds at least two entries past the headers, one for each seeded event.
     * It then taps the first event bean with the given name and waits for its details page to
     * start and settle. Entries that are not event beans are skipped. If no row matches, it fails
     * with an AssertionError naming the event.
     */
    private static void open(AppHost host, String name) {
        ListView lv = Events.tabView(host, R.id.activity_home_lv);
        host.until(() -> lv.getCount() >= lv.getHeaderViewsCount() + 2);
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
            Object row = lv.getItemAtPosition(i);
            if (row instanceof ActivityDetailsFastBean && name.equals(((ActivityDetailsFastBean) row).getName())) {
                lv.performItemClick(null, i, 0);
                host.until(() -> host.top() instanceof NewActivityDetails);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
