/*
 * Shows a floating dialog from a background service that lets the user change the blue light and
 * night filter levels while the filters run. On creation it binds to an already running
 * FiltersService and adds an invisible, non-touchable overlay that carries the dimmed brightness.
 * It then shows the dialog as a system alert window and, for non-premium users, adds a banner
 * window at the bottom. Seek bar moves and preference changes go straight into FiltersService's
 * filter views. Any dismissal of the dialog stops the service, and onDestroy removes its windows
 * and, if the user confirmed ending, stops the filters too.
 */
package net.zenverio.bluenight.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.activity.SettingsActivity;
import net.zenverio.bluenight.databinding.AdjustPanelBinding;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.util.ScreenType;
import net.zenverio.bluenight.widget.LevelChangedListener;

public class AdjustPanelService extends Service implements DialogInterface.OnDismissListener,
        ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener,
        MaterialDialog.SingleButtonCallback, LevelChangedListener {

    /**
     * Stays null until onServiceConnected runs.
     */
    private FiltersService filtersService;

    private SharedPreferences preferences;

    private WindowManager windowManager;
    /**
     * Invisible window whose layout params carry the screen brightness, so it is rebuilt whenever
     * the night filter is toggled.
     */
    private View touchOverlay;

    /**
     * Package-private so AdjustPanelAdListener can cancel it.
     */
    MaterialDialog panelDialog;

    /**
     * Stays null for premium users; it is package-private for AdjustPanelAdListener.
     */
    AdView adView;

    private AdjustPanelBinding binding;

    /**
     * Set only by the positive button and read in onDestroy to decide whether the filters are
     * stopped as well.
     */
    private boolean confirmed;

    /**
     * Creates WindowManager.LayoutParams for the touch overlay.
     *
     * @param dimmed Whether the screen brightness should be lowered or not.
     * @return The created layout params.
     */
    private LayoutParams createLayoutParams(boolean dimmed) {
        // FLAG_NOT_TOUCHABLE passes touches through to the windows below, and FLAG_NOT_FOCUSABLE
        // keeps key input away, so this window only influences brightness.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.TYPE_SYSTEM_ERROR,
                LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCHABLE
                        | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        if (dimmed) {
            // 0.01 is the low brightness requested while the night filter is on;
            // BRIGHTNESS_OVERRIDE_NONE hands control back to the system.
            layoutParams.screenBrightness = 0.01F;
            layoutParams.buttonBrightness = 0.01F;
        }
        else {
            layoutParams.screenBrightness = LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            layoutParams.buttonBrightness = LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        return layoutParams;
    }

    /**
     * Updates the filter according to the changed level.
     *
     * @param view The seek bar whose value has changed.
     * @param level The new level.
     */
    @Override
    public void onLevelChanged(SeekBar view, int level) {
        // Views are compared by identity, so only this binding's two seek bars change a filter and
        // any other seek bar is ignored.
        if (view == binding.blfLevelSeekBar)
            filtersService.blueLightFilter.setLevel(level);
        else if (view == binding.nfLevelSeekBar)
            filtersService.nightFilter.setLevel(level);
    }

    /**
     * Handles click events on the dialog buttons.
     *
     * @param dialog The dialog whose button has been clicked.
     * @param button The dialog button that fired the event.
     */
    @Override
    public void onClick(MaterialDialog dialog, DialogAction button) {
        if (button == DialogAction.POSITIVE) {
            // This only records the choice; onDestroy acts on it once the dialog is dismissed and
            // the service stops.
            confirmed = true;
        } else if(button == DialogAction.NEGATIVE) {
            // NEW_TASK is required because the activity is started from a service context.
            Intent goToSettings = new Intent(this, SettingsActivity.class);
            goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToSettings);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service works only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Flag 0 means this bind does not create FiltersService, so the connection arrives only
        // while that service is already running.
        bindService(new Intent(this, FiltersService.class), this, 0);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        touchOverlay = new View(this);
        touchOverlay.setOnTouchListener(this);
        try {
            // The overlay starts dimmed when the night filter is on. If the window type is not
            // permitted, addView throws SecurityException; settings are then opened and the
            // service stops.
            windowManager.addView(touchOverlay, createLayoutParams(AppPreferences.getBoolean(R.string.key_nf)));
        } catch (SecurityException e){
            // Cleared so that onDestroy does not try to remove views that were never added.
            windowManager = null;

            Intent goToSettings = new Intent(this, SettingsActivity.class);
            goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(goToSettings);

            stopSelf();

            // Returns before the panel is built, so this instance has no dialog, binding or
            // banner.
            return;
        }

        ContextThemeWrapper themeContext = new ContextThemeWrapper(this, R.style.AdjustPanelTheme);
        binding = DataBindingUtil.inflate(LayoutInflater.from(themeContext), R.layout.adjust_panel, null, false);
        // Each seek bar is enabled only while its filter is switched on, matching what
        // onSharedPreferenceChanged does later.
        binding.blfLevelSeekBar.setEnabled(AppPreferences.getBoolean(R.string.key_blf));
        binding.blfLevelSeekBar.setOnLevelChangedListener(this);
        binding.nfLevelSeekBar.setEnabled(AppPreferences.getBoolean(R.string.key_nf));
        binding.nfLevelSeekBar.setOnLevelChangedListener(this);

        // Builds the dialog
        panelDialog = new MaterialDialog.Builder(themeContext)
                .customView(binding.getRoot(), false)
                .positiveText(R.string.adjust_panel_end_now_text)
                .negativeText(R.string.settings)
                .onAny(this)
                .dismissListener(this)
                .build();

        Window window = panelDialog.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A system alert window type lets the dialog appear without an activity token, since it is
        // shown from a service.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        window.setAttributes(layoutParams);

        // Without this, the area behind the panel would be darkened on top of the filters.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawableResource(R.drawable.adjust_panel_background);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 4 dp converted to pixels by the display density; for example, 8 px at density 2.0.
            window.getDecorView().setElevation(4 * getResources().getDisplayMetrics().density);
        }

        panelDialog.show();

        // Non-premium users get the banner in its own overlay window, centred at the bottom;
        // FLAG_NOT_FOCUSABLE leaves key input with the dialog.
        if (!AppPreferences.getBoolean(R.string.key_premium)) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppPreferences.getAdUnitId(ScreenType.ADJUST_PANEL));

            adView.setAdListener(new AdjustPanelAdListener(this));

            adView.loadAd(new AdRequest.Builder().build());

            LayoutParams bannerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_SYSTEM_ALERT,
                    LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
            bannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            windowManager.addView(adView, bannerParams);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null after a failed overlay add, in which case no view was added and neither removal
        // runs.
        if (windowManager != null) {
            if (adView != null) {
                windowManager.removeViewImmediate(adView);
                adView.destroy();
            }

            windowManager.removeViewImmediate(touchOverlay);
        }
        // The listener and the binding were set up before the overlay add, so they are released
        // even when creation stopped early.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        unbindService(this);

        // Clearing the start flag and stopping FiltersService ends the filters themselves, not
        // just the panel.
        if (confirmed) {
            AppPreferences.putBoolean(R.string.key_start, false);
            stopService(new Intent(this, FiltersService.class));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal, including a cancel from onTouch or from the ad listener, stops the
        // service, so it lives only as long as the dialog.
        stopSelf();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        filtersService = ((FiltersBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        filtersService = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Mirrors filter toggles made elsewhere into FiltersService and into the seek bars while
        // the panel is open.
        if (key.equals(getString(R.string.key_blf))) {
            boolean visible = AppPreferences.getBoolean(key);

            filtersService.blueLightFilter.setVisible(visible);
            binding.blfLevelSeekBar.setEnabled(visible);
        } else if (key.equals(getString(R.string.key_nf))) {
            boolean visible = AppPreferences.getBoolean(key);

            // The touch overlay's params are rebuilt so that its brightness follows the night
            // filter toggle.
            windowManager.updateViewLayout(touchOverlay, createLayoutParams(visible));
            filtersService.nightFilter.setVisible(visible);
            binding.nfLevelSeekBar.setEnabled(visible);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only an event reported at exactly (0, 0) cancels the dialog; returning false leaves
        // every event unconsumed.
        if(event.getX() == 0 && event.getY() == 0) {
            panelDialog.cancel();
        }

        return false;
    }
}
