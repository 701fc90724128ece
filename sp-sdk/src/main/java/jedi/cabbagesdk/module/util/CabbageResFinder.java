package jedi.cabbagesdk.module.util;

import android.content.Context;

public class CabbageResFinder {
    /** Resource id by type ("layout", "id", "style", ...) and name; 0 when missing. */
    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
