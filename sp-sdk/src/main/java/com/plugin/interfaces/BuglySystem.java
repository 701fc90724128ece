/*
 * Crash-reporting back end: set up with an app id, then post named events carrying JSON text.
 */
package com.plugin.interfaces;

import android.content.Context;

public interface BuglySystem {

    void initSDK(Context context, String buglyId);

    void pushEvent(String eventName, String json);

}
