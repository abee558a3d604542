package net.zenverio.bluenight.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.fragment.ExcludeAppsFragment;
import net.zenverio.bluenight.fragment.dialog.AccessibilityPermissionDialog;
import net.zenverio.bluenight.fragment.dialog.DialogResultListener;
import net.zenverio.bluenight.service.FiltersService;
import net.zenverio.bluenight.util.PermissionChecker;

/**
 * ExcludeApps Activity class.<br>
 * Hosts the {@link ExcludeAppsFragment} once the accessibility permission is granted.
 */
public class ExcludeAppsActivity extends BaseActivity implements DialogResultListener {
    private boolean serviceRunning;

    private void checkAccessibilityPermission() {
        if (PermissionChecker.hasAccessibilityPermission(this)) {
            addFragment(new ExcludeAppsFragment());
        } else {
            new AccessibilityPermissionDialog().showDialog(getSupportFragmentManager(), "accessibility_permission");
        }
    }

    @Override
    public void onDialogResult(String tag, DialogAction result) {
        if (tag.equals("accessibility_permission")) {
            if (result == DialogAction.POSITIVE) {
                serviceRunning = AppPreferences.getBoolean(R.string.key_start);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && serviceRunning) {
                    AppPreferences.putBoolean(R.string.key_start, false);
                    stopService(new Intent(this, FiltersService.class));
                }

                Toast.makeText(this, R.string.toast_accessibility_settings_text,
                        Toast.LENGTH_LONG)
                        .show();
                startActivityForResult(
                        new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS),
                        0);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void addInitialFragment() {
        checkAccessibilityPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (serviceRunning) {
                AppPreferences.putBoolean(R.string.key_start, true);
                startService(new Intent(this, FiltersService.class));
            }
            checkAccessibilityPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeButtonEnabled(true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceRunning = savedInstanceState.getBoolean("temp_started");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("temp_started", serviceRunning);
    }
}
