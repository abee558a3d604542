/*
 * Base for single-choice list dialogs that pass the picked index, with the fragment's tag, to a
 * ChoiceListener found on the target fragment.
 */
package net.zenverio.bluenight.fragment.dialog;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class BaseChoiceDialog extends BaseDialogFragment implements MaterialDialog.ListCallbackSingleChoice {

    protected ChoiceListener choiceListener;

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

        if (choiceListener != null)
            choiceListener.onItemSelected(getTag(), which);

        // Returning true lets the library accept the clicked item as the selection.
        return true;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // With no target the listener stays null and picks aren't forwarded; a target that doesn't
        // implement ChoiceListener fails this cast.
        choiceListener = (ChoiceListener) getTargetFragment();
    }
}
