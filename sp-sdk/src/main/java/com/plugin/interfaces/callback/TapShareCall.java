/*
 * Callback that TapSystem.tapShare reports its outcome to, as an int code and a message.
 */
package com.plugin.interfaces.callback;

public interface TapShareCall {
    /**
     * 分享结果回调。
     */
    public void onResult(int code, String message);
}
