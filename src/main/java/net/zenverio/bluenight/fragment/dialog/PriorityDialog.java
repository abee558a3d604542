/*
 * Single-choice list of notification priorities, preselected from the stored priority, that saves
 * each pick and then notifies the target's ChoiceListener.
 */
package net.zenverio.bluenight.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.NotificationPriorities;

public class PriorityDialog extends BaseChoiceDialog {

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

        // Saved before calling super, so the listener already sees the new priority when it is
        // notified.
        NotificationPriorities.savePriority(getContext(), which);

        // Passes on the base result, true, which accepts the pick.
        return super.onSelection(dialog, itemView, which, text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.priority)
                .items(R.array.settings_priority_items)
                .negativeText(android.R.string.cancel)
                .itemsCallbackSingleChoice(NotificationPriorities.getPriority(), this)
                .build();
    }
}
