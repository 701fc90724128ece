package com.sp.sdk.aotutest.minterface;

/**
 * Told by ADTestManager which report arrived while the cases run.
 */
public interface CaseCallBack {

    void onActiveCase();

    void onGameDataCase();

    void onPayCase();

    void onRegisterCase();

    void onWsStatus();

    void onFail();

}
