/*
 * Scans the running services the activity manager reports for one whose class name matches,
 * ignoring the package.
 */
package net.zenverio.bluenight.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells whether a service of this app is running.
 */
public final class ServiceUtils {
    private ServiceUtils() {
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report, not a capped
        // count.
        for (ActivityManager.RunningServiceInfo info
                : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
