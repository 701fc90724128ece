/*
 * Sends an empty JSON object as game data through the AdSystem singleton's upGameData when the
 * case starts.
 */
package com.sp.sdk.aotutest.mcase;

import android.app.Activity;

import com.sp.sdk.aotutest.minterface.ICase;
import com.sp.sdk.plugin.AdSystem;

import org.json.JSONObject;

public class GameDataCase implements ICase {
    @Override
    public void startCase(Activity activity) {
        JSONObject enterGameData = new JSONObject();
        AdSystem.getInstance().upGameData(enterGameData);
    }
}
