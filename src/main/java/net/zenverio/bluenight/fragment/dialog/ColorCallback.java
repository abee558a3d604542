package net.zenverio.bluenight.fragment.dialog;

/**
 * Implemented by the target fragment of CustomColorDialog.
 */
public interface ColorCallback {

    /**
     * Called when {@link CustomColorDialog} color changes
     *
     * @param color selected color
     */
    void onColorChanged(int color);
}
