/*
 * Hosts the watch face engine on a 320 x 320 screen and checks loading, config defaults, config
 * updates and drawing. Tests read engine state by field name and store config items that the
 * engine applies. They render frames and compare pixels with expected colours within a tolerance.
 * Visibility gates the broadcast handling, the config updates and the time tick.
 */
package net.zenvevik.suitandtie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.text.format.Time;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import static android.os.Looper.getMainLooper;
import static net.zenvevik.suitandtie.TestSupport.connectedClient;
import static net.zenvevik.suitandtie.TestSupport.createWatchFace;
import static net.zenvevik.suitandtie.TestSupport.get;
import static net.zenvevik.suitandtie.TestSupport.startWatchFace;
import static net.zenvevik.suitandtie.TestSupport.storeConfig;
import static net.zenvevik.suitandtie.TestSupport.storedConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch face, hosted on a 320 x 320 screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp")
public class BusinessWatchServiceTest {

    /**
     * Redraws and then returns the screen bitmap, so each call reflects the engine's current
     * state.
     */
    private static Bitmap frame(CanvasWatchFaceService.Engine engine) {
        engine.postInvalidate();
        return engine.getScreen();
    }

    /**
     * Passes when red, green and blue are each within 24 of the expected value, so antialiased or
     * blended pixels still match; the message shows both colours in hex.
     */
    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 24);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) <= 24);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 24);
    }

    /**
     * Returns the drawable resource the engine chose for a named part, such as hand_hour or
     * hand_second.
     */
    private static int drawableFor(CanvasWatchFaceService.Engine engine, String key) {
        Map<String, Integer> drawables = get(engine, "mDrawableMap");
        return drawables.get(key);
    }

    @Test
    public void startLoadsTheFaceAndBecomingVisibleConnectsAppliesDefaultsAndTicks() {
        // A sticky battery broadcast with level 45 on scale 50 exists before the engine starts, so
        // loading reads it as 45 * 100 / 50 = 90.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50));

        CanvasWatchFaceService.Engine engine = createWatchFace();
        assertTrue((boolean) get(engine, "mBitmapsLoaded"));
        assertEquals(320, (int) get(engine, "mWidth"));
        // On a 320 px screen the ratio is 0.8; the size-change test below reaches a ratio of one
        // at 400 px.
        assertEquals(0.8f, (float) get(engine, "mScaleRatio"), 0.0001f);
        assertEquals(80, ((Bitmap) get(engine, "mBackgroundWidget")).getWidth());
        assertEquals(90, (int) get(engine, "mBatteryLevel"));

        // Becoming visible and idling the looper registers the time-zone receiver, queues the time
        // tick and writes defaults into the empty config.
        engine.onVisibilityChanged(true);
        shadowOf(getMainLooper()).idle();

        assertTrue((boolean) get(engine, "mRegisteredTimeZoneReceiver"));
        assertTrue(((Handler) get(engine, "mUpdateTimeHandler")).hasMessages(BusinessWatchService.MSG_UPDATE_TIME));
        DataMap saved = storedConfig();
        // Six defaulted keys are stored. The bottom widget defaults to battery and the hand set to
        // 1, which the engine maps to the hand_hour_b artwork.
        assertEquals(6, saved.keySet().size());
        assertEquals(1, saved.getInt("BOTTOM_WIDGET"));
        assertEquals(1, saved.getInt("HAND_SET"));
        assertEquals(1, (int) get(engine, "mHandType"));
        assertEquals(R.drawable.hand_hour_b, drawableFor(engine, "hand_hour"));
    }

    @Test
    public void onlyMissingConfigKeysGetDefaults() {
        // Three keys are stored before start; the engine must keep them and give defaults only to
        // the other three.
        storeConfig("TICK_SET", 2);
        storeConfig("HAND_SET", 0);
        storeConfig("RIGHT_WIDGET", 1);

        CanvasWatchFaceService.Engine engine = startWatchFace();

        DataMap saved = storedConfig();
        assertEquals(2, saved.getInt("TICK_SET"));
        assertEquals(0, saved.getInt("HAND_SET"));
        assertEquals(1, saved.getInt("RIGHT_WIDGET"));
        assertEquals(1, saved.getInt("BOTTOM_WIDGET"));
        assertEquals(0, saved.getInt("LEFT_WIDGET"));
        assertEquals(0, saved.getInt("COLOR_SET"));
        assertEquals(2, (int) get(engine, "mTickType"));
        assertEquals(1, (int) get(engine, "mRightWidget"));
    }

    @Test
    public void configChangesApplyToTheRunningFace() {
        CanvasWatchFaceService.Engine engine = startWatchFace();

        storeConfig("LEFT_WIDGET", 2);
        storeConfig("RIGHT_WIDGET", 3);
        storeConfig("BOTTOM_WIDGET", 0);
        storeConfig("LEFT_WIDGET_TIMEZONE_VALUES", 5);
        storeConfig("RIGHT_WIDGET_TIMEZONE_VALUES", 6);
        storeConfig("BOTTOM_WIDGET_TIMEZONE_VALUES", 7);
        storeConfig("HAND_SET", 2);
        storeConfig("COLOR_SET", 3);

        assertEquals(2, (int) get(engine, "mLeftWidget"));
        assertEquals(3, (int) get(engine, "mRightWidget"));
        assertEquals(0, (int) get(engine, "mBottomWidget"));
        assertEquals(5, (int) get(engine, "mLeftWidgetTimezone"));
        assertEquals(6, (int) get(engine, "mRightWidgetTimezone"));
        assertEquals(7, (int) get(engine, "mBottomWidgetTimezone"));
        // Hand set 2 with colour set 3 picks the c hand artwork and colour c4, the colour index
        // plus one. The same colour applies to the second hand and to the zone widget's minute
        // hand.
        assertEquals(R.drawable.hand_hour_c, drawableFor(engine, "hand_hour"));
        assertEquals(R.drawable.hand_sec_c_c4, drawableFor(engine, "hand_second"));
        assertEquals(R.drawable.hand_gadget_time_min_c4, drawableFor(engine, "hand_minute_timezone"));

        // Another path's item leaves the face as it is.
        DataMap other = new DataMap();
        other.putInt("HAND_SET", 0);
        Wearable.DataApi.putDataItem(connectedClient(), PutDataRequest.create("/other").setData(other.toByteArray()));
        // The looper is idled so the put would already have been delivered before the check.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, (int) get(engine, "mHandType"));
    }

    @Test
    public void tickSetOneUsesRomanNumerals() {
        CanvasWatchFaceService.Engine engine = startWatchFace();
        Paint hourPaint = get(engine, "mHourPaint");

        // Tick set 1 turns roman numerals on in the enclosing service and switches the hour labels
        // and their text size. Tick set 2 turns them off and returns to arabic labels and size.
        storeConfig("TICK_SET", 1);
        assertTrue((boolean) get(get(engine, "this$0"), "mUseRomanNumerals"));
        assertEquals("XII", get(engine, "twelve"));
        assertEquals("IX", get(engine, "nine"));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.text_roman_hour), hourPaint.getTextSize(), 0f);

        storeConfig("TICK_SET", 2);
        assertFalse((boolean) get(get(engine, "this$0"), "mUseRomanNumerals"));
        assertEquals("12", get(engine, "twelve"));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.text_arabic_hour), hourPaint.getTextSize(), 0f);
    }

    @Test
    public void drawsRoundAndSquareFacesWithWidgetsAndAmbientVariants() {
        CanvasWatchFaceService.Engine engine = startWatchFace();
        // Round and square insets must give different frames; the square frame is also checked at
        // corner pixel (2, 2).
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        Bitmap round = frame(engine);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(false).build());
        Bitmap square = frame(engine);
        assertFalse(round.sameAs(square));
        assertColor(0xFF1A2230, square.getPixel(2, 2));

        // The bottom widget's dial ring: battery markers, date markers, none on the zone widget.
        int ringX = 160 - 24;
        // The sample point lies 24 px left of and 24 px below (160, 240). Its colour changes with
        // the bottom widget: battery (1), then date (2), then timezone (3).
        int ringY = 240 + 24;
        assertColor(0xFF81C784, square.getPixel(ringX, ringY));
        storeConfig("BOTTOM_WIDGET", 2);
        assertColor(0xFFFFB74D, frame(engine).getPixel(ringX, ringY));
        storeConfig("BOTTOM_WIDGET", 3);
        assertColor(0xFF2E3B4E, frame(engine).getPixel(ringX, ringY));

        // Ambient: black background, the minute hand in the ambient, low-bit or burn-in colour.
        engine.onAmbientModeChanged(true);
        Bitmap ambient = frame(engine);
        Time time = get(engine, "mTime");
        // The minute hand is sampled 30 px from the centre at minute * 6 degrees clockwise from
        // 12. The y value subtracts the cosine because screen y grows downwards, so at minute 15
        // the angle is 90 degrees and the point is (190, 160).
        double angle = Math.toRadians(time.minute * 6);
        int handX = (int) Math.round(160 + Math.sin(angle) * 30);
        int handY = (int) Math.round(160 - Math.cos(angle) * 30);
        assertColor(Color.BLACK, ambient.getPixel(2, 2));
        assertColor(0xFFB0B0B0, ambient.getPixel(handX, handY));
        // Low-bit ambient changes the hand colour. Burn-in protection is then added to the same
        // bundle, so both flags are set for the last check.
        Bundle properties = new Bundle();
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        engine.onPropertiesChanged(properties);
        assertColor(Color.WHITE, frame(engine).getPixel(handX, handY));
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_BURN_IN_PROTECTION, true);
        engine.onPropertiesChanged(properties);
        assertColor(0xFF707070, frame(engine).getPixel(handX, handY));

        // The peeking card's rectangle stays black over the hands.
        engine.onPeekCardPositionUpdate(new Rect(handX - 5, handY - 5, handX + 5, handY + 5));
        assertColor(Color.BLACK, engine.getScreen().getPixel(handX, handY));
    }

    @Test
    public void batteryAndTimeZoneBroadcastsUpdateTheFaceWhileVisible() {
        CanvasWatchFaceService.Engine engine = startWatchFace();

        // Both broadcasts arrive while the face is visible, so once the looper runs the battery
        // level is 30 and the time uses the new zone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED)
                .putExtra("time-zone", "Asia/Tokyo"));
        shadowOf(getMainLooper()).idle();
        assertEquals(30, (int) get(engine, "mBatteryLevel"));
        assertEquals("Asia/Tokyo", ((Time) get(engine, "mTime")).timezone);

        // Once hidden, the face ignores a battery broadcast and a config change, and the time tick
        // is no longer queued.
        engine.onVisibilityChanged(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10));
        storeConfig("HAND_SET", 0);
        assertEquals(30, (int) get(engine, "mBatteryLevel"));
        assertEquals(1, (int) get(engine, "mHandType"));
        assertFalse(((Handler) get(engine, "mUpdateTimeHandler")).hasMessages(BusinessWatchService.MSG_UPDATE_TIME));
    }

    @Test
    public void drawsAfterASizeChangeAndAColourChange() {
        CanvasWatchFaceService.Engine engine = startWatchFace();

        // The size change and a colour change both happen before the next frame, which must come
        // out 300 px wide.
        engine.onDesiredSizeChanged(300, 300);
        storeConfig("COLOR_SET", 2);

        Bitmap resized = frame(engine);
        assertEquals(300, resized.getWidth());
        assertColor(0xFF1A2230, resized.getPixel(2, 2));
        // Colour set 2 with the default hand set 1 gives hand_sec_b_c3.
        assertEquals(R.drawable.hand_sec_b_c3, drawableFor(engine, "hand_second"));

        // The ring's text path and the 12 o'clock triangle follow the new size.
        float radius = (int) get(engine, "mRadius");
        // The clockwise outer path is a full circle, so its length must be 2 * pi * radius to
        // within one pixel.
        assertEquals(2 * Math.PI * radius, new PathMeasure(get(engine, "mOuterCircleClockwisePath"), false).getLength(), 1);
        RectF triangle = new RectF();
        ((Path) get(engine, "mTriangleTwelvePath")).computeBounds(triangle, true);
        // The triangle's top edge lies 4 px inside the circle's top: the centre 150, half of 300,
        // minus the radius, plus 4.
        assertEquals(150 - radius + 4, triangle.top, 0.01f);

        // On a face as wide as the artwork, the scale ratio is one: reloading still draws.
        engine.onDesiredSizeChanged(400, 400);
        // At 400 px the ratio becomes one; a colour change then reloads the artwork, and the frame
        // must still draw the background.
        storeConfig("COLOR_SET", 3);
        assertColor(0xFF1A2230, frame(engine).getPixel(2, 2));
    }
}
