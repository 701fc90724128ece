/*
 * Wraps an OaIdSystem plugin loaded by reflection. initJLib must run first, because it creates the
 * plugin and initialises its library. Until then init does nothing, getOAID returns "" and
 * isInitJLibrary returns its cached false.
 */
package com.sp.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.plugin.interfaces.OaIdSystem;
import com.plugin.interfaces.PluginListener;

public class OaIdApi {
    private OaIdSystem oaIdSystem;

    public static OaIdApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private OaIdApi() {
    }

    public void init(Context context, PluginListener listener) {
        if (oaIdSystem != null) {
            oaIdSystem.init(context, listener);
        }
    }

    public void initJLib(Context context) {
        try {
            // Creates a new plugin on every call. If the class is missing, the previous instance
            // is kept; if initJLibrary throws, the new instance stays assigned.
            oaIdSystem = (OaIdSystem) Class.forName("com.plugin.oaid.manager.OaIdManager").newInstance();
            oaIdSystem.initJLibrary(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOAID() {
        // Returns "" instead of null or empty when no id is available; getOaId is queried twice.
        if (oaIdSystem != null && !TextUtils.isEmpty(oaIdSystem.getOaId())) {
            return oaIdSystem.getOaId();
        } else {
            return "";
        }
    }

    private boolean isInitJLib = false;

    /**
     * Refreshes the cached flag whenever the plugin exists, so once set, the last known value is
     * returned.
     */
    public Boolean isInitJLibrary() {
        if (oaIdSystem != null) {
            isInitJLib = oaIdSystem.isJLibraryInit();
        }
        return isInitJLib;
    }


    private static class SingletonHolder {

        private static final OaIdApi INSTANCE = new OaIdApi();
    }
}
