/*
 * Helpers the tests share. They start the settings activity and the watch face as their hosts
 * would, drive clicks and the main looper, and reach private fields by reflection. They also read
 * and write the watch's stored config through BusinessConfigListenerService's static fetch and
 * put. After a click or a store, the main looper is idled so that posted work runs before a test
 * checks the results. storeConfig reads the stored map first and writes it back with one key
 * changed.
 */
package net.zenvevik.suitandtie;

import android.content.Intent;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Opens the programs as their hosts do, and reads what they keep. */
final class TestSupport {

    /**
     * The intent extra that carries the watch's node id to the settings activity.
     */
    static final String PEER_ID_EXTRA = "android.support.wearable.watchface.extra.PEER_ID";

    private TestSupport() {
    }

    /** The settings screen as the companion app opens it; a paid screen is set behind the check. */
    static BusinessConfigActivity openScreen(boolean paid, String peerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessConfigActivity.class);
        // A null peerId leaves the extra out, so the activity starts without a peer id.
        if (peerId != null) {
            intent.putExtra(PEER_ID_EXTRA, peerId);
        }
        ActivityController<BusinessConfigActivity> controller = Robolectric.buildActivity(BusinessConfigActivity.class, intent);
        // The field is set on the built but not yet created activity, so onCreate already sees
        // isPaid as true.
        if (paid) {
            set(controller.get(), "isPaid", true);
        }
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // laid out and shown.
        return controller.setup().get();
    }

    static BusinessConfigActivity openPaidScreen() {
        return openScreen(true, NodeApi.WATCH_NODE_ID);
    }

    static void click(BusinessConfigActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so the caller sees its effects.
        shadowOf(getMainLooper()).idle();
    }

    /** The watch face created by its host, on a screen of the display's size, not yet visible. */
    static CanvasWatchFaceService.Engine createWatchFace() {
        BusinessWatchService service = Robolectric.buildService(BusinessWatchService.class).create().get();
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        engine.onCreate(null);
        return engine;
    }

    static CanvasWatchFaceService.Engine startWatchFace() {
        CanvasWatchFaceService.Engine engine = createWatchFace();
        // createWatchFace leaves the engine invisible; marking it visible here is the step that
        // starts it.
        engine.onVisibilityChanged(true);
        // Runs whatever becoming visible posted to the main looper.
        shadowOf(getMainLooper()).idle();
        return engine;
    }

    static GoogleApiClient connectedClient() {
        // The data store is keyed by the application context, so every client built here shares it
        // with the app's own clients.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        // Connecting completes within this call, so the client is ready when it is returned.
        client.connect();
        return client;
    }

    /** The config item stored on the watch, read as the watch face reads it. */
    static DataMap storedConfig() {
        // A one-element array lets the anonymous callback hand the map back, because captured
        // locals must be final.
        final DataMap[] fetched = new DataMap[1];
        BusinessConfigListenerService.fetchConfigDataMap(connectedClient(),
                new BusinessConfigListenerService.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap config) {
                        fetched[0] = config;
                    }
                });
        // Stays null unless the callback ran before fetchConfigDataMap returned.
        return fetched[0];
    }

    static void storeConfig(String key, int value) {
        // Read, change, write back: the other stored keys keep their values.
        DataMap config = storedConfig();
        config.putInt(key, value);
        BusinessConfigListenerService.putConfigDataItem(connectedClient(), config);
        // Runs any work that the data change posted to the main looper before the test checks it.
        shadowOf(getMainLooper()).idle();
    }

    static boolean isSelected(View option, int selectedSizeDimen) {
        // An option counts as selected only with both the selected width and full opacity. For
        // example, the right width with alpha 0.5 gives false.
        return option.getLayoutParams().width == option.getResources().getDimensionPixelSize(selectedSizeDimen)
                && option.getAlpha() == 1.0f;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            // Because of erasure this cast checks nothing. A wrong type only fails as a
            // ClassCastException where the caller uses the value.
            return (T) field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            // Turns a reflection failure into a failed test.
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            // A primitive field takes a boxed value, such as true for a boolean, which Field.set
            // unboxes.
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        // Walks from the runtime class up to Object, so inherited private fields are found. The
        // declaration nearest the subclass wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name);
    }
}
