/*
 * Orders ApplicationInfo entries by the label the package manager reports, ignoring case, so
 * "alpha" sorts before "Zeta" although plain compareTo would put uppercase Z (90) before lowercase
 * a (97).
 */
package net.zenverio.bluenight.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

/**
 * Orders apps by their label.
 */
public class AppInfoComparator implements Comparator<ApplicationInfo> {
    private final PackageManager packageManager;

    public AppInfoComparator(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public int compare(ApplicationInfo a, ApplicationInfo b) {
        return packageManager.getApplicationLabel(a).toString()
                .compareToIgnoreCase(packageManager.getApplicationLabel(b).toString());
    }
}
