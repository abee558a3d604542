package net.zenverio.bluenight.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;

import net.zenverio.bluenight.fragment.SettingsFragment;
import net.zenverio.bluenight.fragment.dialog.DialogResultListener;
import net.zenverio.bluenight.fragment.dialog.OverlayPermissionDialog;
import net.zenverio.bluenight.util.PermissionChecker;

/**
 * Settings Activity class.<br>
 * Hosts the {@link SettingsFragment} while the overlay permission is granted.
 */
public class SettingsActivity extends BaseActivity implements DialogResultListener {
    private boolean awaitingOverlayPermission;

    // Adds corresponding fragment according to overlay permission flag
    private void checkOverlayPermission() {
        final FragmentManager fm = getSupportFragmentManager();

        if (PermissionChecker.hasOverlayPermission(this)) { // Has permission
            Fragment fragment =
                    fm.findFragmentByTag("settings_preference_fragment");

            if (fragment == null) { // Show the settings
                DialogFragment dialogFragment =
                        (DialogFragment) fm.findFragmentByTag("dialog_overlay_permission");

                if (dialogFragment != null) {
                    awaitingOverlayPermission = true;
                    dialogFragment.dismissAllowingStateLoss();
                }

                addFragment(new SettingsFragment(),
                        "settings_preference_fragment");
            }
        } else { // No permission
            if (fm.findFragmentByTag("dialog_overlay_permission") == null) {
                Fragment f = fm.findFragmentByTag("settings_preference_fragment");

                if (f != null) {
                    fm.beginTransaction()
                            .remove(f)
                            .commit();
                }

                new OverlayPermissionDialog()
                        .showDialog(fm, "dialog_overlay_permission");
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onDialogResult(String tag, DialogAction result) {
        if (tag != null &&
                tag.equals("dialog_overlay_permission")) {
            if (result == DialogAction.POSITIVE) {
                startActivityForResult(
                        new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                                .fromParts("package", getPackageName(), null)),
                        0);
            } else {
                if (awaitingOverlayPermission) {
                    awaitingOverlayPermission = false;
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkOverlayPermission();
    }
}
