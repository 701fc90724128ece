/*
 * Static helpers that show a long or short Toast for a string or a string resource; each client
 * variant puts "[Client]：" before the text.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @description: Toast显示
 **/

public class ToastUtils {

    public static void toastLong(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }
    public static void clientToastLong(Context context, String content) {
        Toast.makeText(context, "[Client]："+content, Toast.LENGTH_LONG).show();
    }
    /**
     * The id is resolved through the given context before the prefix is added, so it must name a
     * string resource.
     */
    public static void clientToastLong(Context context, int id) {
        Toast.makeText(context, "[Client]："+context.getString(id), Toast.LENGTH_LONG).show();
    }
    public static void clientToastShort(Context context, int id) {
        Toast.makeText(context, "[Client]："+context.getString(id), Toast.LENGTH_SHORT).show();
    }
    public static void toastShort(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
    public static void clientToastShort(Context context, String content) {
        Toast.makeText(context, "[Client]："+content, Toast.LENGTH_SHORT).show();
    }

}
