/*
 * Draws an analog watch face on a canvas: a bitmap background, a ring of minute ticks and labels
 * laid out on a circle or along a square, fixed hour numerals and texts, up to three small dials
 * (battery, weekday with day number, or a second time zone), and bitmap hands placed by a shared
 * rotation helper. The Engine builds paints, sizes, paths and scaled bitmaps in onCreate in a
 * fixed order and redoes the size-dependent steps when the desired size changes. onDraw draws only
 * once mBitmapsLoaded is set. While visible and interactive, a Handler reposts itself on each
 * whole second to redraw; in ambient mode onTimeTick drives redraws. Configuration arrives as a
 * DataMap over the Wearable Data API, fetched on connect and then on each change.
 * updateUiForConfigDataMap maps its keys onto widget, hand, tick and color choices, swapping
 * drawable ids in mDrawableMap and reloading bitmaps.
 */
package net.zenvevik.suitandtie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.zenvevik.common.Constants;
import net.zenvevik.common.TimezoneElement;
import net.zenvevik.common.TimezoneProvider;

public class BusinessWatchService extends CanvasWatchFaceService {

    private static final String TAG = "Suit&Tie";
    /**
     * Period of the interactive redraw loop; mUpdateTimeHandler aligns each repost to the next
     * multiple of this value.
     */
    private static final long ONCE_PER_SECOND_UPDATE_RATE_MS = 1000;
    /**
     * The only message mUpdateTimeHandler handles; updateTimer and onDestroy remove pending copies
     * of it by this value.
     */
    static final int MSG_UPDATE_TIME = 0;
    /**
     * Loaded from assets in onCreate before initializePaints reads them; onNumberTypesChanged
     * switches the hour paint between the two.
     */
    private Typeface BOLD_TYPEFACE;
    private Typeface NORMAL_TYPEFACE;
    private long mInteractiveUpdateRateMs = ONCE_PER_SECOND_UPDATE_RATE_MS;
    /**
     * Set only from updateUiForConfigDataMap, true exactly when the tick set is TICKS_SET_B; it
     * makes minute and hour labels use the strings in mRomanNumbers.
     */
    private boolean mUseRomanNumerals = false;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Per-surface drawing engine that also receives Data API changes and the GoogleApiClient
     * callbacks, so one object holds the config state, the drawing state and the client
     * connection.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements DataApi.DataListener,
            GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        /**
         * Taken from the window insets; it selects the circular or the square layout of the minute
         * ring and upper text, and the square layout is used until insets arrive.
         */
        private boolean mIsRound = false;
        /**
         * Device properties from onPropertiesChanged; they choose the ambient hand bitmaps in
         * drawClockHands and the ambient paint settings in onAmbientModeChanged.
         */
        private boolean mLowBitAmbient;
        private boolean mBurnInProtection;
        /**
         * Bottom system window inset in pixels, subtracted from the y of the 6 numeral so it is
         * lifted by that amount.
         */
        private int mBottomInset = 0;
        /**
         * Both mWidth and mHeight hold the smaller side of the desired size, so all ring and
         * bitmap geometry works on a square even on a non-square surface.
         */
        private int mHeight;
        private int mWidth;
        private int mRadius;
        private int mRadiusWidget;
        private double mCircumference;
        /**
         * Distances along the circle paths where label placement starts: three quarters of the
         * clockwise circle reaches 12 o'clock and half of the counter-clockwise circle reaches 9
         * o'clock, since both circle paths begin at 3 o'clock.
         */
        private float mOuterClockwiseCircleStartingPoint;
        private float mOuterCounterClockwiseCircleStartingPoint;
        /**
         * Peek card area, painted black over the face in ambient mode; mCardBounds is updated in
         * place by onPeekCardPositionUpdate.
         */
        private Paint mCardPaint = new Paint();
        private final Rect mCardBounds = new Rect();
        private Paint mCenterTextPaint;
        private Paint mUpperTextPaint;
        private Paint mHourPaint;
        private Paint mTickPaint;
        private Paint mTickWidgetPaint;
        private Paint mMinutesPaint;
        private Paint mTickTextPaint;
        private Paint mTickTextDisabledPaint;
        private Paint mWidgetTextPaint;
        private Paint mBitmapPaint;
        /**
         * Shared time used by every draw method; onDraw sets it to now at the start of each frame,
         * and mTimeZoneReceiver and onVisibilityChanged reset its zone.
         */
        private Time mTime;
        /**
         * Rebuilt by calculateTriangleTwelvePath and calculateUpperTextVariables after any size
         * change; the circle paths carry round-face labels and the clockwise square path carries
         * side labels on square faces.
         */
        private Path mTriangleTwelvePath = new Path();
        private Path mOuterCircleClockwisePath = new Path();
        private Path mOuterCircleCounterClockwisePath = new Path();
        private Path mSquareClockwisePath = new Path();
        private Path mSquareCounterClockwisePath = new Path();
        /**
         * Scaled bitmaps built by loadBitmaps from mDrawableMap ids and freed by recycleBitmaps;
         * hand bitmaps are positioned by getTransformationMatrix.
         */
        private Bitmap mBackgroundBitmap;
        private Bitmap mBackgroundWidget;
        private Bitmap mBatteryWidgetMarkersBitmap;
        private Bitmap mDateWidgetMarkersBitmap;
        private Bitmap mBackgroundDateCenterBitmap;
        private Bitmap mHourHand;
        private Bitmap mHourLowBitAmbientHand;
        private Bitmap mHourBurnProtectionHand;
        private Bitmap mHourAmbientHand;
        private Bitmap mMinuteHand;
        private Bitmap mMinuteAmbientHand;
        private Bitmap mMinuteLowBitAmbientHand;
        private Bitmap mMinuteBurnProtectionHand;
        private Bitmap mSecondsHand;
        private Bitmap mBatteryHand;
        private Bitmap mDateHand;
        private Bitmap mTimezoneHourHand;
        private Bitmap mTimezoneMinuteHand;
        private float mScreenCenterX;
        private float mScreenCenterY;
        private float mUpperCircleTextXPosition;
        private float mUpperSquareTextYPosition;
        /**
         * One twelfth of the circumference, the path length between two neighbouring five-minute
         * labels.
         */
        private float mFiveMinutesOffset;
        private float mCenterTextXPosition;
        private float mCenterTextYPosition;
        /**
         * Ratio of mWidth to the decoded background width; scaleBitmap applies it to every other
         * drawable so all art keeps its proportion to the background.
         */
        private float mScaleRatio;
        private String mUpperText = "ANALOG SMARTWATCH";
        private String mCenterText = "SUIT & TIE";
        /**
         * Starting values only: initializeScreenSizes replaces mTickDistanceFromMargin with the
         * minute-label text height plus a dimension, while mTickDistanceFromMinutes is the gap
         * between the ring and its labels, used as a drawTextOnPath offset.
         */
        private int mTickDistanceFromMargin = 12;
        private int mTickDistanceFromMinutes = 6;
        private int mBaseColor;
        private int mLowBitBackgroundColor;
        private int mRealScreenWidth;
        private int mRealScreenHeight;
        /**
         * Holds Roman strings only for the hour numerals 3, 6, 9, 12 and the five-minute marks;
         * get() on any other key returns null.
         */
        private Map<Integer, String> mRomanNumbers = new ArrayMap<>();
        /**
         * False before the first loadBitmaps and while it runs; onDraw draws nothing until it is
         * true.
         */
        private boolean mBitmapsLoaded = false;
        /**
         * Widget centers set in initializeScreenSizes: the bottom one a quarter of the height
         * below center, the side ones toward the 20 and 40 minute marks.
         */
        private float mBottomWidgetCenterY;
        private float mRightWidgetCenterX;
        private float mRightWidgetCenterY;
        private float mLeftWidgetCenterX;
        private float mLeftWidgetCenterY;
        /**
         * Widget choice per slot as Constants.WIDGET_* values, replaced from the config DataMap;
         * onDraw switches on them.
         */
        private int mBottomWidget = Constants.WIDGET_BATTERY;
        private int mRightWidget = Constants.WIDGET_NONE;
        private int mLeftWidget = Constants.WIDGET_NONE;
        /**
         * Indexes into mTimezonesList selecting the zone shown by each slot's time-zone widget.
         */
        private int mBottomWidgetTimezone;
        private int mRightWidgetTimezone;
        private int mLeftWidgetTimezone;
        /**
         * Tick, hand and color set choices; mHandType and mColorSet together pick the seconds-hand
         * drawable in both changeHandSet and changeColorHighlight.
         */
        private int mTickType = Constants.TICKS_SET_A;
        private int mHandType = Constants.HAND_SET_A;
        private int mColorSet = Constants.COLOR_SET_A;
        /**
         * Maps role keys such as hand_hour to drawable resource ids; changing a look means
         * changing its entry and then reloading through loadBitmaps or changeHandSet.
         */
        private Map <String,Integer> mDrawableMap = new ArrayMap<>();
        /**
         * Hour numerals drawn at 12, 3, 6 and 9; onNumberTypesChanged swaps them between Arabic
         * and Roman strings.
         */
        private String twelve = "12";
        private String three = "3";
        private String six = "6";
        private String nine = "9";
        /**
         * Filled from a raw resource the first time a time-zone widget is drawn while the list is
         * empty.
         */
        private ArrayList<TimezoneElement> mTimezonesList = new ArrayList<>();
        /**
         * Battery percentage from 0 to 100 read by drawBatteryWidget; it stays 100 until
         * setBatteryLevelNow or the receiver supplies a value.
         */
        private int mBatteryLevel = 100;
        /**
         * Registered and unregistered together with mTimeZoneReceiver; each battery broadcast
         * stores a new level and requests a redraw.
         */
        private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent intent) {
                // The "level" extra, defaulting to 0, is a share of "scale", defaulting to 100.
                // drawBatteryWidget() reads mBatteryLevel as a percentage from 0 to 100.
                mBatteryLevel = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
                Log.d(TAG, "received bat level: " + mBatteryLevel);
                postInvalidate();
            }
        };

        /**
         * Self-reposting redraw loop: each MSG_UPDATE_TIME invalidates the face and, while
         * shouldTimerBeRunning holds, schedules the next message for the next whole multiple of
         * the update rate.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        postInvalidate();
                        if (shouldTimerBeRunning()) {
                            // Example with a 1000 ms rate: a time ending in 12345 ms leaves a
                            // remainder of 345, so the delay is 655 ms and the next redraw lands
                            // on a whole second, keeping the seconds hand in step.
                            long timeMs = System.currentTimeMillis();
                            long delayMs = mInteractiveUpdateRateMs
                                    - (timeMs % mInteractiveUpdateRateMs);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        /**
         * Client for the Wearable API; connect and disconnect follow visibility, and this Engine
         * receives its connection callbacks and data changes.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(BusinessWatchService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        /**
         * Clears mTime to the zone named in the broadcast and sets it to now, so drawn times
         * follow system zone changes.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };
        /**
         * One flag guards both receivers: registerReceiver and unregisterReceiver add or remove
         * mTimeZoneReceiver and mBatInfoReceiver together, so neither is registered twice or
         * removed while absent.
         */
        boolean mRegisteredTimeZoneReceiver = false;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Short peek cards, interruptive card backgrounds and a hidden system clock; the
            // status bar and hotword indicator get protection backgrounds and sit at top and
            // bottom center.
            setWatchFaceStyle(new WatchFaceStyle.Builder(BusinessWatchService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE)
                    .setViewProtection(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR
                            | WatchFaceStyle.PROTECT_STATUS_BAR)
                    .setViewProtection(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR
                            | WatchFaceStyle.PROTECT_STATUS_BAR)
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setHotwordIndicatorGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                    .setShowSystemUiTime(false)
                    .build());

            BOLD_TYPEFACE = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.otf");
            NORMAL_TYPEFACE = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Medium.otf");
            // Order matters: paints need the typefaces, initializeScreenSizes measures
            // mMinutesPaint, loadBitmaps needs mWidth and the drawables map, and the text and path
            // calculations need both sizes and paints.
            initializePaints();
            initializeScreenSizes();
            initializeDrawablesMap();
            loadBitmaps();
            // Reads the current battery state once, so the first frames need not wait for a
            // battery broadcast.
            setBatteryLevelNow();
            calculateUpperTextVariables();
            calculateCenterTextVariables();
            makeRomanCharactersMap();
            calculateTriangleTwelvePath();

            // Created after everything else in onCreate; onDraw, the receivers and
            // onVisibilityChanged all read or reset it.
            mTime = new Time();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // The insets decide round versus square layout, and the bottom inset feeds the y of
            // the 6 numeral.
            mIsRound = insets.isRound();
            mBottomInset = insets.getSystemWindowInsetBottom();
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            super.onDesiredSizeChanged(desiredWidth, desiredHeight);

            // Repeats the size-dependent steps of onCreate in the same order; paints, the
            // drawables map and the Roman map do not depend on size and are kept.
            initializeScreenSizes();
            loadBitmaps();
            calculateUpperTextVariables();
            calculateCenterTextVariables();
            calculateTriangleTwelvePath();
        }

        @Override
        public void onPeekCardPositionUpdate(Rect bounds) {
            super.onPeekCardPositionUpdate(bounds);
            // Only a changed card position triggers a redraw; the new bounds are copied into
            // mCardBounds.
            if (!bounds.equals(mCardBounds)) {
                mCardBounds.set(bounds);
                postInvalidate();
            }
        }

        /**
         * Derives all size-dependent geometry from the desired minimum size.
         * mTickDistanceFromMargin is computed first because mRadius and the widget positions
         * subtract it, and mMinutesPaint must already exist for that measurement.
         */
        private void initializeScreenSizes() {
            mTickDistanceFromMargin = getTextHeight(mMinutesPaint)
                    + getResources().getDimensionPixelSize(R.dimen.tick_distance_from_margin);

            mRealScreenHeight = getDesiredMinimumHeight();
            mRealScreenWidth = getDesiredMinimumWidth();

            // Example: a 320 by 290 desired size gives mWidth = mHeight = 290.
            mWidth = (mRealScreenWidth > mRealScreenHeight) ? mRealScreenHeight : mRealScreenWidth;
            mHeight = mWidth;

            // mRadius is the tick ring: half the face minus the margin that holds the minute
            // labels. mCircumference is the ring's length, 2 * PI * mRadius, which the text offsets
            // below divide into quarters and twelfths.
            mRadius = mHeight / 2 - mTickDistanceFromMargin;
            mCircumference = Math.PI * 2 * mRadius;

            // The center uses the full desired width and height while mRadius uses the smaller
            // side, so the ring stays centered when the sides differ.
            mScreenCenterX = getDesiredMinimumWidth() / 2f;
            mScreenCenterY = getDesiredMinimumHeight() / 2f;
            // Example: mRadius 100 gives a circumference of about 628.3, so the clockwise start is
            // about 471.2, the counter-clockwise start about 314.2 and mFiveMinutesOffset about
            // 52.4.
            mOuterClockwiseCircleStartingPoint = (float) (mCircumference / 4.0 * 3.0);
            mOuterCounterClockwiseCircleStartingPoint = (float) (mCircumference / 2.0);
            mFiveMinutesOffset = (float) (mCircumference / 12.0);

            // Integer division: mHeight / 4 is truncated before it is added.
            mBottomWidgetCenterY = mScreenCenterY + (mHeight/4);
            // Side widgets sit halfway from the center to the ring edge at 120 and 240 degrees. At
            // 120 degrees sin is about 0.866 and -cos is 0.5, so with aDistance 130 the right
            // center is about (cx + 56.3, cy + 32.5); at 240 degrees sin flips sign, mirroring it
            // in x.
            float aDistance = mScreenCenterX - mTickDistanceFromMargin;
            float tickRot = (float) (Math.PI * 2.0 / 60.0 * 20);
            float outerX = (float) Math.sin(tickRot) * aDistance;
            float outerY = (float) -Math.cos(tickRot) * aDistance;
            mRightWidgetCenterX = mScreenCenterX + outerX/2f;
            mRightWidgetCenterY = mScreenCenterY + outerY/2f;

            tickRot = (float) (Math.PI * 2.0 / 60.0 * 40);
            outerX = (float) Math.sin(tickRot) * aDistance;
            outerY = (float) -Math.cos(tickRot) * aDistance;
            mLeftWidgetCenterX = mScreenCenterX + outerX/2f;
            mLeftWidgetCenterY = mScreenCenterY + outerY/2f;
        }

        /**
         * Fills every key loadBitmaps looks up; a missing key would make get() return null, and
         * unboxing it into scaleBitmap's int parameter would throw.
         */
        private void initializeDrawablesMap (){
            mDrawableMap.put("background",R.drawable.bg_general);
            mDrawableMap.put("background_widget",R.drawable.bg_gadget_bottom);
            mDrawableMap.put("background_ambient",R.drawable.bg_ambient);
            mDrawableMap.put("background_date",R.drawable.bg_gadget_date_center);
            mDrawableMap.put("markers_battery",R.drawable.markers_gadget_battery);
            mDrawableMap.put("markers_date",R.drawable.markers_gadget_date);
            mDrawableMap.put("hand_hour",R.drawable.hand_hour_a);
            mDrawableMap.put("hand_hour_ambient",R.drawable.hand_hour_a_ambient);
            mDrawableMap.put("hand_hour_low_bit_ambient",R.drawable.hand_hour_a_rcs);
            mDrawableMap.put("hand_hour_burn_protection",R.drawable.hand_hour_a_bp);
            mDrawableMap.put("hand_minute",R.drawable.hand_min_a);
            mDrawableMap.put("hand_minute_ambient",R.drawable.hand_min_a_ambient);
            mDrawableMap.put("hand_minute_low_bit_ambient",R.drawable.hand_min_a_rcs);
            mDrawableMap.put("hand_minute_burn_protection",R.drawable.hand_min_a_bp);
            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c1);
            mDrawableMap.put("hand_battery",R.drawable.hand_gadget_battery_c1);
            mDrawableMap.put("hand_date",R.drawable.hand_gadget_date_c1);
            mDrawableMap.put("hand_hour_timezone",R.drawable.hand_gadget_time_hour_c1);
            mDrawableMap.put("hand_minute_timezone",R.drawable.hand_gadget_time_min_c1);
        }

        /**
         * Points the color-dependent entries (seconds, battery, date and time-zone hands) at the
         * drawables for mColorSet, choosing the seconds hand also by mHandType. Values outside the
         * literal cases 0 to 4 and 0 to 2 leave those entries as they were.
         */
        private void changeColorHighlight() {
            switch (mColorSet) {
                case 0:
                    switch (mHandType){
                        case 0:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c1);
                            break;
                        case 1:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_b_c1);
                            break;
                        case 2:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_c_c1);
                            break;
                    }
                    mDrawableMap.put("hand_battery",R.drawable.hand_gadget_battery_c1);
                    mDrawableMap.put("hand_date",R.drawable.hand_gadget_date_c1);
                    mDrawableMap.put("hand_hour_timezone",R.drawable.hand_gadget_time_hour_c1);
                    mDrawableMap.put("hand_minute_timezone",R.drawable.hand_gadget_time_min_c1);
                    break;
                case 1:
                    switch (mHandType){
                        case 0:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c2);
                            break;
                        case 1:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_b_c2);
                            break;
                        case 2:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_c_c2);
                            break;
                    }
                    mDrawableMap.put("hand_battery",R.drawable.hand_gadget_battery_c2);
                    mDrawableMap.put("hand_date",R.drawable.hand_gadget_date_c2);
                    mDrawableMap.put("hand_hour_timezone",R.drawable.hand_gadget_time_hour_c2);
                    mDrawableMap.put("hand_minute_timezone",R.drawable.hand_gadget_time_min_c2);
                    break;
                case 2:
                    switch (mHandType){
                        case 0:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c3);
                                break;
                        case 1:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_b_c3);
                                break;
                        case 2:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_c_c3);
                                break;
                        }
                    mDrawableMap.put("hand_battery",R.drawable.hand_gadget_battery_c3);
                    mDrawableMap.put("hand_date",R.drawable.hand_gadget_date_c3);
                    mDrawableMap.put("hand_hour_timezone",R.drawable.hand_gadget_time_hour_c3);
                    mDrawableMap.put("hand_minute_timezone",R.drawable.hand_gadget_time_min_c3);
                    break;
                case 3:
                    switch (mHandType){
                        case 0:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c4);
                            break;
                        case 1:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_b_c4);
                            break;
                        case 2:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_c_c4);
                            break;
                    }
                    mDrawableMap.put("hand_battery",R.drawable.hand_gadget_battery_c4);
                    mDrawableMap.put("hand_date",R.drawable.hand_gadget_date_c4);
                    mDrawableMap.put("hand_hour_timezone",R.drawable.hand_gadget_time_hour_c4);
                    mDrawableMap.put("hand_minute_timezone",R.drawable.hand_gadget_time_min_c4);
                    break;
                case 4:
                    switch (mHandType){
                        case 0:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c5);
                            break;
                        case 1:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_b_c5);
                            break;
                        case 2:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_c_c5);
                            break;
                    }
                    mDrawableMap.put("hand_battery",R.drawable.hand_gadget_battery_c5);
                    mDrawableMap.put("hand_date",R.drawable.hand_gadget_date_c5);
                    mDrawableMap.put("hand_hour_timezone",R.drawable.hand_gadget_time_hour_c5);
                    mDrawableMap.put("hand_minute_timezone",R.drawable.hand_gadget_time_min_c5);
                    break;
            }
            // A full reload: loadBitmaps recycles and rebuilds every bitmap, not only the entries
            // changed above.
            loadBitmaps();
        }

        /**
         * Rebuilds every bitmap at the current size. The background is scaled to mWidth by
         * mHeight, its factor is stored in mScaleRatio, and every other drawable is scaled by that
         * same factor through scaleBitmap. It needs mWidth, mHeight, mDrawableMap and
         * mWidgetTextPaint to be set.
         */
        private void loadBitmaps() {
            mBitmapsLoaded = false;

            // recycle bitmaps if they already exist
            recycleBitmaps();

            // Each load decodes its own copy: at a scale of one createScaledBitmap returns its
            // source, and recycleBitmaps() must not recycle a bitmap the resource cache shares.
            Bitmap temporaryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_general);
            mBackgroundBitmap = Bitmap.createScaledBitmap(temporaryBitmap, mWidth, mHeight, true);
            // Example: a 400 px wide background on a 320 px face gives 0.8, so a 50 by 200 hand
            // becomes 40 by 160.
            mScaleRatio = (float)mWidth/temporaryBitmap.getWidth();

            mBackgroundWidget = scaleBitmap(mDrawableMap.get("background_widget"));
            mBackgroundDateCenterBitmap = scaleBitmap(mDrawableMap.get("background_date"));
            mSecondsHand = scaleBitmap(mDrawableMap.get("hand_second"));
            mHourHand = scaleBitmap(mDrawableMap.get("hand_hour"));
            mHourAmbientHand = scaleBitmap(mDrawableMap.get("hand_hour_ambient"));
            mHourLowBitAmbientHand = scaleBitmap(mDrawableMap.get("hand_hour_low_bit_ambient"));
            mHourBurnProtectionHand = scaleBitmap(mDrawableMap.get("hand_hour_burn_protection"));
            mMinuteHand = scaleBitmap(mDrawableMap.get("hand_minute"));
            mMinuteAmbientHand = scaleBitmap(mDrawableMap.get("hand_minute_ambient"));
            mMinuteLowBitAmbientHand = scaleBitmap(mDrawableMap.get("hand_minute_low_bit_ambient"));
            mMinuteBurnProtectionHand = scaleBitmap(mDrawableMap.get("hand_minute_burn_protection"));
            mBatteryHand = scaleBitmap(mDrawableMap.get("hand_battery"));
            mDateHand = scaleBitmap(mDrawableMap.get("hand_date"));
            mTimezoneHourHand = scaleBitmap(mDrawableMap.get("hand_hour_timezone"));
            mTimezoneMinuteHand = scaleBitmap(mDrawableMap.get("hand_minute_timezone"));
            mBatteryWidgetMarkersBitmap = scaleBitmap(mDrawableMap.get("markers_battery"));
            mDateWidgetMarkersBitmap = scaleBitmap(mDrawableMap.get("markers_date"));
            // Radius for text inside a widget: half the widget background height, less one text
            // height and 6 px; drawTimezoneWidget places the zone label and AM/PM half of it above
            // and below the widget center.
            mRadiusWidget = mBackgroundWidget.getHeight()/2 - getTextHeight(mWidgetTextPaint) - 6;

            mBitmapsLoaded = true;
        }

        /**
         * Points the hour and minute entries and their ambient, low-bit and burn-in variants at
         * hand set mHandType, picks the seconds hand by mColorSet, then rescales only those nine
         * bitmaps with the current mScaleRatio, so loadBitmaps must have run once before.
         */
        private void changeHandSet() {
            switch (mHandType){
                case 0:
                    mDrawableMap.put("hand_hour",R.drawable.hand_hour_a);
                    mDrawableMap.put("hand_hour_ambient",R.drawable.hand_hour_a_ambient);
                    mDrawableMap.put("hand_hour_low_bit_ambient",R.drawable.hand_hour_a_rcs);
                    mDrawableMap.put("hand_hour_burn_protection",R.drawable.hand_hour_a_bp);
                    mDrawableMap.put("hand_minute",R.drawable.hand_min_a);
                    mDrawableMap.put("hand_minute_ambient",R.drawable.hand_min_a_ambient);
                    mDrawableMap.put("hand_minute_low_bit_ambient",R.drawable.hand_min_a_rcs);
                    mDrawableMap.put("hand_minute_burn_protection",R.drawable.hand_min_a_bp);
                    switch (mColorSet){
                        case 0:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c1);
                            break;
                        case 1:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c2);
                            break;
                        case 2:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c3);
                            break;
                        case 3:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c4);
                            break;
                        case 4:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_a_c5);
                            break;
                    }
                    break;
                case 1:
                    mDrawableMap.put("hand_hour",R.drawable.hand_hour_b);
                    mDrawableMap.put("hand_hour_ambient",R.drawable.hand_hour_b_ambient);
                    mDrawableMap.put("hand_hour_low_bit_ambient",R.drawable.hand_hour_b_rcs);
                    mDrawableMap.put("hand_hour_burn_protection",R.drawable.hand_hour_b_bp);
                    mDrawableMap.put("hand_minute",R.drawable.hand_min_b);
                    mDrawableMap.put("hand_minute_ambient",R.drawable.hand_min_b_ambient);
                    mDrawableMap.put("hand_minute_low_bit_ambient",R.drawable.hand_min_b_rcs);
                    mDrawableMap.put("hand_minute_burn_protection",R.drawable.hand_min_b_bp);
                    switch (mColorSet){
                        case 0:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_b_c1);
                            break;
                        case 1:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_b_c2);
                            break;
                        case 2:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_b_c3);
                            break;
                        case 3:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_b_c4);
                            break;
                        case 4:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_b_c5);
                            break;
                    }
                    break;
                case 2:
                    mDrawableMap.put("hand_hour",R.drawable.hand_hour_c);
                    mDrawableMap.put("hand_hour_ambient",R.drawable.hand_hour_c_ambient);
                    mDrawableMap.put("hand_hour_low_bit_ambient",R.drawable.hand_hour_c_rcs);
                    mDrawableMap.put("hand_hour_burn_protection",R.drawable.hand_hour_c_bp);
                    mDrawableMap.put("hand_minute",R.drawable.hand_min_c);
                    mDrawableMap.put("hand_minute_ambient",R.drawable.hand_min_c_ambient);
                    mDrawableMap.put("hand_minute_low_bit_ambient",R.drawable.hand_min_c_rcs);
                    mDrawableMap.put("hand_minute_burn_protection",R.drawable.hand_min_c_bp);
                    switch (mColorSet){
                        case 0:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_c_c1);
                            break;
                        case 1:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_c_c2);
                            break;
                        case 2:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_c_c3);
                            break;
                        case 3:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_c_c4);
                            break;
                        case 4:
                            mDrawableMap.put("hand_second",R.drawable.hand_sec_c_c5);
                            break;
                    }
                    break;
            }
            mHourHand = scaleBitmap(mDrawableMap.get("hand_hour"));
            mHourAmbientHand = scaleBitmap(mDrawableMap.get("hand_hour_ambient"));
            mHourLowBitAmbientHand = scaleBitmap(mDrawableMap.get("hand_hour_low_bit_ambient"));
            mHourBurnProtectionHand = scaleBitmap(mDrawableMap.get("hand_hour_burn_protection"));
            mMinuteHand = scaleBitmap(mDrawableMap.get("hand_minute"));
            mMinuteAmbientHand = scaleBitmap(mDrawableMap.get("hand_minute_ambient"));
            mMinuteLowBitAmbientHand = scaleBitmap(mDrawableMap.get("hand_minute_low_bit_ambient"));
            mMinuteBurnProtectionHand = scaleBitmap(mDrawableMap.get("hand_minute_burn_protection"));
            mSecondsHand = scaleBitmap(mDrawableMap.get("hand_second"));
        }

        /**
         * Decodes a resource and scales both sides by mScaleRatio, truncating to whole pixels; at
         * 0.8 a 75 px side becomes 60 and a 77 px side becomes 61.
         */
        private Bitmap scaleBitmap (int resourceId) {
            Bitmap temporaryBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            return Bitmap.createScaledBitmap(temporaryBitmap, (int)(temporaryBitmap.getWidth()*mScaleRatio), (int)(temporaryBitmap.getHeight()*mScaleRatio), true);
        }

        /**
         * Recycles each scaled bitmap field that is set and nulls it, so a later null check, as in
         * drawBackground, treats it as absent.
         */
        private void recycleBitmaps(){
            if (mBackgroundBitmap != null){
                mBackgroundBitmap.recycle();
                mBackgroundBitmap = null;
            }
            if (mHourHand != null){
                mHourHand.recycle();
                mHourHand = null;
            }
            if (mHourAmbientHand != null){
                mHourAmbientHand.recycle();
                mHourAmbientHand = null;
            }
            if (mHourLowBitAmbientHand != null){
                mHourLowBitAmbientHand.recycle();
                mHourLowBitAmbientHand = null;
            }
            if (mHourBurnProtectionHand != null){
                mHourBurnProtectionHand.recycle();
                mHourBurnProtectionHand = null;
            }
            if (mMinuteHand != null){
                mMinuteHand.recycle();
                mMinuteHand = null;
            }
            if (mMinuteAmbientHand != null){
                mMinuteAmbientHand.recycle();
                mMinuteAmbientHand = null;
            }
            if (mMinuteLowBitAmbientHand != null){
                mMinuteLowBitAmbientHand.recycle();
                mMinuteLowBitAmbientHand = null;
            }
            if (mMinuteBurnProtectionHand != null){
                mMinuteBurnProtectionHand.recycle();
                mMinuteBurnProtectionHand = null;
            }
            if (mSecondsHand != null){
                mSecondsHand.recycle();
                mSecondsHand = null;
            }
            if (mBackgroundWidget != null){
                mBackgroundWidget.recycle();
                mBackgroundWidget = null;
            }
            if (mBatteryWidgetMarkersBitmap != null){
                mBatteryWidgetMarkersBitmap.recycle();
                mBatteryWidgetMarkersBitmap = null;
            }
            if (mBackgroundDateCenterBitmap != null){
                mBackgroundDateCenterBitmap.recycle();
                mBackgroundDateCenterBitmap = null;
            }
            if (mBatteryHand != null){
                mBatteryHand.recycle();
                mBatteryHand = null;
            }
            if (mDateWidgetMarkersBitmap != null){
                mDateWidgetMarkersBitmap.recycle();
                mDateWidgetMarkersBitmap = null;
            }
            if (mDateHand != null){
                mDateHand.recycle();
                mDateHand = null;
            }
            if (mTimezoneHourHand != null){
                mTimezoneHourHand.recycle();
                mTimezoneHourHand = null;
            }
            if (mTimezoneMinuteHand != null){
                mTimezoneMinuteHand.recycle();
                mTimezoneMinuteHand = null;
            }
            if (mBackgroundBitmap != null){
                mBackgroundBitmap.recycle();
                mBackgroundBitmap = null;
            }
        }

        /**
         * Builds every paint from resources. The four text paints get color, typeface, shadow and
         * anti-aliasing from setTextPaint, so mBaseColor is read before them. Letter spacing
         * exists only from Lollipop on, so older versions keep default spacing.
         */
        private void initializePaints() {
            mBaseColor = getResources().getColor(R.color.tick_color);
            mLowBitBackgroundColor = getResources().getColor(R.color.black);
            mHourPaint = setTextPaint(NORMAL_TYPEFACE,getResources().getDimensionPixelSize(R.dimen.text_arabic_hour));
            mMinutesPaint = setTextPaint(NORMAL_TYPEFACE,getResources().getDimensionPixelSize(R.dimen.text_minutes));
            mUpperTextPaint = setTextPaint(NORMAL_TYPEFACE,getResources().getDimensionPixelSize(R.dimen.text_small));
            mCenterTextPaint = setTextPaint(BOLD_TYPEFACE,getResources().getDimensionPixelSize(R.dimen.text_small_bold));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUpperTextPaint.setLetterSpacing(0.07f);
                mCenterTextPaint.setLetterSpacing(0.08f);
            }

            // mTickPaint is changed later: drawTicksAndMinutes sets its stroke width per tick, and
            // onAmbientModeChanged sets its color and style.
            mTickPaint = new Paint();
            mTickPaint.setColor(getResources().getColor(R.color.tick_color));
            mTickPaint.setShadowLayer(.3f,.3f,.3f,getResources().getColor(R.color.tick_shadow));
            mTickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTickPaint.setStrokeWidth(2);
            mTickPaint.setAntiAlias(true);

            mTickTextDisabledPaint = new Paint();
            mTickTextDisabledPaint.setColor(getResources().getColor(R.color.widget_text_disabled_color));
            mTickTextDisabledPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
            mTickTextDisabledPaint.setShadowLayer(.2f,.2f,.2f,getResources().getColor(R.color.tick_shadow));
            mTickTextDisabledPaint.setAntiAlias(true);

            mTickTextPaint = new Paint();
            mTickTextPaint.setColor(getResources().getColor(R.color.widget_text_color));
            mTickTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
            mTickTextPaint.setAntiAlias(true);

            mTickWidgetPaint = new Paint();
            mTickWidgetPaint.setColor(getResources().getColor(R.color.widget_text_color));
            mTickWidgetPaint.setShadowLayer(.3f,.3f,.3f,getResources().getColor(R.color.tick_shadow));
            mTickWidgetPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTickWidgetPaint.setStrokeWidth(2);
            mTickWidgetPaint.setAntiAlias(true);

            mWidgetTextPaint = new Paint();
            mWidgetTextPaint.setColor(getResources().getColor(R.color.widget_text_color));
            mWidgetTextPaint.setShadowLayer(.3f,.3f,.3f,getResources().getColor(R.color.tick_shadow));
            mWidgetTextPaint.setAntiAlias(true);
            mWidgetTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.widget_text));

            // Filtering smooths the hand bitmaps when they are rotated and scaled.
            mBitmapPaint = new Paint();
            mBitmapPaint.setAntiAlias(true);
            mBitmapPaint.setFilterBitmap(true);

            // Used to black out the peek card area in ambient mode.
            mCardPaint.setColor(getResources().getColor(R.color.black));
        }

        /**
         * Returns a new anti-aliased paint in mBaseColor with the shared tick shadow, the given
         * typeface and the given size.
         */
        private Paint setTextPaint(Typeface typeface,int textSize) {
            Paint paint = new Paint();
            paint.setColor(mBaseColor);
            paint.setTypeface(typeface);
            paint.setShadowLayer(.3f,.3f,.3f,getResources().getColor(R.color.tick_shadow));
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            return paint;
        }

        /**
         * registerReceiver with a null receiver returns the current sticky battery intent without
         * registering anything, giving an immediate reading. Example: level 45 of scale 50 gives
         * 90.0, stored as 90.
         */
        private void setBatteryLevelNow() {
            Intent batteryStatus = getBaseContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (batteryStatus != null && batteryStatus.hasExtra("level")) {
                int level = batteryStatus.getIntExtra("level", -1);
                int scale = batteryStatus.getIntExtra("scale", -1);
                float batteryPct = (float) level / scale * 100;
                Log.d(TAG, "getBatteryLevelNow: " + batteryPct);
                mBatteryLevel = (int) batteryPct;
            }
        }

        /**
         * Small upward triangle at 12 o'clock for tick set C: apex 4 px inside the ring, base 16
         * px wide at 12 px inside. It depends on mRadius and the center, so it is rebuilt after
         * size changes.
         */
        private void calculateTriangleTwelvePath() {
            mTriangleTwelvePath.reset();
            mTriangleTwelvePath.moveTo(mScreenCenterX, mScreenCenterY - mRadius + 4);
            mTriangleTwelvePath.lineTo(mScreenCenterX + 8, mScreenCenterY - mRadius + 12);
            mTriangleTwelvePath.lineTo(mScreenCenterX - 8, mScreenCenterY - mRadius + 12);
            mTriangleTwelvePath.lineTo(mScreenCenterX, mScreenCenterY - mRadius + 4);
            mTriangleTwelvePath.close();
        }

        /**
         * Rebuilds the circle and square paths on the tick ring, both directions, and precomputes
         * the upper text position; on the circle it starts half its width before 12 o'clock so it
         * is centered there.
         */
        private void calculateUpperTextVariables() {
            mOuterCircleClockwisePath.reset();
            mOuterCircleCounterClockwisePath.reset();
            mSquareClockwisePath.reset();
            mSquareCounterClockwisePath.reset();
            mOuterCircleClockwisePath.addCircle(mScreenCenterX, mScreenCenterY, mRadius, Path.Direction.CW);
            mOuterCircleCounterClockwisePath.addCircle(mScreenCenterX, mScreenCenterY, mRadius, Path.Direction.CCW);
            mUpperCircleTextXPosition = mOuterClockwiseCircleStartingPoint - mUpperTextPaint.measureText(mUpperText) / 2;
            // With a square desired size the square's top sits at mTickDistanceFromMargin, so this
            // baseline is half the margin plus half a text height below the screen top, centering
            // the text in the margin band; both halves use integer division.
            mUpperSquareTextYPosition = mScreenCenterY - mRadius - mTickDistanceFromMargin / 2 + getTextHeight(mUpperTextPaint) / 2;
            // The square's half-side is the ring radius; a rectangle path starts at its top-left
            // corner, which the label offsets in drawTicksAndMinutes rely on.
            mSquareClockwisePath.addRect(mScreenCenterX - mRadius, mScreenCenterY - mRadius, mScreenCenterX + mRadius, mScreenCenterY + mRadius, Path.Direction.CW);
            mSquareCounterClockwisePath.addRect(mScreenCenterX - mRadius, mScreenCenterY - mRadius, mScreenCenterX + mRadius, mScreenCenterY + mRadius, Path.Direction.CCW);
        }

        /**
         * Centers the center text horizontally, with its baseline a quarter of the height above
         * center plus two text heights lower.
         */
        private void calculateCenterTextVariables() {
            mCenterTextXPosition = mScreenCenterX - mCenterTextPaint.measureText(mCenterText) / 2;
            mCenterTextYPosition = mScreenCenterY - mHeight / 4 + getTextHeight(mCenterTextPaint) * 2;
        }

        /**
         * These keys cover every label drawn: ticks 26 to 34 are skipped by the drawing loop, and
         * the lower round labels use 60 minus the tick, which stays within 20 to 40.
         */
        private void makeRomanCharactersMap() {
            mRomanNumbers.put(3, "III");
            mRomanNumbers.put(5, "V");
            mRomanNumbers.put(6, "VI");
            mRomanNumbers.put(9, "IX");
            mRomanNumbers.put(10, "X");
            mRomanNumbers.put(12, "XII");
            mRomanNumbers.put(15, "XV");
            mRomanNumbers.put(20, "XX");
            mRomanNumbers.put(25, "XXV");
            mRomanNumbers.put(30, "XXX");
            mRomanNumbers.put(35, "XXXV");
            mRomanNumbers.put(40, "XL");
            mRomanNumbers.put(45, "XLV");
            mRomanNumbers.put(50, "L");
            mRomanNumbers.put(55, "LV");
        }

        /**
         * The per-second loop runs only while visible and interactive; ambient redraws come from
         * onTimeTick.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        @Override
        public void onDestroy() {
            // Removes any pending message so the loop does not fire after the engine is gone.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d(TAG, "onVisibilityChanged: " + visible);
            super.onVisibilityChanged(visible);

            // On becoming visible, connect the client, register the receivers and reset mTime to
            // the default zone, because zone broadcasts are missed while unregistered. On hiding,
            // unregister, and detach the data listener and disconnect only when connected.
            if (visible) {
                mGoogleApiClient.connect();
                registerReceiver();
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                unregisterReceiver();

                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Wearable.DataApi.removeListener(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
            }

            // Runs on both paths, so the loop starts or stops together with visibility.
            updateTimer();
        }

        /**
         * Removes any pending message first so at most one loop runs; if it should run, it redraws
         * now and sends the first message at once.
         */
        private void updateTimer() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                postInvalidate();
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            BusinessWatchService.this.registerReceiver(mTimeZoneReceiver, filter);
            BusinessWatchService.this.registerReceiver(mBatInfoReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            BusinessWatchService.this.unregisterReceiver(mTimeZoneReceiver);
            BusinessWatchService.this.unregisterReceiver(mBatInfoReceiver);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Each defaults to false when the property is missing from the bundle.
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            Log.d(TAG, "onPropertiesChanged: burn-in protection = " + mBurnInProtection
                    + ", low-bit ambient = " + mLowBitAmbient);
        }

        /**
         * Called by the system to refresh the time in ambient mode, where the per-second loop is
         * stopped.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();
            postInvalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            // Ambient dims the tick and hour colors; with low-bit ambient the hour text loses
            // anti-aliasing in ambient, and with burn-in protection the ticks become outlines
            // instead of filled shapes.
            if (inAmbientMode) {
                mTickPaint.setColor(getResources().getColor(R.color.tick_color_ambient));
                mHourPaint.setColor(getResources().getColor(R.color.tick_color_ambient));
            } else {
                mTickPaint.setColor(getResources().getColor(R.color.tick_color));
                mHourPaint.setColor(getResources().getColor(R.color.tick_color));
            }

            if (mLowBitAmbient) {
                mHourPaint.setAntiAlias(!inAmbientMode);
            }

            if (inAmbientMode && mBurnInProtection) {
                mTickPaint.setStyle(Paint.Style.STROKE);
            } else {
                mTickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }

            postInvalidate();
            // Restarts or stops the per-second loop to match the new mode.
            updateTimer();
        }

        /**
         * Draws back to front: background, ticks and labels, fixed texts, then in interactive mode
         * the three widget slots, then the hands, and in ambient mode a black rectangle over the
         * peek card. Nothing is drawn while bitmaps are reloading.
         */
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            if (mBitmapsLoaded) {
                // Refreshed once per frame so every element uses the same instant.
                mTime.setToNow();

                drawBackground(canvas);
                drawTicksAndMinutes(canvas);
                drawAllTexts(canvas);

                if (!isInAmbientMode()) {
                    switch (mBottomWidget){
                        // With no bottom widget the 6 numeral takes its place in interactive mode;
                        // in ambient mode drawAllTexts draws it instead. The side slots draw
                        // nothing for WIDGET_NONE.
                        case Constants.WIDGET_NONE:
                            canvas.drawText(six,
                                    mScreenCenterX - mHourPaint.measureText(six) / 2f,
                                    mScreenCenterY + mRadius - mBottomInset - 10,
                                    mHourPaint);
                            break;
                        case Constants.WIDGET_BATTERY:
                            drawBatteryWidget(canvas,mScreenCenterX,mBottomWidgetCenterY);
                            break;
                        case Constants.WIDGET_DATE:
                            drawDateWidget(canvas,mScreenCenterX,mBottomWidgetCenterY);
                            break;
                        case Constants.WIDGET_TIMEZONE:
                            drawTimezoneWidget(canvas,mScreenCenterX,mBottomWidgetCenterY,mBottomWidgetTimezone);
                            break;
                    }
                    switch (mRightWidget){
                        case Constants.WIDGET_BATTERY:
                            drawBatteryWidget(canvas,mRightWidgetCenterX,mRightWidgetCenterY);
                            break;
                        case Constants.WIDGET_DATE:
                            drawDateWidget(canvas,mRightWidgetCenterX,mRightWidgetCenterY);
                            break;
                        case Constants.WIDGET_TIMEZONE:
                            drawTimezoneWidget(canvas,mRightWidgetCenterX,mRightWidgetCenterY, mRightWidgetTimezone);
                            break;
                    }
                    switch (mLeftWidget){
                        case Constants.WIDGET_BATTERY:
                            drawBatteryWidget(canvas,mLeftWidgetCenterX,mLeftWidgetCenterY);
                            break;
                        case Constants.WIDGET_DATE:
                            drawDateWidget(canvas,mLeftWidgetCenterX,mLeftWidgetCenterY);
                            break;
                        case Constants.WIDGET_TIMEZONE:
                            drawTimezoneWidget(canvas,mLeftWidgetCenterX, mLeftWidgetCenterY, mLeftWidgetTimezone);
                            break;
                    }
                }

                drawClockHands(canvas);

                // Drawn last so the card area is blacked out above the hands as well.
                if (isInAmbientMode()) {
                    canvas.drawRect(mCardBounds, mCardPaint);
                }
            }
        }

        /**
         * Reloads all bitmaps when the background is missing or no longer matches the current
         * square size, such as after initializeScreenSizes changed mWidth. In ambient mode a flat
         * color replaces the bitmap.
         */
        private void drawBackground(Canvas canvas) {
            if (mBackgroundBitmap == null || mBackgroundBitmap.getWidth() != mWidth || mBackgroundBitmap.getHeight() != mHeight) {
                loadBitmaps();
            }
            if (isInAmbientMode()) {
                canvas.drawColor(mLowBitBackgroundColor);
            } else {
                canvas.drawBitmap(mBackgroundBitmap, 0, 0, mBitmapPaint);
            }
        }

        /**
         * Draws ticks for minutes 5 to 55 except 26 to 34, where the bottom widget or the 6 sits.
         * On a round face ticks lie on the ring and labels follow the circle paths. On a square
         * face each tick's line through the center is extended to the square of half-side mRadius,
         * the tick is drawn on that edge, and its label is placed by distance along
         * mSquareClockwisePath or straight above or below.
         */
        private void drawTicksAndMinutes(Canvas canvas) {
            float outerTickRadius = mRadius;

            for (int tickIndex = 5 ; tickIndex <= 55 ; tickIndex++) {

                // skip the ticks around the bottom
                if (tickIndex <= 25 || tickIndex >= 35) {

                    int tickLength = 0;
                    // Each tick set sets length and stroke width on the shared mTickPaint; set C
                    // gives 15 and 45 zero length. The width left after tick 55 is the one
                    // drawAllTexts uses for the 12 triangle.
                    switch (mTickType){
                        case Constants.TICKS_SET_A:
                            if (tickIndex == 15 || tickIndex == 45) {
                                tickLength = 8;
                                mTickPaint.setStrokeWidth(3);
                            } else if (tickIndex % 5 == 0) {
                                tickLength = 30;
                                mTickPaint.setStrokeWidth(5);
                            } else {
                                tickLength = 8;
                                mTickPaint.setStrokeWidth(1.3f);
                            }
                            break;
                        case Constants.TICKS_SET_B:
                            if (tickIndex % 5 == 0) {
                                tickLength = 8;
                                mTickPaint.setStrokeWidth(6);
                            } else {
                                tickLength = 4;
                                mTickPaint.setStrokeWidth(1.3f);
                            }
                            break;
                        case Constants.TICKS_SET_C:
                            if (tickIndex == 15 || tickIndex == 45) {
                                tickLength = 0;
                                mTickPaint.setStrokeWidth(3);
                            } else if (tickIndex % 5 == 0) {
                                tickLength = 15;
                                mTickPaint.setStrokeWidth(6);
                            } else {
                                tickLength = 1;
                                mTickPaint.setStrokeWidth(1.3f);
                            }
                            break;
                    }

                    // Ticks grow inward, so the outer end always lies on mRadius.
                    float innerTickRadius = outerTickRadius - tickLength;

                    // Angles run clockwise from 12 o'clock: x uses sin and y uses -cos because
                    // screen y grows downward. Example: tick 15 is 90 degrees, putting the outer
                    // end at (cx + r, cy).
                    float tickRot = (float) (tickIndex * Math.PI * 2 / 60);
                    float innerX = (float) (mScreenCenterX + Math.sin(tickRot) * innerTickRadius);
                    float innerY = (float) (mScreenCenterY - Math.cos(tickRot) * innerTickRadius);
                    float outerX = (float) (mScreenCenterX + Math.sin(tickRot) * outerTickRadius);
                    float outerY = (float) (mScreenCenterY - Math.cos(tickRot) * outerTickRadius);

                    if (mIsRound) {
                        canvas.drawLine(innerX, innerY, outerX, outerY, mTickPaint);

                        if (tickIndex % 5 == 0) {
                            drawMinutesRoundClock(canvas, tickIndex);
                        }
                    } else {
                        // Only five-minute ticks get a label on the square face; the Arabic 5
                        // becomes 05.
                        String character = "";
                        if (tickIndex % 5 == 0) {
                            if (mUseRomanNumerals) {
                                character = mRomanNumbers.get(tickIndex);
                            } else {
                                character = String.valueOf(tickIndex);
                            }
                            if (character.equals("5")) character = "05";
                        }

                        // The side is chosen by where the tick's ray crosses the square: its
                        // corners lie 7.5 ticks (45 degrees) from each axis, so 8 to 22 hit the
                        // right edge, 38 to 52 the left, and the others the top or bottom.
                        if (tickIndex >= 8 && tickIndex <= 22) { // Right side

                            // The tick's line is extended to the right edge to get y1; the inner
                            // point is tickLength further in along x, so tick length is measured
                            // horizontally here.
                            float slope = (outerY - innerY) / (outerX - innerX);

                            float x1 = mScreenCenterX + mRadius;
                            float y1 = slope * (x1 - innerX) + innerY;

                            float x2 = mScreenCenterX + mRadius - tickLength;
                            float y2 = slope * (x2 - innerX) + innerY;

                            canvas.drawLine(x1, y1, x2, y2, mTickPaint);

                            if (!isInAmbientMode() && tickIndex % 5 == 0) {
                                // Distance along the clockwise square to y1: the top edge adds 2 *
                                // mRadius, and y1 - mTickDistanceFromMargin is the distance down
                                // the right edge, since the square's top is at
                                // mTickDistanceFromMargin for a square size. Half the text width
                                // centers the label, and the negative vOffset moves it outward.
                                canvas.drawTextOnPath(character, mSquareClockwisePath, 2 * mRadius + y1 - mTickDistanceFromMargin - mMinutesPaint.measureText(character) / 2,
                                        -mTickDistanceFromMinutes, mMinutesPaint);
                            }
                        } else if (tickIndex > 37 && tickIndex < 53) { // Left side

                            float slope = (outerY - innerY) / (outerX - innerX);

                            float x1 = mScreenCenterX - mRadius;
                            float y1 = slope * (x1 - innerX) + innerY;

                            float x2 = mScreenCenterX - mRadius + tickLength;
                            float y2 = slope * (x2 - innerX) + innerY;

                            canvas.drawLine(x1, y1, x2, y2, mTickPaint);

                            if (!isInAmbientMode() && tickIndex % 5 == 0) {
                                // The perimeter is 8 * mRadius and the left edge runs upward from
                                // 6 * mRadius at the bottom-left corner, so the point at y1 lies 6
                                // * mRadius plus its height above the bottom, which reduces to 8 *
                                // mRadius - y1 + mTickDistanceFromMargin.
                                canvas.drawTextOnPath(character, mSquareClockwisePath, 8 * mRadius - y1 + mTickDistanceFromMargin - mMinutesPaint.measureText(character) / 2,
                                        -mTickDistanceFromMinutes, mMinutesPaint);
                            }
                        } else if (tickIndex >= 9 && tickIndex <= 52) { // Bottom side

                            // The top and bottom branches solve for x and divide by slope. The
                            // exactly vertical 0 and 30 ticks never reach them, because the loop
                            // starts at 5 and 26 to 34 are skipped. On the bottom edge only 23 to
                            // 25 and 35 to 37 get here.
                            if (tickIndex > 21 && tickIndex < 38) {
                                float slope = (outerY - innerY) / (outerX - innerX);

                                // Here the line is cut by horizontal lines: y2 on the square's
                                // bottom edge and y1 tickLength above it.
                                float y1 = mScreenCenterY + mRadius - tickLength;
                                float x1 = (y1 - innerY) / slope + innerX;

                                float y2 = mScreenCenterY + mRadius;
                                float x2 = (y2 - innerY) / slope + innerX;

                                canvas.drawLine(x1, y1, x2, y2, mTickPaint);

                                // On the bottom edge only 25 and 35 are labelled, centered on x2
                                // in the margin below the square.
                                if (!isInAmbientMode() && (tickIndex == 25 || tickIndex == 35)) {
                                    canvas.drawText(character, x2 - mMinutesPaint.measureText(character) / 2,
                                            y2 + mTickDistanceFromMargin / 2 + getTextHeight(mMinutesPaint) / 2, mMinutesPaint);
                                }
                            }
                        } else { // Top side

                            // Top edge: ticks 5 to 7 and 53 to 55, with labels only at 5 and 55,
                            // centered on x1 in the margin above the square.
                            float slope = (outerY - innerY) / (outerX - innerX);

                            float y1 = mScreenCenterY - mRadius;
                            float x1 = (y1 - innerY) / slope + innerX;

                            float y2 = mScreenCenterY - mRadius + tickLength;
                            float x2 = (y2 - innerY) / slope + innerX;

                            canvas.drawLine(x1, y1, x2, y2, mTickPaint);

                            if (!isInAmbientMode() && (tickIndex == 5 || tickIndex == 55)) {
                                canvas.drawText(character, x1 - mMinutesPaint.measureText(character) / 2,
                                        y1 - mTickDistanceFromMargin / 2 + getTextHeight(mMinutesPaint) / 2, mMinutesPaint);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Places a five-minute label on the round face. Labels before 15 and from 45 on follow the
         * clockwise circle, one mFiveMinutesOffset per five minutes; labels 20 to 40 use the
         * counter-clockwise circle so their text reads upright along the bottom arc.
         */
        private void drawMinutesRoundClock(Canvas canvas, int tickIndex) {
            String character;
            if (mUseRomanNumerals) {
                character = mRomanNumbers.get(tickIndex);
            } else {
                character = String.valueOf(tickIndex);
            }

            // Example: tick 10 sits at 3/4 C + 2/12 C along the clockwise path, 60 degrees past
            // 12, shifted back half the text width to center it.
            if (tickIndex < 15) {
                canvas.drawTextOnPath(character, mOuterCircleClockwisePath,
                        mOuterClockwiseCircleStartingPoint + (tickIndex / 5) * mFiveMinutesOffset - mMinutesPaint.measureText(character) / 2,
                        -mTickDistanceFromMinutes, mMinutesPaint);
            } else if (tickIndex == 15) {
                // At 15 the offset reaches the full circumference, where the path ends and wraps,
                // so the label is split: the first character ends at the path's end and the second
                // starts at offset 0. Tick set C shows no 15.
                if (mTickType != Constants.TICKS_SET_C) {
                    canvas.drawTextOnPath(character.substring(0, 1), mOuterCircleClockwisePath,
                            mOuterClockwiseCircleStartingPoint + (tickIndex / 5) * mFiveMinutesOffset - mMinutesPaint.measureText(character.substring(0, 1)),
                            -mTickDistanceFromMinutes, mMinutesPaint);
                    canvas.drawTextOnPath(character.substring(1, 2), mOuterCircleClockwisePath, 0,
                            -mTickDistanceFromMinutes, mMinutesPaint);
                }
            } else if (tickIndex < 45) {
                // Each tick here draws the mirrored label 60 - tickIndex: from 9 o'clock on the
                // counter-clockwise path, tick 20 lands 30 degrees further at the 40 position and
                // is labelled 40, and tick 40 lands at the 20 position labelled 20, so every label
                // sits at its own mark.
                if (mUseRomanNumerals) {
                    character = mRomanNumbers.get(60 - tickIndex);
                } else {
                    character = String.valueOf(60 - tickIndex);
                }
                // The positive vOffset plus half a text height places the text on the outer side
                // of this path, as the negative offset does on the clockwise path.
                canvas.drawTextOnPath(character, mOuterCircleCounterClockwisePath,
                        mOuterCounterClockwiseCircleStartingPoint + (tickIndex / 5 - 3) * mFiveMinutesOffset - mMinutesPaint.measureText(character) / 2,
                        getTextHeight(mMinutesPaint) / 2 + mTickDistanceFromMinutes, mMinutesPaint);
            } else if (mTickType != Constants.TICKS_SET_C || tickIndex != 45) {
                canvas.drawTextOnPath(character, mOuterCircleClockwisePath,
                        (tickIndex / 5 - 3) * mFiveMinutesOffset - mMinutesPaint.measureText(character) / 2,
                        -mTickDistanceFromMinutes, mMinutesPaint);
            }
        }

        /**
         * Switches the four hour numerals and the hour paint's size and typeface between Roman and
         * Arabic according to mUseRomanNumerals; called after the tick set changes.
         */
        private void onNumberTypesChanged() {
            if (mUseRomanNumerals) {
                twelve = mRomanNumbers.get(12);
                three = mRomanNumbers.get(3);
                six = mRomanNumbers.get(6);
                nine = mRomanNumbers.get(9);
                mHourPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_roman_hour));
                mHourPaint.setTypeface(BOLD_TYPEFACE);
            } else {
                twelve = "12";
                three = "3";
                six = "6";
                nine = "9";
                mHourPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_arabic_hour));
                mHourPaint.setTypeface(NORMAL_TYPEFACE);
            }
        }

        /**
         * Draws hour numerals and fixed texts: 12 as text except with tick set C, which draws the
         * triangle; 3 and 9 placed 15 px inside the ring; 6 only in ambient here; the upper and
         * center texts only in interactive mode.
         */
        private void drawAllTexts(Canvas canvas) {

            if (mTickType == Constants.TICKS_SET_C) { // this tick set marks '12' with a triangle
                canvas.drawPath(mTriangleTwelvePath, mTickPaint);
            } else { // The rest
                canvas.drawText(twelve,
                        mScreenCenterX - mHourPaint.measureText(twelve) / 2,
                        mScreenCenterY - mRadius + getTextHeight(mHourPaint),
                        mHourPaint);
            }

            float yCoordinate;
            // Roman numerals get a lower baseline, half a text height below center instead of a
            // quarter.
            if (!mUseRomanNumerals) {
                yCoordinate = mScreenCenterY + getTextHeight(mHourPaint) / 4;
            } else {
                yCoordinate = mScreenCenterY + getTextHeight(mHourPaint) / 2;
            }

            canvas.drawText(three,
                    mScreenCenterX + mRadius - mHourPaint.measureText(three) - 15,
                    yCoordinate,
                    mHourPaint);

            canvas.drawText(nine,
                    mScreenCenterX - mRadius + 15,
                    yCoordinate,
                    mHourPaint);

            if (isInAmbientMode()) {
                canvas.drawText(six,
                        mScreenCenterX - mHourPaint.measureText(six) / 2f,
                        mScreenCenterY + mRadius - mBottomInset - 10,
                        mHourPaint);
            }

            if (!isInAmbientMode()) {
                if (mIsRound) {
                    canvas.drawTextOnPath(mUpperText, mOuterCircleClockwisePath, mUpperCircleTextXPosition, -mTickDistanceFromMinutes, mUpperTextPaint);
                } else {
                    canvas.drawText(mUpperText, mScreenCenterX - mUpperTextPaint.measureText(mUpperText) / 2, mUpperSquareTextYPosition, mUpperTextPaint);
                }

                canvas.drawText(mCenterText, mCenterTextXPosition, mCenterTextYPosition, mCenterTextPaint);
            }
        }

        /**
         * Draws the widget background and markers, then the battery hand rotated by level with the
         * same placement as getTransformationMatrix. Example: 100 gives 0 degrees, 50 gives 90 and
         * 0 gives 180.
         */
        private void drawBatteryWidget(Canvas canvas,float centerX, float centerY){
            canvas.drawBitmap(mBackgroundWidget, centerX - mBackgroundWidget.getWidth()/2, centerY - mBackgroundWidget.getHeight()/2, mBitmapPaint);
            canvas.drawBitmap(mBatteryWidgetMarkersBitmap, centerX - mBackgroundWidget.getWidth()/2, centerY - mBackgroundWidget.getHeight()/2, mBitmapPaint);

            // Find position of hand based on battery level
            float angle = (100 - mBatteryLevel) * (180f/100f);
            float imageX = (float) (centerX + (mBatteryHand.getWidth() / 2) * Math.cos(Math.toRadians(angle - 90)));
            float imageY = (float) (centerY + (mBatteryHand.getHeight() / 2) * Math.sin(Math.toRadians(angle - 90)));
            double DXImage = ((-mBatteryHand.getWidth() / 2) * Math.cos(Math.toRadians(angle)));
            double DYImage = ((-mBatteryHand.getWidth() / 2) * Math.sin(Math.toRadians(angle)));
            Matrix matrix = new Matrix();
            matrix.postTranslate((float) DXImage + imageX, (float) DYImage + imageY);
            matrix.preRotate(angle);
            canvas.drawBitmap(mBatteryHand, matrix, mBitmapPaint);
        }

        /**
         * Draws the background and weekday markers, the weekday hand, then the center cover and
         * day number. %w gives 0 for Sunday to 6; with integer arithmetic Wednesday (3) gives 4 *
         * 360 / 7 = 205 degrees and Saturday (6) gives 360.
         */
        private void drawDateWidget(Canvas canvas,float centerX, float centerY){
            canvas.drawBitmap(mBackgroundWidget, centerX - mBackgroundWidget.getWidth()/2, centerY - mBackgroundWidget.getHeight()/2, mBitmapPaint);
            canvas.drawBitmap(mDateWidgetMarkersBitmap, centerX - mBackgroundWidget.getWidth()/2, centerY - mBackgroundWidget.getHeight()/2, mBitmapPaint);

            // Find position of hand based on the day of the week
            float angle = ((Integer.valueOf(mTime.format("%w")) + 1) * 360)/7;
            float imageX = (float) (centerX + (mDateHand.getWidth() / 2) * Math.cos(Math.toRadians(angle - 90)));
            float imageY = (float) (centerY + (mDateHand.getHeight() / 2) * Math.sin(Math.toRadians(angle - 90)));
            double DXImage = ((-mDateHand.getWidth() / 2) * Math.cos(Math.toRadians(angle)));
            double DYImage = ((-mDateHand.getWidth() / 2) * Math.sin(Math.toRadians(angle)));
            Matrix matrix = new Matrix();
            matrix.postTranslate((float) DXImage + imageX, (float) DYImage + imageY);
            matrix.preRotate(angle);
            canvas.drawBitmap(mDateHand, matrix, mBitmapPaint);

            // Drawn after the hand so the center image lies over it, with the day of month
            // centered on top.
            canvas.drawBitmap(mBackgroundDateCenterBitmap, centerX - mBackgroundWidget.getWidth()/2, centerY - mBackgroundWidget.getHeight()/2, mBitmapPaint);
            canvas.drawText(mTime.format("%d"),centerX - mWidgetTextPaint.measureText(mTime.format("%d"))/2, (getTextHeight(mWidgetTextPaint) / 2) + centerY,mWidgetTextPaint);
        }

        /**
         * Draws a small dial for another zone: twelve ticks, the zone abbreviation, AM or PM
         * highlighted, and hour and minute hands. Only the hour comes from the selected zone; the
         * minute hand and the hour hand's fraction use the local minute from mTime.
         */
        private void drawTimezoneWidget(Canvas canvas,float centerX, float centerY,int timezoneIndex){
            // Loaded once; later draws reuse the list.
            if (mTimezonesList.size() == 0) {
                mTimezonesList = TimezoneProvider.populateTimezoneList(getApplicationContext(), R.raw.timezones);
            }

            canvas.drawBitmap(mBackgroundWidget, centerX - mBackgroundWidget.getWidth()/2, centerY - mBackgroundWidget.getHeight()/2, mBitmapPaint);

            // Widget ticks start 6 px inside the widget background's edge and are 4 px long.
            float outerTickRadius = mBackgroundWidget.getHeight()/2 - 6;
            float innerTickRadius;

            // One tick per 30 degrees; the quarter ticks 0, 15, 30 and 45 are drawn thicker.
            for (int tickIndex = 0 ; tickIndex <= 55 ; tickIndex+=5) {
                innerTickRadius = outerTickRadius - 4;
                if (tickIndex % 15 == 0) {
                    mTickWidgetPaint.setStrokeWidth(2);
                } else {
                    mTickWidgetPaint.setStrokeWidth(1.3f);
                }

                float tickRot = (float) (tickIndex * Math.PI * 2 / 60);
                float innerX = (float) (Math.sin(tickRot) * innerTickRadius);
                float innerY = (float) (-Math.cos(tickRot) * innerTickRadius);
                float outerX = (float) (Math.sin(tickRot) * outerTickRadius);
                float outerY = (float) (-Math.cos(tickRot) * outerTickRadius);
                canvas.drawLine(centerX + innerX, centerY + innerY, centerX + outerX, centerY + outerY, mTickWidgetPaint);
            }

            // Formats the current instant as a 24-hour value in the selected zone, giving 0 to 23.
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("HH", Locale.US);
            // A timezoneIndex outside mTimezonesList makes get() throw.
            dateFormatGmt.setTimeZone(TimeZone.getTimeZone(mTimezonesList.get(timezoneIndex).getZoneId()));

            int timezoneHour = Integer.parseInt(dateFormatGmt.format(new Date()));

            canvas.drawText(mTimezonesList.get(timezoneIndex).getCountryAbbreviation(),centerX - mTickTextPaint.measureText(mTimezonesList.get(timezoneIndex).getCountryAbbreviation())/2, centerY - (mRadiusWidget/2) + (getTextHeight(mTickTextPaint)/2),mTickTextPaint);

            // Before 12 the AM label uses the normal paint and PM the disabled one; from 12 on
            // they swap.
            if ( (timezoneHour % 24) < 12) {
                canvas.drawText("AM",centerX - mTickTextPaint.measureText("AM"), centerY + (mRadiusWidget/2) + getTextHeight(mTickTextPaint), mTickTextPaint);
                canvas.drawText("PM",centerX , centerY + (mRadiusWidget/2) + getTextHeight(mTickTextDisabledPaint), mTickTextDisabledPaint);
            } else {
                canvas.drawText("AM",centerX - mTickTextDisabledPaint.measureText("AM"), centerY + (mRadiusWidget/2) + getTextHeight(mTickTextDisabledPaint), mTickTextDisabledPaint);
                canvas.drawText("PM",centerX , centerY + (mRadiusWidget/2) + getTextHeight(mTickTextPaint), mTickTextPaint);
            }

            // Example: 17 o'clock in that zone with local minute 45 gives (5 * 5 + 3) * 6 = 168
            // degrees.
            canvas.drawBitmap(mTimezoneHourHand, getTransformationMatrix (mTimezoneHourHand,((timezoneHour % 12)*5 + mTime.minute / 12) * 6, centerX, centerY), mBitmapPaint);
            canvas.drawBitmap(mTimezoneMinuteHand, getTransformationMatrix (mTimezoneMinuteHand,mTime.minute * 6, centerX, centerY), mBitmapPaint);
        }

        /**
         * Picks the hand bitmaps by mode, checking burn-in protection first, then low-bit ambient,
         * then plain ambient, with the normal hands in interactive mode; the seconds hand is drawn
         * only in interactive mode.
         */
        private void drawClockHands(Canvas canvas) {
            Bitmap hourHand;
            Bitmap minuteHand;

            if (mBurnInProtection && isInAmbientMode()) {
                hourHand = mHourBurnProtectionHand;
                minuteHand = mMinuteBurnProtectionHand;
            } else if (mLowBitAmbient && isInAmbientMode()) {
                hourHand = mHourLowBitAmbientHand;
                minuteHand = mMinuteLowBitAmbientHand;
            } else if (isInAmbientMode()) {
                hourHand = mHourAmbientHand;
                minuteHand = mMinuteAmbientHand;
            } else {
                hourHand = mHourHand;
                minuteHand = mMinuteHand;
            }

            // The hour angle adds one minute mark, 6 degrees, per 12 minutes. Example: 14:30 gives
            // (70 + 2) * 6 = 432 degrees, which rotates like 72 degrees, the 2:24 position, so
            // hours 0 to 23 need no modulo.
            canvas.drawBitmap(hourHand, getTransformationMatrix(hourHand, (mTime.hour*5 + mTime.minute / 12) * 6, mScreenCenterX, mScreenCenterY), mBitmapPaint);
            canvas.drawBitmap(minuteHand, getTransformationMatrix(minuteHand, (mTime.minute) * 6, mScreenCenterX, mScreenCenterY), mBitmapPaint);

            if (!isInAmbientMode()) {
                canvas.drawBitmap(mSecondsHand, getTransformationMatrix(mSecondsHand, mTime.second * 6, mScreenCenterX, mScreenCenterY), mBitmapPaint);
            }
        }

        /**
         * Builds a matrix that turns a hand bitmap by angle degrees clockwise from 12 about
         * (centerX, centerY): preRotate turns it about its top-left corner, then the translation
         * moves it. For a square bitmap this keeps its center on that point at every angle; at 0
         * degrees the translation is (centerX - w/2, centerY - h/2).
         */
        private Matrix getTransformationMatrix (Bitmap bitmap, float angle, float centerX, float centerY){
            float imageX = (float) (centerX + (bitmap.getWidth() / 2) * Math.cos(Math.toRadians(angle - 90)));
            float imageY = (float) (centerY + (bitmap.getHeight() / 2) * Math.sin(Math.toRadians(angle - 90)));
            double DXImage = ((-bitmap.getWidth() / 2) * Math.cos(Math.toRadians(angle)));
            double DYImage = ((-bitmap.getWidth() / 2) * Math.sin(Math.toRadians(angle)));
            Matrix matrix = new Matrix();
            matrix.postTranslate((float) DXImage + imageX, (float) DYImage + imageY);
            matrix.preRotate(angle);
            return matrix;
        }

        /**
         * Text bounds are relative to the baseline, so rect.height() is the glyph's height and
         * rect.bottom adds any part below the baseline; the result serves as the text height for
         * vertical centering throughout.
         */
        public int getTextHeight(Paint paint) {
            Rect rect = new Rect();
            paint.getTextBounds("T", 0, 1, rect);
            return rect.bottom + rect.height();
        }

        /**
         * Fetches the stored config, fills defaults for missing keys, writes the completed map
         * back as the data item, then applies it locally.
         */
        private void updateConfigDataItemAndUiOnStartup() {
            BusinessConfigListenerService.fetchConfigDataMap(mGoogleApiClient,
                    new BusinessConfigListenerService.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            BusinessConfigListenerService.putConfigDataItem(mGoogleApiClient, startupConfig);
                            updateUiForConfigDataMap(startupConfig);
                        }
                    }
            );
        }

        /**
         * Only adds missing keys and leaves existing values alone. A config without a hand set
         * gets HAND_SET_B, which updateUiForConfigDataMap then loads if mHandType differs.
         */
        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            if (! config.containsKey(Constants.KEY_BOTTOM_WIDGET)) {
                config.putInt(Constants.KEY_BOTTOM_WIDGET, Constants.WIDGET_BATTERY);
            }
            if (! config.containsKey(Constants.KEY_LEFT_WIDGET)) {
                config.putInt(Constants.KEY_LEFT_WIDGET, Constants.WIDGET_NONE);
            }
            if (! config.containsKey(Constants.KEY_RIGHT_WIDGET)) {
                config.putInt(Constants.KEY_RIGHT_WIDGET, Constants.WIDGET_NONE);
            }
            if (! config.containsKey(Constants.KEY_TICK_SET)) {
                config.putInt(Constants.KEY_TICK_SET, Constants.TICKS_SET_A);
            }
            if (! config.containsKey(Constants.KEY_HAND_SET)) {
                config.putInt(Constants.KEY_HAND_SET, Constants.HAND_SET_B);
            }
            if (! config.containsKey(Constants.KEY_COLOR_SET)) {
                config.putInt(Constants.KEY_COLOR_SET, Constants.COLOR_SET_A);
            }
        }

        /**
         * Handles only changed items at Constants.PATH_WITH_FEATURE. Each DataMap is extracted
         * inside the loop, before the buffer is closed in finally, and the update is posted to the
         * main looper so it runs there whatever thread delivers the events.
         */
        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            try {
                for (DataEvent dataEvent : dataEvents) {
                    if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
                        continue;
                    }

                    DataItem dataItem = dataEvent.getDataItem();
                    if (!dataItem.getUri().getPath().equals(Constants.PATH_WITH_FEATURE)) {
                        continue;
                    }

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    final DataMap config = dataMapItem.getDataMap();
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    updateUiForConfigDataMap(config);
                                }
                            }
                    );
                }
            } finally {
                dataEvents.close();
            }
        }

        /**
         * Applies each known key whose value differs from the current field, with its side effect:
         * a hand set rescales the hand bitmaps, a tick set toggles Roman numerals and the hour
         * paint, a color set reloads all bitmaps. Unknown keys and equal values are ignored, and
         * one redraw is requested if anything changed.
         */
        private void updateUiForConfigDataMap(final DataMap config) {
            boolean uiUpdated = false;
            for (String configKey : config.keySet()) {
                if (!config.containsKey(configKey)) {
                    continue;
                }
                    if (configKey.equals(Constants.KEY_BOTTOM_WIDGET) && mBottomWidget != config.getInt(Constants.KEY_BOTTOM_WIDGET)) {
                        mBottomWidget = config.getInt(Constants.KEY_BOTTOM_WIDGET);
                        uiUpdated = true;
                        Log.d(TAG, "Found watch face config key: " + configKey + " -> " + config.getInt(configKey));
                    } else if (configKey.equals(Constants.KEY_LEFT_WIDGET) && mLeftWidget != config.getInt(Constants.KEY_LEFT_WIDGET)) {
                        mLeftWidget = config.getInt(Constants.KEY_LEFT_WIDGET);
                        uiUpdated = true;
                        Log.d(TAG, "Found watch face config key: " + configKey + " -> " + config.getInt(configKey));
                    } else if (configKey.equals(Constants.KEY_RIGHT_WIDGET) && mRightWidget != config.getInt(Constants.KEY_RIGHT_WIDGET)) {
                        mRightWidget = config.getInt(Constants.KEY_RIGHT_WIDGET);
                        uiUpdated = true;
                        Log.d(TAG, "Found watch face config key: " + configKey + " -> " + config.getInt(configKey));
                    } else if (configKey.equals(Constants.KEY_HAND_SET) && mHandType != config.getInt(Constants.KEY_HAND_SET)) {
                        mHandType = config.getInt(Constants.KEY_HAND_SET);
                        changeHandSet();
                        uiUpdated = true;
                        Log.d(TAG, "Found watch face config key: " + configKey + " -> " + config.getInt(configKey));
                    } else if (configKey.equals(Constants.KEY_TICK_SET) && mTickType != config.getInt(Constants.KEY_TICK_SET)) {
                        mTickType = config.getInt(Constants.KEY_TICK_SET);
                        // Roman numerals go with tick set B only; any other tick set returns to
                        // Arabic.
                        mUseRomanNumerals = mTickType == Constants.TICKS_SET_B;
                        onNumberTypesChanged();
                        uiUpdated = true;
                        Log.d(TAG, "Found watch face config key: " + configKey + " -> " + config.getInt(configKey));
                    } else if (configKey.equals(Constants.KEY_COLOR_SET) && mColorSet != config.getInt(Constants.KEY_COLOR_SET)){
                        mColorSet = config.getInt(Constants.KEY_COLOR_SET);
                        changeColorHighlight();
                        uiUpdated = true;
                        Log.d(TAG, "Found watch face config key: " + configKey + " -> " + config.getInt(configKey));
                    } else if (configKey.equals(Constants.KEY_LEFT_WIDGET_TIMEZONE_VALUES) && mLeftWidgetTimezone != config.getInt(Constants.KEY_LEFT_WIDGET_TIMEZONE_VALUES)){
                        mLeftWidgetTimezone = config.getInt(Constants.KEY_LEFT_WIDGET_TIMEZONE_VALUES);
                        uiUpdated = true;
                        Log.d(TAG, "Found watch face config key: " + configKey + " -> " + config.getInt(configKey));
                    } else if (configKey.equals(Constants.KEY_BOTTOM_WIDGET_TIMEZONE_VALUES) && mBottomWidgetTimezone != config.getInt(Constants.KEY_BOTTOM_WIDGET_TIMEZONE_VALUES)){
                        mBottomWidgetTimezone = config.getInt(Constants.KEY_BOTTOM_WIDGET_TIMEZONE_VALUES);
                        uiUpdated = true;
                        Log.d(TAG, "Found watch face config key: " + configKey + " -> " + config.getInt(configKey));
                    } else if (configKey.equals(Constants.KEY_RIGHT_WIDGET_TIMEZONE_VALUES) && mRightWidgetTimezone != config.getInt(Constants.KEY_RIGHT_WIDGET_TIMEZONE_VALUES)){
                        mRightWidgetTimezone = config.getInt(Constants.KEY_RIGHT_WIDGET_TIMEZONE_VALUES);
                        uiUpdated = true;
                        Log.d(TAG, "Found watch face config key: " + configKey + " -> " + config.getInt(configKey));
                    }
            }

            if (uiUpdated) {
                postInvalidate();
            }
        }

        /**
         * The listener is attached before the startup fetch, so changes that arrive during the
         * fetch are applied too.
         */
        @Override
        public void onConnected(Bundle connectionHint) {
            Log.d(TAG, "onConnected: " + connectionHint);
            Wearable.DataApi.addListener(mGoogleApiClient, Engine.this);
            updateConfigDataItemAndUiOnStartup();
        }

        /**
         * Suspension and failure are only logged; the next time the face becomes visible, connect
         * is called again.
         */
        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "onConnectionSuspended: " + cause);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.d(TAG, "onConnectionFailed: " + result);
        }
    }
}
