/*
 * Asks about the accessibility permission with settings and cancel buttons; BaseDialogFragment
 * records the pressed one and reports it when the dialog is destroyed.
 */
package net.zenverio.bluenight.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import net.zenverio.bluenight.R;

public class AccessibilityPermissionDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.dialog_accessibility_permission_text)
                .positiveText(R.string.settings)
                .negativeText(android.R.string.cancel)
                .onAny(this)
                .build();
    }
}
