/*
 * Robolectric tests of the exclude-apps screen. The first covers the accessibility permission
 * dialog: its settings button stops the filters and restarts them on return, and its cancel button
 * closes the screen. Another checks the app list, which must be ordered by label, hide system apps
 * until the menu asks for them, and show each app's stored mode. The list arrives from a
 * background thread, so the helpers poll the main looper with short sleeps.
 */
package net.zenverio.bluenight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.preference.PreferenceScreen;
import android.view.Menu;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.fragment.ExcludeAppsFragment;
import net.zenverio.bluenight.fragment.dialog.ExcludeAppsDialog;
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

@RunWith(RobolectricTestRunner.class)
public class ExcludeAppsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a fake package whose nonLocalizedLabel is the label the list shows; FLAG_SYSTEM
     * marks a system app.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Joins the current preference titles with commas, e.g. "alpha,Zeta", without waiting.
     */
    private static String titles(PreferenceScreen screen) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            list.append(i > 0 ? "," : "").append(screen.getPreference(i).getTitle());
        }
        return list.toString();
    }

    private static String titles(PreferenceScreen screen, String expected) throws InterruptedException {
        // The apps are loaded on a background thread, which hands them to the main thread
        String titles = "";
        // Polls at most 100 times, 50 ms apart (about 5 s), and returns the last reading. A list
        // that never matches therefore fails the caller's assertEquals with what was actually
        // shown.
        for (int wait = 0; wait < 100 && !titles.equals(expected); wait++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            titles = titles(screen);
        }
        return titles;
    }

    @Test
    public void settingsButtonStopsFiltersForAccessibilitySettingsAndRestartsThem() {
        // key_start set to true marks the filters as running, which the settings button must undo.
        AppPreferences.putBoolean(R.string.key_start, true);
        ActivityController<ExcludeAppsActivity> controller =
                Robolectric.buildActivity(ExcludeAppsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // With no accessibility service enabled, the screen opens with the permission dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_accessibility_permission_text),
                dialog.getContentView().getText().toString());
        // The positive button must clear key_start, stop FiltersService and open the accessibility
        // settings for a result.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppPreferences.getBoolean(R.string.key_start));
        assertEquals(FiltersService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent settings = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());

        // Enables the detector service in the short form "pkg/.service.X", which ComponentName
        // expands to the full class name, next to an unrelated service.
        Settings.Secure.putString(app.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.other/.Service:net.zenverio.bluenight/.service.WindowStateChangeDetectorService");
        // The result is RESULT_CANCELED, so the expected restart has to come from the permission
        // now being granted rather than from the result code.
        shadowOf(controller.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(AppPreferences.getBoolean(R.string.key_start));
        assertEquals(FiltersService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof ExcludeAppsFragment);
    }

    @Test
    public void cancelClosesTheScreen() {
        ExcludeAppsActivity activity = Robolectric.setupActivity(ExcludeAppsActivity.class);
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsAppsByLabelAndStoresTheirMode() throws Exception {
        // Grants the permission up front so the list loads without the dialog.
        Settings.Secure.putString(app.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "net.zenverio.bluenight/net.zenverio.bluenight.service.WindowStateChangeDetectorService");
        install("com.example.zeta", "Zeta", 0);
        install("com.example.alpha", "alpha", 0);
        // A system app, which must stay hidden until system apps are shown.
        install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        // Stored mode 2 for zeta; below, its summary must read "Night filter off".
        AppPreferences.putInt("com.example.zeta", 2);
        ExcludeAppsActivity activity = Robolectric.setupActivity(ExcludeAppsActivity.class);
        ShadowLooper.idleMainLooper();
        ExcludeAppsFragment fragment = (ExcludeAppsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The order ignores case: "alpha" precedes the app's own entry starting with B, although
        // plain compareTo puts uppercase B (66) before lowercase a (97).
        assertEquals("alpha,Blue Night,Zeta", titles(fragment.getPreferenceScreen(), "alpha,Blue Night,Zeta"));
        assertEquals("Night filter off", fragment.findPreference("com.example.zeta").getSummary());
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.list_container);
        // The banner must be the container's last child, below the list.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);

        Menu menu = shadowOf(activity).getOptionsMenu();
        menu.performIdentifierAction(R.id.showSystemMenu, 0);
        // Waits, at most 5 s, until the reload posts work to the main looper; until that work
        // runs, the old list must still show.
        for (int wait = 0; wait < 100 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
            Thread.sleep(50);
        }
        assertEquals("alpha,Blue Night,Zeta", titles(fragment.getPreferenceScreen()));
        // After the posted work runs, the system app appears in its sorted place and the menu item
        // offers to hide system apps again.
        assertEquals("alpha,Blue Night,Clock,Zeta",
                titles(fragment.getPreferenceScreen(), "alpha,Blue Night,Clock,Zeta"));
        assertEquals(app.getString(R.string.settings_exclude_apps_hide_system_title),
                menu.findItem(R.id.showSystemMenu).getTitle());
        ShadowLooper.idleMainLooper();

        fragment.findPreference("com.example.alpha").performClick();
        ShadowLooper.idleMainLooper();
        ExcludeAppsDialog dialog = (ExcludeAppsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("com.example.alpha");
        // Selecting index 3 stores 3 and shows "Both filters off". Index 0, passed straight to the
        // fragment, shows "None". The stored value is therefore the selected item's index.
        dialog.onSelection((MaterialDialog) dialog.getDialog(), null, 3, "Turn off both");
        assertEquals(3, AppPreferences.getInt("com.example.alpha"));
        assertEquals("Both filters off", fragment.findPreference("com.example.alpha").getSummary());
        fragment.onItemSelected("com.example.alpha", 0);
        assertEquals("None", fragment.findPreference("com.example.alpha").getSummary());
    }
}
