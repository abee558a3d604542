package net.zenverio.bluenight.ui;

import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen measurements.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * @return the full size of the screen, system bars included
     */
    public static Point getScreenSize(WindowManager windowManager) {
        Point size = new Point();
        // getRealSize counts the system bars as well, unlike getSize.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
