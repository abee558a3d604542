/*
 * Answers whether the overlay permission and the accessibility service the filters depend on are
 * granted, reading the system settings on each call.
 */
package net.zenverio.bluenight.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import net.zenverio.bluenight.service.WindowStateChangeDetectorService;

/**
 * Checks the permissions the filters depend on.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static boolean hasOverlayPermission(Context context) {
        // Below API 23 the result is true without consulting the setting.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * @return whether WindowStateChangeDetectorService is enabled in the accessibility settings
     */
    public static boolean hasAccessibilityPermission(Context context) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName service = new ComponentName(context, WindowStateChangeDetectorService.class);
        if (enabledServices != null) {
            for (String name : enabledServices.split(":")) {
                // Entries are flattened component names. unflattenFromString expands a leading-dot
                // class such as "pkg/.service.X" to its full name, and a malformed entry gives
                // null, which equals rejects.
                if (service.equals(ComponentName.unflattenFromString(name))) {
                    return true;
                }
            }
        }
        return false;
    }
}
