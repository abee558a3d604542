/*
 * Tests the filter service, which draws the blue light and night filters in one overlay window,
 * keeps a foreground notification and reacts to start commands, timers and the light sensor. start
 * registers a light sensor and stores a running state with the night filter on at level 50 and
 * priority 1, then creates the service. command and sense call onStartCommand and onSensorChanged
 * directly instead of going through the system. OverlayRefused makes every window add throw,
 * modelling a device that refuses the overlay.
 */
package net.zenverio.bluenight.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import java.util.concurrent.TimeUnit;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.activity.SettingsActivity;
import net.zenverio.bluenight.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FiltersServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private ServiceController<FiltersService> controller;
    private FiltersService service;

    /** The window manager as it answers an app that lacks the overlay permission. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class OverlayRefused extends ShadowWindowManagerImpl {
        /**
         * Throws on every addView, so service creation runs into a refused overlay window.
         */
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            throw new WindowManager.BadTokenException("permission denied for window type 2006");
        }
    }

    private ShadowWindowManagerImpl windows() {
        return (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
    }

    /**
     * Delivers the intent as a start command with flags 0 and start id 1.
     */
    private void command(Intent intent) {
        service.onStartCommand(intent, 0, 1);
    }

    /**
     * Feeds one light sensor reading, in lux, to the service.
     */
    private void sense(float lux) {
        service.onSensorChanged(SensorEventBuilder.newBuilder(lightSensor, new float[] {lux}).build());
    }

    @Before
    public void start() {
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // Added before the service is created so the service can find a light sensor.
        shadowOf(sensorManager).addSensor(lightSensor);
        AppPreferences.putBoolean(R.string.key_start, true);
        AppPreferences.putBoolean(R.string.key_nf, true);
        AppPreferences.putInt(R.string.key_nf_level, 50);
        AppPreferences.putInt(R.string.key_priority, 1);
        // create() runs only onCreate; the overlay and the notification checked below come from
        // it, not from a start command.
        controller = Robolectric.buildService(FiltersService.class).create();
        service = controller.get();
    }

    @Test
    public void showsStoredFiltersInOneOverlayUnderANotification() {
        // One window holds both filters, the blue light filter first and the night filter second.
        assertEquals(1, windows().getViews().size());
        ViewGroup overlay = (ViewGroup) windows().getViews().get(0);
        assertEquals(service.blueLightFilter, overlay.getChildAt(0));
        assertEquals(service.nightFilter, overlay.getChildAt(1));
        assertTrue(service.blueLightFilter.getVisible());
        assertEquals(AppPreferences.getInt(R.string.key_blf_color),
                ((ColorDrawable) service.blueLightFilter.getBackground()).getColor());
        assertTrue(service.nightFilter.getVisible());
        // Stored night level 50 shows as alpha 0.5.
        assertEquals(0.5f, service.nightFilter.getAlpha(), 0.001f);

        // The foreground notification uses the stored priority 1 and, when tapped, starts the
        // adjust panel service.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, notification.priority);
        assertEquals(AdjustPanelService.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Destroying the service removes its overlay window.
        controller.destroy();
        assertTrue(windows().getViews().isEmpty());
    }

    @Test
    public void requestCodesSwitchFiltersAndRescheduleTheirTimer() {
        AppPreferences.putBoolean(R.string.key_timer_nf_off, true);
        // With the night-off timer enabled, a timer command with code 3 hides the night filter,
        // stores it as off and schedules the next alarm with the same code.
        command(new Intent().putExtra("request_code", 3).putExtra("is_timer", true));
        assertFalse(service.nightFilter.getVisible());
        assertFalse(AppPreferences.getBoolean(R.string.key_nf));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(3, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getIntExtra("request_code", -1));

        // Commands without the timer flag just switch: 2 shows the night filter, 1 turns the blue
        // light filter off, 0 turns it back on; none of them schedules an alarm.
        command(new Intent().putExtra("request_code", 2));
        assertTrue(service.nightFilter.getVisible());
        command(new Intent().putExtra("request_code", 1));
        assertFalse(AppPreferences.getBoolean(R.string.key_blf));
        command(new Intent().putExtra("request_code", 0));
        assertTrue(AppPreferences.getBoolean(R.string.key_blf));
        assertTrue(service.blueLightFilter.getVisible());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    @Config(shadows = OverlayRefused.class)
    public void refusedOverlayOpensSettingsYetTimersGoOn() {
        // Under OverlayRefused, creation opens the settings activity and the service stops itself.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());

        AppPreferences.putBoolean(R.string.key_timer_blf_off, true);
        // Even after that, a timer command with code 1 stores the blue light filter as off and
        // schedules its next alarm.
        command(new Intent().putExtra("request_code", 1).putExtra("is_timer", true));
        assertFalse(AppPreferences.getBoolean(R.string.key_blf));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getIntExtra("request_code", -1));
        // A color change sent to the service whose overlay was refused must not throw; the test
        // asserts nothing more.
        command(new Intent("change_blf_color").putExtra("blf_color", 0xFF123456));
    }

    @Test
    public void actionsChangeColorSensorAndPriority() {
        command(new Intent("change_blf_color").putExtra("blf_color", 0xFF123456));
        // change_blf_color repaints the blue light filter's background with the given color.
        assertEquals(0xFF123456, ((ColorDrawable) service.blueLightFilter.getBackground()).getColor());

        // change_nf_sensor registers the service as a sensor listener or removes it; removing also
        // resets the night filter's maximum to 100.
        command(new Intent("change_nf_sensor").putExtra("nf_sensor", true));
        assertTrue(shadowOf(sensorManager).hasListener(service));
        command(new Intent("change_nf_sensor").putExtra("nf_sensor", false));
        assertFalse(shadowOf(sensorManager).hasListener(service));
        assertEquals(100, service.nightFilter.getMaxLevel());

        // change_notification_priority posts the foreground notification again with the new
        // priority.
        command(new Intent("change_notification_priority").putExtra("notification_priority", 2));
        assertEquals(2, shadowOf(service).getLastForegroundNotification().priority);
    }

    @Test
    public void lightSetsNightFilterMaximumOnceStable() {
        // The maximum is checked at set delays after each reading, so these numbers depend on how
        // long a reading must hold before it applies: 95 two seconds after 5 lux and 80 one second
        // later, 40 after 500 lux, and 95 again after 0 lux.
        sense(150);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        sense(5);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(95, service.nightFilter.getMaxLevel());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(80, service.nightFilter.getMaxLevel());
        sense(500);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(40, service.nightFilter.getMaxLevel());
        sense(0);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(95, service.nightFilter.getMaxLevel());
    }

    @Test
    public void screenOffAndOnUnregisterAndRegisterTheSensor() {
        // With adaptive brightness on, the sensor command registers the listener; screen off
        // unregisters it and screen on registers it again.
        AppPreferences.putBoolean(R.string.key_nf_adaptive_brightness, true);
        command(new Intent("change_nf_sensor").putExtra("nf_sensor", true));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(sensorManager).hasListener(service));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(sensorManager).hasListener(service));
    }
}
