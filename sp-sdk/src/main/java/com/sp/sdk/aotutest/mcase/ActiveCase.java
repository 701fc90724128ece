/*
 * A single test case that forwards the given activity unchanged to upActive.
 */
package com.sp.sdk.aotutest.mcase;

import android.app.Activity;

import com.sp.sdk.aotutest.minterface.ICase;
import com.sp.sdk.plugin.AdSystem;

/**
 * Reports an activation through AdSystem.
 */
public class ActiveCase implements ICase {
    @Override
    public void startCase(Activity activity) {
        AdSystem.getInstance().upActive(activity);
    }
}
