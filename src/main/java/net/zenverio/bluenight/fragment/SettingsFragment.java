/*
 * Builds the main settings screen from a preference XML resource, sends each preference click back
 * to this fragment, and keeps a master switch in the options menu in step with the stored start
 * flag. Flipping the switch starts or stops FiltersService. Changes to filter color, notification
 * priority and adaptive brightness reach the service as action intents, but only when it is
 * already running. The filter color moves through a preset dialog and a custom dialog that open
 * each other via onDialogResult, with blfColor holding the working value and a cancel sending the
 * stored color back. Listening to shared preferences is active only between onResume and onPause,
 * and premium status hides the premium entries and removes the ad.
 */
package net.zenverio.bluenight.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.ads.AdView;
import com.thebluealliance.spectrum.SpectrumPalette;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.activity.AboutActivity;
import net.zenverio.bluenight.activity.ExcludeAppsActivity;
import net.zenverio.bluenight.activity.PremiumActivity;
import net.zenverio.bluenight.activity.TimerActivity;
import net.zenverio.bluenight.fragment.dialog.BlfColorDialog;
import net.zenverio.bluenight.fragment.dialog.ChoiceListener;
import net.zenverio.bluenight.fragment.dialog.ColorCallback;
import net.zenverio.bluenight.fragment.dialog.CustomColorDialog;
import net.zenverio.bluenight.fragment.dialog.DialogResultListener;
import net.zenverio.bluenight.fragment.dialog.PriorityDialog;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.util.NotificationPriorities;
import net.zenverio.bluenight.util.ScreenType;
import net.zenverio.bluenight.preference.ColorPreference;
import net.zenverio.bluenight.service.FiltersService;
import net.zenverio.bluenight.util.ServiceUtils;

/**
 * A preference fragment used for the settings view
 */
public class SettingsFragment extends AdFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener,
        CompoundButton.OnCheckedChangeListener, SpectrumPalette.OnColorSelectedListener,
        ColorCallback, DialogResultListener, ChoiceListener {

    /**
     * Preference references are looked up once in onCreatePreferences and then compared by
     * identity in onPreferenceClick.
     */
    private Preference timerPref;
    private Preference excludeAppsPref;
    private ColorPreference blfColorPref;
    private Preference priorityPref;
    private PreferenceCategory premiumCategory;
    private Preference premiumPref;
    private Preference ratePref;
    private Preference sharePref;
    private Preference feedbackPref;
    private Preference aboutPref;

    // The master switch
    private SwitchCompat masterSwitch;

    // The currently selected color
    private int blfColor;

    // The ad view which is added to this fragment
    private AdView adView;

    /**
     * Stores the color and changes the BLF color filter color of the service
     * (if it is currently running)
     */
    private void updateBlfColor(int color) {
        // The field is updated even when the service is stopped, so a dialog opened next (for
        // example, the custom dialog after NEUTRAL) starts from the latest previewed color.
        blfColor = color;
        Context appContext = getContext();
        // Only a running service gets the new color, so previewing colors never starts the service
        // by itself.
        if (ServiceUtils.isServiceRunning(appContext, FiltersService.class)) {
            Intent intent = new Intent(appContext, FiltersService.class);
            // The color goes to the running service as a startService command with an action and
            // an extra, rather than through a separate channel.
            intent.setAction("change_blf_color");
            intent.putExtra("blf_color", color);
            appContext.startService(intent);
        }
    }

    /**
     * Removes the ad view from this fragment. This should be called when the user
     * upgrades to the premium version
     */
    private void removeAdView() {
        // adView is nulled at the end, so each later call, such as one from every onResume of a
        // premium user, does nothing.
        if (adView != null) {
            Activity activity = getActivity();
            // The ad is destroyed and detached only if the list container FrameLayout is found.
            FrameLayout adContainerView = (FrameLayout) activity.findViewById(android.R.id.list_container);
            if (adContainerView != null) {
                adView.destroy();
                adContainerView.removeView(adView);
            }
            View listView = activity.findViewById(R.id.recycler_view);
            if (listView != null) {
                // Resets the list's padding to zero once the ad is gone.
                listView.setPadding(0, 0, 0, 0);
            }
            adView = null;
        }
    }

    /* The following methods are override methods from {@link ColorCallback} */

    @Override
    public void onColorChanged(int color) {
        // Live preview: each color change from a dialog is forwarded to the running service at
        // once.
        updateBlfColor(color);
    }

    /* The following methods are override methods from {@link ChoiceListener} */

    @Override
    public void onItemSelected(String key, int item) {
        // The key and item arguments are ignored, and both the summary and the value sent to the
        // service are re-read from NotificationPriorities.
        Context appContext = getContext();
        priorityPref.setSummary(NotificationPriorities.getPriorityName(appContext));
        if (ServiceUtils.isServiceRunning(appContext, FiltersService.class)) {
            Intent intent = new Intent(appContext, FiltersService.class);
            intent.setAction("change_notification_priority");
            intent.putExtra("notification_priority", NotificationPriorities.getPriority());
            appContext.startService(intent);
        }
    }

    /* The following methods are override methods from {@link DialogResultListener} */

    @Override
    public void onDialogResult(String tag, DialogAction which) {
        // A null tag is ignored. A null action is treated as NEGATIVE, so a dismissal falls into
        // the default branch and restores the stored color.
        if (tag != null) {
            if (which == null) {
                which = DialogAction.NEGATIVE;
            }
            // NEUTRAL in the preset dialog opens the custom dialog, and NEUTRAL in the custom
            // dialog opens the preset one. Each is seeded with blfColor so that a color picked in
            // one carries into the other.
            if (tag.equals("blf_color_dialog")) {
                switch (which) {
                    case POSITIVE:
                        blfColorPref.updateColorDrawable();
                        break;
                    case NEUTRAL:
                        CustomColorDialog customColorDialog = new CustomColorDialog(blfColor);
                        customColorDialog.showAsTarget(this, "blf_custom_color_dialog");
                        break;
                    default:
                        // Cancelling undoes the live preview by sending the saved color back to
                        // the service.
                        updateBlfColor(AppPreferences.getInt(R.string.key_blf_color));
                        break;
                }
            } else if (tag.equals("blf_custom_color_dialog")) {
                // Same handling as the preset dialog, with the NEUTRAL hand-off reversed.
                switch (which) {
                    case POSITIVE:
                        blfColorPref.updateColorDrawable();
                        break;
                    case NEUTRAL:
                        BlfColorDialog colorDialog = new BlfColorDialog(blfColor);
                        colorDialog.showAsTarget(this, "blf_color_dialog");
                        break;
                    default:
                        updateBlfColor(AppPreferences.getInt(R.string.key_blf_color));
                        break;
                }
            }
        }
    }

    /* The following methods are override methods from {@link Preference.OnPreferenceClickListener} */

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks that match none of the fields fall through and still return true.
        if (preference == timerPref) {
            Intent intent = new Intent(getActivity(), TimerActivity.class);
            startActivity(intent);
        } else if (preference == excludeAppsPref) {
            Intent intent = new Intent(getActivity(), ExcludeAppsActivity.class);
            startActivity(intent);
        } else if (preference == blfColorPref) {
            // Reloads the stored color into the field so the dialog starts from the saved value,
            // not from a preview that was cancelled earlier.
            int blfColor = AppPreferences.getInt(R.string.key_blf_color);
            this.blfColor = blfColor;
            BlfColorDialog colorDialog = new BlfColorDialog(blfColor);
            colorDialog.showAsTarget(this, "blf_color_dialog");
        } else if (preference == priorityPref) {
            PriorityDialog priorityDialog = new PriorityDialog();
            priorityDialog.showAsTarget(this);
        } else if (preference == premiumPref) {
            Intent intent = new Intent(getActivity(), PremiumActivity.class);
            startActivity(intent);
        } else if (preference == ratePref) {
            // ACTION_VIEW on the store web URL opens the app's listing in whatever app handles
            // that link.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=net.zenverio.bluenight"));
            startActivity(rateIntent);
        } else if (preference == sharePref) {
            // Builds a plain-text share with a subject and body from string resources and shows it
            // in a titled chooser.
            ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(getActivity());
            intentBuilder.setChooserTitle(R.string.settings_share_title);
            intentBuilder.setType("text/plain");
            intentBuilder.setSubject(getString(R.string.share_subject));
            intentBuilder.setText(getString(R.string.share_text));
            intentBuilder.startChooser();
        } else if (preference == feedbackPref) {
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and a subject is
            // prefilled.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "developer@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
            startActivity(emailIntent);
        } else if (preference == aboutPref) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        }
        // Returning true marks every click as handled.
        return true;
    }

    /* The following methods are override methods from the preference fragment */

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Each findPreference result is dereferenced directly, so every key looked up here must
        // exist in this XML resource or creation throws a NullPointerException.
        addPreferencesFromResource(R.xml.preference_settings);
        timerPref = findPreference(getString(R.string.pref_key_settings_timer));
        timerPref.setOnPreferenceClickListener(this);
        excludeAppsPref = findPreference(getString(R.string.key_exclude_apps));
        excludeAppsPref.setOnPreferenceClickListener(this);
        blfColorPref = (ColorPreference) findPreference(getString(R.string.key_blf_color));
        blfColorPref.setOnPreferenceClickListener(this);
        priorityPref = findPreference(getString(R.string.key_priority));
        priorityPref.setSummary(NotificationPriorities.getPriorityName(getContext()));
        priorityPref.setOnPreferenceClickListener(this);
        premiumCategory = (PreferenceCategory)
                findPreference(getString(R.string.pref_category_key_premium));
        premiumPref = findPreference(getString(R.string.key_premium));
        premiumPref.setOnPreferenceClickListener(this);
        // Hides the premium entries for premium users at creation. onResume repeats this for an
        // upgrade made while the fragment already exists.
        if (AppPreferences.getBoolean(R.string.key_premium)) {
            premiumCategory.setVisible(false);
            premiumPref.setVisible(false);
        }
        ratePref = findPreference(getString(R.string.pref_key_settings_rate));
        ratePref.setOnPreferenceClickListener(this);
        sharePref = findPreference(getString(R.string.pref_key_settings_share));
        sharePref.setOnPreferenceClickListener(this);
        feedbackPref = findPreference(getString(R.string.pref_key_settings_send_feedback));
        feedbackPref.setOnPreferenceClickListener(this);
        aboutPref = findPreference(getString(R.string.pref_key_settings_about));
        aboutPref.setOnPreferenceClickListener(this);
    }

    /* The following methods are override methods from {@link SpectrumPalette.OnColorSelectedListener} */

    @Override
    public void onColorSelected(int color) {
        // Only the field changes here; unlike onColorChanged, no intent is sent to the service.
        this.blfColor = color;
    }

    /* The following methods are override methods from {@link CompoundButton.OnCheckedChangeListener} */

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The flag is saved before the service is touched. The resulting onSharedPreferenceChanged
        // call sets the switch to the value it already has, which fires no further callback, so
        // there is no loop.
        AppPreferences.putBoolean(R.string.key_start, checked);

        // Start or stop the service
        Context context = getContext();
        Intent intent = new Intent(context, FiltersService.class);
        if (checked) {
            // Start is guarded to avoid sending a redundant start command. Stop is not guarded,
            // because stopService on a stopped service just returns false.
            if (!ServiceUtils.isServiceRunning(context, FiltersService.class)) {
                context.startService(intent);
            }
        } else {
            context.stopService(intent);
        }
    }

    /* The following methods are override methods from the fragment lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This will inform Android that the fragment should receive callbacks to onCreateOptionsMenu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_settings, menu);

        // Set up the master switch shown in the menu
        MenuItem masterSwitchMenuItem = menu.findItem(R.id.switchMenu);
        // The switch lives inside the menu item's action view. masterSwitch stays null until the
        // menu is created, which is why onResume checks it for null.
        masterSwitch = (SwitchCompat) masterSwitchMenuItem.getActionView().findViewById(
                R.id.switchWidget);
        // The listener is attached before setChecked. If the stored flag is true, setChecked(true)
        // fires onCheckedChanged, which saves the same value and starts the service if it is not
        // running.
        masterSwitch.setOnCheckedChangeListener(this);
        masterSwitch.setChecked(AppPreferences.getBoolean(R.string.key_start));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);
        // The returned view is kept so that removeAdView can destroy it after a premium upgrade.
        adView = addAdView(mainView, adView, ScreenType.SETTINGS);
        return mainView;
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause and registered again after super.onResume, so changes
        // made while paused are not observed. onResume re-reads the start flag to cover that gap.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean masterSwitchOn = AppPreferences.getBoolean(R.string.key_start);
        // Sets the switch only when it differs from the stored flag, which avoids an extra
        // onCheckedChanged round trip.
        if (masterSwitch != null && masterSwitch.isChecked() != masterSwitchOn) {
            masterSwitch.setChecked(masterSwitchOn);
        }
        // Covers an upgrade completed in another screen while this fragment was paused.
        if (AppPreferences.getBoolean(R.string.key_premium)) {
            removeAdView();
            premiumCategory.setVisible(false);
            premiumPref.setVisible(false);
        }
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /* The following methods are override methods from
    {@link SharedPreferences.OnSharedPreferenceChangeListener} */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The adaptive brightness setting is forwarded as a boolean extra, and only to a running
        // service.
        if (key.equals(getString(R.string.key_nf_adaptive_brightness))) {
            Context context = getContext();
            if (ServiceUtils.isServiceRunning(context, FiltersService.class)) {
                Intent intent = new Intent(context, FiltersService.class);
                intent.setAction("change_nf_sensor");
                intent.putExtra("nf_sensor", AppPreferences.getBoolean(key));
                context.startService(intent);
            }
        }
        if (key.equals(getString(R.string.key_start))) {
            // Keeps the switch in step when the start flag changes while this fragment is resumed.
            masterSwitch.setChecked(AppPreferences.getBoolean(key));
        }
    }
}
