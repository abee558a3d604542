package net.zenverio.bluenight.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.settings.AppPreferences;

/**
 * Initial selection comes from preferences keyed by this dialog's tag, so it must be shown with a
 * tag.
 */
public class ExcludeAppsDialog extends BaseChoiceDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
                .a(R.string.dialog_exclude_apps_title)
                .c(R.array.dialog_exclude_apps_items)
                .f(android.R.string.cancel)
                .itemsCallbackSingleChoice(AppPreferences.getExcludedApps(getTag()), this)
                .b();
    }
}
