/*
 * One Robolectric test finds the launcher activity through the package manager and drives it with
 * an ActivityController. It grants the overlay permission between two captures, and save renders
 * each state into a PNG.
 */
package net.zenverio.bluenight;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app as the launcher does, with Robolectric as the Android host, and saves what the
 * user sees: target/start-1-permission.png, then target/start-2-settings.png once the overlay
 * permission is granted. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Resolving the launcher intent for this package keeps the test free of a hard-coded
        // activity class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0);
        assertNotNull("no launcher activity", launcher);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        @SuppressWarnings("unchecked")
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launcher.activityInfo.name), launch).setup();
        // Idling runs tasks posted during setup, so a dialog they show is present for the capture.
        ShadowLooper.idleMainLooper();
        save(controller.get(), ShadowDialog.getLatestDialog(), "target/start-1-permission.png");

        // The system's permission screen grants the permission, then the app comes back
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming replays the lifecycle of coming back from the system screen, so a
        // resume-time check sees the new permission.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        save(controller.get(), null, "target/start-2-settings.png");
    }

    private static void save(Activity activity, Dialog dialog, String path) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // A dialog has its own window, so it is drawn separately. Alpha 128 of 255 dims the
            // screen by half, and the translation centres the dialog: a 1080 px screen and an 800
            // px dialog give (1080 - 800) / 2 = 140 px.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f,
                    (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // try-with-resources closes the file even when compression throws; the target directory
        // must already exist.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
