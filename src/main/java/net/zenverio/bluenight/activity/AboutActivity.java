package net.zenverio.bluenight.activity;

import android.os.Bundle;

import net.zenverio.bluenight.fragment.AboutFragment;

/**
 * The {@code About} Activity class.<br>
 * Hosts the {@link AboutFragment}, which shows licences, various URLs and the app version.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void addInitialFragment() {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AboutFragment())
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeButtonEnabled(true);
    }
}
