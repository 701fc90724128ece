package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Huawei's advertising id client: an id derived from the device's ANDROID_ID, and the
 * device's limit-ad-tracking setting.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Huawei's client asks the HMS Core service for both values; this stub reads them from
        // Settings.Secure.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            throw new IOException("no device id");
        }
        boolean limit = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1;
        return new Info(UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString(), limit);
    }

    public static class Info {
        private final String id;
        private final boolean limit;

        Info(String id, boolean limit) {
            this.id = id;
            this.limit = limit;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limit;
        }
    }
}
