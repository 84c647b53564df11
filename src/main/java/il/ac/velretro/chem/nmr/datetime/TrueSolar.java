package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.astronomy.Sun;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.util.ResourceBundle;

/**
 * True noon or midnight is the time when the sun is on the meridian of a
 * certain longitude.
 */
public class TrueSolar {

    /**
     * 360 degrees of hour angle over 24 hours.
     */
    static final double DEGREES_IN_HOUR = 15.0;
    /**
     * Convergence limit, in days. 5.787e-7 day times 86400 is 0.05 s.
     */
    static final double NEGLIGIBLE_TIME = 5.787037037037037e-07;
    static final int HOURS_IN_DAY = 24;

    /**
     * Returns the true solar hour at the given start of day.
     *
     * @param radixStartOfDay
     * @param radixDayInteger
     * @param location
     * @param weather
     * @param sun
     * @return
     */
    public static double startOfDayHour(double radixStartOfDay, int radixDayInteger, LocationPars location,
            WeatherPars weather, Sun sun) throws Exception {
        sun.truePosition(radixStartOfDay, location, weather);
        // Adding 180 degrees puts hour angle 0, the sun on the meridian, at 12 h. An hour angle of
        // -90 gives 90/15 = 6 h.
        return MathUtil.floorMod((sun.getHourAngTopo() + 180.0) / DEGREES_IN_HOUR, HOURS_IN_DAY);
    }

    /**
     * Finds the day fraction at which the true solar time equals the given time. It does this by
     * correcting a guess until the true solar time measured there matches.
     */
    public static double toFractionDay(TimePars time, DatePars date, LocationPars location, WeatherPars weather,
            Sun sun, double radixStart, double radixEnd, double[] zeroHour) throws Exception {
        double previousDifference = 1.0;
        double difference = 0.0;
        double dayFraction = 0.0;
        double newTime = 0.0;
        // && binds tighter than ||. The loop runs for dayShift 1 and 0, and goes lower only for a
        // second instance whose result is not past both radixEnd and radixStart. zeroHour[1 +
        // dayShift] picks the reference of the next, same or previous day.
        for (int dayShift = 1; dayShift > -1
                || (!(((zeroHour[1] + dayFraction) > radixEnd) && ((zeroHour[1] + dayFraction) > radixStart)))
                        && time.isSecondInstance(); --dayShift) {
            // Requested time as a day fraction. A second instance lies one day later.
            dayFraction = MathUtil.floorMod(time.toDouble(), HOURS_IN_DAY) / HOURS_IN_DAY
                    + (time.isSecondInstance() ? 1 : 0);

            newTime = dayFraction;
            // Iterate until the correction converges
            while (Math.abs(previousDifference - difference) > NEGLIGIBLE_TIME) {
                // Measures the true solar time at the corrected guess. Its difference from the
                // target becomes the next correction.
                newTime = fromRadixDay(zeroHour[1 + dayShift] + newTime + difference, location, weather, sun);
                previousDifference = difference;
                difference = dayFraction - newTime;
            }
            dayFraction += dayShift + difference;
        }
        return dayFraction;
    }

    /**
     * Gets any day, returns the true solar time fraction that correspond to the
     * local place and time (longitude, hour).
     *
     * @param location
     * @param weather
     * @param sun
     * @return the time as a fraction of day to be added to the radix day
     */
    public static double fromRadixDay(double radixDayNumber, LocationPars location, WeatherPars weather, Sun sun)
            throws Exception {
        sun.truePosition(radixDayNumber, location, weather);
        // Hour angle as fraction of day
        return MathUtil.floorMod((sun.getHourAngTopo() / 360.0) + 0.5, 1);
    }

    /**
     * Returns the zero or the 24 hour for reverse conversion.
     *
     * @param radixDayInteger
     * @param location
     * @param weather
     * @param sun
     * @return
     * @throws Exception
     */
    public static double zeroHour(int radixDayInteger, LocationPars location, WeatherPars weather, Sun sun)
            throws Exception {
        return sun.meridian(radixDayInteger, 180.0, -180.0, location, weather);
    }

    /**
     * Gets any day, returns the true solar time that correspond to the local
     * place and time (longitude, hour).
     *
     * @param radixDayNumber
     * @param zeroTime
     * @param radixStart
     * @param radixEnd
     * @param messages
     * @param hour24
     * @param location
     * @param sun
     * @param weather
     * @return the digitized true solar time...
     */
    public static TimePars toTrueSolar(double radixDayNumber, double zeroTime, double radixStart, double radixEnd,
            ResourceBundle messages, boolean hour24, LocationPars location, Sun sun, WeatherPars weather)
            throws Exception {
        double NEARLY_ONE = 0.95;
        double fractionDayFromStart = radixDayNumber - radixStart;

        sun.truePosition(radixStart, location, weather);
        // Hour angle as fraction of day at start time
        double startAngle = MathUtil.floorMod((sun.getHourAngTopo() / 360.0) + 0.5, 1);

        sun.truePosition(radixDayNumber, location, weather);
        // Hour angle as fraction of day at any time
        double angle = MathUtil.floorMod((sun.getHourAngTopo() / 360.0) + 0.5, 1);
        // The same true solar time is a second instance when it is more than 0.95 day after
        // radixStart and the hour angle has passed its start value again or wrapped below it.
        boolean secondInstance = fractionDayFromStart > NEARLY_ONE
                && ((angle > startAngle) || (angle < (startAngle - NEARLY_ONE)));
        double hours = angle * HOURS_IN_DAY;

        // On a 12-hour clock, hours from 12 up are shown reduced by 12, with pm set.
        boolean pm = !hour24 && (hours >= (HOURS_IN_DAY / 2));
        hours -= pm ? (HOURS_IN_DAY / 2) : 0;
        DMS timeValue = new DMS(hours, hour24 ? 0 : 1, messages);
        return new TimePars(TimePars.TRUE_SOLAR, hour24, pm, timeValue, secondInstance, false, true, messages);
    }

}
