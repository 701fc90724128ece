package com.elsavia.sdk.callback;

/** Stand-in for the UC Gism SDK's OAID callback. */
public interface onOaidGetCallback {
    void onOaidGet(String oaid);
}
