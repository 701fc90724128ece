/*
 * Ignores the activity and always reports the same fixed registration, with an empty second
 * argument.
 */
package com.sp.sdk.aotutest.mcase;

import android.app.Activity;

import com.sp.sdk.aotutest.minterface.ICase;
import com.sp.sdk.plugin.AdSystem;

/**
 * Reports a successful "mobile" registration through AdSystem.
 */
public class RegisterCase implements ICase {
    @Override
    public void startCase(Activity activity) {
        AdSystem.getInstance().upRegister("mobile", "", true);
    }
}
