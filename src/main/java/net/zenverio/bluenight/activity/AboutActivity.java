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
        f().a()
                .a(android.R.id.content, new AboutFragment())
                .b();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeButtonEnabled(true);
    }
}
