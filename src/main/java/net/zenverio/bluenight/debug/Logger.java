package net.zenverio.bluenight.debug;

import android.util.Log;

/**
 * Debug log of the app.
 */
public final class Logger {
    private static final String TAG = "BlueNight";

    private Logger() {
    }

    /**
     * Logs the method that calls it.
     */
    public static void trace() {
        // Index 0 is trace itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        log(caller.getClassName() + "." + caller.getMethodName());
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
