package com.plugin.interfaces;

import android.content.Context;

/**
 * OAID back end, loaded by name from OaIdApi.
 */
public interface OaIdSystem {

    void init(Context context, PluginListener pluginListener);

    String getOaId();

    boolean isJLibraryInit();

    void initJLibrary(Context context);

}
