package net.zenverio.bluenight.activity;

import android.os.Bundle;

import net.zenverio.bluenight.fragment.TimerSettingsFragment;

/**
 * Timer Activity class.<br>
 * Hosts the {@link TimerSettingsFragment}.
 */
public class TimerActivity extends BaseActivity {
    @Override
    protected void addInitialFragment() {
        addFragment(new TimerSettingsFragment());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeButtonEnabled(true);
    }
}
