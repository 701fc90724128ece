/*
 * Saves and reads the float button's x, y and right-side flag in the private preferences file
 * sp_float; a value never saved reads as 0 or false.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Last position and side of the float button.
 */
public class PreferenceManager {
    private final SharedPreferences mPreferences;

    public PreferenceManager(Context context) {
        mPreferences = context.getSharedPreferences("sp_float", Context.MODE_PRIVATE);
    }

    public float getFloatX() {
        return mPreferences.getFloat("float_x", 0);
    }

    public void setFloatX(float x) {
        // apply writes to disk in the background, but the getters see the new value at once.
        mPreferences.edit().putFloat("float_x", x).apply();
    }

    public float getFloatY() {
        return mPreferences.getFloat("float_y", 0);
    }

    public void setFloatY(float y) {
        mPreferences.edit().putFloat("float_y", y).apply();
    }

    public boolean isDisplayRight() {
        return mPreferences.getBoolean("display_right", false);
    }

    public void setDisplayRight(boolean right) {
        mPreferences.edit().putBoolean("display_right", right).apply();
    }
}
