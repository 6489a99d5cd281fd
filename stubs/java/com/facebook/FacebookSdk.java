/*
 * Stand-in for the Facebook SDK, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Facebook".
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    /**
     * Only logs here; the Facebook SDK initializes itself.
     */
    public static void sdkInitialize(Context context) {
        Log.i("Facebook", "sdkInitialize " + context.getPackageName());
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
