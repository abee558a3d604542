/*
 * Shows the on and off times of the two filters as four preferences, each summary holding its
 * stored minute of the day formatted by TimerUtils. Clicking one opens a time picker tagged with
 * that preference's key. The picker's result comes back through onTimeSet, which stores the new
 * minute, schedules that timer and refreshes the summary. While resumed, the fragment also watches
 * the four timer enable flags and schedules or cancels the matching timer when one flips.
 */
package net.zenverio.bluenight.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.fragment.dialog.TimePickerDialog;
import net.zenverio.bluenight.fragment.dialog.TimeSetListener;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.util.ScreenType;
import net.zenverio.bluenight.util.TimerUtils;

/**
 * A preference fragment used for the timer settings view
 */
public class TimerSettingsFragment extends AdFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener,
        TimeSetListener {

    /**
     * Used only for identity checks in onPreferenceClick and for setting summaries at creation.
     */
    private Preference blfOnTimePref;
    private Preference blfOffTimePref;
    private Preference nfOnTimePref;
    private Preference nfOffTimePref;

    /* The following methods are override methods from {@link TimeSetListener} */

    @Override
    public void onTimeSet(String tag, int hour, int minute) {
        FragmentActivity activity = getActivity();
        // Times are stored as minutes since midnight, e.g. 22:30 becomes 22 * 60 + 30 = 1350.
        int minuteOfDay = hour * 60 + minute;
        // The tag is the preference key given to the dialog, so it serves as storage key, timer
        // key and preference lookup at once.
        AppPreferences.putInt(tag, minuteOfDay);
        TimerUtils.scheduleTimer(activity, tag);
        String formattedTimeString = TimerUtils.formatTime(activity, minuteOfDay);
        findPreference(tag).setSummary(formattedTimeString);
    }

    /* The following methods are override methods from {@link Preference.OnPreferenceClickListener} */

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == blfOnTimePref
                || preference == blfOffTimePref
                || preference == nfOnTimePref
                || preference == nfOffTimePref) {
            String timerKey = preference.getKey();
            // The picker is seeded with the stored minute of the day for this key and shown
            // through the activity's framework fragment manager.
            TimePickerDialog dialog = new TimePickerDialog(this, timerKey, AppPreferences.getInt(timerKey));
            dialog.show(getActivity().getFragmentManager(), null);
        }
        return true;
    }

    /* The following methods are override methods from the preference fragment */

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Each summary shows the stored time formatted when the screen is created, and onTimeSet
        // keeps it current afterwards.
        addPreferencesFromResource(R.xml.preference_timer);
        FragmentActivity activity = getActivity();
        blfOnTimePref = findPreference(getString(R.string.key_timer_blf_on_time));
        blfOnTimePref.setSummary(
                TimerUtils.formatTime(activity, AppPreferences.getInt(R.string.key_timer_blf_on_time)));
        blfOnTimePref.setOnPreferenceClickListener(this);
        blfOffTimePref = findPreference(getString(R.string.key_timer_blf_off_time));
        blfOffTimePref.setSummary(
                TimerUtils.formatTime(activity, AppPreferences.getInt(R.string.key_timer_blf_off_time)));
        blfOffTimePref.setOnPreferenceClickListener(this);
        nfOnTimePref = findPreference(getString(R.string.key_timer_nf_on_time));
        nfOnTimePref.setSummary(TimerUtils.formatTime(activity, AppPreferences.getInt(R.string.key_timer_nf_on_time)));
        nfOnTimePref.setOnPreferenceClickListener(this);
        nfOffTimePref = findPreference(getString(R.string.key_timer_nf_off_time));
        nfOffTimePref.setSummary(TimerUtils.formatTime(activity, AppPreferences.getInt(R.string.key_timer_nf_off_time)));
        nfOffTimePref.setOnPreferenceClickListener(this);
    }

    /* The following methods are override methods from the fragment lifecycle */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);
        // The ad view returned here is not kept, since this screen never removes it.
        addAdView(mainView, null, ScreenType.TIMER_SETTINGS);
        return mainView;
    }

    @Override
    public void onPause() {
        // Listening is limited to the resumed state, so flag changes made while paused are not
        // handled here.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /* The following methods are override methods from {@link SharedPreferences.OnSharedPreferenceChangeListener} */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the four enable flags are handled. The putInt in onTimeSet also triggers this
        // listener with a time key, which matches none of them, so the timer is not scheduled
        // twice.
        if (key.equals(getString(R.string.key_timer_blf_on))
                || key.equals(getString(R.string.key_timer_blf_off))
                || key.equals(getString(R.string.key_timer_nf_on))
                || key.equals(getString(R.string.key_timer_nf_off))) {
            Context context = getContext();
            // TimerUtils maps the enable flag key to the time key the timer is scheduled under.
            // The new flag value then decides between scheduling and cancelling that timer.
            String timerKey = TimerUtils.getTimeKey(key);
            if (AppPreferences.getBoolean(key)) {
                TimerUtils.scheduleTimer(context, timerKey);
            } else {
                TimerUtils.cancelTimer(context, timerKey);
            }
        }
    }
}
