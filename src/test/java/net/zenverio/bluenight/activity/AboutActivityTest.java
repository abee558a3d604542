/*
 * Robolectric tests of the about screen: its version summary, licence dialog and link intents, and
 * whether the banner appears with and without the premium flag. Each test starts with fresh
 * preferences, so the first test sees no premium flag.
 */
package net.zenverio.bluenight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.fragment.AboutFragment;
import net.zenverio.bluenight.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks for an AdView among the direct children of the preference list's container; null means
     * no banner.
     */
    private static AdView banner(BaseActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.list_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdView) {
                return (AdView) container.getChildAt(i);
            }
        }
        return null;
    }

    private String clickAndGetUrl(AboutFragment fragment, int keyResId) {
        fragment.findPreference(app.getString(keyResId)).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activity started by its own click.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showsLicencesLinksVersionAndBanner() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        // Idling lets posted work finish before the preferences are read.
        ShadowLooper.idleMainLooper();
        AboutFragment fragment = (AboutFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals("1.0", fragment.findPreference(
                app.getString(R.string.pref_key_about_version)).getSummary());
        assertTrue(banner(activity) != null);

        // The open-source licences entry must show a dialog titled with the osl string.
        fragment.findPreference(app.getString(R.string.pref_key_about_osl)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.osl), shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        // Each link entry must start a view intent with its fixed address.
        assertEquals("http://www.nightfilter.example",
                clickAndGetUrl(fragment, R.string.pref_key_about_website));
        assertEquals("https://twitter.com/nightfilterapp",
                clickAndGetUrl(fragment, R.string.pref_key_about_twitter));
        assertEquals("http://translate.nightfilter.example",
                clickAndGetUrl(fragment, R.string.pref_key_about_support_translation));
    }

    @Test
    public void premiumScreensShowNoBanner() {
        // With the premium flag set, neither the about screen nor the timer screen may add a
        // banner.
        AppPreferences.putBoolean(R.string.key_premium, true);
        assertNull(banner(Robolectric.setupActivity(AboutActivity.class)));
        assertNull(banner(Robolectric.setupActivity(TimerActivity.class)));
    }
}
