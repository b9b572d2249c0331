/*
 * Builds a sorted list of time zones from an XML raw resource. populateTimezoneList opens the
 * resource and hands a pull parser to parseXML. parseXML collects the abbreviation and timezone_id
 * text inside each element and keeps only zones whose raw offset is a whole number of hours. The
 * result is sorted by TimezoneElement's own ordering.
 */
package net.zenvevik.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TimezoneProvider {

   /**
    * items is a raw resource id. If parsing or reading throws, the initial empty list is never
    * replaced, so the method returns an empty list.
    */
   public static ArrayList<TimezoneElement> populateTimezoneList(Context context, int items) {

        ArrayList<TimezoneElement> timezonesList = new ArrayList<>();

       try {

           XmlPullParserFactory pullParserFactory;

           pullParserFactory = XmlPullParserFactory.newInstance();
           XmlPullParser parser = pullParserFactory.newPullParser();

           try (InputStream inputStream = context.getResources().openRawResource(items)) {
               parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
               parser.setInput(inputStream, null);

               timezonesList = parseXML(parser);
           }

       } catch (XmlPullParserException | IOException e) {
           e.printStackTrace();
       }
       // Sorting relies on TimezoneElement being Comparable; that order is defined by
       // TimezoneElement.
       Collections.sort(timezonesList);
       return  timezonesList;
    }

    private static ArrayList<TimezoneElement> parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        String abbreviation = null;
        String timezoneId = null;
        String name ;
        ArrayList<TimezoneElement> timezonesList = new ArrayList<>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals("element")) {
                        // Both fields are reset when each element starts, so an element that lacks
                        // a child gets an empty string rather than the previous element's value.
                        abbreviation = "";
                        timezoneId = "";
                    } else if (name.equalsIgnoreCase("abbreviation")) {
                        abbreviation = parser.nextText();
                    } else if (name.equalsIgnoreCase("timezone_id")) {
                        timezoneId = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("element")) {

                        // only time zones with a whole-hour offset are kept
                        if (TimeZone.getTimeZone(timezoneId).getRawOffset() % 3600000 == 0) {
                            // The offset is stored in hours. A raw offset of 7200000 ms gives 2,
                            // while 19800000 ms (5.5 h) has already been rejected by the check
                            // above. An unrecognised or empty id resolves to GMT with offset 0, so
                            // it passes the check.
                            timezonesList.add(new TimezoneElement(abbreviation, timezoneId, getCityName(timezoneId), TimeZone.getTimeZone(timezoneId).getRawOffset() / 3600000));
                        }

                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        return timezonesList;
    }

    /**
     * Takes the text after the first slash and turns underscores into spaces. "America/New_York"
     * gives "New York", and "America/Argentina/Buenos_Aires" gives "Argentina/Buenos Aires". An id
     * with no slash is returned whole, because indexOf gives -1 and the substring then starts at
     * 0.
     */
    private static String getCityName(String timeZoneId){
        return  timeZoneId.substring( timeZoneId.indexOf("/") + 1).replace('_',' ');
    }
}
