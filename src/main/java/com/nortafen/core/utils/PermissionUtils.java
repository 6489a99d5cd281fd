/*
 * Checks runtime permission grants through Context.checkSelfPermission. The static checks return
 * false instead of throwing when the context is null or the check fails.
 */
package com.nortafen.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class PermissionUtils {
    public static boolean hasPermission (Context context, String permission) {
        if (context == null) {
            return false;
        }

        try {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Every listed permission must be granted. An empty list or a null context gives false, and
     * the loop stops at the first denial.
     */
    public static boolean hasPermissions (Context context, String... permissions) {
        if (context == null) {
            Log.w("PermissionsUtil", "checkPermissions context is null");
            return false;
        }

        if (permissions.length == 0) return false;

        try {
            for (String permission : permissions) {
                boolean result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!result) return false;
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * This is an instance method, unlike the others. It returns true only when each result equals
     * PERMISSION_GRANTED (0), so {0, 0} gives true and {0, -1} gives false. An empty array gives
     * false.
     */
    public boolean allZero(int... results) {
        if (results.length == 0) {
            return false;
        }

        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
