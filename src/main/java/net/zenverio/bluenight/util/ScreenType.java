package net.zenverio.bluenight.util;

import net.zenverio.bluenight.R;

/**
 * The screens that show a banner, each with its own ad unit.
 */
public enum ScreenType {
    SETTINGS(R.string.ad_unit_settings),
    TIMER_SETTINGS(R.string.ad_unit_timer_settings),
    EXCLUDE_APPS_SETTINGS(R.string.ad_unit_exclude_apps_settings),
    ADJUST_PANEL(R.string.ad_unit_adjust_panel);

    /**
     * Resource id of the string that holds this screen's ad unit id, read through
     * AppPreferences.getAdUnitId.
     */
    final int adUnitIdResId;

    ScreenType(int adUnitIdResId) {
        this.adUnitIdResId = adUnitIdResId;
    }
}
