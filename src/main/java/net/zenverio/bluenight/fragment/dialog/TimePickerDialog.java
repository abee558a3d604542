/*
 * Wraps the library's time picker so that a pick reaches a TimeSetListener as an hour and a
 * minute, together with a tag chosen by the caller. The starting time is given in minutes since
 * midnight and applied again each time the view is built. The instance is retained, and
 * onDestroyView writes the picker's current time back into totalMinutes, so a rotated dialog
 * reopens on it.
 */
package net.zenverio.bluenight.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener;

import net.zenverio.bluenight.R;

@SuppressLint("ValidFragment")
public class TimePickerDialog extends com.wdullaer.materialdatetimepicker.time.TimePickerDialog implements OnTimeSetListener {

    private String tag;
    /**
     * Minutes since midnight, split into hour and minute in onCreateView.
     */
    private int totalMinutes;
    private TimeSetListener callback;
    private RadialPickerLayout timePicker;

    public TimePickerDialog(TimeSetListener callback, String tag, int totalMinutes) {

        this.callback = callback;
        this.tag = tag;
        this.totalMinutes = totalMinutes;
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute, int second) {

        // Seconds are dropped; the tag lets one listener tell several pickers apart.
        callback.onTimeSet(tag, hourOfDay, minute);
    }

    // Uses haptic feedback on the view instead of the vibrator
    @Override
    public void tryVibrate() {

        View v = getView();

        if (v != null)
            v.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        // Routes the library's callback to onTimeSet above, which adds the tag.
        setOnTimeSetListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before super.onCreateView builds the picker; 1410 gives hour 23 and minute 30,
        // and the 12- or 24-hour display follows the system setting.
        initialize(this, totalMinutes / 60, totalMinutes % 60, 0, DateFormat.is24HourFormat(getActivity()));

        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null)
            timePicker = (RadialPickerLayout) view.findViewById(R.id.time_picker);

        return view;
    }

    @Override
    public void onDestroyView() {

        // Remember the picked time so it is restored when the retained dialog is recreated
        totalMinutes = timePicker.getHours() * 60 + timePicker.getMinutes();

        Dialog dialog = getDialog();

        if (dialog != null)
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }
}
