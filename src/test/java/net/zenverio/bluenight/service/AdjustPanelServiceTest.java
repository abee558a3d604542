/*
 * Tests the quick adjust panel, a service that shows a dialog with filter switches and level bars
 * above a running filter service. startFilters stores the start flag, creates a real
 * FiltersService and makes binding to it return its binder, so changes in the panel reach the
 * filter views the tests read back. openPanel then creates the panel service, drains the looper so
 * the bind completes, and keeps its dialog. Window views, started and stopped services and the
 * stored preferences show the results.
 */
package net.zenverio.bluenight.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.activity.SettingsActivity;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.widget.PrefSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AdjustPanelServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FiltersService filters;
    private ServiceController<AdjustPanelService> controller;
    private MaterialDialog panel;

    /**
     * Shadow of the window manager, listing the views added as windows in the order they were
     * added.
     */
    private ShadowWindowManagerImpl windows() {
        return (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
    }

    private void openPanel() {
        controller = Robolectric.buildService(AdjustPanelService.class).create();
        ShadowLooper.idleMainLooper();
        // Read straight from the service's panelDialog field.
        panel = controller.get().panelDialog;
    }

    @Before
    public void startFilters() {
        AppPreferences.putBoolean(R.string.key_start, true);
        filters = Robolectric.buildService(FiltersService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FiltersService.class), filters.onBind(null));
    }

    @Test
    public void levelBarChangesRunningFilterAndStoresLevelOnRelease() {
        openPanel();
        PrefSeekBar bar = (PrefSeekBar) panel.findViewById(R.id.blfLevelSeekBar);
        assertTrue(bar.isEnabled());
        // The bar is moved to 60 hundredths of its width; the running filter's alpha then reads
        // 0.6.
        int step = bar.getWidth() / 100;
        bar.onStartTrackingTouch(bar);
        bar.setProgress(60 * step);
        assertEquals(0.6f, filters.blueLightFilter.getAlpha(), 0.001f);
        // While the bar is dragged the stored level keeps its earlier 30; only onStopTrackingTouch
        // writes 60.
        assertEquals(30, AppPreferences.getInt(R.string.key_blf_level));
        bar.onStopTrackingTouch(bar);
        assertEquals(60, AppPreferences.getInt(R.string.key_blf_level));
    }

    @Test
    public void switchButtonsTurnFiltersOnAndOff() {
        openPanel();
        View nfButton = panel.findViewById(R.id.nfImageButton);
        // The night filter starts off, so its bar is disabled until its button turns it on and
        // shows the filter.
        assertFalse(panel.findViewById(R.id.nfLevelSeekBar).isEnabled());
        nfButton.performClick();
        assertTrue(AppPreferences.getBoolean(R.string.key_nf));
        assertTrue(filters.nightFilter.getVisible());
        assertTrue(panel.findViewById(R.id.nfLevelSeekBar).isEnabled());
        nfButton.performClick();
        assertFalse(filters.nightFilter.getVisible());

        // The blue light filter starts on, so one click turns it off and disables its bar.
        panel.findViewById(R.id.blfImageButton).performClick();
        assertFalse(AppPreferences.getBoolean(R.string.key_blf));
        assertFalse(panel.findViewById(R.id.blfLevelSeekBar).isEnabled());
    }

    @Test
    public void endNowStopsTheFilters() {
        openPanel();
        // End now stops the panel service itself; once it is destroyed the start flag is cleared,
        // the filter service is stopped and one window view is left.
        panel.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(AppPreferences.getBoolean(R.string.key_start));
        assertEquals(FiltersService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, windows().getViews().size());
    }

    @Test
    public void settingsButtonOpensSettings() {
        openPanel();
        // Settings opens the settings activity and, unlike end now, leaves the start flag on after
        // the panel is destroyed.
        panel.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        controller.destroy();
        assertTrue(AppPreferences.getBoolean(R.string.key_start));
    }

    @Test
    public void touchOutsideClosesThePanel() {
        openPanel();
        // The second window view is the touch overlay; an ACTION_OUTSIDE touch on it dismisses the
        // dialog and stops the panel.
        View touchOverlay = windows().getViews().get(1);
        touchOverlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(panel.isShowing());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void bannerShowsWithoutPremiumAndOpeningItClosesThePanel() {
        openPanel();
        // Without premium the panel adds its banner as a window; opening the ad hides the banner
        // and dismisses the panel.
        AdView banner = controller.get().adView;
        assertTrue(windows().getViews().contains(banner));
        banner.getAdListener().onAdOpened();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(panel.isShowing());
        controller.destroy();

        // With premium stored before creation, no banner is made.
        AppPreferences.putBoolean(R.string.key_premium, true);
        openPanel();
        assertNull(controller.get().adView);
    }
}
