package net.zenverio.bluenight.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.util.ScreenType;
import net.zenverio.bluenight.fragment.dialog.ChoiceListener;
import net.zenverio.bluenight.fragment.dialog.ExcludeAppsDialog;
import net.zenverio.bluenight.util.AppInfoComparator;

/**
 * Excluded Apps settings fragment class.<br>
 * Lists the installed apps; the exclude mode of an app is chosen in a dialog
 * and shown as the app's summary.
 */
public class ExcludeAppsFragment extends AdFragment
        implements Preference.OnPreferenceClickListener, MenuItem.OnMenuItemClickListener, Runnable,
        ChoiceListener {
    private boolean showSystemApps;
    private Menu menu;
    private Context context;
    private PreferenceScreen preferenceScreen;

    private void loadApps(
            Context context,
            PreferenceScreen preferenceScreen) {
        this.context = context;
        this.preferenceScreen = preferenceScreen;
        new Thread(this).start();
    }

    private void refreshShowSystemTitle() {
        menu.findItem(R.id.showSystemMenu)
                .setTitle((showSystemApps) ?
                        R.string.settings_exclude_apps_hide_system_title :
                        R.string.settings_exclude_apps_show_system_title);
    }

    @Override
    public void onItemSelected(String packageName, int choice) {
        // Save preference
        if (choice == 0) {
            AppPreferences.remove(packageName);
        } else {
            AppPreferences.putInt(packageName, choice);
        }

        // Update summary
        findPreference(packageName)
                .setSummary(getResources().getStringArray(R.array.settings_exclude_apps_items)[choice]);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new ExcludeAppsDialog()
                .showAsTarget(this, preference.getKey());
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Get PreferenceManager Context
        final Context context = getPreferenceManager().getContext();

        // Setup and get PreferenceScreen
        final PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(context);

        // Load apps async
        loadApps(context, preferenceScreen);

        // Set as preferences screen
        setPreferenceScreen(preferenceScreen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.fragment_exclude_apps, menu);
        refreshShowSystemTitle();
        menu.findItem(R.id.showSystemMenu).setOnMenuItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        addAdView(root, null, ScreenType.EXCLUDE_APPS_SETTINGS);

        return root;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.showSystemMenu) {
            showSystemApps = !showSystemApps;
            refreshShowSystemTitle();

            // Get PreferenceManager Context
            final Context context = getPreferenceManager().getContext();

            // Load apps async
            loadApps(context, getPreferenceScreen());
        }

        return true;
    }

    /**
     * Loads run one at a time, so the last one shows the current system apps choice. The list is
     * built here and shown by the main thread, the only one that may change the screen.
     */
    @Override
    public synchronized void run() {
        final PackageManager packageManager = context.getPackageManager();

        List<ApplicationInfo> list =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // Sort
        Collections.sort(list, new AppInfoComparator(packageManager));

        final List<Preference> preferences = new ArrayList<>();
        for (ApplicationInfo ai : list) {
            // Skip system apps unless they are shown
            if (!showSystemApps && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            Preference preference = new Preference(context);

            String packageName = ai.packageName;
            preference.setKey(packageName);
            preference.setIcon(packageManager.getApplicationIcon(ai));
            preference.setTitle(packageManager.getApplicationLabel(ai));
            preference.setSummary(context.getResources().getStringArray(
                    R.array.settings_exclude_apps_items)
                    [AppPreferences.getInt(packageName)]);
            preference.setOnPreferenceClickListener(this);

            preferences.add(preference);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                preferenceScreen.removeAll();
                for (Preference preference : preferences) {
                    preferenceScreen.addPreference(preference);
                }
            }
        });
    }
}
