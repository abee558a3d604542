/*
 * Single-choice list whose preselected index is read from preferences under the fragment's tag;
 * picks go to the target's ChoiceListener.
 */
package net.zenverio.bluenight.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;

public class ExcludeAppsDialog extends BaseChoiceDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_exclude_apps_title)
                .items(R.array.dialog_exclude_apps_items)
                .negativeText(android.R.string.cancel)
                .itemsCallbackSingleChoice(AppPreferences.getInt(getTag()), this)
                .build();
    }
}
