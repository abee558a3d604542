/*
 * Edits a color with three 0–255 sliders for red, green and blue. Each slider change rebuilds an
 * opaque color, reports it to the target's ColorCallback and paints the preview view. When bound
 * to a running FiltersService it also paints the filter itself. Binding happens in onResume only
 * while the service runs and premium is unlocked, and onPause undoes it. The color is saved on
 * destroy only after the positive button.
 */
package net.zenverio.bluenight.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.databinding.CustomColorDialogBinding;
import net.zenverio.bluenight.service.FiltersBinder;
import net.zenverio.bluenight.service.FiltersService;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.util.ServiceUtils;

@SuppressLint("ValidFragment")
public class CustomColorDialog extends BaseDialogFragment implements ServiceConnection, SeekBar.OnSeekBarChangeListener {

    private int initialColor;
    /**
     * Last color built by applyColor; this, not initialColor, is what gets saved.
     */
    private int selectedColor;
    private boolean premiumUnlocked;
    private boolean bound;
    private FiltersService filtersService;
    private ColorCallback colorCallback;

    private CustomColorDialogBinding binding;

    public CustomColorDialog(int initialColor) {

        this.initialColor = initialColor;
    }

    /**
     * Finds the label by comparing the bar to the three bars by identity; any other bar is
     * ignored.
     */
    private void updateLabel(SeekBar seekBar, int progress) {

        if (seekBar == binding.rSeekBar)
            binding.rValueText.setText(String.valueOf(progress));
        else if (seekBar == binding.gSeekBar)
            binding.gValueText.setText(String.valueOf(progress));
        else if (seekBar == binding.bSeekBar)
            binding.bValueText.setText(String.valueOf(progress));
    }

    private void applyColor() {

        // Reads all three bars, so moving one keeps the other two channels; Color.rgb sets alpha
        // to 255, so 51, 102 and 153 give 0xFF336699.
        selectedColor = Color.rgb(binding.rSeekBar.getProgress(), binding.gSeekBar.getProgress(), binding.bSeekBar.getProgress());

        // Requires a target fragment that implements ColorCallback, cast in onAttach.
        colorCallback.onColorChanged(selectedColor);
        binding.colorView.setBackgroundColor(selectedColor);

        // Preview the color on the running filter
        if (filtersService != null)
            filtersService.blueLightFilter.setBackgroundColor(selectedColor);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        colorCallback = (ColorCallback) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.custom_color_dialog, null, false);

        binding.rSeekBar.setMax(255);
        // The listener is set before setProgress, so a nonzero start value goes through
        // onProgressChanged, which fills the label and selectedColor.
        binding.rSeekBar.setOnSeekBarChangeListener(this);
        // Channels are unpacked from the ARGB int: 0xFF336699 gives red 0x33 (51), green 0x66
        // (102) and blue 0x99 (153), and alpha is dropped.
        binding.rSeekBar.setProgress((initialColor >> 16) & 0xFF);

        binding.gSeekBar.setMax(255);
        binding.gSeekBar.setOnSeekBarChangeListener(this);
        binding.gSeekBar.setProgress((initialColor >> 8) & 0xFF);

        binding.bSeekBar.setMax(255);
        binding.bSeekBar.setOnSeekBarChangeListener(this);
        binding.bSeekBar.setProgress(initialColor & 0xFF);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_blf_color_title)
                .customView(binding.getRoot(), false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .neutralText(R.string.preset)
                .onAny(this)
                .build();
    }

    @Override
    public void onDestroy() {

        // Written before super.onDestroy, so the preference is in place when the result listener
        // runs; the neutral preset button and cancel save nothing.
        if (getAction() == DialogAction.POSITIVE)
            AppPreferences.putInt(R.string.key_blf_color, selectedColor);

        super.onDestroy();
    }

    @Override
    public void onPause() {

        Context context = getContext();

        // Unbinds only after a bind; unbinding a never-bound connection would throw.
        if (bound) {
            context.unbindService(this);
            bound = false;
            filtersService = null;
        }

        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Runs for setProgress calls as well as drags, since fromUser is not checked.
        applyColor();
        updateLabel(seekBar, progress);
    }

    @Override
    public void onResume() {

        super.onResume();

        Context context = getContext();

        // Read on every resume, so a premium unlock takes effect without recreating the dialog.
        premiumUnlocked = AppPreferences.getBoolean(R.string.key_premium);

        // Flag 0 binds only to an already running service without creating it; bound keeps
        // bindService's result, so onPause unbinds only after a successful bind.
        if (ServiceUtils.isServiceRunning(context, FiltersService.class) && premiumUnlocked)
            bound = context.bindService(new Intent(context, FiltersService.class), this, 0);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        filtersService = ((FiltersBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        filtersService = null;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Shown at each touch while premium is locked, and with no target, so its listeners come
        // from the host; the slider still moves and recolors the preview.
        if (!premiumUnlocked)
            new UpgradePremiumDialog().showDialog(getFragmentManager());

        applyColor();
        updateLabel(seekBar, seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
