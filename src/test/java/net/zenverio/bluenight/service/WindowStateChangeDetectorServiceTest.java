/*
 * Tests for the accessibility service that reacts to window-state changes by reading a per-package
 * int preset and starting a service with a request_code extra. The shadow application queues each
 * started intent, so the tests pop them in order to check the sequence of codes. Setup marks the
 * filters running with both filter flags on, and registers one package as an enabled input method.
 * It then builds the service through Robolectric, so events can be fed to onAccessibilityEvent
 * directly without a real accessibility connection.
 */
package net.zenverio.bluenight.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Collections;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindowStateChangeDetectorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WindowStateChangeDetectorService service;

    /**
     * Sends only TYPE_WINDOW_STATE_CHANGED events, tagged with the given package, and delivers
     * them synchronously.
     */
    private void enter(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    /**
     * Pops the oldest queued start intent; -1 is returned only when the intent lacks a
     * request_code extra.
     */
    private int nextRequestCode() {
        return shadowOf(app).getNextStartedService().getIntExtra("request_code", -1);
    }

    @Before
    public void filtersOn() {
        AppPreferences.putBoolean(R.string.key_start, true);
        AppPreferences.putBoolean(R.string.key_blf, true);
        AppPreferences.putBoolean(R.string.key_nf, true);
        // Registers the keyboard package as an enabled input method; entering that package is then
        // expected to start nothing, so the previous state is kept.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        "com.example.keyboard", "com.example.keyboard.Ime", "Keyboard", null)));
        service = Robolectric.buildService(WindowStateChangeDetectorService.class).create().get();
    }

    @Test
    public void appWithBothFiltersOffSwitchesThemOffAndBackOnLeaving() {
        // A preset of 3 is expected to yield two starts, with codes 1 then 3, and to be stored as
        // key_prev_action.
        AppPreferences.putInt("com.example.reader", 3);
        enter("com.example.reader");
        assertEquals(1, nextRequestCode());
        assertEquals(3, nextRequestCode());
        assertEquals(3, AppPreferences.getInt(R.string.key_prev_action));

        enter("com.example.keyboard");
        assertNull(shadowOf(app).getNextStartedService());

        // Entering a package with no preset is expected to issue codes 0 then 2 and reset
        // key_prev_action to 0.
        enter("com.example.browser");
        assertEquals(0, nextRequestCode());
        assertEquals(2, nextRequestCode());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, AppPreferences.getInt(R.string.key_prev_action));
    }

    @Test
    public void appWithOneFilterOffRestoresOnlyThatFilter() {
        // A preset of 2 gives one start with code 3 on entering and one with code 2 on leaving,
        // unlike the pair of starts for preset 3.
        AppPreferences.putInt("com.example.video", 2);
        enter("com.example.video");
        assertEquals(3, nextRequestCode());
        enter("com.example.browser");
        assertEquals(2, nextRequestCode());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void presetsApplyOnlyWhileFiltersRun() {
        // With key_start false, the preset is ignored and no service is started.
        AppPreferences.putBoolean(R.string.key_start, false);
        AppPreferences.putInt("com.example.video", 1);
        enter("com.example.video");
        assertNull(shadowOf(app).getNextStartedService());
    }
}
