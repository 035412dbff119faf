/*
 * Opens the signed-in user's QR card by going from the side menu's head to the profile page and
 * then to the card. It checks the name and school shown, then reads the card's bitmap and decodes
 * it with ZXing. The decoded text must equal MD5 of the user's phone.
 */
package com.belrilor.ixuehao.jobs.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.me.QrcodeActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;
import org.junit.runner.RunWith;

/** U3: my QR code card, from the side menu's head through my profile page; the code holds MD5 of my phone. */
@RunWith(AppTestRunner.class)
public class U3QrcodeCardTest {

    @Test
    public void showMyQrcodeCard() throws Exception {
        AppHost.registerUser("13930000003", "secret1", "小芳", "清华大学");
        AppHost host = new AppHost();
        host.signIn("13930000003", "secret1");
        ((TabActivity) host.top()).getCurrentActivity().findViewById(R.id.campus_user_head_img).performClick();
        host.settle();
        // The head row of the side menu leads to the profile page, and the QR card is reached from
        // there.
        host.click(R.id.me_swift_head_layout);
        host.until(() -> host.top() instanceof AttentionActivity);
        host.click(R.id.activity_attention_qrcode_layout);
        host.until(() -> host.top() instanceof QrcodeActivity);

        assertEquals("小芳", ((TextView) host.view(R.id.activity_qrcode_name)).getText().toString());
        assertEquals("清华大学", ((TextView) host.view(R.id.activity_qrcode_school)).getText().toString());
        // The image must hold a BitmapDrawable, or the cast throws.
        Bitmap qr = ((BitmapDrawable) ((ImageView) host.view(R.id.activity_me_information_qrcode_image)).getDrawable()).getBitmap();
        // One int per pixel; a 300 × 300 code needs 90,000 entries.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The ARGB pixels become luminance, HybridBinarizer turns them to black and white, and the
        // reader throws when no code is found, which fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(MD5Util.getmd5("13930000003"), text);
        // The user block of the card must be shown along with the code.
        assertTrue(host.view(R.id.qr_user_layout).isShown());
    }
}
