/*
 * Receives the tag and zero-based index of a BaseChoiceDialog pick.
 */
package net.zenverio.bluenight.fragment.dialog;

public interface ChoiceListener {

    void onItemSelected(String tag, int which);
}
