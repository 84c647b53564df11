/*
 * Converts between day numbers and seasonal hours. These split the night from sunset to sunrise,
 * and the day from sunrise to sunset, into 12 equal hours each, with 0 at sunset and 12 at
 * sunrise. Sun.riseSet supplies each sunrise and sunset, with location and weather passed through.
 * radixToSeasonalHours maps a point to hours, toSeasonal builds a TimePars from them, and
 * toFractionDay maps one back to a day fraction from a zero hour, which zeroHour sets at sunset.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.astronomy.Sun;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.util.ResourceBundle;

public class Seasonal {

    /**
     * Return seasonal hours for a radix day number: before sunrise they are
     * counted from the previous sunset, otherwise from sunrise (plus 12).
     *
     * @throws java.lang.Exception - sun event not found
     */
    public static double radixToSeasonalHours(
        double radixDayNo,
        int radixDayInteger,
        LocationPars location,
        WeatherPars weather,
        Sun sun
    )
        throws Exception {
        double sunset;
        double sunrise;

        sunset = (sun.riseSet(
            radixDayInteger - 1,
            true,
            true,
            0.0,
            true,
            90.0,
            sun,
            location,
            weather
        )).getRiseSetTime();

        sunrise = (sun.riseSet(
            radixDayInteger,
            false,
            true,
            0.0,
            true,
            -90.0,
            sun,
            location,
            weather
        )).getRiseSetTime();
        // For example, with the previous sunset at 0.75 and sunrise at 1.25, day number 1.0 gives
        // 0.25 / 0.5 * 12 = 6.
        if (radixDayNo < sunrise) {
            // before sunrise
            return (radixDayNo - sunset) / (sunrise - sunset) * 12.0;
        } else {
            sunset = (sun.riseSet(
                radixDayInteger,
                true,
                true,
                0.0,
                true,
                90.0,
                sun,
                location,
                weather
            )).getRiseSetTime();

            // after sunrise
            return 12.0 + (radixDayNo - sunrise) / (sunset - sunrise) * 12.0;
        }
    }

    /**
     * Seasonal hour at the window start, measured against the given day's sunrise and sunsets.
     */
    public static double startOfDayHour(
        double radixStartOfDay,
        int radixDayInteger,
        LocationPars location,
        WeatherPars weather,
        Sun sun
    ) throws Exception {
        return radixToSeasonalHours(radixStartOfDay,
                                    radixDayInteger,
                                    location,
                                    weather,
                                    sun);
    }

    /**
     * Return seasonal time for radix day number (count from some epoch in days).
     *
     * @throws java.lang.Exception - sun event not found
     */
    public static TimePars toSeasonal(
        double radixDayNumber,
        double zeroTime,
        double radixStart,
        double radixEnd,
        ResourceBundle messages,
        LocationPars location,
        Sun sun,
        WeatherPars weather
    ) throws Exception {
        double hours;
        double startHour;
        int radixDayInteger;
        final double NEARLY_HALF = 0.45;
        boolean secondInstance;
        boolean pm;
        DMS timeValue;
        // Takes the day from radixEnd and steps back one if the window spans more than a day or
        // the time precedes zeroTime; both readings below use this day.
        radixDayInteger = (int) Math.floor(radixEnd);
        if (radixDayInteger > radixStart + 1.0 || radixDayNumber < zeroTime) {
            radixDayInteger--;
        }

        hours = radixToSeasonalHours(
                radixDayNumber, radixDayInteger, location, weather, sun);
        startHour = radixToSeasonalHours(
                radixStart, radixDayInteger, location, weather, sun);

        // second instance: well into the radix day and hours have wrapped past the start hour
        secondInstance = (radixDayNumber - radixStart > 0.55)
                && (MathUtil.floorMod((hours - startHour) / 24.0, 1) < NEARLY_HALF);
        // pm marks the daylight half, from hour 12 on.
        pm = (hours >= 12.0);
        hours -= (pm ? 12 : 0);
        timeValue = new DMS(hours, 1, messages);
        return new TimePars(
            TimePars.SEASONAL,
            true,
            pm,
            timeValue,
            secondInstance,
            false,
            true,
            messages
        );
    }

    /**
     * Return absolute fraction day since radixDayStart corresponding to a
     * given seasonal time.
     *
     * @throws java.lang.Exception - sun event not found
     */
    public static double toFractionDay(
        TimePars time,
        DatePars date,
        LocationPars location,
        WeatherPars weather,
        Sun sun,
        double radixStart,
        double radixEnd,
        double[] zeroHour,
        OptionPars options
    ) throws Exception {
        int radixDayInteger;
        double hours;
        double onaStart;
        double onaEnd;
        double radixZeroHour;

        double retVal;

        radixDayInteger = date.toRadixDayInteger(options);

        // A second-instance time counts 24 hours on.
        hours = time.toDouble() + (time.isSecondInstance() ? 24 : 0);
        // Uses zeroHour[0], unless it lies before radixStart or within 0.0001 day after it; then
        // zeroHour[1] is used.
        radixZeroHour = zeroHour[(zeroHour[0] < radixStart + 0.0001 ? 1 : 0)];

        // Onah = 1/12 of the daytime or of the nighttime
        if (hours >= 12.0) {
            // daytime: from sunrise to sunset of the radix day integer
            onaStart = (sun.riseSet(
                radixDayInteger,
                false,
                true,
                0.0,
                true,
                -90.0,
                sun,
                location,
                weather
            )).getRiseSetTime();
            onaEnd = (sun.riseSet(
                radixDayInteger,
                true,
                true,
                0.0,
                true,
                90.0,
                sun,
                location,
                weather
            )).getRiseSetTime();
        } else {
            // nighttime: normally from the previous sunset to sunrise
            onaStart = (sun.riseSet(
                radixDayInteger - 1,
                true,
                true,
                0.0,
                true,
                90.0,
                sun,
                location,
                weather
            )).getRiseSetTime();
            // If the day's zero hour is over 6 hours past the previous sunset and the time is in
            // the night's first half, the night after this day's sunset is used.
            if (zeroHour[1] > onaStart + 0.25
                && //zero hour is well after the previous sunset
                hours < 6.0) {
                // The night runs from this day's sunset to the next sunrise.
                onaStart = (sun.riseSet(
                    radixDayInteger,
                    true,
                    true,
                    0.0,
                    true,
                    90.0,
                    sun,
                    location,
                    weather
                )).getRiseSetTime();
                onaEnd = (sun.riseSet(
                    radixDayInteger + 1,
                    false,
                    true,
                    0.0,
                    true,
                    -90.0,
                    sun,
                    location,
                    weather
                )).getRiseSetTime();
            } else {
                // The seasonal day starts on radix day integer - 1 sunset.
                onaEnd = (sun.riseSet(
                    radixDayInteger,
                    false,
                    true,
                    0.0,
                    true,
                    -90.0,
                    sun,
                    location,
                    weather
                )).getRiseSetTime();
            }
        }
        // hours % 12 places the time in its half. For example, hour 6 of a 0.5-day night from 0.75
        // gives 0.25 + 0.75 = 1.0, and the zero hour is then subtracted.
        retVal = ((hours % 12.0) / 12.0) * (onaEnd - onaStart)
                + onaStart - radixZeroHour;
        return retVal;
    }

    /**
     * The zero hour of a seasonal day is dayInteger's sunset, from the same riseSet call used for
     * sunsets above.
     */
    public static double zeroHour(
            int dayInteger,
            Sun sun,
            LocationPars location, WeatherPars weather
    ) throws Exception {
        return (sun.riseSet(dayInteger,
                true,
                true,
                0.0,
                true,
                90.0,
                sun,
                location,
                weather)).getRiseSetTime();
    }
}
