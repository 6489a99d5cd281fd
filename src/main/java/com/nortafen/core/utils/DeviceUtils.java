/*
 * Gathers device and locale facts: time zone name and offset, screen size, telephony device ids,
 * Android ID, MAC address, SIM operator, build strings and whether the display has a notch. Each
 * public method is an independent static call that catches exceptions, prints their stack traces
 * and falls back to an empty or default value. Several results depend on the SDK level: device ids
 * are read only below Q, and the MAC address comes from files below N and from network interfaces
 * from N up to Q. Private helpers feed getScreenResolution and getMacAddress.
 */
package com.nortafen.core.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtils {

    /**
     * Uses the standard-time short name of the default zone, because the first argument is false,
     * even while daylight saving is in effect. It returns "" when there is no default zone.
     */
    public static String getTimeZoneName() {
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone == null) {
            return "";
        }

        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Gives seconds, including any daylight saving currently in effect. For a zone at +5:30 with
     * no DST, 19800000 ms becomes 19800. An exception gives 0.
     */
    public static int getTimeZoneOffset() {
        try {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            return offset / 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }


    /**
     * Returns "" when the context, the Wi-Fi service or the connection info is missing, or when
     * the platform reports no address.
     */
    private static String getWifiMacAddress(Context context) {
        if (context == null) {
            return "";
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }

        String macAddress = "";
        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return "";
            }

            macAddress = wifiInfo.getMacAddress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return macAddress != null ? macAddress : "";
    }

    /**
     * getRealSize includes the areas taken by system bars. The method returns null only when the
     * context or the window service is missing. If the call throws, the point stays at 0,0.
     */
    private static Point getScreenSize(Context context) {
        if (context == null) {
            return null;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }

        Point screenResolution = new Point();
        try {
            windowManager.getDefaultDisplay().getRealSize(screenResolution);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return screenResolution;
    }

    /**
     * There is one slot for each of SIM slots 0 and 1. The early returns before the try leave both
     * entries null. Only a path that reaches the end turns null entries into "".
     */
    public static String[] getDeviceIds(Context context) {
        String[] deviceIds = new String[2];

        if (context == null) {
            return deviceIds;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return deviceIds;
        }

        // Below Q, a missing READ_PHONE_STATE grant returns the null slots. From Q on, neither
        // branch below runs, so both slots end up "".
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && !PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return deviceIds;
            }

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {

                deviceIds[0] = telephonyManager.getDeviceId(0);
                deviceIds[1] = telephonyManager.getDeviceId(1);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                deviceIds[0] = telephonyManager.getDeviceId(0);
                deviceIds[1] = telephonyManager.getDeviceId(1);
                // fall back to the IMEI when no device id is reported
                if (TextUtils.isEmpty(deviceIds[0]) && TextUtils.isEmpty(deviceIds[1])) {
                    deviceIds[0] = telephonyManager.getImei(0);
                    deviceIds[1] = telephonyManager.getImei(1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (deviceIds[0] == null) deviceIds[0] = "";
        if (deviceIds[1] == null) deviceIds[1] = "";
        return deviceIds;

    }

    /**
     * Formats the size as width*height, so a 1080 by 2400 display gives "1080*2400". It gives
     * "0*0" when getRealSize failed.
     */
    public static String getScreenResolution(Context context) {
        Point screenResolution = getScreenSize(context);
        if (screenResolution == null) {
            return "";
        }

        return screenResolution.x + "*" + screenResolution.y;
    }

    /**
     * Returns "" for a null context, a failed lookup or a null value.
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }

        String androidId = "";

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return androidId != null ? androidId : "";
    }

    /**
     * Returns the first line of the file. It returns null when the file can't be opened or is
     * empty. Both readers are closed in the finally block.
     */
    private static String readFirstLine(String path) {
        String line = null;

        try {
            FileReader fReader = new FileReader(path);

            BufferedReader bReader = null;

            try {
                bReader = new BufferedReader(fReader, 1024);
                line = bReader.readLine();
            } finally {
                try {

                    fReader.close();
                    if (bReader != null) bReader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return line;
    }

    /**
     * Tries the three sysfs paths in order and stops at the first non-empty line. When none yields
     * one, the last value read is returned, and that value can be null.
     */
    private static String readMacFromFile() {
        String macAddress = "";
        try {

            String[] files = new String[]{
                    "/sys/class/net/wlan0/address",
                    "/sys/class/net/eth0/address",
                    "/sys/devices/virtual/net/wlan0/address"
            };

            for (String file : files) {
                macAddress = readFirstLine(file);
                if (!TextUtils.isEmpty(macAddress)) {
                    return macAddress;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return macAddress;
    }

    /**
     * Stops at the first interface named wlan0 or eth0, ignoring case. If that interface has no
     * hardware address, it returns "" without trying the other name.
     */
    private static String readWlanMacFromInterfaces() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.getName().equalsIgnoreCase("wlan0") || networkInterface.getName().equalsIgnoreCase("eth0")) {

                    byte[] addressBytes = networkInterface.getHardwareAddress();
                    if (addressBytes == null || addressBytes.length == 0) {
                        return "";
                    }

                    StringBuilder sb = new StringBuilder();

                    for (byte b : addressBytes) {
                        // Each byte becomes two uppercase hex digits and a colon, so the bytes
                        // 0x0A and 0xFF give "0A:FF:" before trimming.
                        sb.append(String.format("%02X:", b));
                    }

                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }

                    return sb.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }


    /**
     * Chooses the source by SDK level: file reads below N, an interface scan from N up to Q, and
     * "" from Q on.
     */
    public static String getMacAddress(Context context) {

        if (context == null) {
            return "";
        }

        String macAddress = "";

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                macAddress = readMacFromFile();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                macAddress = readWlanMacFromInterfaces();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return macAddress;
    }

    public static String getSimOperator(Context context) {
        if (context == null) {
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }

        // getSimOperator gives the operator's MCC+MNC code. A null or empty value is returned as
        // "".
        String simOperator = telephonyManager.getSimOperator();
        if (TextUtils.isEmpty(simOperator)) {
            return "";
        }

        return simOperator;
    }

    public static String getModel() {
        // The three build getters turn a null Build field into "".
        String model = Build.MODEL;
        return model != null ? model : "";
    }

    public static String getOsVersion() {
        String release = Build.VERSION.RELEASE;
        return release != null ? release : "";
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null ? manufacturer : "";
    }

    // true when the display has a cutout that reaches into the top inset
    public static boolean hasNotch(Window w) {

        // Stays false below P, when the root insets are null, on any exception, and when the
        // cutout has no bounding rects.
        boolean hasNotch = false;
        try {
            View rootView = w.getDecorView();

            int sdkInt = Build.VERSION.SDK_INT;
            WindowInsets insets = rootView.getRootWindowInsets();
            if (sdkInt >= Build.VERSION_CODES.P && insets != null) {
                DisplayCutout displayCutout = insets.getDisplayCutout();
                if (displayCutout == null) {
                    return false;
                }

                List<Rect> list = displayCutout.getBoundingRects();
                if (list == null || list.size() <= 0) {
                    return false;
                }

                // A cutout that only touches the sides or bottom has a top safe inset of 0, so it
                // counts as no notch.
                int safeInset = displayCutout.getSafeInsetTop();
                hasNotch = safeInset > 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return hasNotch;
    }
}
