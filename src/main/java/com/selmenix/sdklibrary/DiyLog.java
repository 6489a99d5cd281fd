/*
 * Writes bridge logs to android Log under the tag "SdkBridge", at info level for Log and error
 * level for ELog.
 */
package com.selmenix.sdklibrary;

import android.util.Log;

/**
 * SdkBridge 的日志输出。
 */
public class DiyLog {
    private static final String TAG = "SdkBridge";

    public static void Log(String msg) {
        Log.i(TAG, msg);
    }

    public static void ELog(String msg) {
        Log.e(TAG, msg);
    }
}
