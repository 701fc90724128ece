/*
 * Loads a picture from a URL on a new background thread, decodes it to a bitmap and posts it to
 * the activity's UI thread to set on the ImageView. Failures are only logged and leave the view
 * unchanged.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

    /** Downloads the picture off the main thread and shows it in the view. */
    public void loadImage(final Activity activity, final ImageView imageView, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream whether decoding succeeds or fails.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream gives null for data that is not an image, and then the view
                    // keeps its current picture.
                    if (bitmap != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtil.e("ImageUtils", "loadImage " + url + ": " + e.getMessage());
                }
            }
        }).start();
    }
}
