/*
 * Wraps the default SharedPreferences of the application context in static getters and setters.
 * Each int overload turns a string resource id into its key and then uses the String form, so both
 * forms address the same entry. A missing entry reads as false, 0 or an empty string. Writes go
 * through apply, so readers see them at once and they reach disk later. Every call needs
 * App.onCreate to have run, since the context comes from App.getContext.
 */
package net.zenverio.bluenight.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import net.zenverio.bluenight.App;

/**
 * Reads and writes the app's default SharedPreferences, which the preference screens and
 * the services listen to.
 */
public final class AppPreferences {
    private AppPreferences() {
    }

    private static Context context() {
        return App.getContext();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    private static String key(int keyResId) {
        return context().getString(keyResId);
    }

    public static boolean getBoolean(int keyResId) {
        return getBoolean(key(keyResId));
    }

    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void putBoolean(int keyResId, boolean value) {
        putBoolean(key(keyResId), value);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(int keyResId) {
        return getInt(key(keyResId));
    }

    public static int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public static void putInt(int keyResId, int value) {
        putInt(key(keyResId), value);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    public static String getString(int keyResId) {
        return preferences().getString(key(keyResId), "");
    }

    public static void putString(int keyResId, String value) {
        preferences().edit().putString(key(keyResId), value).apply();
    }

    /**
     * The ad unit id is read from the screen type's string resource, not from stored preferences.
     */
    public static String getAdUnitId(ScreenType screenType) {
        return key(screenType.adUnitIdResId);
    }
}
