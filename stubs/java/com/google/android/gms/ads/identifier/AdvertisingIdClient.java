/*
 * Stand-in for Google Play services' advertising id client, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "AdvertisingId".
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    /** One advertising id for this process; ad tracking is not limited. */
    public static Info getAdvertisingIdInfo(Context context) {
        // Returns at once and never throws, unlike Play services, which blocks, can throw
        // IOException and refuses the main thread.
        Log.i("AdvertisingId", "getAdvertisingIdInfo");
        return new Info(ID, false);
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
