/*
 * Lets the user pick the color stored under key_blf_color from a fixed palette. Each pick goes
 * straight to the target fragment, and the last one is saved only when the dialog closed through
 * the positive button.
 */
package net.zenverio.bluenight.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.thebluealliance.spectrum.SpectrumPalette;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;

@SuppressLint("ValidFragment")
public class BlfColorDialog extends BaseDialogFragment implements SpectrumPalette.OnColorSelectedListener {

    /**
     * Starts as the constructor's color and follows each palette pick; the retained instance keeps
     * it across rotations.
     */
    private int color;
    private SpectrumPalette.OnColorSelectedListener colorListener;

    public BlfColorDialog(int color) {

        this.color = color;
    }

    @Override
    public void onColorSelected(int selectedColor) {

        color = selectedColor;
        // Forwarded at once, before any button is pressed, so the target sees every pick even if
        // the dialog is later cancelled.
        colorListener.onColorSelected(selectedColor);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Requires a target fragment that implements OnColorSelectedListener.
        colorListener = (SpectrumPalette.OnColorSelectedListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SpectrumPalette spectrumPalette = new SpectrumPalette(getActivity());

        spectrumPalette.setColors(getResources().getIntArray(R.array.blfColorPallet));
        spectrumPalette.setSelectedColor(color);
        spectrumPalette.setOnColorSelectedListener(this);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_blf_color_title)
                .customView(spectrumPalette, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .neutralText(R.string.custom)
                .onAny(this)
                .build();
    }

    @Override
    public void onDestroy() {

        // Saved before super.onDestroy, so the preference is written before the result listener
        // hears the action; cancel and the neutral custom button save nothing.
        if (getAction() == DialogAction.POSITIVE)
            AppPreferences.putInt(R.string.key_blf_color, color);

        super.onDestroy();
    }
}
