/*
 * Each call opens the shared "wallpaper-prefs" file afresh in multi-process mode, so a value
 * another process of the app wrote is read back rather than a stale copy.
 */
package com.jalbeza.app.balloons_lock_screen.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the "wallpaper-prefs" file, the one the settings screen binds and the libGDX
 * scene reads as Gdx.app.getPreferences("wallpaper-prefs").
 */
public class Preferences {

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences("wallpaper-prefs", Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once, so a read in this process sees them, and saves
     * to disk in the background.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }
}
