package com.sp.sdk.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManagerUtils {
    /** Shared SDK folder on external storage (login type per game, saved accounts). */
    public static String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/spsdk";
    /** Where account pictures are saved. */
    public static String IMG_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** The whole file as UTF-8 text, "" when it can't be read. */
    public static String readFile(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOUtils.in2out(new FileInputStream(path), out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Writes text (UTF-8) in place of the file's content, making its folders first. */
    public static void writeFile(String path, String text) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** The content uri of the entry named name in a MediaStore collection, or null. */
    public static Uri getFileUri(Context context, Uri collection, String name) {
        try (Cursor cursor = context.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        }
        return null;
    }

    public static void deleteForUri(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    /** Copies a private file into the public Download folder (subDir inside it), API 29+. */
    public static void copyPrivateToPublic(Context context, String srcPath, String subDir, String name, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + (TextUtils.isEmpty(subDir) ? "" : "/" + subDir));
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            IOUtils.in2out(new FileInputStream(srcPath), context.getContentResolver().openOutputStream(uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
