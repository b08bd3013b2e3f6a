/*
 * Exercises MyQRActivity's card-number screen against its SharedPreferences file. A number that is
 * not ten digits gets a toast, and a ten-digit one is stored under kahao and shown as a QR code. A
 * reopened screen hides the input and shows the stored code, and its delete button removes the
 * card and closes the screen. To read the code back, decode takes the ImageView's bitmap and runs
 * it through ZXing, and hexOfBase64 builds the text the code is expected to hold.
 */
package com.android.tlkj.longquan.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyQRActivityTest extends AppTest {

    @Test
    public void storesTheCardShowsItsQrCodeAndDeletesIt() throws Exception {
        SharedPreferences cards = RuntimeEnvironment.getApplication()
                .getSharedPreferences("yezhuxinxikahao", Context.MODE_PRIVATE);
        // Cleared first so the screen opens with no stored card, which is why the delete button
        // must be hidden.
        cards.edit().clear().commit();
        MyQRActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.delete_cardid).getVisibility());
        EditText number = activity.findViewById(R.id.myqr_number);
        number.setText("12345");
        activity.findViewById(R.id.myqr_btn).performClick();
        assertEquals("业主信息卡号为10位数字，请核实！", ShadowToast.getTextOfLatestToast());
        number.setText("0123456789");
        activity.findViewById(R.id.myqr_btn).performClick();
        assertEquals("0123456789", cards.getString("kahao", ""));
        // A ten-digit number gives the payload "0123456789|||". Its 13 bytes become 20 Base64
        // characters, the last two '=' padding, and so 40 hex digits.
        assertEquals(hexOfBase64("0123456789|||"), decode(activity));

        // A second screen on the same preferences must find the stored card, hide the input and
        // show the same code without any typing.
        MyQRActivity again = open();
        assertEquals(View.GONE, again.findViewById(R.id.myqr_number).getVisibility());
        assertEquals(hexOfBase64("0123456789|||"), decode(again));
        again.findViewById(R.id.delete_cardid).performClick();
        assertFalse(cards.contains("kahao"));
        assertTrue(again.isFinishing());
    }

    private static MyQRActivity open() {
        return Robolectric.buildActivity(MyQRActivity.class, new Intent().putExtra("title", "我的二维码")).setup().get();
    }

    private static String hexOfBase64(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : Base64.getEncoder().encode(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String decode(MyQRActivity activity) throws Exception {
        ImageView img = activity.findViewById(R.id.myqr_img);
        idleUntil("the QR code", () -> img.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertNotNull(bitmap);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Stride w fills the array row after row, which is the layout RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the pixels black and white, and QRCodeReader throws if it finds no
        // code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
