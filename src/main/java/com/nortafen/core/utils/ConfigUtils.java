/*
 * Reads app configuration from the package manager and string resources for a given Context. Every
 * helper returns "" or 0 instead of throwing, and logs any exception through
 * Logger.printException, so callers must treat an empty result as "not configured".
 */
package com.nortafen.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取应用配置：manifest 的 meta-data、包信息和字符串资源。
 */
public class ConfigUtils {

    /**
     * application 节点下 meta-data 的值，没有时返回 ""。
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Values of any type go through String.valueOf, so integer meta-data 5 comes back as
            // "5".
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            Logger.printException(e);
            return "";
        }
    }

    /**
     * H5 页面地址，与 getMetaValue 读取同一份 meta-data。
     */
    public static String getPageUrl(Context context, String key) {
        return getMetaValue(context, key);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The full long version code, or 0 when package info cannot be read.
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 同名字符串资源的值（如 server_client_id），没有时返回 ""。
     */
    public static String getConfigValue(Context context, String name) {
        int resId = ResourceUtils.getStringResId(context, name);
        // A resource id of 0 means no such string, which gives "".
        return resId == 0 ? "" : context.getString(resId);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Logger.printException(e);
            return null;
        }
    }
}
