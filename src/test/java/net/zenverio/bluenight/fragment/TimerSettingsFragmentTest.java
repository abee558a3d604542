/*
 * Tests the timer settings screen: picked times are stored as minutes of the day, shown in 24-hour
 * form and turned into alarms that start the filter service, but only while the matching toggle is
 * on. open launches the activity, drains the looper and takes the fragment placed in the content
 * view; click presses a preference and picker finds the time picker among the platform fragments.
 * Alarms are read back from the alarm manager's shadow.
 */
package net.zenverio.bluenight.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.activity.TimerActivity;
import net.zenverio.bluenight.fragment.dialog.TimePickerDialog;
import net.zenverio.bluenight.service.FiltersService;
import net.zenverio.bluenight.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TimerSettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once; the shadow records every alarm the screen sets or cancels.
     */
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private TimerActivity activity;
    private TimerSettingsFragment fragment;

    private void open() {
        activity = Robolectric.setupActivity(TimerActivity.class);
        ShadowLooper.idleMainLooper();
        fragment = (TimerSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private void click(int keyResId) {
        fragment.findPreference(app.getString(keyResId)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the last TimePickerDialog found in the activity's android.app fragment manager, or
     * null; the picker is a platform fragment, not a support one.
     */
    private TimePickerDialog picker() {
        TimePickerDialog picker = null;
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof TimePickerDialog) {
                picker = (TimePickerDialog) f;
            }
        }
        return picker;
    }

    @Test
    public void pickedTimeIsStoredShownAndScheduledWhileToggleIsOn() {
        // Forces 24-hour formatting so the summaries read 22:30 and 07:05 regardless of locale.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        open();
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.list_container);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);
        // The first click turns the off-timer toggle on.
        click(R.string.key_timer_nf_off);
        assertTrue(((SwitchPreferenceCompat) fragment.findPreference(
                app.getString(R.string.key_timer_nf_off))).isChecked());
        click(R.string.key_timer_nf_off_time);
        picker().onTimeSet(null, 22, 30, 0);

        // 22:30 is stored as 22 * 60 + 30 = 1350 minutes.
        assertEquals(22 * 60 + 30, AppPreferences.getInt(R.string.key_timer_nf_off_time));
        assertEquals("22:30", fragment.findPreference(
                app.getString(R.string.key_timer_nf_off_time)).getSummary());
        // The alarm fires at 22:30 on a future day and starts the filter service with request code
        // 3 and the timer flag set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FiltersService.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("request_code", -1));
        assertTrue(intent.getBooleanExtra("is_timer", false));

        // Turning the toggle off cancels that alarm.
        click(R.string.key_timer_nf_off);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        click(R.string.key_timer_blf_on_time);
        // Times before ten are zero-padded, so 7:05 shows as 07:05; the blue light on-timer toggle
        // is off, so nothing is scheduled.
        picker().onTimeSet(null, 7, 5, 0);
        assertEquals("07:05", fragment.findPreference(
                app.getString(R.string.key_timer_blf_on_time)).getSummary());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void timeAlreadyPastTodayIsScheduledTomorrow() {
        Calendar now = Calendar.getInstance();
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Stores the current minute as the on-time, so that moment today has already begun.
        AppPreferences.putInt(R.string.key_timer_blf_on_time, minuteOfDay);
        AppPreferences.putBoolean(R.string.key_timer_blf_on, true);
        open();
        // With the toggle stored as on, the first click turns it off and the second turns it back
        // on, scheduling from the stored time.
        click(R.string.key_timer_blf_on);
        click(R.string.key_timer_blf_on);
        // The alarm must lie more than 23 and at most 24 hours ahead, that is tomorrow; at
        // 14:30:20 it would be tomorrow 14:30:00, about 23h59m40s away.
        long inADay = alarms.getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(inADay > 23 * 3600 * 1000L && inADay <= 24 * 3600 * 1000L);
    }
}
