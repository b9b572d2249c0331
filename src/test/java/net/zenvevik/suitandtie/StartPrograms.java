/*
 * Renders the phone's settings screen and the watch face under Robolectric with native graphics,
 * saves each as a PNG and prints a line describing it. Each test first brings its program up
 * through TestSupport and then draws it. The settings screen is drawn by painting the activity's
 * decor view into a new bitmap. The watch face is drawn by asking the engine to redraw into its
 * own screen bitmap.
 */
package net.zenvevik.suitandtie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;
import android.view.WindowInsets;

import com.google.android.gms.wearable.NodeApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start: Robolectric hosts both programs, as the companion app and the watch would, and each
 * writes what it shows into target/. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPrograms {

    @Test
    public void phoneSettingsScreen() throws IOException {
        // The paid flag is not forced, so the upgrade area's visibility printed below is whatever
        // the activity decides for itself.
        BusinessConfigActivity activity = TestSupport.openScreen(false, NodeApi.WATCH_NODE_ID);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the PNG holds the whole window.
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shown));
        File file = write(shown, "settings-screen.png");
        System.out.println("Phone: BusinessConfigActivity shows the " + (BuildConfig.IS_PAID ? "paid" : "free")
                + " settings screen for watch '" + NodeApi.WATCH_NODE_ID + "', upgrade area "
                + (activity.findViewById(R.id.upgrade_area).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", " + shown.getWidth() + "x" + shown.getHeight() + " px in " + file);
    }

    /**
     * The 320x320 dp round qualifier sets the display, and the engine's desired size starts at the
     * display's pixel size, so the frame comes out at that size.
     */
    @Test
    @Config(qualifiers = "w320dp-h320dp-round")
    public void watchFace() throws IOException {
        CanvasWatchFaceService.Engine engine = TestSupport.startWatchFace();
        // The insets take their roundness from the configuration, so the face sees the same round
        // screen that the qualifier set.
        engine.onApplyWindowInsets(new WindowInsets.Builder()
                .setRound(RuntimeEnvironment.getApplication().getResources().getConfiguration().isScreenRound()).build());
        // In the engine used here, postInvalidate runs onDraw at once into a fresh bitmap, so
        // getScreen holds the frame on the next line.
        engine.postInvalidate();
        File file = write(engine.getScreen(), "watch-face.png");
        System.out.println("Watch: BusinessWatchService draws a " + engine.getScreen().getWidth() + "x"
                + engine.getScreen().getHeight() + " px frame in " + file);
        // Undoes the onVisibilityChanged(true) that startWatchFace made.
        engine.onVisibilityChanged(false);
    }

    private static File write(Bitmap bitmap, String name) throws IOException {
        // This is a relative path, so target/ must already exist under the working directory, or
        // FileOutputStream throws.
        File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
