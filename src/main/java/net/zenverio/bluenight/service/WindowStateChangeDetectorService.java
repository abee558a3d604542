/*
 * Applies per-app filter presets as the foreground window changes. An app's preset is an int
 * stored under its package name: 1 switches off the blue light filter, 2 the night filter and 3
 * both, and a filter is switched off only if it is on. The filters it switched off are recorded as
 * bits in key_prev_action, along with the app's package. When a different handled package comes to
 * the front, those filters are switched back on and the record is cleared. All switching goes
 * through FiltersService start commands with request codes 0 to 3.
 */
package net.zenverio.bluenight.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;

public class WindowStateChangeDetectorService extends AccessibilityService {

    private void startBlueLightFilter() {
        Intent startBlueLightFilter = new Intent(getApplicationContext(), FiltersService.class);
        startBlueLightFilter.putExtra("request_code", 0);
        startService(startBlueLightFilter);
    }

    private void startNightFilter() {
        Intent startNightFilter = new Intent(getApplicationContext(), FiltersService.class);
        startNightFilter.putExtra("request_code", 2);
        startService(startNightFilter);
    }

    private void applyBlueLightPreset() {
        if (AppPreferences.getBoolean(R.string.key_blf)) {

            // Bit 1 records that a preset switched the blue light filter off.
            AppPreferences.putInt(R.string.key_prev_action, 1);

            // Stops blue light filter
            Intent stopBlueLightFilter = new Intent(getApplicationContext(), FiltersService.class);
            stopBlueLightFilter.putExtra("request_code", 1);
            startService(stopBlueLightFilter);
        }
    }

    private void applyNightFilterPreset() {
        if (AppPreferences.getBoolean(R.string.key_nf)) {

            // Added to a previous value of 1, so with preset 3 both filters are restored.
            AppPreferences.putInt(R.string.key_prev_action,
                    AppPreferences.getInt(R.string.key_prev_action) | 2);

            // Stops night filter
            Intent stopNightFilter = new Intent(getApplicationContext(), FiltersService.class);
            stopNightFilter.putExtra("request_code", 3);
            startService(stopNightFilter);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

            // Package of the changed window, used both as the preset key and as the previous-app
            // record.
            String packageName = (String) event.getPackageName();

            // Input method windows are not handled
            boolean handlePackage = true;

            InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            List<InputMethodInfo> inputMethods = imManager.getEnabledInputMethodList();

            // Windows from any enabled keyboard are skipped, so opening a keyboard neither
            // restores nor applies a preset.
            for (InputMethodInfo inputMethod : inputMethods) {
                String imPackage = inputMethod.getPackageName();
                if (imPackage.equals(packageName)) {
                    handlePackage = false;
                    break;
                }
            }

            if (handlePackage) {
                int presetApplied = AppPreferences.getInt(R.string.key_prev_action);
                String prevAppPackageName = AppPreferences.getString(R.string.key_prev_app_package_name);

                // Checks if user changed from an app with a preset active to another app with no preset
                if (!prevAppPackageName.equals(packageName) && presetApplied != 0) {
                    // Restores what key_prev_action records; for example, 3 after both filters
                    // were switched off restarts both.
                    switch (presetApplied) {
                        case 1:
                            startBlueLightFilter();
                            break;
                        case 2:
                            startNightFilter();
                            break;
                        case 3:
                            startBlueLightFilter();
                            startNightFilter();
                            break;
                    }

                    // Cleared so the same filters are not restored again on the next window
                    // change.
                    AppPreferences.putInt(R.string.key_prev_action, 0);
                }

                // 0 means the app has no preset.
                int preset = AppPreferences.getInt(packageName);

                // Presets apply only while the filters are running; the package is saved first so
                // that a later switch to another app can be detected.
                if (AppPreferences.getBoolean(R.string.key_start) && preset != 0) {
                    AppPreferences.putString(R.string.key_prev_app_package_name, packageName);

                    // Checks what the application is and apply one or more presets
                    switch (preset) {
                        case 1:
                            applyBlueLightPreset();
                            break;
                        case 2:
                            applyNightFilterPreset();
                            break;
                        case 3:
                            applyBlueLightPreset();
                            applyNightFilterPreset();
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onInterrupt() {

    }
}
