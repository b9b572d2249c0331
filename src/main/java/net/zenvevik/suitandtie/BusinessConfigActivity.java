/*
 * Runs the phone-side settings screen for a watch face. It connects to the Wearable API, reads the
 * config DataItem that the peer watch stored at PATH_WITH_FEATURE, and marks the stored choices
 * for ticks, hands, colour and three widget slots. It then wires click handlers, so each pick
 * updates the mActive* fields, redraws the layered preview images and sends a one-key DataMap
 * message to the peer. The mActive* fields and timezone ids are shared state, read by the preview
 * refresh, the option handlers and the timezone list adapter. The client is built in onCreate,
 * connects in onStart, and only a successful connection leads to setUpElements. Back and Up both
 * go through a rating prompt that finishes the activity.
 */
package net.zenvevik.suitandtie;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.zenvevik.common.Constants;
import net.zenvevik.common.PreferenceHelper;
import net.zenvevik.common.TimezoneElement;
import net.zenvevik.common.TimezoneProvider;

/**
 * Implements both connection callbacks and the DataItem result callback itself. The same instance
 * is therefore passed to the GoogleApiClient builder and to getDataItem's setResultCallback.
 */
public class BusinessConfigActivity extends ActionBarActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<DataApi.DataItemResult> {

    private static final String TAG = "Suit&Tie";

    /**
     * Holds the timezone picker that is shown last. showTimezoneSelectionDialog replaces it on
     * every call, and the adapter's row click dismisses whatever this field holds at that moment.
     */
    private Dialog mDialog;
    private ImageView mTicksPreviewImage;
    private ImageView mHandPreviewImage;
    private ImageView mSecondPreviewImage;
    private ImageView mBottomWidgetPreviewImage;
    private ImageView mRightWidgetPreviewImage;
    private ImageView mLeftWidgetPreviewImage;
    /**
     * These fields mirror the choices on the watch. They keep these defaults until onResult
     * restores the stored config or the user taps an option, and every preview redraw reads them.
     */
    private int mActiveColor = Constants.COLOR_SET_A;
    private int mActiveHands = Constants.HAND_SET_A;
    private int mActiveTicks = Constants.TICKS_SET_A;
    private int mActiveBottomWidget = Constants.WIDGET_BATTERY;
    private int mActiveRightWidget = Constants.WIDGET_NONE;
    private int mActiveLeftWidget = Constants.WIDGET_NONE;
    /**
     * A value of -1 means no timezone is chosen for that slot. Any other value is a position in
     * mTimezonesList, used to highlight the row and to scroll the picker to it.
     */
    private int mActiveBottomWidgetTimezoneId = -1;
    private int mActiveRightWidgetTimezoneId = -1;
    private int mActiveLeftWidgetTimezoneId = -1;
    /**
     * Fixed by the build. When false, onResult never calls setUpElements, so the option views get
     * no click listeners and only the static free layout is shown.
     */
    private boolean isPaid = BuildConfig.IS_PAID;
    private String mAppPackageName;
    /**
     * Null when the activity was started without the peer extra. In that case onConnected shows a
     * dialog and sendConfigUpdateMessage sends nothing.
     */
    private String mPeerId;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Replaced in onCreate with the parsed raw resource. An entry's index is the timezone id that
     * is stored, sent to the watch and compared in the adapter, so reordering the resource changes
     * what stored ids mean.
     */
    private ArrayList<TimezoneElement> mTimezonesList = new ArrayList<>();
    /**
     * Four LayoutParams objects reused by many views: big ones for tick and hand options, small
     * ones for widgets and colour swatches. They are built in instantiateVariables, which must run
     * before setFreeLayout or setUpElements reads them.
     */
    private LinearLayout.LayoutParams bigCirclesUnselectedDimensions;
    private LinearLayout.LayoutParams bigCirclesSelectedDimensions;
    private LinearLayout.LayoutParams smallCirclesUnselectedDimensions;
    private LinearLayout.LayoutParams smallCirclesSelectedDimensions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below. Each lookup returns null
        // until then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_config_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was called on the line above with the toolbar
        // from this layout.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTextViewFont();
        mAppPackageName = getPackageName();
        mDialog = new Dialog(this);
        // The peer node id of the watch that opened this configuration screen. Every Wearable read
        // and message below is addressed to it.
        mPeerId = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");
        // The client is only built here. connect is called in onStart, and results arrive
        // asynchronously through onConnected, onConnectionFailed and onResult.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        // Must precede setFreeLayout, which sets images on the cached preview views and applies
        // the cached layout params.
        instantiateVariables();
        // Loaded before any timezone dialog can open, because the adapter indexes this list by row
        // position.
        mTimezonesList = TimezoneProvider.populateTimezoneList(this, R.raw.timezones);
        // A paid build waits for the watch config to fill the previews. A free build fixes them to
        // the defaults immediately and never installs option handlers.
        if (!isPaid) {
            setFreeLayout();
        }
        Crashlytics.start(this);
        // Bumps the open counter that displayRatingDialog checks to decide whether to show the
        // rating prompt.
        PreferenceHelper.incrementTimesAccessed(this);
    }

    /**
     * Caches the six preview layers, which are stacked image views updated independently. It also
     * builds square width-by-height params from four dimension resources, so every option circle
     * keeps equal sides.
     */
    private void instantiateVariables() {
        mTicksPreviewImage = (ImageView) findViewById(R.id.preview_ticks);
        mHandPreviewImage = (ImageView) findViewById(R.id.preview_hands);
        mSecondPreviewImage = (ImageView) findViewById(R.id.preview_second);
        mBottomWidgetPreviewImage = (ImageView) findViewById(R.id.preview_widget_bottom);
        mRightWidgetPreviewImage = (ImageView) findViewById(R.id.preview_widget_right);
        mLeftWidgetPreviewImage = (ImageView) findViewById(R.id.preview_widget_left);
        bigCirclesUnselectedDimensions = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.unselected_big_cicle),
                getResources().getDimensionPixelSize(R.dimen.unselected_big_cicle));
        bigCirclesSelectedDimensions = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.selected_big_cicle),
                getResources().getDimensionPixelSize(R.dimen.selected_big_cicle));
        smallCirclesUnselectedDimensions = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.unselected_small_cicle),
                getResources().getDimensionPixelSize(R.dimen.unselected_small_cicle));
        smallCirclesSelectedDimensions = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.selected_small_cicle),
                getResources().getDimensionPixelSize(R.dimen.selected_small_cicle));
    }

    private void setFreeLayout() {
        // Shows the upgrade area. Only the second upgrade button is made visible here, but both
        // get the same store-opening listener.
        findViewById(R.id.upgrade_area).setVisibility(View.VISIBLE);
        View upgradeButton1 = findViewById(R.id.button_upgrade1);
        View upgradeButton2 = findViewById(R.id.button_upgrade2);
        upgradeButton2.setVisibility(View.VISIBLE);
        upgradeButton1.setOnClickListener(upgradeListener);
        upgradeButton2.setOnClickListener(upgradeListener);
        // The v2 tick image goes with a bottom widget other than none, and the default bottom
        // widget here is battery, matching the rule in the tick handlers.
        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_a_v2);
        // The second-hand layer is coloured through Draw.getPreview using mActiveColor, which is
        // still the default COLOR_SET_A at this point.
        mSecondPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_HAND_SET, Constants.HAND_SET_A, mActiveColor));
        mBottomWidgetPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_BOTTOM_WIDGET, Constants.WIDGET_BATTERY, mActiveColor));
        mHandPreviewImage.setImageResource(R.drawable.preview_hads_set_a);
        // Colour swatches are drawn in the free build too, so the palette is visible even though
        // it cannot be changed here.
        createBitMap(R.color.color_set_a, ((ImageView) findViewById(R.id.color_set_a)));
        createBitMap(R.color.color_set_b, ((ImageView) findViewById(R.id.color_set_b)));
        createBitMap(R.color.color_set_c, ((ImageView) findViewById(R.id.color_set_c)));
        createBitMap(R.color.color_set_d, ((ImageView) findViewById(R.id.color_set_d)));
        createBitMap(R.color.color_set_e, ((ImageView) findViewById(R.id.color_set_e)));
        // Enlarges the default choice in each row to show it as selected. The views are not
        // otherwise wired, so these marks never move in the free build.
        findViewById(R.id.marker_a).setLayoutParams(bigCirclesSelectedDimensions);
        findViewById(R.id.hand_a).setLayoutParams(bigCirclesSelectedDimensions);
        findViewById(R.id.color_set_a).setLayoutParams(smallCirclesSelectedDimensions);
        findViewById(R.id.bottom_widget_battery).setLayoutParams(smallCirclesSelectedDimensions);
        // Dims the six labels to the same 0.6 alpha that unselected options use, so the locked
        // section looks inactive.
        findViewById(R.id.text1).setAlpha(0.6f);
        findViewById(R.id.text2).setAlpha(0.6f);
        findViewById(R.id.text3).setAlpha(0.6f);
        findViewById(R.id.text4).setAlpha(0.6f);
        findViewById(R.id.text5).setAlpha(0.6f);
        findViewById(R.id.text6).setAlpha(0.6f);
    }

    private void setActionBarTextViewFont() {
        try {
            // A missing font asset is not among the two exceptions caught below.
            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Medium.otf");
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar's title view is private, so it is reached by reflection
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            // Without setAccessible, f.get on a private field throws IllegalAccessException.
            f.setAccessible(true);
            TextView titleTextView = (TextView) f.get(toolbar);
            titleTextView.setTypeface(face);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so the client is connected only while the activity is
        // visible. Each onStart therefore repeats the config read in onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Guards against disconnecting a client that never connected, such as one whose connection
        // failed.
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Builds a wear URI whose authority is the peer node and whose path is PATH_WITH_FEATURE.
        // It then asks for that one DataItem, and the answer arrives in onResult on this activity.
        if (mPeerId != null) {
            Uri uri = new Uri.Builder()
                    .scheme("wear")
                    .path(Constants.PATH_WITH_FEATURE)
                    .authority(mPeerId)
                    .build();
            Wearable.DataApi.getDataItem(mGoogleApiClient, uri)
                    .setResultCallback(this);
        } else {
            // Without a peer id no config is read and onResult is never called. setUpElements
            // therefore does not run, and the option views keep no click handlers.
            displayDialog(getString(R.string.title_no_device_connected), getString(R.string.ok));
        }
    }

    /**
     * Shows a non-cancelable message with a single button. The empty listener still closes it,
     * because AlertDialog dismisses itself after a button callback.
     */
    private void displayDialog(String messageText, String okText) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageText)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; no reconnect is attempted here.
        Log.d(TAG, "onConnectionSuspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logged. setUpElements runs solely from onResult, so after this callback the paid
        // option views stay without handlers.
        Log.d(TAG, "onConnectionFailed: " + result);
    }

    @Override
    public void onResult(DataApi.DataItemResult dataItemResult) {
        // A successful status can still carry no item, for example when the watch has never saved
        // a config. That case goes to the else branch.
        if (dataItemResult.getStatus().isSuccess() && dataItemResult.getDataItem() != null) {
            DataItem configDataItem = dataItemResult.getDataItem();
            DataMapItem dataMapItem = DataMapItem.fromDataItem(configDataItem);
            DataMap config = dataMapItem.getDataMap();
            // In a free build the fetched config is read and then ignored, because setFreeLayout
            // has already fixed the previews.
            if (isPaid)
                setUpElements(config);
        } else {
            // Passing null still installs every click handler. The UI then starts from the field
            // defaults instead of a stored config.
            if (isPaid)
                setUpElements(null);
        }
    }

    /**
     * Works in two phases. First it installs click handlers for the ticks, hands, three widget
     * slots and five colours. Then, if config is non-null, it marks the stored choices and copies
     * them into the mActive* fields and preview images. Colour is restored first, so the later
     * Draw.getPreview calls already use the stored colour.
     */
    private void setUpElements(final DataMap config) {
        final View tickSetA = findViewById(R.id.marker_a);
        final View tickSetB = findViewById(R.id.marker_b);
        final View tickSetC = findViewById(R.id.marker_c);
        tickSetA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tick handler enlarges and un-dims its own view, shrinks and dims the other
                // two, records the choice, picks the tick image variant and sends the new value to
                // the watch.
                tickSetA.setLayoutParams(bigCirclesSelectedDimensions);
                tickSetA.setAlpha(1.0f);

                tickSetB.setLayoutParams(bigCirclesUnselectedDimensions);
                tickSetB.setAlpha(0.6f);
                tickSetC.setLayoutParams(bigCirclesUnselectedDimensions);
                tickSetC.setAlpha(0.6f);
                mActiveTicks = Constants.TICKS_SET_A;
                // The tick image depends on the bottom widget. With ticks A and bottom widget
                // NONE, the v1 image is used; with battery, date or timezone at the bottom, a_v2
                // is used. The bottom widget handlers apply the same rule from the other side.
                if (mActiveBottomWidget == Constants.WIDGET_NONE)
                    mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_a_v1);
                else
                    mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_a_v2);
                sendConfigUpdateMessage(Constants.KEY_TICK_SET, Constants.TICKS_SET_A);
            }
        });

        tickSetB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickSetA.setLayoutParams(bigCirclesUnselectedDimensions);
                tickSetA.setAlpha(0.6f);

                tickSetB.setLayoutParams(bigCirclesSelectedDimensions);
                tickSetB.setAlpha(1.0f);
                tickSetC.setLayoutParams(bigCirclesUnselectedDimensions);
                tickSetC.setAlpha(0.6f);
                mActiveTicks = Constants.TICKS_SET_B;
                if (mActiveBottomWidget == Constants.WIDGET_NONE)
                    mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_b_v1);
                else
                    mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_b_v2);
                sendConfigUpdateMessage(Constants.KEY_TICK_SET, Constants.TICKS_SET_B);
            }
        });

        tickSetC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickSetA.setLayoutParams(bigCirclesUnselectedDimensions);
                tickSetA.setAlpha(0.6f);

                tickSetB.setLayoutParams(bigCirclesUnselectedDimensions);
                tickSetB.setAlpha(0.6f);
                tickSetC.setLayoutParams(bigCirclesSelectedDimensions);
                tickSetC.setAlpha(1.0f);
                mActiveTicks = Constants.TICKS_SET_C;
                if (mActiveBottomWidget == Constants.WIDGET_NONE)
                    mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_c_v1);
                else
                    mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_c_v2);
                sendConfigUpdateMessage(Constants.KEY_TICK_SET, Constants.TICKS_SET_C);
            }
        });

        final View handSetA = findViewById(R.id.hand_a);
        final View handSetB = findViewById(R.id.hand_b);
        final View handSetC = findViewById(R.id.hand_c);
        handSetA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handSetA.setLayoutParams(bigCirclesSelectedDimensions);
                handSetA.setAlpha(1.0f);

                handSetB.setLayoutParams(bigCirclesUnselectedDimensions);
                handSetB.setAlpha(0.6f);
                handSetC.setLayoutParams(bigCirclesUnselectedDimensions);
                handSetC.setAlpha(0.6f);
                mActiveHands = Constants.HAND_SET_A;
                // The hand image itself is not colour-dependent, but the second-hand layer is
                // rebuilt with mActiveColor, so it keeps matching the chosen colour set.
                mHandPreviewImage.setImageResource(R.drawable.preview_hads_set_a);
                mSecondPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_HAND_SET, Constants.HAND_SET_A, mActiveColor));
                sendConfigUpdateMessage(Constants.KEY_HAND_SET, Constants.HAND_SET_A);
            }
        });

        handSetB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handSetA.setLayoutParams(bigCirclesUnselectedDimensions);
                handSetA.setAlpha(0.6f);

                handSetB.setLayoutParams(bigCirclesSelectedDimensions);
                handSetB.setAlpha(1.0f);
                handSetC.setLayoutParams(bigCirclesUnselectedDimensions);
                handSetC.setAlpha(0.6f);
                mActiveHands = Constants.HAND_SET_B;
                mHandPreviewImage.setImageResource(R.drawable.preview_hads_set_b);
                mSecondPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_HAND_SET, Constants.HAND_SET_B, mActiveColor));
                sendConfigUpdateMessage(Constants.KEY_HAND_SET, Constants.HAND_SET_B);
            }
        });

        handSetC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handSetA.setLayoutParams(bigCirclesUnselectedDimensions);
                handSetA.setAlpha(0.6f);

                handSetB.setLayoutParams(bigCirclesUnselectedDimensions);
                handSetB.setAlpha(0.6f);
                handSetC.setLayoutParams(bigCirclesSelectedDimensions);
                handSetC.setAlpha(1.0f);
                mActiveHands = Constants.HAND_SET_C;
                mHandPreviewImage.setImageResource(R.drawable.preview_hads_set_c);
                mSecondPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_HAND_SET, Constants.HAND_SET_C, mActiveColor));
                sendConfigUpdateMessage(Constants.KEY_HAND_SET, Constants.HAND_SET_C);
            }
        });

        final View leftWidgetNone = findViewById(R.id.left_widget_none);
        final View leftWidgetBattery = findViewById(R.id.left_widget_battery);
        final View leftWidgetTimezone = findViewById(R.id.left_widget_timezone);
        final View leftWidgetDate = findViewById(R.id.left_widget_date);

        leftWidgetNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-timezone choice clears the slot's timezone id to -1. Otherwise the picker
                // would later highlight and scroll to a stale row.
                mActiveLeftWidget = Constants.WIDGET_NONE;
                mActiveLeftWidgetTimezoneId = -1;
                // The clicked view v must be the first vararg, because
                // setAlphaAndSizeForSmallImages treats index 0 as the selected view and dims the
                // rest.
                setAlphaAndSizeForSmallImages(mLeftWidgetPreviewImage, Constants.KEY_LEFT_WIDGET, Constants.WIDGET_NONE, v, leftWidgetBattery, leftWidgetTimezone, leftWidgetDate);
            }
        });
        leftWidgetBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveLeftWidget = Constants.WIDGET_BATTERY;
                mActiveLeftWidgetTimezoneId = -1;
                setAlphaAndSizeForSmallImages(mLeftWidgetPreviewImage, Constants.KEY_LEFT_WIDGET, Constants.WIDGET_BATTERY, v, leftWidgetNone, leftWidgetTimezone, leftWidgetDate);
            }
        });
        leftWidgetTimezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the list changes no state. The slot's widget, its timezone id and the
                // messages are updated only when a row is tapped in the dialog.
                showTimezoneSelectionDialog(Constants.KEY_LEFT_WIDGET_TIMEZONE_VALUES, mLeftWidgetPreviewImage, Constants.KEY_LEFT_WIDGET, Constants.WIDGET_TIMEZONE, v, leftWidgetNone, leftWidgetBattery, leftWidgetDate);
            }
        });

        leftWidgetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveLeftWidget = Constants.WIDGET_DATE;
                mActiveLeftWidgetTimezoneId = -1;
                setAlphaAndSizeForSmallImages(mLeftWidgetPreviewImage, Constants.KEY_LEFT_WIDGET, Constants.WIDGET_DATE, v, leftWidgetNone, leftWidgetBattery, leftWidgetTimezone);
            }
        });

        final View bottomWidgetNone = findViewById(R.id.bottom_widget_none);
        final View bottomWidgetBattery = findViewById(R.id.bottom_widget_battery);
        final View bottomWidgetTimezone = findViewById(R.id.bottom_widget_timezone);
        final View bottomWidgetDate = findViewById(R.id.bottom_widget_date);

        bottomWidgetNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveBottomWidget = Constants.WIDGET_NONE;
                mActiveBottomWidgetTimezoneId = -1;

                // A bottom widget of NONE means the plain v1 tick images. The switch has no
                // default, so an mActiveTicks value outside A to C leaves the current image.
                switch (mActiveTicks) {
                    case Constants.TICKS_SET_A:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_a_v1);
                        break;
                    case Constants.TICKS_SET_B:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_b_v1);
                        break;
                    case Constants.TICKS_SET_C:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_c_v1);
                        break;
                }
                setAlphaAndSizeForSmallImages(mBottomWidgetPreviewImage, Constants.KEY_BOTTOM_WIDGET, Constants.WIDGET_NONE, v, bottomWidgetBattery, bottomWidgetTimezone, bottomWidgetDate);
            }
        });

        bottomWidgetBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveBottomWidget = Constants.WIDGET_BATTERY;
                mActiveBottomWidgetTimezoneId = -1;
                switch (mActiveTicks) {
                    case Constants.TICKS_SET_A:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_a_v2);
                        break;
                    case Constants.TICKS_SET_B:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_b_v2);
                        break;
                    case Constants.TICKS_SET_C:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_c_v2);
                        break;
                }
                setAlphaAndSizeForSmallImages(mBottomWidgetPreviewImage, Constants.KEY_BOTTOM_WIDGET, Constants.WIDGET_BATTERY, v, bottomWidgetNone, bottomWidgetTimezone, bottomWidgetDate);
            }
        });

        bottomWidgetTimezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tick preview switches to its v2 variant before the list opens, while the
                // widget and timezone id change only on a row tap.
                switch (mActiveTicks) {
                    case Constants.TICKS_SET_A:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_a_v2);
                        break;
                    case Constants.TICKS_SET_B:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_b_v2);
                        break;
                    case Constants.TICKS_SET_C:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_c_v2);
                        break;
                }
                showTimezoneSelectionDialog(Constants.KEY_BOTTOM_WIDGET_TIMEZONE_VALUES, mBottomWidgetPreviewImage, Constants.KEY_BOTTOM_WIDGET, Constants.WIDGET_TIMEZONE, v, bottomWidgetNone, bottomWidgetBattery, bottomWidgetDate);
            }
        });

        bottomWidgetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveBottomWidget = Constants.WIDGET_DATE;
                mActiveBottomWidgetTimezoneId = -1;
                switch (mActiveTicks) {
                    case Constants.TICKS_SET_A:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_a_v2);
                        break;
                    case Constants.TICKS_SET_B:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_b_v2);
                        break;
                    case Constants.TICKS_SET_C:
                        mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_c_v2);
                        break;
                }
                setAlphaAndSizeForSmallImages(mBottomWidgetPreviewImage, Constants.KEY_BOTTOM_WIDGET, Constants.WIDGET_DATE, v, bottomWidgetNone, bottomWidgetBattery, bottomWidgetTimezone);
            }
        });

        final View rightWidgetNone = findViewById(R.id.right_widget_none);
        final View rightWidgetBattery = findViewById(R.id.right_widget_battery);
        final View rightWidgetTimezone = findViewById(R.id.right_widget_timezone);
        final View rightWidgetDate = findViewById(R.id.right_widget_date);

        rightWidgetNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveRightWidget = Constants.WIDGET_NONE;
                mActiveRightWidgetTimezoneId = -1;
                setAlphaAndSizeForSmallImages(mRightWidgetPreviewImage, Constants.KEY_RIGHT_WIDGET, Constants.WIDGET_NONE, v, rightWidgetBattery, rightWidgetTimezone, rightWidgetDate);
            }
        });

        rightWidgetBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveRightWidget = Constants.WIDGET_BATTERY;
                mActiveRightWidgetTimezoneId = -1;
                setAlphaAndSizeForSmallImages(mRightWidgetPreviewImage, Constants.KEY_RIGHT_WIDGET, Constants.WIDGET_BATTERY, v, rightWidgetNone, rightWidgetTimezone, rightWidgetDate);
            }
        });

        rightWidgetTimezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezoneSelectionDialog(Constants.KEY_RIGHT_WIDGET_TIMEZONE_VALUES, mRightWidgetPreviewImage, Constants.KEY_RIGHT_WIDGET, Constants.WIDGET_TIMEZONE, v, rightWidgetNone, rightWidgetBattery, rightWidgetDate);
            }
        });

        rightWidgetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveRightWidget = Constants.WIDGET_DATE;
                mActiveRightWidgetTimezoneId = -1;
                setAlphaAndSizeForSmallImages(mRightWidgetPreviewImage, Constants.KEY_RIGHT_WIDGET, Constants.WIDGET_DATE, v, rightWidgetNone, rightWidgetBattery, rightWidgetTimezone);
            }
        });

        final ImageView colorSetAView = ((ImageView) findViewById(R.id.color_set_a));
        final ImageView colorSetBView = ((ImageView) findViewById(R.id.color_set_b));
        final ImageView colorSetCView = ((ImageView) findViewById(R.id.color_set_c));
        final ImageView colorSetDView = ((ImageView) findViewById(R.id.color_set_d));
        final ImageView colorSetEView = ((ImageView) findViewById(R.id.color_set_e));
        // Draws the five swatches as filled circles, since the swatch views get bitmaps instead of
        // drawable resources.
        createBitMap(R.color.color_set_a, colorSetAView);
        createBitMap(R.color.color_set_b, colorSetBView);
        createBitMap(R.color.color_set_c, colorSetCView);
        createBitMap(R.color.color_set_d, colorSetDView);
        createBitMap(R.color.color_set_e, colorSetEView);
        colorSetAView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped swatch is passed first and the other four follow in any order, as
                // only index 0 is treated as selected.
                setAlphaAndSizeForColors(Constants.COLOR_SET_A, colorSetAView, colorSetBView, colorSetCView, colorSetDView, colorSetEView);
            }
        });

        colorSetBView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlphaAndSizeForColors(Constants.COLOR_SET_B, colorSetBView, colorSetAView, colorSetCView, colorSetDView, colorSetEView);
            }
        });

        colorSetCView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlphaAndSizeForColors(Constants.COLOR_SET_C, colorSetCView, colorSetBView, colorSetAView, colorSetDView, colorSetEView);
            }
        });

        colorSetDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlphaAndSizeForColors(Constants.COLOR_SET_D, colorSetDView, colorSetBView, colorSetCView, colorSetAView, colorSetEView);
            }
        });

        colorSetEView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlphaAndSizeForColors(Constants.COLOR_SET_E, colorSetEView, colorSetBView, colorSetCView, colorSetDView, colorSetAView);
            }
        });

        // With a null config the handlers above are installed and the defaults stay in place.
        if (config != null) {
            if (config.containsKey(Constants.KEY_COLOR_SET)) {
                // Only the matching swatch is enlarged here. mActiveColor is assigned after the
                // switch, so an unknown stored value is still kept as the active colour.
                switch (config.getInt(Constants.KEY_COLOR_SET)) {
                    case Constants.COLOR_SET_A:
                        setSmallSelected(colorSetAView);
                        break;
                    case Constants.COLOR_SET_B:
                        setSmallSelected(colorSetBView);
                        break;
                    case Constants.COLOR_SET_C:
                        setSmallSelected(colorSetCView);
                        break;
                    case Constants.COLOR_SET_D:
                        setSmallSelected(colorSetDView);
                        break;
                    case Constants.COLOR_SET_E:
                        setSmallSelected(colorSetEView);
                        break;
                }
                mActiveColor = config.getInt(Constants.KEY_COLOR_SET);
            }

            if (config.containsKey(Constants.KEY_TICK_SET)) {
                switch (config.getInt(Constants.KEY_TICK_SET)) {
                    case Constants.TICKS_SET_A:
                        setBigSelected(tickSetA);
                        // The variant is decided from the config's bottom widget value, not from
                        // mActiveBottomWidget, which is restored further down. A missing bottom
                        // key falls to the else branch, so stored ticks B with no bottom key shows
                        // b_v2.
                        if (config.containsKey(Constants.KEY_BOTTOM_WIDGET) && config.getInt(Constants.KEY_BOTTOM_WIDGET) == Constants.WIDGET_NONE)
                            mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_a_v1);
                        else
                            mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_a_v2);
                        break;
                    case Constants.TICKS_SET_B:
                        setBigSelected(tickSetB);
                        if (config.containsKey(Constants.KEY_BOTTOM_WIDGET) && config.getInt(Constants.KEY_BOTTOM_WIDGET) == Constants.WIDGET_NONE)
                            mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_b_v1);
                        else
                            mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_b_v2);
                        break;
                    case Constants.TICKS_SET_C:
                        setBigSelected(tickSetC);
                        if (config.containsKey(Constants.KEY_BOTTOM_WIDGET) && config.getInt(Constants.KEY_BOTTOM_WIDGET) == Constants.WIDGET_NONE)
                            mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_c_v1);
                        else
                            mTicksPreviewImage.setImageResource(R.drawable.preview_markers_round_c_v2);
                        break;
                }
                // Assigned even when the stored value matched no case above, so later tick
                // decisions use that raw value.
                mActiveTicks = config.getInt(Constants.KEY_TICK_SET);
            }

            if (config.containsKey(Constants.KEY_HAND_SET)) {
                switch (config.getInt(Constants.KEY_HAND_SET)) {
                    case Constants.HAND_SET_A:
                        setBigSelected(handSetA);
                        mHandPreviewImage.setImageResource(R.drawable.preview_hads_set_a);
                        // Uses mActiveColor already restored from the colour key above, so the
                        // second hand shows the stored colour set.
                        mSecondPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_HAND_SET, Constants.HAND_SET_A, mActiveColor));
                        break;
                    case Constants.HAND_SET_B:
                        setBigSelected(handSetB);
                        mHandPreviewImage.setImageResource(R.drawable.preview_hads_set_b);
                        mSecondPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_HAND_SET, Constants.HAND_SET_B, mActiveColor));
                        break;
                    case Constants.HAND_SET_C:
                        setBigSelected(handSetC);
                        mHandPreviewImage.setImageResource(R.drawable.preview_hads_set_c);
                        mSecondPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_HAND_SET, Constants.HAND_SET_C, mActiveColor));
                        break;
                }
                mActiveHands = config.getInt(Constants.KEY_HAND_SET);
            }

            if (config.containsKey(Constants.KEY_LEFT_WIDGET)) {
                switch (config.getInt(Constants.KEY_LEFT_WIDGET)) {
                    case Constants.WIDGET_NONE:
                        setSmallSelected(leftWidgetNone);
                        break;
                    case Constants.WIDGET_BATTERY:
                        setSmallSelected(leftWidgetBattery);
                        break;
                    case Constants.WIDGET_DATE:
                        setSmallSelected(leftWidgetDate);
                        break;
                    case Constants.WIDGET_TIMEZONE:
                        setSmallSelected(leftWidgetTimezone);
                        break;
                }
                // The preview is redrawn from the stored widget type and active colour. Timezone
                // ids are restored separately below and do not affect this image.
                mActiveLeftWidget = config.getInt(Constants.KEY_LEFT_WIDGET);
                mLeftWidgetPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_LEFT_WIDGET, config.getInt(Constants.KEY_LEFT_WIDGET), mActiveColor));
            }
            if (config.containsKey(Constants.KEY_BOTTOM_WIDGET)) {
                switch (config.getInt(Constants.KEY_BOTTOM_WIDGET)) {
                    case Constants.WIDGET_NONE:
                        setSmallSelected(bottomWidgetNone);
                        break;
                    case Constants.WIDGET_BATTERY:
                        setSmallSelected(bottomWidgetBattery);
                        break;
                    case Constants.WIDGET_DATE:
                        setSmallSelected(bottomWidgetDate);
                        break;
                    case Constants.WIDGET_TIMEZONE:
                        setSmallSelected(bottomWidgetTimezone);
                        break;
                }
                mActiveBottomWidget = config.getInt(Constants.KEY_BOTTOM_WIDGET);
                mBottomWidgetPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_BOTTOM_WIDGET, config.getInt(Constants.KEY_BOTTOM_WIDGET), mActiveColor));
            }
            if (config.containsKey(Constants.KEY_RIGHT_WIDGET)) {
                switch (config.getInt(Constants.KEY_RIGHT_WIDGET)) {
                    case Constants.WIDGET_NONE:
                        setSmallSelected(rightWidgetNone);
                        break;
                    case Constants.WIDGET_BATTERY:
                        setSmallSelected(rightWidgetBattery);
                        break;
                    case Constants.WIDGET_DATE:
                        setSmallSelected(rightWidgetDate);
                        break;
                    case Constants.WIDGET_TIMEZONE:
                        setSmallSelected(rightWidgetTimezone);
                        break;
                }
                mActiveRightWidget = config.getInt(Constants.KEY_RIGHT_WIDGET);
                mRightWidgetPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_RIGHT_WIDGET, config.getInt(Constants.KEY_RIGHT_WIDGET), mActiveColor));
            }
            // The three timezone ids are restored last. They are used only for highlighting and
            // scrolling in the picker, not for the previews.
            if (config.containsKey(Constants.KEY_BOTTOM_WIDGET_TIMEZONE_VALUES))
                mActiveBottomWidgetTimezoneId = config.getInt(Constants.KEY_BOTTOM_WIDGET_TIMEZONE_VALUES);
            if (config.containsKey(Constants.KEY_LEFT_WIDGET_TIMEZONE_VALUES))
                mActiveLeftWidgetTimezoneId = config.getInt(Constants.KEY_LEFT_WIDGET_TIMEZONE_VALUES);
            if (config.containsKey(Constants.KEY_RIGHT_WIDGET_TIMEZONE_VALUES))
                mActiveRightWidgetTimezoneId = config.getInt(Constants.KEY_RIGHT_WIDGET_TIMEZONE_VALUES);
        }
    }

    /**
     * Builds a square ARGB bitmap with side equal to the selected small circle size and draws a
     * filled, anti-aliased circle centred in it with half that side as radius. For a 40 px side
     * the centre is (20, 20) and the radius 20. An odd 41 px side gives 20 through integer
     * division. The color argument is a resource id, resolved here with getColor.
     */
    private void createBitMap(int color, ImageView imageView) {
        Bitmap bitMap = Bitmap.createBitmap(
                getResources().getDimensionPixelSize(R.dimen.selected_small_cicle),
                getResources().getDimensionPixelSize(R.dimen.selected_small_cicle), Bitmap.Config.ARGB_8888);
        // Drawing goes into the mutable copy made on this line, which replaces the reference to
        // the first bitmap.
        bitMap = bitMap.copy(bitMap.getConfig(), true);
        Canvas canvas = new Canvas(bitMap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(color));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getResources().getDimensionPixelSize(R.dimen.selected_small_cicle) / 2,
                getResources().getDimensionPixelSize(R.dimen.selected_small_cicle) / 2,
                getResources().getDimensionPixelSize(R.dimen.selected_small_cicle) / 2, paint);
        imageView.setImageBitmap(bitMap);
    }

    /**
     * Marks one view as selected without touching its siblings. It is used only when restoring
     * config, where siblings keep their layout sizes.
     */
    private void setBigSelected(View view) {
        view.setLayoutParams(bigCirclesSelectedDimensions);
        view.setAlpha(1.0f);
    }

    private void setSmallSelected(View view) {
        view.setLayoutParams(smallCirclesSelectedDimensions);
        view.setAlpha(1.0f);
    }

    /**
     * views[0] gets the selected size and full alpha, and every other view gets the unselected
     * size and 0.6 alpha. The slot preview is then redrawn for keyType and setType in the active
     * colour, and that one key is sent to the watch. For example, a left battery tap passes
     * battery first, then none, timezone and date.
     */
    private void setAlphaAndSizeForSmallImages(ImageView image, String keyType, int setType, View... views) {
        for (int i = 0; i < views.length; i++) {
            if (i == 0) {
                views[i].setLayoutParams(smallCirclesSelectedDimensions);
                views[i].setAlpha(1.0f);
            } else {
                views[i].setLayoutParams(smallCirclesUnselectedDimensions);
                views[i].setAlpha(0.6f);
            }
        }
        image.setImageResource(Draw.getPreview(keyType, setType, mActiveColor));
        // Sends the widget type only. Timezone ids are sent separately by the adapter before it
        // calls this method.
        sendConfigUpdateMessage(keyType, setType);
    }

    /**
     * Follows the same index-0-is-selected rule as the widget helper. mActiveColor is set before
     * changeElementsColor, because that method reads it to recolour every layer.
     */
    private void setAlphaAndSizeForColors(int colorSet, ImageView... views) {
        for (int i = 0; i < views.length; i++) {
            if (i == 0) {
                views[i].setLayoutParams(smallCirclesSelectedDimensions);
                views[i].setAlpha(1.0f);
            } else {
                views[i].setLayoutParams(smallCirclesUnselectedDimensions);
                views[i].setAlpha(0.6f);
            }
        }
        mActiveColor = colorSet;
        changeElementsColor();
        sendConfigUpdateMessage(Constants.KEY_COLOR_SET, colorSet);
    }

    /**
     * Redraws only the colour-dependent layers: the second hand and the three widget previews,
     * each built from its current mActive* type. The tick and hand images are not redrawn on a
     * colour change.
     */
    private void changeElementsColor() {
        mSecondPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_HAND_SET, mActiveHands, mActiveColor));
        mBottomWidgetPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_BOTTOM_WIDGET, mActiveBottomWidget, mActiveColor));
        mRightWidgetPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_RIGHT_WIDGET, mActiveRightWidget, mActiveColor));
        mLeftWidgetPreviewImage.setImageResource(Draw.getPreview(Constants.KEY_LEFT_WIDGET, mActiveLeftWidget, mActiveColor));
    }

    private void displayRatingDialog() {
        // Prompts only if the app is not yet marked as rated and the open count is 2 or a multiple
        // of 5. Counts 2, 5 and 10 prompt, while 3, 4 and 6 finish straight away.
        if (!PreferenceHelper.isRated(this) && (PreferenceHelper.getTimesAccessed(this) % 5 == 0 || PreferenceHelper.getTimesAccessed(this) == 2)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            FrameLayout frameView = new FrameLayout(this);
            frameView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // A transparent FrameLayout becomes the dialog content. The custom layout is inflated
            // into it below, after the dialog is created.
            builder.setView(frameView);

            final AlertDialog alertDialog = builder.create();
            LayoutInflater inflater = alertDialog.getLayoutInflater();
            // With a root given and no attach flag, inflate attaches the layout and returns
            // frameView. The findViewById calls below therefore search the inflated children.
            View dialogLayout = inflater.inflate(R.layout.rate_dialog, frameView);
            // Every button dismisses the dialog and finishes the activity, which is the only way
            // Back or Up closes this screen while the prompt is shown. Stars and yes also open the
            // store first.
            dialogLayout.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            dialogLayout.findViewById(R.id.stars).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    rateApp();
                    finish();
                }
            });
            dialogLayout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    rateApp();
                    finish();
                }
            });
            alertDialog.show();
        } else
            finish();
    }

    private void rateApp() {
        // Marks the app as rated before launching the store, so the prompt is not shown again
        // whichever way the store opens.
        PreferenceHelper.setRate(BusinessConfigActivity.this, true);
        try {
            // Tries the store app's market scheme first. If no activity handles it, the catch
            // opens the same listing over the web.
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + mAppPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + mAppPackageName)));
        }
    }

    private View.OnClickListener upgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Derives the paid package name by cutting at the first ".lite". For example,
            // com.example.face.lite becomes com.example.face.
            String proAppPackageName = mAppPackageName.substring(0, mAppPackageName.indexOf(".lite"));
            try {
                // Opens the paid listing through the market scheme, falling back to the web
                // listing when no app handles that URI.
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + proAppPackageName)
                        )
                );
            } catch (ActivityNotFoundException anfe) {
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + proAppPackageName)
                        )
                );
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.business_menu, menu);
        // Returning true makes the inflated share menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to handled, so only unknown items reach the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.share:
                shareApp();
                break;
            case android.R.id.home:
                // The Up button does not navigate up. It goes through the rating prompt, which
                // finishes the activity.
                displayRatingDialog();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    @Override
    public void onBackPressed() {
        displayRatingDialog();
    }

    private void shareApp() {
        // Shares a plain-text line with this package's web store link. It is started directly,
        // without a chooser.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Suit&Tie watch face:\nhttp://play.google.com/store/apps/details?id=" + mAppPackageName);
        startActivity(shareIntent);
    }

    /**
     * Sends a single key and value per message, serialized as DataMap bytes to the peer node on
     * PATH_WITH_FEATURE. Nothing is sent when mPeerId is null. The returned pending result is not
     * awaited, so a failed send goes unnoticed here.
     */
    private void sendConfigUpdateMessage(String configKey, int value) {
        if (mPeerId != null) {
            DataMap config = new DataMap();
            config.putInt(configKey, value);
            byte[] rawData = config.toByteArray();
            Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, Constants.PATH_WITH_FEATURE, rawData);
        }
    }

    private void showTimezoneSelectionDialog(String keyTimezone, ImageView image, String keyType, int setType, View... views) {
        // A fresh dialog is built on each open and stored in mDialog, so the adapter's row click
        // dismisses this instance.
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.timezone_dialog);

        LinearLayoutManager listLayoutManager = new LinearLayoutManager(this);
        listLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) mDialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the slot's timezone key and the arguments for
        // setAlphaAndSizeForSmallImages, which it replays when a row is picked.
        recyclerView.setAdapter(new ListAdapterHolder(keyTimezone, image, keyType, setType, views));
        // Switches on the widget key, not the timezone key, to find the slot's stored id.
        switch (keyType) {
            case Constants.KEY_BOTTOM_WIDGET:
                // With a stored id, that row is scrolled to with a 100 px offset from the top.
                // Without one, the list opens at the fixed position 150.
                if (mActiveBottomWidgetTimezoneId >= 0)
                    listLayoutManager.scrollToPositionWithOffset(mActiveBottomWidgetTimezoneId, 100);
                else
                    listLayoutManager.scrollToPositionWithOffset(150, 0);
                break;
            case Constants.KEY_RIGHT_WIDGET:
                if (mActiveRightWidgetTimezoneId >= 0)
                    listLayoutManager.scrollToPositionWithOffset(mActiveRightWidgetTimezoneId, 100);
                else
                    listLayoutManager.scrollToPositionWithOffset(150, 0);
                break;
            case Constants.KEY_LEFT_WIDGET:
                if (mActiveLeftWidgetTimezoneId >= 0)
                    listLayoutManager.scrollToPositionWithOffset(mActiveLeftWidgetTimezoneId, 100);
                else
                    listLayoutManager.scrollToPositionWithOffset(150, 0);
                break;
        }
        mDialog.show();
    }

    /**
     * An inner, non-static adapter, so it reads the activity's mTimezonesList and timezone id
     * fields directly. Any change a row click makes to them is visible to later binds and dialogs.
     */
    public class ListAdapterHolder extends RecyclerView.Adapter<ListAdapterHolder.ViewHolder> {

        private String keyTimezone;
        private ImageView image;
        private String keyType;
        private int setType;
        /**
         * The widget views in selection order. The first is the timezone option, which becomes the
         * selected one after a pick.
         */
        private View[] views;

        public ListAdapterHolder(String keyTimezone, ImageView image, String keyType, int setType, View[] views) {
            this.keyTimezone = keyTimezone;
            this.image = image;
            this.keyType = keyType;
            this.setType = setType;
            this.views = views;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View sView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_timezone, parent, false);
            return new ViewHolder(sView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // A zero or positive offset gets "GMT+" before it. A negative offset follows "GMT"
            // directly, and its own minus sign acts as the separator.
            String gmt = (mTimezonesList.get(position).getTimeOffset() >= 0 ? "GMT+" : "GMT") + mTimezonesList.get(position).getTimeOffset() + ": ";
            // Highlights in white the row whose position equals the slot's stored id. Every other
            // row gets the normal item colour, which also resets recycled views.
            switch (keyType) {
                case Constants.KEY_BOTTOM_WIDGET:
                    if (position == mActiveBottomWidgetTimezoneId)
                        holder.vName.setTextColor(getResources().getColor(R.color.white));
                    else
                        holder.vName.setTextColor(getResources().getColor(R.color.timezone_item_color));
                    break;
                case Constants.KEY_RIGHT_WIDGET:
                    if (position == mActiveRightWidgetTimezoneId)
                        holder.vName.setTextColor(getResources().getColor(R.color.white));
                    else
                        holder.vName.setTextColor(getResources().getColor(R.color.timezone_item_color));
                    break;
                case Constants.KEY_LEFT_WIDGET:
                    if (position == mActiveLeftWidgetTimezoneId)
                        holder.vName.setTextColor(getResources().getColor(R.color.white));
                    else
                        holder.vName.setTextColor(getResources().getColor(R.color.timezone_item_color));
                    break;
            }
            holder.vName.setText(gmt + mTimezonesList.get(position).getCityName());
            holder.vName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (keyType) {
                        case Constants.KEY_BOTTOM_WIDGET:
                            mActiveBottomWidget = Constants.WIDGET_TIMEZONE;
                            mActiveBottomWidgetTimezoneId = position;
                            break;
                        case Constants.KEY_RIGHT_WIDGET:
                            mActiveRightWidget = Constants.WIDGET_TIMEZONE;
                            mActiveRightWidgetTimezoneId = position;
                            break;
                        case Constants.KEY_LEFT_WIDGET:
                            mActiveLeftWidget = Constants.WIDGET_TIMEZONE;
                            mActiveLeftWidgetTimezoneId = position;
                            break;
                    }
                    // The position doubles as the timezone id, so it is valid only while
                    // mTimezonesList keeps the order loaded in onCreate.
                    sendConfigUpdateMessage(keyTimezone, position);
                    setAlphaAndSizeForSmallImages(image, keyType, setType, views);
                    mDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per loaded timezone. An empty list gives an empty dialog, while the scroll
            // call in showTimezoneSelectionDialog still runs.
            return mTimezonesList.size();
        }

        /**
         * Caches the single TextView so binding does not search the row layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView vName;

            public ViewHolder(View view) {
                super(view);
                vName = (TextView) view.findViewById(R.id.timezone_element);
            }
        }
    }
}
