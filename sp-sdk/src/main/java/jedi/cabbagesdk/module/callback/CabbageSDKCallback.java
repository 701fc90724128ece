/*
 * Hears one request's outcome: a success or failure tag, plus JSON details.
 */
package jedi.cabbagesdk.module.callback;

import org.json.JSONObject;

public interface CabbageSDKCallback {
    void onResult(String result, JSONObject data);
}
