/*
 * Shows the app's MaterialDialog fragments, records which button was pressed and reports that
 * result when the fragment is finally destroyed. Clicks arrive through onClick, which stores the
 * action and forwards it to an optional SingleButtonCallback. onDestroy later passes the tag and
 * the stored action to an optional DialogResultListener. Both listeners come from the target
 * fragment if one was set, otherwise from the host context. The instance is retained across
 * configuration changes, so its fields survive a rotation.
 */
package net.zenverio.bluenight.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public abstract class BaseDialogFragment extends DialogFragment implements MaterialDialog.SingleButtonCallback {

    private MaterialDialog.SingleButtonCallback callback;
    private DialogResultListener resultListener;
    private DialogAction action;

    /**
     * Null until a button click reaches onClick.
     */
    public final DialogAction getAction() {

        return action;
    }

    public void showAsTarget(Fragment targetFragment) {

        showAsTarget(targetFragment, null);
    }

    public void showAsTarget(Fragment targetFragment, String tag) {

        // The target becomes the listener source in onAttach, and the dialog joins the target's
        // fragment manager.
        setTargetFragment(targetFragment, 0);
        showDialog(targetFragment.getFragmentManager(), tag);
    }

    public void showDialog(FragmentManager fragmentManager) {

        showDialog(fragmentManager, null);
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {

        // commit() runs asynchronously, so the dialog isn't attached yet when this returns.
        fragmentManager.beginTransaction()
                .add(this, tag)
                .commit();
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {

        action = which;

        if (callback != null)
            callback.onClick(dialog, which);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Listeners are taken from the target fragment, or from the host when there is none
        Fragment targetFragment = getTargetFragment();
        Object listenerSource = targetFragment == null ? context : targetFragment;

        try {

            // Each cast is tried on its own, and a source implementing neither leaves both fields
            // null. A retained instance is attached again after a configuration change, which
            // refreshes both fields from the new host.
            callback = (MaterialDialog.SingleButtonCallback) listenerSource;
        } catch (ClassCastException ignored) {
        }

        try {

            resultListener = (DialogResultListener) listenerSource;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The action is null when the dialog closed without a button click, for example by a back
        // press on a cancelable dialog.
        if (resultListener != null)
            resultListener.onDialogResult(getTag(), action);
    }

    @Override
    public void onDestroyView() {

        // Keeps the retained dialog from being dismissed when its view is destroyed
        Dialog dialog = getDialog();

        if (dialog != null)
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }
}
