package net.zenverio.bluenight.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.psdev.licensesdialog.LicensesDialog;

import net.zenverio.bluenight.App;
import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.ScreenType;

/**
 * Preference fragment showing basic information about the application.
 * Hosts a button which opens the licence dialog.
 */
public class AboutFragment extends AdFragment
        implements DialogInterface.OnDismissListener, Preference.OnPreferenceClickListener {
    private Preference oslPreference;
    private Preference websitePreference;
    private Preference twitterPreference;
    private Preference translationPreference;

    private boolean showLicenseOnAttach;

    private void showLicenseDialog() {
        showLicenseOnAttach = true;
        new LicensesDialog.Builder(getActivity())
                .setTitle(R.string.osl)
                .setNotices(R.raw.licence)
                .setShowFullLicenseText(false)
                .build()
                .setOnDismissListener(this)
                .show();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == oslPreference) {
            showLicenseDialog();
        } else if (preference == websitePreference) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.nightfilter.example")));
        } else if (preference == twitterPreference) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/nightfilterapp")));
        } else if (preference == translationPreference) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://translate.nightfilter.example")));
        }
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_about);

        oslPreference = findPreference(getString(R.string.pref_key_about_osl));
        oslPreference.setOnPreferenceClickListener(this);

        websitePreference = findPreference(getString(R.string.pref_key_about_website));
        websitePreference.setOnPreferenceClickListener(this);

        twitterPreference = findPreference(getString(R.string.pref_key_about_twitter));
        twitterPreference.setOnPreferenceClickListener(this);

        translationPreference = findPreference(
                getString(R.string.pref_key_about_support_translation));
        translationPreference.setOnPreferenceClickListener(this);

        final Preference versionPreference =
                findPreference(getString(R.string.pref_key_about_version));
        versionPreference.setSummary(App.getVersionName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Reopen the licence dialog if it was still open when the fragment was detached
        if (showLicenseOnAttach) {
            showLicenseDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        addAdView(root, null, ScreenType.TIMER_SETTINGS);

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showLicenseOnAttach = false;
    }
}
