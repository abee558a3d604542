/*
 * Offers a premium upgrade and opens PremiumActivity when the positive button is pressed.
 */
package net.zenverio.bluenight.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.activity.PremiumActivity;

public class UpgradePremiumDialog extends BaseDialogFragment {

    /**
     * Replaces the base onClick without calling it, so no action is recorded or forwarded;
     * getAction stays null and the result listener receives null.
     */
    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {

        if (action == DialogAction.POSITIVE)
            startActivity(new Intent(getActivity(), PremiumActivity.class));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.upgrade_premium)
                .content(R.string.settings_premium_summary)
                .positiveText(R.string.upgrade)
                .negativeText(android.R.string.cancel)
                .onAny(this)
                .build();
    }
}
