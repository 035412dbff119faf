/*
 * Drives the 扫一扫 scanner with generated frames instead of a camera. `decode` reports whether a
 * frame held a code. An empty frame keeps the scanner open. A QR code of the friend's phone hash
 * opens that user's profile, and a QR code of an event id opens the event's details. `openScanner`
 * reaches the scanner through tab 3's quick panel each time. `qr` renders text as a
 * black-and-white bitmap.
 */
package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.MipcaActivityCapture;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.utils.MD5Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * E17: 扫一扫 from the "+" panel; the camera's frames are handed to the scanner as the device would: a frame without
 * a code keeps it scanning, a user's card code opens that user's profile, an event's code opens the event.
 */
@RunWith(AppTestRunner.class)
public class E17ScanQrTest {

    /**
     * Two accounts are used: the signed-in user and the friend whose code is scanned.
     */
    private static final String ME = "13917000001", FRIEND = "13917000002";

    @Test
    public void scanUserAndEventCodes() throws Exception {
        AppHost.registerUser(ME, "secret1", "小明", "北京大学");
        AppHost.registerUser(FRIEND, "secret2", "扫码好友", "清华大学");
        // The friend starts the event, and its server-side id becomes the second code.
        JSONObject event = Events.add(FRIEND, "扫码活动", "清华大学", 2);
        AppHost host = new AppHost();
        host.signIn(ME, "secret1");

        MipcaActivityCapture scanner = openScanner(host);
        // A freshly created bitmap shows no code, so decoding fails and the scanner must stay on
        // top.
        assertFalse(scanner.decode(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertTrue(host.top() instanceof MipcaActivityCapture);
        // The card code carries the MD5 of the phone number rather than the number itself.
        assertTrue(scanner.decode(qr(MD5Util.getmd5(FRIEND))));
        host.settle();
        host.until(() -> host.top() instanceof AttentionActivity);
        host.until(() -> host.texts().contains("扫码好友"));
        host.back();

        // After returning from the profile, the scanner is opened again through the same panel.
        scanner = openScanner(host);
        assertTrue(scanner.decode(qr(event.getString("id"))));
        host.settle();
        host.until(() -> host.top() instanceof NewActivityDetails);
        host.until(() -> host.texts().contains("扫码活动"));
    }

    private static MipcaActivityCapture openScanner(AppHost host) {
        host.click(R.id.rb_tab3);
        GridView fast = host.view(R.id.fast_gridview);
        // The sixth cell, at index 0-based 5, of the quick grid is the scan entry.
        fast.getChildAt(5).findViewById(R.id.fast_grid_image).performClick(); // 扫一扫
        host.until(() -> host.top() instanceof MipcaActivityCapture);
        return (MipcaActivityCapture) host.top();
    }

    /** A camera frame showing the QR code of text. */
    private static Bitmap qr(String text) throws Exception {
        // The matrix is 240 by 240 modules, each true module to be painted black.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            // Pixels are stored row by row, so (x, y) maps to y*width+x; at width 240, (3, 2)
            // lands at 483.
            for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
