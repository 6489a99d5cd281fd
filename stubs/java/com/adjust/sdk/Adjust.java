/*
 * Stand-in for the Adjust SDK, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Adjust".
 */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static String adid;

    public static String getSdkVersion() {
        // A fixed string here, not the real SDK's version.
        return "stand-in";
    }

    /** Starts the stand-in: the device gets an adid for this process. */
    public static void onCreate(AdjustConfig config) {
        // Set at once here, unlike the real SDK, which gets the adid from its servers later.
        adid = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "onCreate appToken=" + config.getAppToken() + ", environment=" + config.getEnvironment());
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event);
    }

    /** Null until onCreate has run. */
    public static String getAdid() {
        return adid;
    }

    public static String getAmazonAdId(Context context) {
        return null;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead listener) {
        listener.onGoogleAdIdRead(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
    }
}
