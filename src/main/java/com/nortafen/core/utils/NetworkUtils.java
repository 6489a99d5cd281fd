/*
 * Classifies the active network connection as Wi-Fi, cellular or neither, and maps cellular radio
 * types to generation labels. isWifi and isCellular read the transport flags of the active
 * network's capabilities, and isConnected combines them. getNetworkType uses NetworkInfo below Q,
 * and network capabilities plus TelephonyManager from Q on. getNetworkTypeName checks Wi-Fi first,
 * then maps that code to "5G", "4G", "3G", "2G" or "NONE". Exceptions are caught, printed and
 * treated as no connection or an unknown type.
 */
package com.nortafen.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * Returns a TelephonyManager NETWORK_TYPE_* code. Any non-cellular or unknown state, or a null
     * context, gives NETWORK_TYPE_UNKNOWN.
     */
    public static int getNetworkType(Context context) {

        if (context == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;

        try {
            // Below Q, the subtype of a connected mobile NetworkInfo is already a NETWORK_TYPE
            // code. A connected non-mobile network such as Wi-Fi falls through to UNKNOWN.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null|| !networkInfo.isConnected()) {
                    return TelephonyManager.NETWORK_TYPE_UNKNOWN;
                }

                boolean mobileNetwork = (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
                if (mobileNetwork) {
                    return networkInfo.getSubtype();
                }

            } else {
                // The capabilities are null when there is no active network, which gives UNKNOWN.
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities == null) {
                    return TelephonyManager.NETWORK_TYPE_UNKNOWN;
                }

                boolean hasTransportCellular = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

                if (hasTransportCellular) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
                    }

                    // TelephonyManager.getNetworkType requires READ_PHONE_STATE, so without the
                    // grant UNKNOWN is returned instead of calling it.
                    if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
                    }

                    return telephonyManager.getNetworkType();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    public static boolean isWifi(Context context) {

        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        try {
            // Only the active default network is checked, so a Wi-Fi link that is not the default
            // gives false.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null) {
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static boolean isCellular(Context context) {

        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        try {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null) {
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static boolean isConnected(Context context) {
        // Only Wi-Fi and cellular transports count, so an active Ethernet network gives false.
        // Each helper queries the ConnectivityManager separately.
        return isWifi(context) || isCellular(context);
    }

    public static String getNetworkTypeName(Context context) {

        // Wi-Fi takes priority, so a device on Wi-Fi that also has LTE data returns "WIFI".
        if (isWifi(context)) {
            return "WIFI";
        }

        int cellType = getNetworkType(context);

        // For example, NETWORK_TYPE_LTE maps to "4G" and NETWORK_TYPE_UMTS to "3G". UNKNOWN and
        // any code not listed here fall through to "NONE".
        switch (cellType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";

        }

        // Reached for UNKNOWN as well. That covers no network, a missing phone-state grant from Q
        // on, and a connection that is neither Wi-Fi nor cellular.
        return "NONE";
    }


}
