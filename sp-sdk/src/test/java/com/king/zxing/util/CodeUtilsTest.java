/*
 * Renders a string as a 400-pixel QR code with CodeUtils.createQRCode, reads the bitmap's pixels
 * back and decodes them with ZXing's QRCodeReader, which must return the same text.
 */
package com.king.zxing.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login QR code SPLogin shows must scan back to the qrcode_uid it was made from. */
@RunWith(RobolectricTestRunner.class)
public class CodeUtilsTest {

    @Test
    public void qrCodeDecodesBackToItsText() throws Exception {
        // The text mixes ASCII, a space and Chinese characters, so the encoding must keep
        // non-ASCII text intact.
        String uid = "qr_5f3a9c 登录";
        Bitmap bitmap = CodeUtils.createQRCode(uid, 400);
        // getPixels with a stride of 400 copies the whole bitmap, row by row, into the ARGB array
        // the luminance source reads; this assumes the bitmap is exactly 400 by 400.
        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)));
        assertEquals(uid, new QRCodeReader().decode(image).getText());
    }
}
