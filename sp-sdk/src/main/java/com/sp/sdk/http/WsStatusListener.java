/*
 * Every event method has an empty body, so a subclass overrides only what it needs.
 */
package com.sp.sdk.http;

import com.sp.sdk.okio.ByteString;

/**
 * WebSocket events, delivered by WsManager on the main thread.
 */
public abstract class WsStatusListener {
    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onReconnect() {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
