/*
 * Initialises the ads SDK with the application context; a static flag set afterwards makes later
 * calls skip it.
 */
package net.zenverio.bluenight.util;

import com.google.android.gms.ads.MobileAds;

import net.zenverio.bluenight.App;

/**
 * Initialises the ads SDK once.
 */
public final class AdManager {
    private static boolean initialized;

    private AdManager() {
    }

    public static void initialize() {
        if (!initialized) {
            MobileAds.initialize(App.getContext());
            initialized = true;
        }
    }
}
