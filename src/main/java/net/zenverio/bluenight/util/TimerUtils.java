/*
 * Each timer is one row of TIMERS, found by a linear search over its time or toggle key. The row
 * index doubles as the PendingIntent request code, so scheduling and cancelling the same key build
 * matching PendingIntents. scheduleTimers walks all rows, scheduleTimer sets one exact wake-up
 * alarm, and cancelTimer removes it.
 */
package net.zenverio.bluenight.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.AlarmManagerCompat;
import android.text.format.DateFormat;

import java.util.Calendar;

import net.zenverio.bluenight.App;
import net.zenverio.bluenight.R;
import net.zenverio.bluenight.service.FiltersService;

/**
 * Schedules the four filter timers. A timer's alarm starts FiltersService with its request code
 * (its row below) at the next occurrence of the stored minute of day, while its toggle is on.
 */
public final class TimerUtils {
    // {time key, toggle key}; the row is the request code FiltersService acts on
    private static final int[][] TIMERS = {
            {R.string.key_timer_blf_on_time, R.string.key_timer_blf_on},
            {R.string.key_timer_blf_off_time, R.string.key_timer_blf_off},
            {R.string.key_timer_nf_on_time, R.string.key_timer_nf_on},
            {R.string.key_timer_nf_off_time, R.string.key_timer_nf_off}
    };

    private TimerUtils() {
    }

    /**
     * Compares resolved key strings; an unknown key throws instead of picking a row.
     */
    private static int requestCode(Context context, String timeKey) {
        for (int i = 0; i < TIMERS.length; i++) {
            if (context.getString(TIMERS[i][0]).equals(timeKey)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No timer for " + timeKey);
    }

    /**
     * FLAG_UPDATE_CURRENT lets a reschedule replace the extras of an existing PendingIntent, and
     * the distinct request codes keep the four alarms from replacing each other.
     */
    private static PendingIntent createIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, FiltersService.class);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("is_timer", true);
        return PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Uses today's date. For example, 1350 gives hour 1350 / 60 = 22 and minute 1350 % 60 = 30.
     * Zeroing seconds and milliseconds makes the time exact to the minute.
     */
    private static Calendar calendarAt(int minuteOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        calendar.set(Calendar.MINUTE, minuteOfDay % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static void scheduleTimer(Context context, int timeKeyResId) {
        scheduleTimer(context, context.getString(timeKeyResId));
    }

    public static void scheduleTimer(Context context, String timeKey) {
        int requestCode = requestCode(context, timeKey);
        // With the toggle off it returns without cancelling an alarm set earlier.
        if (!AppPreferences.getBoolean(TIMERS[requestCode][1])) {
            return;
        }

        Calendar time = calendarAt(AppPreferences.getInt(timeKey));
        // A time not strictly later than now moves to tomorrow: at 23:00 a stored 1350 (22:30)
        // fires at 22:30 the next day. An unset time reads as 0, which is midnight.
        if (!time.after(Calendar.getInstance())) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time.
        AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP,
                time.getTimeInMillis(), createIntent(context, requestCode));
    }

    public static void cancelTimer(Context context, String timeKey) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels whatever the toggle says, matching the PendingIntent by its request code and
        // intent.
        alarmManager.cancel(createIntent(context, requestCode(context, timeKey)));
    }

    public static void scheduleTimers(Context context) {
        for (int[] timer : TIMERS) {
            scheduleTimer(context, timer[0]);
        }
    }

    /**
     * Follows the user's 12- or 24-hour setting, so 1350 shows as 22:30 or 10:30 PM.
     */
    public static String formatTime(Context context, int minuteOfDay) {
        return DateFormat.getTimeFormat(context).format(calendarAt(minuteOfDay).getTime());
    }

    public static String getTimeKey(String toggleKey) {
        Context context = App.getContext();
        for (int[] timer : TIMERS) {
            if (context.getString(timer[1]).equals(toggleKey)) {
                return context.getString(timer[0]);
            }
        }
        throw new IllegalArgumentException("No timer for " + toggleKey);
    }
}
