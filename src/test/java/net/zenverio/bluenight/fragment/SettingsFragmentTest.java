/*
 * Drives the settings screen under Robolectric: the overlay permission prompt shown before the
 * preferences appear, the toolbar switch that starts and stops the filter service, the color and
 * priority dialogs, the entries that launch other screens and the ad banner removed after a
 * purchase. open builds and resumes the activity, drains the main looper and finds the preference
 * fragment by its tag, which stays null while overlay drawing is not allowed, so most tests go
 * through openWithPermission. click, dialog and press then act on preferences and dialog buttons,
 * idling the looper after each so posted work and fragment transactions have run. Started
 * activities and services are read back from the application's shadow.
 */
package net.zenverio.bluenight.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;

import java.util.Collections;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.activity.AboutActivity;
import net.zenverio.bluenight.activity.ExcludeAppsActivity;
import net.zenverio.bluenight.activity.PremiumActivity;
import net.zenverio.bluenight.activity.SettingsActivity;
import net.zenverio.bluenight.activity.TimerActivity;
import net.zenverio.bluenight.fragment.dialog.BlfColorDialog;
import net.zenverio.bluenight.fragment.dialog.CustomColorDialog;
import net.zenverio.bluenight.fragment.dialog.PriorityDialog;
import net.zenverio.bluenight.fragment.dialog.UpgradePremiumDialog;
import net.zenverio.bluenight.service.FiltersService;
import net.zenverio.bluenight.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the same activity instance.
     */
    private ActivityController<SettingsActivity> controller;
    /**
     * Set by open; null while the permission dialog is in front instead of the preferences.
     */
    private SettingsFragment fragment;

    private SettingsActivity open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The tag is the one the activity gives its preference fragment; a different tag here
        // would leave fragment null.
        fragment = (SettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("settings_preference_fragment");
        return controller.get();
    }

    private SettingsActivity openWithPermission() {
        // Must be set before open, because the fragment is only added when drawing over other apps
        // is already allowed.
        ShadowSettings.setCanDrawOverlays(true);
        return open();
    }

    /**
     * Makes the activity manager report the filter service as running, so change intents meant for
     * a running service are sent.
     */
    private void filtersRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, FiltersService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * Clicks the preference whose key is the given string resource, then drains the looper so any
     * dialog or activity it posts is in place.
     */
    private void click(int keyResId) {
        fragment.findPreference(app.getString(keyResId)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns and consumes the next activity started anywhere in the application, so consecutive
     * calls see launches in order.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Returns the first fragment of the given type in the settings fragment's manager, or null
     * when none is attached; used both to reach dialogs and to check they were dismissed.
     */
    private <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment f : fragment.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Clicks a MaterialDialog action button inside a dialog fragment, then drains the looper so
     * dismissal and the button's callbacks finish.
     */
    private static void press(DialogFragment dialog, DialogAction action) {
        ((MaterialDialog) dialog.getDialog()).getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startAsksForOverlayPermission() {
        SettingsActivity activity = open();
        // Without the permission the preference fragment is not added; a dialog explains why
        // instead.
        assertNull(fragment);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_overlay_permission_text),
                dialog.getContentView().getText().toString());
        // Confirming starts the system overlay permission screen for a result, aimed at this app's
        // own package.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        assertEquals("package:net.zenverio.bluenight", permission.getData().toString());

        // Granting the permission and cycling pause and resume makes the activity add the fragment
        // and stay open.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag("settings_preference_fragment"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelOnPermissionDialogClosesTheApp() {
        SettingsActivity activity = open();
        ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void masterSwitchStartsAndStopsTheFilters() {
        // The master switch is the action view of the options menu item.
        SwitchCompat masterSwitch = (SwitchCompat) shadowOf(openWithPermission()).getOptionsMenu()
                .findItem(R.id.switchMenu).getActionView();
        assertFalse(masterSwitch.isChecked());
        // On stores the start flag and starts the filter service; off clears the flag and stops
        // it.
        masterSwitch.setChecked(true);
        assertTrue(AppPreferences.getBoolean(R.string.key_start));
        assertEquals(FiltersService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        masterSwitch.setChecked(false);
        assertFalse(AppPreferences.getBoolean(R.string.key_start));
        assertEquals(FiltersService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Turned off elsewhere, e.g. by the panel's "end now"
        masterSwitch.setChecked(true);
        // Clearing the stored flag directly must uncheck the switch, so the switch follows the
        // preference and not only its own clicks.
        AppPreferences.putBoolean(R.string.key_start, false);
        assertFalse(masterSwitch.isChecked());
    }

    @Test
    public void paletteStoresColorOrPutsStoredColorBack() {
        openWithPermission();
        filtersRunning();
        click(R.string.key_blf_color);
        BlfColorDialog palette = dialog(BlfColorDialog.class);
        // The chosen color is stored when the positive button is pressed, and the palette is then
        // gone.
        palette.onColorSelected(0xFFE65100);
        press(palette, DialogAction.POSITIVE);
        assertEquals(0xFFE65100, AppPreferences.getInt(R.string.key_blf_color));
        assertNull(dialog(BlfColorDialog.class));

        click(R.string.key_blf_color);
        palette = dialog(BlfColorDialog.class);
        palette.onColorSelected(0xFFFFA000);
        // Clears earlier service starts so getNextStartedService returns the intent sent by
        // cancelling.
        shadowOf(app).clearStartedServices();
        // Cancelling keeps the stored 0xFFE65100 and, as the filters are running, sends
        // change_blf_color with that stored color, putting it back on the service.
        press(palette, DialogAction.NEGATIVE);
        assertEquals(0xFFE65100, AppPreferences.getInt(R.string.key_blf_color));
        Intent restore = shadowOf(app).getNextStartedService();
        assertEquals("change_blf_color", restore.getAction());
        assertEquals(0xFFE65100, restore.getIntExtra("blf_color", 0));
    }

    @Test
    public void customColorDialogFollowsSlidersAndStoresOnOk() {
        openWithPermission();
        click(R.string.key_blf_color);
        BlfColorDialog palette = dialog(BlfColorDialog.class);
        palette.onColorSelected(0xFFE65100);
        // The neutral button opens the custom color dialog, starting from the palette's current
        // color.
        press(palette, DialogAction.NEUTRAL);

        CustomColorDialog custom = dialog(CustomColorDialog.class);
        // The sliders are looked up from the dialog's root view so the value labels beside them
        // can be found too.
        View view = custom.getDialog().findViewById(R.id.rSeekBar).getRootView();
        SeekBar red = (SeekBar) view.findViewById(R.id.rSeekBar);
        // The red slider starts at 0xE6, the red byte of 0xFFE65100.
        assertEquals(0xE6, red.getProgress());
        // Moving a slider updates its label in decimal.
        red.setProgress(200);
        assertEquals("200", ((TextView) view.findViewById(R.id.rValueText)).getText().toString());

        // Without premium a slider touch offers the upgrade, which opens the purchase screen
        custom.onStartTrackingTouch(red);
        ShadowLooper.idleMainLooper();
        // The upgrade offer is a dialog fragment in the same manager; its positive button launches
        // the purchase screen.
        UpgradePremiumDialog upgrade = dialog(UpgradePremiumDialog.class);
        press(upgrade, DialogAction.POSITIVE);
        assertEquals(PremiumActivity.class.getName(), nextStarted().getComponent().getClassName());

        press(custom, DialogAction.POSITIVE);
        // OK stores the slider color even without premium: red 200 with green 0x51 and blue 0x00
        // kept from 0xFFE65100.
        assertEquals(Color.rgb(200, 0x51, 0x00), AppPreferences.getInt(R.string.key_blf_color));

        click(R.string.key_blf_color);
        press(dialog(BlfColorDialog.class), DialogAction.NEUTRAL);
        // Neutral in the custom dialog returns to the palette instead of closing everything.
        press(dialog(CustomColorDialog.class), DialogAction.NEUTRAL);
        assertNotNull(dialog(BlfColorDialog.class));
    }

    @Test
    public void priorityIsStoredShownAndSentToRunningService() {
        openWithPermission();
        filtersRunning();
        click(R.string.key_priority);
        PriorityDialog priority = dialog(PriorityDialog.class);
        // Selecting index 2 with text Max stores the index, shows the text as the summary and,
        // because the service is reported running, sends change_notification_priority with 2.
        priority.onSelection((MaterialDialog) priority.getDialog(), null, 2, "Max");
        assertEquals(2, AppPreferences.getInt(R.string.key_priority));
        assertEquals("Max", fragment.findPreference(app.getString(R.string.key_priority)).getSummary());
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("change_notification_priority", sent.getAction());
        assertEquals(2, sent.getIntExtra("notification_priority", -1));
    }

    @Test
    public void entriesOpenWhatTheyName() {
        openWithPermission();
        // Each nextStarted() consumes one launch, so the clicks and reads must stay in the same
        // order.
        click(R.string.pref_key_settings_timer);
        assertEquals(TimerActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.string.key_exclude_apps);
        assertEquals(ExcludeAppsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.string.pref_key_settings_about);
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.string.key_premium);
        assertEquals(PremiumActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.string.pref_key_settings_rate);
        // Rate opens the store page for this app's package by URL.
        assertEquals("https://play.google.com/store/apps/details?id=net.zenverio.bluenight",
                nextStarted().getDataString());
        click(R.string.pref_key_settings_share);
        Intent share = nextStarted();
        // Share wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(R.string.pref_key_settings_send_feedback);
        Intent feedback = nextStarted();
        // Feedback is an ACTION_SENDTO whose data carries the address as its scheme-specific part.
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("developer@mail.example", feedback.getData().getSchemeSpecificPart());
    }

    @Test
    public void purchaseRemovesBannerAndPremiumEntryOnReturn() {
        SettingsActivity activity = openWithPermission();
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.list_container);
        // Without premium the banner is the last child of the list container.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);

        // Premium is stored while the screen is open; on resume every AdView leaves the container
        // and the premium entry is hidden, so the check runs on resume and not only at creation.
        AppPreferences.putBoolean(R.string.key_premium, true);
        controller.pause().resume();
        for (int i = 0; i < container.getChildCount(); i++) {
            assertFalse(container.getChildAt(i) instanceof AdView);
        }
        assertFalse(fragment.findPreference(app.getString(R.string.key_premium)).isVisible());
    }
}
