package net.zenverio.bluenight;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.preference.PreferenceManager;

/**
 * The application class.<br>
 * Gives the static helpers their context and stores the defaults a new user starts with.
 */
public class App extends Application {
    private static App instance;

    public static Context getContext() {
        return instance;
    }

    public static String getVersionName() {
        try {
            return instance.getPackageManager()
                    .getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // null when the package info can't be found.
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getContext and the static helpers built on it have a context from here
        // on; before this it is null.
        instance = this;

        // A new user who turns the filters on sees the blue light filter
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs only while the key was never stored, so a user's later choice is never overwritten.
        // The first colour of blfColorPallet and level 30 are the starting values.
        if (!preferences.contains(getString(R.string.key_blf))) {
            preferences.edit()
                    .putBoolean(getString(R.string.key_blf), true)
                    .putInt(getString(R.string.key_blf_color),
                            getResources().getIntArray(R.array.blfColorPallet)[0])
                    .putInt(getString(R.string.key_blf_level), 30)
                    .apply();
        }
    }
}
