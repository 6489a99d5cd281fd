package com.nortafen.core.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    private static final String TAG = "ROT3SDK";
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }

    /**
     * Joins the parts as "first. second", e.g. "Init" and "done" give "Init. done". An empty or
     * null first part returns the second part alone.
     */
    private static String formatMessage(String message1, String message2) {
        if (TextUtils.isEmpty(message1)) return message2;
        else {
            return message1 + ". " + message2;
        }
    }

    public static void debug(String message) {
        debug("", message);
    }

    /**
     * debug and info are dropped unless debug logging is enabled; warn, error and logInfo always
     * write.
     */
    public static void debug(String message1, String message2) {
        if (debugEnabled) {
            String message = formatMessage(message1, message2);
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        info("", message);
    }

    public static void info(String message1, String message2) {
        if (debugEnabled) {
            String message = formatMessage(message1, message2);
            Log.i(TAG, message);
        }
    }

    public static void logInfo(String message1, String message2) {
        String message = formatMessage(message1, message2);
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        warn("", message);
    }
    public static void warn(String message1, String message2) {
        String message = formatMessage(message1, message2);
        Log.w(TAG, message);
    }

    public static void error(String message) {
        error("", message);
    }

    public static void error(String message1, String message2) {
            String message = formatMessage(message1, message2);
            Log.e(TAG, message);
    }

    /**
     * Prints only when debug logging is enabled.
     */
    public static void printException(Exception exception) {
        if(debugEnabled) {
            exception.printStackTrace();
        }
    }




}
