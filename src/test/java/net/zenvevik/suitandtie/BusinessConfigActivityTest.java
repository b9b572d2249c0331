/*
 * Drives the phone's settings screen under Robolectric and checks what it shows and what it writes
 * into the watch config item. Each test opens the screen through TestSupport and clicks circles or
 * dialog rows. It then reads each preview by the resource its drawable was created from, and reads
 * the stored config DataMap. In the free build, locked choices have no click listeners and the
 * upgrade area shows; openPaidScreen gives the unlocked screen. The rating tests rely on the
 * times-accessed counter and the rated flag in PreferenceHelper, which persist across openings
 * within one test.
 */
package net.zenvevik.suitandtie;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import net.zenvevik.common.PreferenceHelper;
import net.zenvevik.common.TimezoneElement;
import net.zenvevik.common.TimezoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static net.zenvevik.suitandtie.TestSupport.click;
import static net.zenvevik.suitandtie.TestSupport.get;
import static net.zenvevik.suitandtie.TestSupport.isSelected;
import static net.zenvevik.suitandtie.TestSupport.openPaidScreen;
import static net.zenvevik.suitandtie.TestSupport.openScreen;
import static net.zenvevik.suitandtie.TestSupport.storeConfig;
import static net.zenvevik.suitandtie.TestSupport.storedConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's settings screen, opened as the companion app opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessConfigActivityTest {

    /**
     * Returns the resource id that the ImageView's current drawable was created from, so previews
     * are compared by resource rather than by pixels.
     */
    private static int previewOf(BusinessConfigActivity activity, int imageViewId) {
        return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithToolbarPreviewsColourCirclesAndZoneList() {
        // This screen is opened with a watch node id, so its content loads; the null-node case
        // below shows the difference.
        BusinessConfigActivity activity = openScreen(false, NodeApi.WATCH_NODE_ID);

        // The toolbar shows the up arrow; the rating test below uses that home button as another
        // way to leave the screen.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The title TextView is a private field of Toolbar, read here by its field name.
        TextView title = get((Toolbar) activity.findViewById(R.id.toolbar), "mTitleTextView");
        // The typefaces are not compared directly. The same text is measured with the asset font
        // and with the default font, and only the asset font may match the title's width.
        Paint titleFont = new Paint(title.getPaint());
        titleFont.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Medium.otf"));
        assertEquals(titleFont.measureText("Title"), title.getPaint().measureText("Title"), 0f);
        titleFont.setTypeface(Typeface.DEFAULT);
        assertNotEquals(titleFont.measureText("Title"), title.getPaint().measureText("Title"), 0f);
        // Preview names encode the choice and the colour. Here v2 is the tick artwork used while a
        // bottom widget is shown, p2 is the bottom slot and c1 is the first colour set.
        assertEquals(R.drawable.preview_markers_round_a_v2, previewOf(activity, R.id.preview_ticks));
        assertEquals(R.drawable.preview_hads_set_a, previewOf(activity, R.id.preview_hands));
        assertEquals(R.drawable.preview_hads_set_a_sec_c1, previewOf(activity, R.id.preview_second));
        assertEquals(R.drawable.preview_gadget_battery_p2_c1, previewOf(activity, R.id.preview_widget_bottom));
        // The colour circle is a generated bitmap; its centre pixel must be exactly colour set C's
        // colour resource.
        BitmapDrawable circle = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.color_set_c)).getDrawable();
        int middle = circle.getBitmap().getWidth() / 2;
        assertEquals(activity.getResources().getColor(R.color.color_set_c), circle.getBitmap().getPixel(middle, middle));
        // The screen's zone list must match a fresh load of the same resource, and the dialog test
        // below reads rows past 150.
        List<TimezoneElement> zones = get(activity, "mTimezonesList");
        assertEquals(TimezoneProvider.populateTimezoneList(activity, R.raw.timezones).size(), zones.size());
        assertTrue(zones.size() > 150);
        // Opening the screen once counts one access; the rating prompt tests build on this
        // counter.
        assertEquals(1, PreferenceHelper.getTimesAccessed(activity));
    }

    @Test
    public void withNoWatchShowsNoDeviceDialogAndReadsNothing() {
        // With a null node id, the no-device dialog appears and no config is read, so even
        // locked-or-not circles such as marker_b get no click listener.
        BusinessConfigActivity activity = openScreen(true, null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No device connected", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(activity.findViewById(R.id.marker_b).hasOnClickListeners());
        // Clicking OK and then idling the main looper lets the dismissal run before the check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void freeBuildShowsUpgradeAreaAndOpensTheProStorePage() {
        BusinessConfigActivity activity = openScreen(false, NodeApi.WATCH_NODE_ID);

        // The free build shows both upgrade buttons. It sizes the first tick set and the battery
        // widget as selected and dims unselected labels to 0.6 alpha.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade_area).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_upgrade2).getVisibility());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.selected_big_cicle),
                activity.findViewById(R.id.marker_a).getLayoutParams().width);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.selected_small_cicle),
                activity.findViewById(R.id.bottom_widget_battery).getLayoutParams().width);
        assertEquals(0.6f, activity.findViewById(R.id.text4).getAlpha(), 0f);
        // In the free build, other tick sets stay without listeners.
        assertFalse(activity.findViewById(R.id.marker_b).hasOnClickListeners());

        // The first upgrade button starts a store-app intent for the paid package.
        click(activity, R.id.button_upgrade1);
        assertEquals("market://details?id=net.zenvevik.suitandtie",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With no store app, the web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, an intent starts only if some activity can handle it.
        // Registering a browser activity for http VIEW intents gives the web address a handler,
        // while the store scheme has none.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The started intent carries the web store address for the same paid package.
        click(activity, R.id.button_upgrade2);
        assertEquals("http://play.google.com/store/apps/details?id=net.zenvevik.suitandtie",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * The values stored before opening decide which circles are marked. Colour index 2 is c, tick
     * set 1 is b, hand set 2 is c, and widgets count 0 none, 1 battery, 2 date, 3 timezone.
     */
    @Test
    public void paidScreenMarksAndPreviewsTheSavedConfig() {
        storeConfig("COLOR_SET", 2);
        storeConfig("TICK_SET", 1);
        storeConfig("BOTTOM_WIDGET", 0);
        storeConfig("HAND_SET", 2);
        storeConfig("LEFT_WIDGET", 2);
        storeConfig("RIGHT_WIDGET", 3);
        storeConfig("RIGHT_WIDGET_TIMEZONE_VALUES", 7);

        BusinessConfigActivity activity = openPaidScreen();

        assertTrue(isSelected(activity.findViewById(R.id.color_set_c), R.dimen.selected_small_cicle));
        assertTrue(isSelected(activity.findViewById(R.id.marker_b), R.dimen.selected_big_cicle));
        assertTrue(isSelected(activity.findViewById(R.id.hand_c), R.dimen.selected_big_cicle));
        assertTrue(isSelected(activity.findViewById(R.id.left_widget_date), R.dimen.selected_small_cicle));
        assertTrue(isSelected(activity.findViewById(R.id.right_widget_timezone), R.dimen.selected_small_cicle));
        assertTrue(isSelected(activity.findViewById(R.id.bottom_widget_none), R.dimen.selected_small_cicle));
        // The tick preview is v1 because the bottom widget is none. Colour set 2 shows as c3, so
        // the c suffix is the colour index plus one.
        assertEquals(R.drawable.preview_markers_round_b_v1, previewOf(activity, R.id.preview_ticks));
        assertEquals(R.drawable.preview_hads_set_c, previewOf(activity, R.id.preview_hands));
        assertEquals(R.drawable.preview_hads_set_c_sec_c3, previewOf(activity, R.id.preview_second));
        assertEquals(R.drawable.preview_gadget_date_p1_c3, previewOf(activity, R.id.preview_widget_left));
        // The left slot is p1 and the right slot p3 in preview names.
        assertEquals(R.drawable.preview_gadget_timesone_p3_c3, previewOf(activity, R.id.preview_widget_right));
        // The saved zone index for the right widget is loaded into the screen's field.
        assertEquals(7, (int) get(activity, "mActiveRightWidgetTimezoneId"));
    }

    @Test
    public void tickSetsPreviewByBottomWidgetAndAreSent() {
        BusinessConfigActivity activity = openPaidScreen();

        // Picking tick set c marks it, dims tick set a to 0.6 alpha and writes TICK_SET 2.
        click(activity, R.id.marker_c);
        assertEquals(R.drawable.preview_markers_round_c_v2, previewOf(activity, R.id.preview_ticks));
        assertTrue(isSelected(activity.findViewById(R.id.marker_c), R.dimen.selected_big_cicle));
        assertEquals(0.6f, activity.findViewById(R.id.marker_a).getAlpha(), 0f);
        assertEquals(2, storedConfig().getInt("TICK_SET"));

        // Hiding the bottom widget switches the same tick set's artwork from round_c_v2 to
        // round_c_v1. A later tick pick, set a, also uses v1 and writes TICK_SET 0.
        click(activity, R.id.bottom_widget_none);
        assertEquals(R.drawable.preview_markers_round_c_v1, previewOf(activity, R.id.preview_ticks));
        click(activity, R.id.marker_a);
        assertEquals(R.drawable.preview_markers_round_a_v1, previewOf(activity, R.id.preview_ticks));
        assertEquals(0, storedConfig().getInt("TICK_SET"));
    }

    @Test
    public void handSetsPreviewHandsAndSecondHandAndAreSent() {
        BusinessConfigActivity activity = openPaidScreen();

        // One hand-set click updates both hand previews; the second hand keeps colour c1 because
        // the colour set is unchanged.
        click(activity, R.id.hand_b);

        assertEquals(R.drawable.preview_hads_set_b, previewOf(activity, R.id.preview_hands));
        assertEquals(R.drawable.preview_hads_set_b_sec_c1, previewOf(activity, R.id.preview_second));
        assertEquals(1, storedConfig().getInt("HAND_SET"));
    }

    @Test
    public void colourSetsRecolourSecondHandAndWidgetsAndAreSent() {
        BusinessConfigActivity activity = openPaidScreen();
        // A left date widget is placed first so that the colour change can be seen on it too.
        click(activity, R.id.left_widget_date);

        // Colour set d is index 3, which shows as c4 in the second hand, bottom widget and left
        // widget previews.
        click(activity, R.id.color_set_d);

        assertEquals(R.drawable.preview_hads_set_a_sec_c4, previewOf(activity, R.id.preview_second));
        assertEquals(R.drawable.preview_gadget_battery_p2_c4, previewOf(activity, R.id.preview_widget_bottom));
        assertEquals(R.drawable.preview_gadget_date_p1_c4, previewOf(activity, R.id.preview_widget_left));
        assertEquals(3, storedConfig().getInt("COLOR_SET"));
    }

    @Test
    public void widgetChoicesPreviewAndAreSent() {
        BusinessConfigActivity activity = openPaidScreen();

        // Each slot writes its own key. Left battery is 1 and previews as p1, right date is 2 as
        // p3, and bottom none is 0, which shows the transparent colour.
        click(activity, R.id.left_widget_battery);
        click(activity, R.id.right_widget_date);
        click(activity, R.id.bottom_widget_none);

        assertEquals(R.drawable.preview_gadget_battery_p1_c1, previewOf(activity, R.id.preview_widget_left));
        assertEquals(R.drawable.preview_gadget_date_p3_c1, previewOf(activity, R.id.preview_widget_right));
        assertEquals(android.R.color.transparent, previewOf(activity, R.id.preview_widget_bottom));
        assertTrue(isSelected(activity.findViewById(R.id.right_widget_date), R.dimen.selected_small_cicle));
        assertEquals(0.6f, activity.findViewById(R.id.right_widget_none).getAlpha(), 0f);
        DataMap config = storedConfig();
        assertEquals(1, config.getInt("LEFT_WIDGET"));
        assertEquals(2, config.getInt("RIGHT_WIDGET"));
        assertEquals(0, config.getInt("BOTTOM_WIDGET"));
    }

    /**
     * Opens the zone dialog from a widget's timezone circle. It lays the RecyclerView out at 480 x
     * 800 so that view holders and visible positions exist to be read.
     */
    private static RecyclerView openZoneDialog(BusinessConfigActivity activity, int widgetId) {
        click(activity, widgetId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void zoneDialogListsZonesAndSendsThePickedRowThenTheWidget() {
        BusinessConfigActivity activity = openPaidScreen();
        // Records, in order, every DataItem put while the listener is registered, so the test sees
        // both what the dialog sends and in which sequence.
        final List<DataMap> puts = new ArrayList<>();
        Wearable.DataApi.addListener(TestSupport.connectedClient(), new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer dataEvents) {
                for (DataEvent event : dataEvents) {
                    puts.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                }
            }
        });

        RecyclerView list = openZoneDialog(activity, R.id.bottom_widget_timezone);
        // With no zone saved yet, the list opens scrolled to row 150.
        assertEquals(150, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        List<TimezoneElement> zones = get(activity, "mTimezonesList");
        TextView row = (TextView) list.findViewHolderForAdapterPosition(152).itemView;
        TimezoneElement zone = zones.get(152);
        // A row reads GMT, the offset, a colon and the city. Zero and positive offsets get an
        // explicit plus, while negative ones carry their own minus. For example, offset 9 gives
        // "GMT+9: Tokyo" and offset -5 gives "GMT-5: " followed by the city.
        assertEquals((zone.getTimeOffset() >= 0 ? "GMT+" : "GMT") + zone.getTimeOffset() + ": " + zone.getCityName(),
                row.getText().toString());
        // Clicking row 152 and idling the looper closes the dialog and lets both puts run.
        row.performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // There are exactly two puts. The first holds only the row index under
        // BOTTOM_WIDGET_TIMEZONE_VALUES; the second then sets BOTTOM_WIDGET to 3, the timezone
        // widget.
        assertEquals(2, puts.size());
        assertEquals(152, puts.get(0).getInt("BOTTOM_WIDGET_TIMEZONE_VALUES"));
        assertFalse(puts.get(0).containsKey("BOTTOM_WIDGET"));
        assertEquals(3, puts.get(1).getInt("BOTTOM_WIDGET"));
        // The bottom preview becomes the zone widget in slot p2, and the ticks stay v2 because a
        // bottom widget is still shown.
        assertEquals(R.drawable.preview_gadget_timesone_p2_c1, previewOf(activity, R.id.preview_widget_bottom));
        assertEquals(R.drawable.preview_markers_round_a_v2, previewOf(activity, R.id.preview_ticks));

        // Opened again, the list shows the saved zone in white near the top.
        list = openZoneDialog(activity, R.id.bottom_widget_timezone);
        // The saved row 152 must appear within the first 13 visible positions, so the first
        // visible row lies between 140 and 152.
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(first <= 152 && first >= 140);
        // Only the saved row uses white text; its neighbour keeps the normal item colour.
        assertEquals(activity.getResources().getColor(R.color.white),
                ((TextView) list.findViewHolderForAdapterPosition(152).itemView).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.timezone_item_color),
                ((TextView) list.findViewHolderForAdapterPosition(153).itemView).getCurrentTextColor());
    }

    @Test
    public void shareSendsThisAppsStoreLink() {
        BusinessConfigActivity activity = openScreen(false, NodeApi.WATCH_NODE_ID);

        // The share menu item starts a plain-text send whose text ends with the free app's web
        // store address.
        shadowOf(activity).clickMenuItem(R.id.share);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://play.google.com/store/apps/details?id=net.zenvevik.suitandtie.lite"));
    }

    /**
     * Bumps the access counter the given number of times and sets the rated flag. It then opens
     * the screen, which adds one more access, and reports whether pressing back showed a rating
     * prompt.
     */
    private static boolean promptsOnLeaving(int timesAccessedBefore, boolean rated) {
        for (int i = 0; i < timesAccessedBefore; i++) {
            PreferenceHelper.incrementTimesAccessed(RuntimeEnvironment.getApplication());
        }
        PreferenceHelper.setRate(RuntimeEnvironment.getApplication(), rated);
        BusinessConfigActivity activity = openScreen(false, NodeApi.WATCH_NODE_ID);
        // Dialogs from earlier openings are cleared, so the latest dialog can only come from this
        // back press.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Back either prompts or finishes, never both: the activity is finishing exactly when no
        // prompt appears.
        assertEquals(prompt == null, activity.isFinishing());
        return prompt != null;
    }

    @Test
    public void leavingAsksForARatingOnTheSecondAndEveryFifthAccessWhileUnrated() {
        // Each call adds its own access, so the counts run 1, 2, 3, 5, 6 and 10.
        assertFalse(promptsOnLeaving(0, false));
        assertTrue(promptsOnLeaving(0, false));
        assertFalse(promptsOnLeaving(0, false));
        // One extra access plus this opening brings the count from 3 to 5, which prompts.
        assertTrue(promptsOnLeaving(1, false));
        assertFalse(promptsOnLeaving(0, false));
        // Three extra accesses plus this opening make ten, yet a rated user gets no prompt.
        assertFalse(promptsOnLeaving(3, true));
    }

    @Test
    public void ratingPromptNoClosesAndYesRatesAndOpensTheStore() {
        PreferenceHelper.incrementTimesAccessed(RuntimeEnvironment.getApplication());
        BusinessConfigActivity activity = openScreen(false, NodeApi.WATCH_NODE_ID);
        // The toolbar's home button leads to the same prompt as back; one prior access makes this
        // opening the second.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // No dismisses the prompt, finishes the screen, leaves the rated flag off and starts no
        // activity.
        prompt.findViewById(R.id.no).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceHelper.isRated(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = openScreen(false, NodeApi.WATCH_NODE_ID);
        activity.onBackPressed();
        // Yes sets the rated flag, finishes the screen and opens the store app page of the free
        // package.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        assertTrue(PreferenceHelper.isRated(activity));
        assertTrue(activity.isFinishing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("market://details?id=net.zenvevik.suitandtie.lite", store.getDataString());
    }
}
