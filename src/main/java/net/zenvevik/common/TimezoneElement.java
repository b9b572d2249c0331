package net.zenvevik.common;

/**
 * One whole-hour time zone of the list that the settings screen shows and the watch's zone widget
 * reads. The list is sorted by offset, then by city name, so a row index names the same zone on
 * the phone and on the watch.
 */
public class TimezoneElement implements Comparable<TimezoneElement> {

    private String countryAbbreviation;
    private String zoneId;
    private String cityName;
    private int timeOffset;

    public TimezoneElement(String countryAbbreviation, String zoneId, String cityName, int timeOffset) {
        this.countryAbbreviation = countryAbbreviation;
        this.zoneId = zoneId;
        this.cityName = cityName;
        this.timeOffset = timeOffset;
    }

    public String getCountryAbbreviation() {
        return countryAbbreviation;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    @Override
    public int compareTo(TimezoneElement other) {
        if (timeOffset != other.timeOffset) {
            return timeOffset < other.timeOffset ? -1 : 1;
        }
        return cityName.compareTo(other.cityName);
    }
}
