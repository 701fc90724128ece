/*
 * The callback through which the OAID back end reports its init result.
 */
package com.plugin.interfaces;

public interface PluginListener {

    void onOaIdInitResult(String result);

}
