/*
 * Keeps two full-screen colour layers, a blue light filter and a black night filter, in a system
 * overlay window while the filters run. It also shows a foreground notification whose tap opens
 * the adjust panel. onCreate builds the overlay and restores each filter's level, colour and
 * visibility from preferences; start commands then switch filters, colours, the light sensor or
 * the notification priority. While the night filter is visible the overlay also lowers screen
 * brightness, and with adaptive brightness on, light readings set the night filter's maximum level
 * after a three-second delay. The overlay is hidden whenever both filters are hidden.
 */
package net.zenverio.bluenight.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.activity.SettingsActivity;
import net.zenverio.bluenight.debug.Logger;
import net.zenverio.bluenight.ui.ScreenUtils;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.util.NotificationPriorities;
import net.zenverio.bluenight.util.TimerUtils;
import net.zenverio.bluenight.widget.LevelView;
import net.zenverio.bluenight.widget.VisibilityListener;

public class FiltersService extends Service implements SensorEventListener, Runnable,
        VisibilityListener {

    /**
     * Public so AdjustPanelService can change levels and visibility through the binder; both stay
     * null when adding the overlay fails.
     */
    public LevelView blueLightFilter;
    public LevelView nightFilter;

    /**
     * Shared with FilterScreenReceiver, which registers and unregisters this service on screen
     * changes.
     */
    Sensor lightSensor;
    SensorManager sensorManager;
    /**
     * The service itself, set in onCreate so FilterScreenReceiver can pass it as the sensor
     * listener.
     */
    FiltersService self;

    private FilterScreenReceiver screenReceiver;

    /**
     * Parent of both filter views; it is hidden when neither filter is visible.
     */
    private FrameLayout overlayLayout;
    private WindowManager windowManager;

    /**
     * Number of delayed run() calls posted but not yet executed; only the last one to run applies
     * targetLevel.
     */
    private int pendingPosts;
    /**
     * Night filter maximum chosen from the latest changed reading. It starts at 0, which no
     * reading produces, so the first reading always posts.
     */
    private int targetLevel;

    /**
     * Create layout params for the overlay layout.
     * @return A LayoutParams object with the created params.
     */
    private LayoutParams createLayoutParams(boolean dimming) {
        int layoutType;

        // From KitKat on the overlay uses the system overlay type, before it the system error type
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )) {
            layoutType = LayoutParams.TYPE_SYSTEM_OVERLAY;
        } else {
            layoutType = LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // Width and height come from the current screen size, which is why onConfigurationChanged
        // rebuilds these params.
        Point screenSize = ScreenUtils.getScreenSize(windowManager);

        // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let all input reach the apps underneath, and
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations.
        LayoutParams params = new LayoutParams(
                screenSize.x,
                screenSize.y,
                layoutType,
                LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        LayoutParams.FLAG_NOT_TOUCHABLE |
                        LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
        );

        // Correctly position the viewport
        params.gravity = Gravity.TOP | Gravity.START;

        // Lower the brightness when dimming, otherwise leave it to the system
        if (dimming) {
            // 0.01 is the low brightness requested while the night filter is visible;
            // BRIGHTNESS_OVERRIDE_NONE returns control to the system.
            params.screenBrightness = 0.01f;
            params.buttonBrightness = 0.01f;
        } else {
            params.screenBrightness = LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            params.buttonBrightness = LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }

        return params;
    }

    /**
     * Builds the notification shown while the service runs in the foreground.
     *
     * @return The built notification.
     */
    private Notification createNotification(int notificationPriority) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        // Sets the priority of the notification
        builder.setPriority(notificationPriority);

        builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.setSmallIcon(R.drawable.ic_brightness_2_white_24dp);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.notification_text));
        // No timestamp is shown on this ongoing notification.
        builder.setShowWhen(false);

        // Request code 1 with no flags; a tap starts AdjustPanelService rather than an activity.
        PendingIntent intent = PendingIntent.getService(this, 1, new Intent(this, AdjustPanelService.class), 0);
        builder.setContentIntent(intent);

        return builder.build();
    }

    /**
     * Starts the service in the foreground.
     */
    public void startForegroundNotification(int notificationPriority) {
        // The old foreground notification is removed first, so the same id 1 can be posted again
        // with a new priority.
        stopForeground(true);
        startForeground(1, createNotification(notificationPriority));
    }

    /**
     * Enables or disables night filter sensor according to the visibility of the filter
     * and the overlay layout according to the visibility of all filters.
     *
     * @param view The view that fired the event.
     * @param visible The visibility state of the view.
     */
    @Override
    public void onVisibilityChanged(LevelView view, boolean visible) {
        // If night filter visibility has changed
        if (view == nightFilter) {
            // We update overlay layout params
            windowManager.updateViewLayout(overlayLayout, createLayoutParams(visible));

            // If night filter is visible, register sensor (if user chose to),
            // otherwise unregister it
            if (visible && AppPreferences.getBoolean(R.string.key_nf_adaptive_brightness))
                sensorManager.registerListener(this, lightSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            else
                sensorManager.unregisterListener(this, lightSensor);
        }

        // If no filter is active, hide overlay layout
        if (!blueLightFilter.getVisible() && !nightFilter.getVisible()) {
            // The current-visibility checks make repeated calls with an unchanged state do
            // nothing.
            if (overlayLayout.getVisibility() == View.VISIBLE)
                overlayLayout.setVisibility(View.GONE);
        } else if (overlayLayout.getVisibility() == View.GONE) {
            // The overlay is shown again as soon as either filter becomes visible.
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created for each bind, each wrapping this same instance.
        return new FiltersBinder(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A rotation changes the screen size, so the overlay params are rebuilt; windowManager is
        // null when the overlay was never added.
        if (windowManager != null)
            windowManager.updateViewLayout(overlayLayout, createLayoutParams(nightFilter.getVisible()));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!AppPreferences.getBoolean(R.string.key_start))
            stopSelf();

        // Uses the stored notification priority; the change_notification_priority action replaces
        // it later.
        startForegroundNotification(NotificationPriorities.getPriority());

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a light sensor.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        self = this;

        screenReceiver = new FilterScreenReceiver(this);
        // One receiver is registered for both screen actions, and the single unregisterReceiver in
        // onDestroy removes both registrations.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Use to dim the screen when the filter is being showed
        boolean nfVisible = AppPreferences.getBoolean(R.string.key_nf);

        overlayLayout = new FrameLayout(this);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        try {
            // Adding the window fails with SecurityException or BadTokenException when the overlay
            // type is not permitted; settings are then opened and the service stops.
            windowManager.addView(overlayLayout, createLayoutParams(nfVisible));
        } catch (SecurityException | WindowManager.BadTokenException e){
            // Null marks the overlay as absent for onConfigurationChanged and onDestroy. The
            // filter views are never created, so onStartCommand null-checks them.
            windowManager = null;

            Intent goToSettings = new Intent(this, SettingsActivity.class);
            goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToSettings);

            stopSelf();

            return;
        }

        blueLightFilter = new LevelView(this);
        overlayLayout.addView(blueLightFilter);

        // Added second, so the FrameLayout draws the night filter above the blue light filter.
        nightFilter = new LevelView(this);
        overlayLayout.addView(nightFilter);

        blueLightFilter.setOnVisibleChangedListener(this);
        blueLightFilter.setAnimEnabled(true);
        blueLightFilter.setLevel(AppPreferences.getInt(R.string.key_blf_level));
        blueLightFilter.setBackgroundColor(AppPreferences.getInt(R.string.key_blf_color));
        blueLightFilter.setVisible(AppPreferences.getBoolean(R.string.key_blf));

        nightFilter.setOnVisibleChangedListener(this);
        nightFilter.setLevel(AppPreferences.getInt(R.string.key_nf_level));
        // The night filter colour is fixed black; only the blue light filter colour comes from
        // preferences and the change_blf_color action.
        nightFilter.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        nightFilter.setVisible(nfVisible);
    }

    @Override
    public void onDestroy() {
        // The receiver is registered before the overlay add, so it is unregistered even when that
        // add failed.
        unregisterReceiver(screenReceiver);

        sensorManager.unregisterListener(this, lightSensor);

        if (windowManager != null) {
            windowManager.removeViewImmediate(overlayLayout);
        }

        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only light readings are handled; values[0] holds the illuminance in lux.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            int newLevel;

            // Depending on the light level, set different max alphas to fade the screen
            float lux = event.values[0];

            // Darker surroundings allow a higher maximum: 250 lux gives 40, 50 lux gives 60, 5 lux
            // gives 80 and 0 lux gives 95.
            if (lux >= 200){
                newLevel = 40;
            }
            else if (lux >= 20) {
                newLevel = 60;
            }
            else if (lux > 0) {
                newLevel = 80;
            } else {
                newLevel = 95;
            }

            // As the sensor may generate a lot of events in a short time frame
            // we protect the filter from fluctuating between levels by counting
            // the pending posts and adding a delay of 3000 ms
            if (newLevel != targetLevel) {
                // Example: readings of 250 lux and then 5 lux within three seconds set targetLevel
                // to 40 and then 80, and pendingPosts to 2. The first run() sees 2 and only
                // decrements; the second sees 1 and applies 80.
                pendingPosts++;
                Logger.log("Adding sensor post: " + pendingPosts + " posts");

                targetLevel = newLevel;
                // A Handler created without a looper uses the calling thread's looper, so run()
                // executes on the thread that delivered the sensor event.
                new Handler().postDelayed(this, 3000);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates this sticky service, and in that case
        // nothing changes.
        if (intent != null) {
            // Request codes 0 to 3 switch the blue light filter on, then off, then the night
            // filter on, then off. A value of −1 means none was sent, and the action string is
            // checked instead.
            int requestCode = intent.getIntExtra("request_code", -1);
            boolean isTimer = intent.getBooleanExtra("is_timer", false);
            String action = intent.getAction();

            if (requestCode != -1) {
                // After a failed overlay add the filter views are null; the preference and the
                // timer are still updated.
                if (requestCode == 0) {
                    AppPreferences.putBoolean(R.string.key_blf, true);
                    if (blueLightFilter != null) blueLightFilter.setVisible(true);
                    // is_timer marks a timer-driven request; only then is TimerUtils.scheduleTimer
                    // called, with the key for the transition just made.
                    if (isTimer) {
                        TimerUtils.scheduleTimer(this, R.string.key_timer_blf_on_time);
                    }
                } else if (requestCode == 1) {
                    AppPreferences.putBoolean(R.string.key_blf, false);
                    if (blueLightFilter != null) blueLightFilter.setVisible(false);
                    if (isTimer) {
                        TimerUtils.scheduleTimer(this, R.string.key_timer_blf_off_time);
                    }
                } else if (requestCode == 2) {
                    AppPreferences.putBoolean(R.string.key_nf, true);
                    if (nightFilter != null) nightFilter.setVisible(true);
                    if (isTimer) {
                        TimerUtils.scheduleTimer(this, R.string.key_timer_nf_on_time);
                    }
                } else if (requestCode == 3) {
                    AppPreferences.putBoolean(R.string.key_nf, false);
                    if (nightFilter != null) nightFilter.setVisible(false);
                    if (isTimer) {
                        TimerUtils.scheduleTimer(this, R.string.key_timer_nf_off_time);
                    }
                }
            } else if(action != null) {
                switch (action) {

                    case "change_blf_color":

                        // A missing extra yields colour 0.
                        int blfColor = intent.getIntExtra("blf_color", 0);
                        if (blueLightFilter != null) blueLightFilter.setBackgroundColor(blfColor);

                        break;

                    case "change_nf_sensor":

                        boolean adaptiveBrightness = intent.getBooleanExtra("nf_sensor", false);

                        if (adaptiveBrightness) {
                            // Switching adaptive brightness on only starts readings; the maximum
                            // level changes after the first delayed post.
                            sensorManager.registerListener(this, lightSensor,
                                    SensorManager.SENSOR_DELAY_NORMAL);
                        } else {
                            sensorManager.unregisterListener(this, lightSensor);
                            // Switching it off restores the full maximum of 100 for the night
                            // filter.
                            if (nightFilter != null) nightFilter.setMaxLevel(100);
                        }

                        break;

                    case "change_notification_priority":

                        // A missing extra yields priority 0.
                        startForegroundNotification(intent.getIntExtra("notification_priority", 0));

                        break;

                }
            }
        }

        // Asks the system to recreate the service after it is killed, which then delivers a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void run() {
        // We change the night filter only on the last pending post
        if(pendingPosts == 1) {
            Logger.log("Changing night filter max level");

            nightFilter.setMaxLevel(targetLevel);
        }

        pendingPosts--;
        Logger.log("Finishing sensor post: " + pendingPosts + " posts");
    }
}
