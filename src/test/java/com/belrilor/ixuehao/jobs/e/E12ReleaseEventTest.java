/*
 * Walks the release flow of an event from the "+" tab. First it puts a real JPEG in the device's
 * media store so the gallery picker has something to show. On the release page it accepts the
 * rules and fills in the details, type, tomorrow's date, start and end hours, a place chosen from
 * the search suggestions, and a cropped poster. It then checks that a one-character title is
 * refused, and that a valid title is stored on the server with every field. The stored poster must
 * exist in both its normal and _big forms, a discussion post must be linked to the event's id, and
 * the event must appear in the event list.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.ui.CropImageActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.ui.ReleaseActivity;
import com.belrilor.ixuehao.activity.ui.SelectPlaceActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.widget.imagechooser.ui.AllImageListActivity;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * E12: release an event from the "+" panel: rules accepted, title, details, type, date and times, a place found by
 * the place search, a poster picked from the gallery and cropped; a too short title is refused first. The event is
 * stored with its poster, its discussion post is created, its details open, and it shows in the event list.
 */
@RunWith(AppTestRunner.class)
public class E12ReleaseEventTest {

    /**
     * Phone number of the only user, who releases the event.
     */
    private static final String ME = "13912000001";

    @Test
    public void releaseAnEvent() throws Exception {
        AppHost.registerUser(ME, "secret1", "小明", "北京大学");
        // The media store row gives the picture a file path, but the file itself must be written
        // below for the gallery to load an image.
        ContentValues shot = new ContentValues(); // the device's gallery holds a picture
        shot.put(MediaStore.Images.Media.DISPLAY_NAME, "poster.jpg");
        shot.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting returns the new row's URI, which is queried next for the DATA column holding
        // the file path.
        android.net.Uri picture = AppHost.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);
        android.database.Cursor at = AppHost.app().getContentResolver().query(picture, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        at.moveToFirst();
        java.io.File file = new java.io.File(at.getString(0));
        at.close();
        // The path's directories may not exist yet, and ImageIO cannot write into a missing
        // directory.
        file.getParentFile().mkdirs();
        // A 320 by 240 all-black RGB image is enough to pass through the picker and the crop page.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);
        AppHost host = new AppHost();
        host.signIn(ME, "secret1");
        host.click(R.id.rb_tab3);
        GridView fast = host.view(R.id.fast_gridview);
        // The first cell of the fast grid is the release-event entry.
        fast.getChildAt(0).findViewById(R.id.fast_grid_image).performClick(); // 发布活动
        host.until(() -> host.top() instanceof ReleaseActivity);
        // The rules dialog must be accepted before the form can be used.
        host.clickText("同意");

        host.type(R.id.activity_release_details_edittext, "一起读书，分享心得");
        host.click(R.id.activity_release_type);
        host.clickText("讲座");
        Calendar day = Calendar.getInstance();
        // Tomorrow, so the event date lies in the future; the same Calendar builds the expected
        // date string below.
        day.add(Calendar.DAY_OF_MONTH, 1);
        host.click(R.id.activity_release_date);
        // The date field opens a DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, as DatePickerDialog expects, so the fields pass straight
        // through.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's callback update the form before the next field is set.
        host.settle();
        setTime(host, R.id.activity_release_time_start, 9);
        // A prompt shows after the start time is set and must be dismissed before the end-time
        // field can be tapped.
        host.clickText("我知道了");
        setTime(host, R.id.activity_release_time_end, 11);

        host.click(R.id.activity_release_address);
        host.until(() -> host.top() instanceof SelectPlaceActivity);
        host.type(R.id.auto, "北京大学");
        ListView places = host.view(R.id.place_value);
        // The place search fills its list asynchronously, so the test waits for at least one
        // suggestion.
        host.until(() -> places.getCount() > 0);
        // The first suggestion is chosen by tapping its text.
        host.clickText(places.getAdapter().getItem(0).toString());
        host.click(R.id.activity_select_place_submit);
        host.until(() -> host.top() instanceof ReleaseActivity);
        // The address field shows the full place name of the chosen suggestion.
        assertEquals("北京市北京大学百周年纪念讲堂", ((TextView) host.view(R.id.activity_release_address)).getText().toString());

        host.click(R.id.activity_release_photo_btn);
        // Picks the gallery source from the photo options rather than the camera.
        host.clickText("本地图片");
        host.until(() -> host.top() instanceof AllImageListActivity);
        GridView gallery = host.view(R.id.image_list_grid);
        // The only picture in the gallery is the one written above, at grid position 0.
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        host.click(R.id.image_list_done);
        host.until(() -> host.top() instanceof CropImageActivity);
        // Submitting the crop returns to the release page with the poster set.
        host.click(R.id.id_crop_image_submit);
        host.until(() -> host.top() instanceof ReleaseActivity);

        host.type(R.id.activity_release_activity_edittext, "读");
        host.click(R.id.activity_release_preview);
        // A one-character title is below the two-character minimum, so preview is refused with
        // this toast and the page stays open.
        assertEquals("活动标题必须在2到15字之间", AppHost.lastToast());
        host.type(R.id.activity_release_activity_edittext, "读书分享会");
        host.click(R.id.activity_release_preview);
        host.until(() -> host.top() instanceof NewActivityDetails);
        // Settles for 1000 before the server store is checked.
        host.settle(1000);

        JSONObject a = AppHost.server().store.first("activities", x -> "读书分享会".equals(x.getString("name")));
        assertNotNull(a);
        assertEquals(ME, a.getString("starter"));
        assertEquals("讲座", a.getString("type"));
        // Hours are stored as four digits with no separator: 9 o'clock becomes 0900.
        assertEquals("0900", a.getString("time_start"));
        assertEquals("1100", a.getString("time_end"));
        // The date is stored as a four-digit year, a two-digit month and a two-digit day with no
        // separators, built from the same Calendar.
        assertEquals(String.format("%1$tY%1$tm%1$td", day), a.getString("date"));
        assertEquals("北京市北京大学百周年纪念讲堂", a.getString("address"));
        // Keeps only the last poster/name part of the poster URL as the store key: for example, a
        // URL ending in /files/poster/p1.jpg gives poster/p1.jpg.
        String key = a.getString("poster").replaceAll("^.*/(poster/[^/]+)$", "$1");
        assertTrue(AppHost.server().store.files.containsKey(key));
        // A second, larger copy is stored under the same key with _big added before .jpg.
        assertTrue(AppHost.server().store.files.containsKey(key.replace(".jpg", "_big.jpg")));
        // The discussion post is created after the event, so the test waits for a topic whose
        // activity_id is the new event's id.
        host.until(() -> AppHost.server().store.first("topics", t -> t.getLongValue("activity_id") == a.getLongValue("id")) != null);
        assertTrue(host.texts().contains("读书分享会"));
        // Prints the stored files, the event and the topics to the test output.
        System.out.println("FILES " + AppHost.server().store.files.keySet() + " A " + a + " TOPICS " + AppHost.server().store.table("topics"));

        host.back(); // the new event is in the event list
        host.until(() -> host.top() instanceof MainActivity);
        host.click(R.id.rb_tab4);
        ListView list = Events.tabView(host, R.id.activity_home_lv);
        // Waits until the list's texts include the new title, which covers a reload of the list.
        host.until(() -> Events.texts(list).contains("读书分享会"));
    }

    /**
     * Taps a time field, sets the latest TimePickerDialog to the given hour with 0 minutes,
     * confirms it, and settles so the form shows the value.
     */
    private static void setTime(AppHost host, int field, int hour) {
        host.click(field);
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, 0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }
}
