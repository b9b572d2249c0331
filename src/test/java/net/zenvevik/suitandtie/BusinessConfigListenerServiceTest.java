/*
 * Sends config messages to the watch's listener service and checks the merged config item. It then
 * drives the settings screen against a running watch face, checking that choices reach the
 * engine's fields and change its next frame. The w320dp-h320dp qualifier sets the watch screen
 * size.
 */
package net.zenvevik.suitandtie;

import android.graphics.Bitmap;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static net.zenvevik.suitandtie.TestSupport.click;
import static net.zenvevik.suitandtie.TestSupport.connectedClient;
import static net.zenvevik.suitandtie.TestSupport.get;
import static net.zenvevik.suitandtie.TestSupport.openPaidScreen;
import static net.zenvevik.suitandtie.TestSupport.startWatchFace;
import static net.zenvevik.suitandtie.TestSupport.storeConfig;
import static net.zenvevik.suitandtie.TestSupport.storedConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The watch's listener for the phone's config messages, and the whole way from phone to face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp")
public class BusinessConfigListenerServiceTest {

    /**
     * Sends the keys as a DataMap byte array to the watch node, the form the listener decodes with
     * DataMap.fromByteArray.
     */
    private static void send(String path, DataMap keys) {
        Wearable.MessageApi.sendMessage(connectedClient(), NodeApi.WATCH_NODE_ID, path, keys.toByteArray());
    }

    @Test
    public void configMessageIsMergedKeyByKeyIntoTheStoredItem() {
        DataMap keys = new DataMap();
        keys.putInt("COLOR_SET", 4);
        send("/watch_face_config/BusinessWatch", keys);
        // With nothing stored, the merge starts from an empty DataMap, so only the one sent key is
        // saved.
        assertEquals(1, storedConfig().keySet().size());

        // This key is written directly and is absent from the next message, so it must survive the
        // merge. COLOR_SET is overwritten and HAND_SET added, giving three keys.
        storeConfig("TICK_SET", 1);
        keys = new DataMap();
        keys.putInt("COLOR_SET", 2);
        keys.putInt("HAND_SET", 2);
        send("/watch_face_config/BusinessWatch", keys);

        DataMap saved = storedConfig();
        assertEquals(3, saved.keySet().size());
        assertEquals(1, saved.getInt("TICK_SET"));
        assertEquals(2, saved.getInt("COLOR_SET"));
        assertEquals(2, saved.getInt("HAND_SET"));

        // A message on another path is not config.
        keys = new DataMap();
        keys.putInt("TICK_SET", 0);
        // The listener returns early for any path other than the config path, so TICK_SET stays 1.
        send("/other", keys);
        assertEquals(1, storedConfig().getInt("TICK_SET"));
    }

    @Test
    public void choicesOnThePhoneChangeTheRunningFaceAndItsNextFrame() {
        CanvasWatchFaceService.Engine engine = startWatchFace();
        engine.postInvalidate();
        Bitmap before = engine.getScreen();
        BusinessConfigActivity activity = openPaidScreen();

        click(activity, R.id.marker_b);
        click(activity, R.id.hand_c);
        click(activity, R.id.color_set_e);
        click(activity, R.id.left_widget_date);

        // Each phone click reaches the engine as its index. Tick set b is 1 and turns on roman
        // numerals in the enclosing service, hand c is 2, colour e is 4 and left date is 2.
        assertEquals(1, (int) get(engine, "mTickType"));
        assertTrue((boolean) get(get(engine, "this$0"), "mUseRomanNumerals"));
        assertEquals(2, (int) get(engine, "mHandType"));
        assertEquals(4, (int) get(engine, "mColorSet"));
        assertEquals(2, (int) get(engine, "mLeftWidget"));
        engine.postInvalidate();
        // A frame drawn after the changes must differ from the one drawn before them.
        assertFalse(before.sameAs(engine.getScreen()));
    }
}
