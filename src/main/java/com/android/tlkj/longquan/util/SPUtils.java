/*
 * Keeps simple values in the private preferences file "share_data". put stores Booleans and
 * Integers in their own kind and anything else as a string. get picks its getter from the type of
 * the default.
 */
package com.android.tlkj.longquan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences file "share_data"; the default's type says which kind.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    /**
     * Any other type is stored as its toString, so a Long 5 comes back as the string "5". apply
     * writes to disk in the background.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * Reading a key with a default of a different type than the stored value throws
     * ClassCastException. A null default reads a string.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
