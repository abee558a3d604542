/*
 * Robolectric tests for the receiver that reacts to boot, app update, clock and time zone
 * broadcasts. Every test starts with the filters marked running and two timer flags enabled. Each
 * test then sends one broadcast, or hands an intent straight to onReceive. It checks which
 * service, if any, was started, what key_start holds afterwards, and how many alarms the shadowed
 * AlarmManager now has scheduled.
 */
package net.zenverio.bluenight.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * sendBroadcast only queues delivery, so idling the main looper is what actually runs the
     * receiver before the assertions read the shadows.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the alarms recorded by the Robolectric AlarmManager shadow; the expected count of 2
     * matches the two timer flags enabled in setUp.
     */
    private int alarmCount() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().size();
    }

    /**
     * key_start true means filters are running; the boot-off test expects it to be cleared, and
     * the other tests expect a service start or alarms based on it.
     */
    @Before
    public void runningWithTwoTimers() {
        AppPreferences.putBoolean(R.string.key_start, true);
        AppPreferences.putBoolean(R.string.key_timer_blf_on, true);
        AppPreferences.putBoolean(R.string.key_timer_nf_off, true);
    }

    @Test
    public void bootRestartsFiltersWhenStartAtBootIsOn() {
        AppPreferences.putBoolean(R.string.key_startup, true);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(FiltersService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(AppPreferences.getBoolean(R.string.key_start));
        assertEquals(2, alarmCount());
    }

    @Test
    public void bootMarksFiltersStoppedWhenStartAtBootIsOff() {
        // key_startup is never set here, yet both timer alarms are still expected, so boot
        // schedules timers whether or not the filters restart.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(AppPreferences.getBoolean(R.string.key_start));
        assertEquals(2, alarmCount());
    }

    @Test
    public void appUpdateRestartsRunningFilters() {
        // Robolectric does not deliver this system broadcast to manifest receivers: hand it over
        new IntentReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:net.zenverio.bluenight")));
        assertEquals(FiltersService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(2, alarmCount());
    }

    @Test
    public void timeAndTimezoneChangesRescheduleTimers() {
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(2, alarmCount());
        // Even with one timer flag turned off before the time zone change, the test still expects
        // 2 alarms.
        AppPreferences.putBoolean(R.string.key_timer_nf_off, false);
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(2, alarmCount());
        // Neither clock broadcast is expected to start the filters service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
