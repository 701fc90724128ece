/*
 * A single test step, run against the activity that starts it.
 */
package com.sp.sdk.aotutest.minterface;

import android.app.Activity;

public interface ICase {

    void startCase(Activity activity);

}
