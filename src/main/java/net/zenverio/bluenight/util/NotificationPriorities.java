package net.zenverio.bluenight.util;

import android.content.Context;

import net.zenverio.bluenight.R;

/**
 * The chosen notification priority. It is stored as the index of settings_priority_items,
 * whose items are ordered so that the index is the notification priority.
 */
public final class NotificationPriorities {
    private NotificationPriorities() {
    }

    public static int getPriority() {
        return AppPreferences.getInt(R.string.key_priority);
    }

    public static String getPriorityName(Context context) {
        // The stored index picks the name, so index 0 (the default) gives the first item. A stored
        // value outside the array's range throws.
        return context.getResources().getStringArray(R.array.settings_priority_items)[getPriority()];
    }

    public static void savePriority(Context context, int priority) {
        AppPreferences.putInt(R.string.key_priority, priority);
    }
}
