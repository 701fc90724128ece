package com.sp.sdk.utils;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Channel written into the installed apk's zip comment by the ad platform's channel packaging;
 * "" when there is none.
 */
public class GDTReaderUtil {

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
