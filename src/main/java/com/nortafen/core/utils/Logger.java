/*
 * Writes Android log entries under one fixed tag and puts an optional sub-tag in front of each
 * message. A static flag, off by default, gates debug, info and printException. logInfo, warn and
 * error always log. setDebugEnabled(true) must be called before the gated calls will print.
 */
package com.nortafen.core.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    /**
     * Every entry uses this log tag; the caller's tag only goes into the message text.
     */
    private static final String TAG = "ROT3SDK";
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }

    /**
     * Joins the parts as "tag. message", e.g. "Init" and "done" give "Init. done". An empty or
     * null tag returns the message alone.
     */
    private static String formatMessage(String tag, String message) {
        if (TextUtils.isEmpty(tag)) return message;
        else {
            return tag + ". " + message;
        }
    }

    public static void debug(String message) {
        // Passing an empty tag makes formatMessage return the message unchanged.
        debug("", message);
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(TAG, formatMessage(tag, message));
        }
    }

    public static void info(String message) {
        info("", message);
    }

    public static void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(TAG, formatMessage(tag, message));
        }
    }

    /**
     * Unlike info, this logs even when debugging is off.
     */
    public static void logInfo(String tag, String message) {
        Log.i(TAG, formatMessage(tag, message));
    }

    public static void warn(String message) {
        warn("", message);
    }
    public static void warn(String tag, String message) {
        Log.w(TAG, formatMessage(tag, message));
    }

    public static void error(String message) {
        error("", message);
    }

    public static void error(String tag, String message) {
            Log.e(TAG, formatMessage(tag, message));
    }

    public static void printException(Exception exception) {
        if(debugEnabled) {
            exception.printStackTrace();
        }
    }




}
