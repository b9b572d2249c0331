/*
 * Checks two lookups that the phone and the watch both use. One is the zone list built from the
 * raw timezones resource. The other is the preview table, which maps a slot or hand-set key, a
 * choice and a colour set to a drawable. Robolectric supplies the application context that the
 * list loader reads from.
 */
package net.zenvevik.common;

import net.zenvevik.suitandtie.Draw;
import net.zenvevik.suitandtie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The zone list and the preview table that the phone and the watch share. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void zoneListKeepsWholeHourZonesSortedByOffsetThenCity() {
        List<TimezoneElement> zones = TimezoneProvider.populateTimezoneList(RuntimeEnvironment.getApplication(), R.raw.timezones);

        List<String> ids = new ArrayList<>();
        for (TimezoneElement zone : zones) {
            ids.add(zone.getZoneId());
            // Every zone's raw offset must divide into whole hours of 3,600,000 ms, so half-hour
            // and quarter-hour zones never reach the list.
            assertEquals(0, TimeZone.getTimeZone(zone.getZoneId()).getRawOffset() % 3600000);
            // The element stores its offset in hours: for example, a raw offset of 32,400,000 ms
            // gives 9.
            assertEquals(TimeZone.getTimeZone(zone.getZoneId()).getRawOffset() / 3600000, zone.getTimeOffset());
        }
        // Kolkata at +5:30 and Kathmandu at +5:45 fail the whole-hour rule, while Tokyo passes.
        assertFalse(ids.contains("Asia/Kolkata"));
        assertFalse(ids.contains("Asia/Kathmandu"));
        assertTrue(ids.contains("Asia/Tokyo"));
        // Each adjacent pair must follow the order of TimezoneElement.compareTo: lower offset
        // first, and city name order within the same offset.
        for (int i = 1; i < zones.size(); i++) {
            TimezoneElement previous = zones.get(i - 1);
            TimezoneElement next = zones.get(i);
            assertTrue(previous.getTimeOffset() < next.getTimeOffset()
                    || previous.getTimeOffset() == next.getTimeOffset()
                    && previous.getCityName().compareTo(next.getCityName()) <= 0);
        }
        TimezoneElement newYork = zones.get(ids.indexOf("America/New_York"));
        assertEquals("New York", newYork.getCityName());
        assertEquals("US", newYork.getCountryAbbreviation());
        // As this assertion expects, the city name keeps every part of the id after the region and
        // shows underscores as spaces.
        assertEquals("Argentina/Buenos Aires", zones.get(ids.indexOf("America/Argentina/Buenos_Aires")).getCityName());
    }

    @Test
    public void unreadableZoneResourceGivesAnEmptyList() {
        // A resource that is not a zone list yields an empty list rather than an exception.
        assertTrue(TimezoneProvider.populateTimezoneList(RuntimeEnvironment.getApplication(), R.drawable.bg_general).isEmpty());
    }

    @Test
    public void previewTableResolvesRegisteredCombinationsOnly() {
        assertEquals(R.drawable.preview_gadget_date_p1_c3, Draw.getPreview(Constants.KEY_LEFT_WIDGET, Constants.WIDGET_DATE, Constants.COLOR_SET_C));
        assertEquals(R.drawable.preview_gadget_timesone_p3_c5, Draw.getPreview(Constants.KEY_RIGHT_WIDGET, Constants.WIDGET_TIMEZONE, Constants.COLOR_SET_E));
        assertEquals(R.drawable.preview_hads_set_b_sec_c2, Draw.getPreview(Constants.KEY_HAND_SET, Constants.HAND_SET_B, Constants.COLOR_SET_B));
        assertEquals(android.R.color.transparent, Draw.getPreview(Constants.KEY_BOTTOM_WIDGET, Constants.WIDGET_NONE, Constants.COLOR_SET_D));
        // The test passes only if this lookup throws NullPointerException; if the call returns,
        // fail() runs.
        try {
            Draw.getPreview(Constants.KEY_BOTTOM_WIDGET, Constants.WIDGET_WEATHER, Constants.COLOR_SET_A);
            fail("the weather widget has no preview");
        } catch (NullPointerException expected) {
        }
    }
}
