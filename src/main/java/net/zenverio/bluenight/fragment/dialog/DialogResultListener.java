/*
 * Receives a dialog's tag and its pressed button, or null, on destroy.
 */
package net.zenverio.bluenight.fragment.dialog;

import com.afollestad.materialdialogs.DialogAction;

public interface DialogResultListener {

    void onDialogResult(String tag, DialogAction result);
}
