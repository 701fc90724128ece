package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

/** Stand-in for the ByteDance AppLog game events: hands register and purchase to AppLog. */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.onEvent("register", "method=" + method + " is_success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int amount) {
        // This stub drops contentType, contentId and contentNum; AppLog's helper reports them with
        // the purchase.
        AppLog.onEvent("purchase", "content=" + contentName + " channel=" + paymentChannel
                + " currency=" + currency + " is_success=" + isSuccess + " amount=" + amount);
    }
}
