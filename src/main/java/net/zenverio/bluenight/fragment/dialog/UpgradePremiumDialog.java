package net.zenverio.bluenight.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.activity.PremiumActivity;

/**
 * Offers premium; only the positive button opens the purchase screen.
 */
public class UpgradePremiumDialog extends BaseDialogFragment {

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {

        if (action == DialogAction.POSITIVE)
            startActivity(new Intent(getActivity(), PremiumActivity.class));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
                .a(R.string.upgrade_premium)
                .b(R.string.settings_premium_summary)
                .d(R.string.upgrade)
                .f(android.R.string.cancel)
                .a((MaterialDialog.SingleButtonCallback) this)
                .b();
    }
}
