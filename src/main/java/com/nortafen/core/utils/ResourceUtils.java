/*
 * Turns resource names into resource ids or values at run time, so callers need no compile-time R
 * constants. Ordinary resource types go through Resources.getIdentifier. Styleable entries are
 * read by reflection from the app's R class and then from com.nortafen.R. Each lookup tries the
 * app first, so an app resource with the same name shadows the one in com.nortafen. A name that
 * isn't found gives 0 or null.
 */
package com.nortafen.core.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtils {

    /**
     * Looks the name up in the app package first, then in "com.nortafen". A result of 0
     * means neither package has it.
     */
    private static int getResIdentifier(Context context, String name, String type) {

        int resId = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (resId == 0) {
            resId = context.getResources().getIdentifier(name, type, "com.nortafen");
        }
        return resId;
    }

    public static int getAnimResId(Context context, String name) {
        return getResIdentifier(context, name, "anim");
    }

    public static int getColorResId(Context context, String name) {
        return getResIdentifier(context, name, "color");
    }

    public static int getDrawableResId(Context context, String name) {
        return getResIdentifier(context, name, "drawable");
    }

    public static int getIdResId(Context context, String name) {
        return getResIdentifier(context, name, "id");
    }

    public static int getLayoutResId(Context context, String name) {
        return getResIdentifier(context, name, "layout");
    }

    public static int getMipmapResId(Context context, String name) {
        return getResIdentifier(context, name, "mipmap");
    }

    public static int getStringResId(Context context, String name) {
        return getResIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        // The name must resolve in one of the two packages. With id 0, Context.getString throws
        // Resources.NotFoundException.
        return context.getString(getStringResId(context, name));
    }

    public static int getStyleResId(Context context, String name) {
        return getResIdentifier(context, name, "style");
    }

    /**
     * Styleable attribute indexes are int fields. Because 0 is returned when the name is not found
     * and is also a real index, the two cases look the same to callers.
     */
    public static int getStyleableValue(Context context, String name) {
        Object value = ResourceUtils.findInAppR(context, name, "styleable");
        if (value == null) {
            return 0;
        }

        return (int) value;
    }

    /**
     * Styleable attribute sets are int[] fields, and null comes back when the name is not found.
     * The name must refer to such an array, because an index entry would fail this cast.
     */
    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) ResourceUtils.findInAppR(context, name, "styleable");
    }

    public static int[] getStyleableIntArray(Context context, String name) {
        return getStyleableArray(context, name);
    }

    public static int getStyleableResId(Context context, String name) {
        // Styleables are not in the resource table, so they are read from the R classes.
        return getStyleableValue(context, name);
    }

    // looks up a static field of a nested class of the given R class by reflection
    private static Object findRFieldValue (String rclass, String type, String name) {
        if (rclass == null) return null;
        try {
            // The single-argument Class.forName resolves the class through this class's loader.
            Class<?> rc = Class.forName(rclass);
            // getClasses returns only public member classes, which are matched by simple name,
            // such as "styleable". f.get(null) then reads the static field's value.
            Class<?>[] types = rc.getClasses();
            for (Class<?> t : types) {
                if (t.getSimpleName().equals(type)) {
                    Field[] fields = t.getFields();
                    for (Field f : fields) {
                        String fieldName = f.getName();
                        if (fieldName.equals(name)) {
                            System.out.println(fieldName);
                            return f.get(null);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static Object findInAppR(Context context, String name, String type) {
        try {
            // Derives the app's R class name from the package name. A null context throws here,
            // and the catch turns that into null.
            String appRClassName = context.getPackageName() + ".R";
            Object value = findRFieldValue(appRClassName, type,name);
            if (value == null) {
                value = findRFieldValue("com.nortafen.R", type, name);
            }

            return value;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }




}
