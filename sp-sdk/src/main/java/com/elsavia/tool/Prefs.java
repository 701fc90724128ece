/*
 * Every caller gets the same private preferences file, so a key such as the stored OAID is shared
 * across the SDK.
 */
package com.elsavia.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("elsavia_tool", Context.MODE_PRIVATE);
    }
}
