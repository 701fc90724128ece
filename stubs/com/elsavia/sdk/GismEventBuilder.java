package com.elsavia.sdk;

import com.elsavia.sdk.event.CustomGismEvent;
import com.elsavia.sdk.event.GismEvent;
import com.elsavia.sdk.event.PayGismEvent;

/** Stand-in for the UC Gism SDK's event builder factory. */
public class GismEventBuilder {

    public static PayGismEvent.Builder onPayEvent() {
        return new PayGismEvent.Builder();
    }

    public static GismEvent.RegisterBuilder onRegisterEvent() {
        return new GismEvent.RegisterBuilder();
    }

    public static CustomGismEvent.Builder onCustomEvent() {
        return new CustomGismEvent.Builder();
    }

    public static GismEvent.UpgradeBuilder onUpgradeEvent() {
        return new GismEvent.UpgradeBuilder();
    }
}
