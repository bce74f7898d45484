/*
 * Reads and writes single float, int, string and boolean values, with one method for each type and
 * direction. Each call opens the named preferences file again and keeps no state of its own.
 * Callers share values only through the file and key names they pass.
 */
package com.syvovex.cscalclite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers, all in private mode. The file name comes last and the key next to
 * last.
 */
public class PreferenceUtils {
    /**
     * Each save method writes one key with commit(), which writes to storage synchronously on the
     * calling thread; its boolean success result is not passed back to the caller.
     */
    public static void saveFloat(Context context, float val, String key, String SHARED_DATA) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putFloat(key, val);
        spe.commit();
    }

    public static void saveInt(Context context, int val, String key, String SHARED_DATA) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(key, val);
        spe.commit();
    }

    public static void saveString(Context context, String val, String key, String SHARED_DATA) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(key, val);
        spe.commit();
    }

    public static void saveBoolean(Context context, boolean val, String key, String SHARED_DATA) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(key, val);
        spe.commit();
    }

    /**
     * In each load method the second argument is the default, returned when the key is absent; for
     * example, loadInt(ctx, 3, "K", "F") returns 3 when file F has no key K.
     */
    public static float loadFloat(Context context, float val, String key, String SHARED_DATA) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_DATA, Context.MODE_PRIVATE);
        return sp.getFloat(key, val);
    }

    public static int loadInt(Context context, int val, String key, String SHARED_DATA) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_DATA, Context.MODE_PRIVATE);
        return sp.getInt(key, val);
    }

    public static String loadString(Context context, String val, String key, String SHARED_DATA) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_DATA, Context.MODE_PRIVATE);
        return sp.getString(key, val);
    }

    public static boolean loadBoolean(Context context, boolean val, String key, String SHARED_DATA) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_DATA, Context.MODE_PRIVATE);
        return sp.getBoolean(key, val);
    }
}
