/*
 * Looks up resource ids by name through getIdentifier in the context's package; each typed getter
 * only passes its resource type to get.
 */
package com.sp.sdk.utils;

import android.content.Context;

/**
 * Resource ids by name in the app's package (0 when there is none).
 */
public class XResourceUtil {

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getMipmapId(Context context, String name) {
        return get(context, name, "mipmap");
    }

    public static int getAnimId(Context context, String name) {
        return get(context, name, "anim");
    }

    private static int get(Context context, String name, String type) {
        // The package name comes from the context, so resources merged in from libraries are
        // looked up under the app's own package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
