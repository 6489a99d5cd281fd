/*
 * Wraps one process-wide SharedPreferences file held in a static field. init must run first with a
 * context. Until then, every write, remove and clear is ignored and every getter returns its
 * default, or null from get. put and get pick the typed SharedPreferences call from the runtime
 * class of the value or the default. Writes go through apply, which updates memory at once and
 * saves to disk in the background.
 */
package com.nortafen.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class PrefsUtils {
    /**
     * This is null until init succeeds, and the code never resets it afterwards.
     */
    private static SharedPreferences prefs;

    private static boolean isInitialized() {
        return prefs != null;
    }

    public static void init(Context context, String name) {
        if (context == null) {
            return;
        }
        try {
            // Only the first successful init counts; later calls with another name keep the
            // original file.
            if (prefs == null) {
                prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * An empty key or a null value is ignored. Types other than String, Integer, Boolean, Float
     * and Long are stored as their toString text. For example, a Double 1.5 becomes the string
     * "1.5" and must be read back with getString.
     */
    public static void put(String key, Object value) {
        if (TextUtils.isEmpty(key)
                || value == null) {
            return;
        }

        if (isInitialized()) {
            SharedPreferences.Editor editor = prefs.edit();

            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (int) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value);
            } else {
                editor.putString(key, value.toString());
            }

            // apply returns at once, and reads made right after it already see the new value.
            editor.apply();
        }
    }

    public static String getString(String key, String defaultValue) {
        if (isInitialized()) {
            return prefs.getString(key, defaultValue);
        }

        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        if (isInitialized()) {
            return prefs.getInt(key, defaultValue);
        }

        return defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (isInitialized()) {
            return prefs.getBoolean(key, defaultValue);
        }

        return defaultValue;
    }

    public static Float getFloat(String key, Float defaultValue) {
        if (isInitialized()) {
            return prefs.getFloat(key, defaultValue);
        }

        return defaultValue;
    }

    public static Long getLong(String key, Long defaultValue) {
        if (isInitialized()) {
            return prefs.getLong(key, defaultValue);
        }

        return defaultValue;
    }

    public static Set<String> getStringSet(String key, Set<String> defaultValue) {
        if (isInitialized()) {
            return prefs.getStringSet(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * The runtime type of defaultValue selects the getter, so get("count", 0) calls getInt and
     * returns an Integer. The method returns null when the key is empty, the default is null, init
     * hasn't run, or the default is of another type such as a Set. A stored value of a different
     * type than the default makes SharedPreferences throw ClassCastException, and nothing here
     * catches it.
     */
    public static Object get(String key, Object defaultValue) {
        if (TextUtils.isEmpty(key) || defaultValue == null) {
            return null;
        }

        if (isInitialized()) {
            if (defaultValue instanceof String) {
                return prefs.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return prefs.getInt(key, (int) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return prefs.getBoolean(key, (boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return prefs.getFloat(key, (float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return prefs.getLong(key, (long) defaultValue);
            }
        }

        return null;
    }

    public static void putStringSet(String key, Set<String> values) {
        if (isInitialized()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(key, values);
            editor.apply();
        }
    }

    public static boolean contains(String key) {
        // Gives false before init even if the file holds the key.
        return isInitialized() && prefs.contains(key);
    }

    // clears all entries; the key is not used
    public static void clear(String key) {
        if (isInitialized()) {
            prefs.edit().clear().apply();
        }
    }

    public static void remove(String key) {
        // Removing a key that doesn't exist has no effect.
        if (isInitialized()) {
            prefs.edit().remove(key).apply();
        }
    }

}
