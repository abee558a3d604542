package net.zenverio.bluenight.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.psdev.licensesdialog.g;

import net.zenverio.bluenight.App;
import net.zenverio.bluenight.R;
import net.zenverio.bluenight.config.ScreenType;

/**
 * Preference fragment showing basic information about the application.
 * Hosts a button which opens the licence dialog.
 */
public class AboutFragment extends AdFragment
        implements DialogInterface.OnDismissListener, l {
    private Preference oslPreference;
    private Preference websitePreference;
    private Preference twitterPreference;
    private Preference translationPreference;

    private boolean showLicenseOnAttach;

    private void showLicenseDialog() {
        showLicenseOnAttach = true;
        new g(getActivity())
                .a(R.string.osl)
                .b(R.raw.licence)
                .a(false)
                .a()
                .a(this)
                .b();
    }

    @Override
    public boolean a(Preference preference) {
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
    public void b(Bundle savedInstanceState, String rootKey) {
        b(R.xml.preference_about);

        oslPreference = a(getString(R.string.pref_key_about_osl));
        oslPreference.a(this);

        websitePreference = a(getString(R.string.pref_key_about_website));
        websitePreference.a(this);

        twitterPreference = a(getString(R.string.pref_key_about_twitter));
        twitterPreference.a(this);

        translationPreference = a(
                getString(R.string.pref_key_about_support_translation));
        translationPreference.a(this);

        final Preference versionPreference =
                a(getString(R.string.pref_key_about_version));
        versionPreference.a(App.getVersionName());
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
