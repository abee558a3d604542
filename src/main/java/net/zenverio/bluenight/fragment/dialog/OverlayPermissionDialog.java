package net.zenverio.bluenight.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import net.zenverio.bluenight.R;

/**
 * Dialog asking the user to open settings and grant overlay permission.
 */
public class OverlayPermissionDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
                .a(false)
                .b(R.string.dialog_overlay_permission_text)
                .d(R.string.settings)
                .f(android.R.string.cancel)
                .a((MaterialDialog.SingleButtonCallback) this)
                .b();
    }
}
