/*
 * Loads the ROT3Sec native library when the class first initializes and exposes native encode and
 * decode functions implemented there.
 */
package com.nortafen.secret;

import android.content.Context;
import android.util.Log;

public class Keytool {
    static {
        Log.i("ROT3Sec", "Version: " + BuildConfig.VERSION_NAME + "(" + BuildConfig.BUILD_TIME + ")");
        System.loadLibrary("ROT3Sec");
    }

    public static native String encode(Context context, String dataKey);
    public static native String decode(Context context, String dataKey);
}
