package net.zenverio.bluenight.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.util.TimerUtils;

/**
 * Reschedules timers on clock, timezone, package and boot changes, and restarts the filters when
 * they were running.
 */
public class IntentReceiver extends BroadcastReceiver {

    /**
     * Refresh timers.
     *
     * @param context The context of the calling IntentReceiver.
     */
    private void refreshTimers(Context context) {
        TimerUtils.scheduleTimers(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch(intent.getAction()) {

            case Intent.ACTION_TIMEZONE_CHANGED:
            // Timers depend on wall clock time, so any clock or zone change reschedules them.
            case Intent.ACTION_TIME_CHANGED:

                refreshTimers(context);

                break;

            case Intent.ACTION_PACKAGE_REPLACED:

                // We only continue if we are running
                if (AppPreferences.getBoolean(R.string.key_start)) {
                    // After an app update the filters are restarted only if they were running
                    // before.
                    context.startService(new Intent(context, FiltersService.class));
                }

                refreshTimers(context);

                break;

            case Intent.ACTION_BOOT_COMPLETED:

                // We only continue if we are running
                if (AppPreferences.getBoolean(R.string.key_start)) {
                    // If startup is active we start the service
                    if (AppPreferences.getBoolean(R.string.key_startup)) {
                        context.startService(new Intent(context, FiltersService.class));
                    }

                    // Otherwise we mark the filters as stopped
                    else {
                        AppPreferences.putBoolean(R.string.key_start, false);
                    }
                }

                refreshTimers(context);

                break;

        }
    }

}
