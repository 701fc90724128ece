/*
 * Passes the value 1.0 with empty JSON data to AdSystem.upPay when the case starts.
 */
package com.sp.sdk.aotutest.mcase;

import android.app.Activity;

import com.sp.sdk.aotutest.minterface.ICase;
import com.sp.sdk.plugin.AdSystem;

import org.json.JSONObject;

public class PayCase implements ICase {
    @Override
    public void startCase(Activity activity) {
        JSONObject payData = new JSONObject();
        AdSystem.getInstance().upPay(1d, payData);
    }
}
