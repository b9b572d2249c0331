/*
 * Keeps visibility, ambient mode and a desired size, and renders frames into a bitmap.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

/**
 * Stand-in for the Wear watch-face host's CanvasWatchFaceService, which no registry here serves.
 * The Engine keeps what the host tells it (visible, ambient, the desired size, at first the
 * display's), and postInvalidate draws onDraw into a bitmap of that size, the watch's screen.
 */
public abstract class CanvasWatchFaceService extends Service {

    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    public abstract Engine onCreateEngine();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class Engine {

        private boolean mVisible;
        private boolean mInAmbientMode;
        private int mDesiredWidth;
        private int mDesiredHeight;
        private Bitmap mScreen;

        public Engine() {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            mDesiredWidth = metrics.widthPixels;
            mDesiredHeight = metrics.heightPixels;
        }

        public void onCreate(SurfaceHolder holder) {
        }

        public void onDestroy() {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            mDesiredWidth = desiredWidth;
            mDesiredHeight = desiredHeight;
        }

        public int getDesiredMinimumWidth() {
            return mDesiredWidth;
        }

        public int getDesiredMinimumHeight() {
            return mDesiredHeight;
        }

        public void onPeekCardPositionUpdate(Rect bounds) {
        }

        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        public boolean isVisible() {
            return mVisible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /**
         * Draws at once, on the caller's thread, into a new bitmap, whereas the real Engine only
         * schedules a redraw of its surface.
         */
        public void postInvalidate() {
            mScreen = Bitmap.createBitmap(mDesiredWidth, mDesiredHeight, Bitmap.Config.ARGB_8888);
            onDraw(new Canvas(mScreen), new Rect(0, 0, mDesiredWidth, mDesiredHeight));
        }

        /** What the watch's screen shows since the last postInvalidate. */
        public Bitmap getScreen() {
            return mScreen;
        }
    }
}
