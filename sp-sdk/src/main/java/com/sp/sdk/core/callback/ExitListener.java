/*
 * Listener called through onExit with an integer code and a message.
 */
package com.sp.sdk.core.callback;

public interface ExitListener {
    void onExit(int code, String msg);
}
