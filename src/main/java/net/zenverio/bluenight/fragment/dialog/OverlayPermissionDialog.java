/*
 * Asks about the overlay permission with settings and cancel buttons; BaseDialogFragment records
 * the pressed one and reports it on destroy.
 */
package net.zenverio.bluenight.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import net.zenverio.bluenight.R;

public class OverlayPermissionDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.dialog_overlay_permission_text)
                .positiveText(R.string.settings)
                .negativeText(android.R.string.cancel)
                .onAny(this)
                .build();
    }
}
