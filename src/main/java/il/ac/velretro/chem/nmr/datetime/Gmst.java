package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.astronomy.HeavenlyBody;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

/**
 * Greenwich mean sidereal time (GMST).
 *
 * A sidereal day is shorter than a solar day (see SOLAR_DAYS_IN_SIDREAL_DAY), so a given sidereal time may occur
 * twice within one solar day; the later occurrence is marked as the second instance.
 *
 */
public class Gmst {
    final static int HOURS_IN_DAY = 24;

    /**
     *  The length of the sidereal day, in solar days.
     */

    final static double SOLAR_DAYS_IN_SIDREAL_DAY = 0.99726956633;

    /**
     * Convert time in Julian centuries of UT from J2000 to the Greenwich mean sidereal time in degrees.
     * @param ut2000Centuries the time in Julian centuries from J2000
     * @return the mean sidereal time in degrees, in the range 0 to 360.
     */
    public static double tauUtToGmstDegrees(double ut2000Centuries){
        // Coefficients of T^0 to T^3, with T in Julian centuries from J2000; at T = 0 the result
        // is 280.46061837 degrees.
        final double[] MEAN_SIDEREAL_PARAMETERS = new double[]{
                280.46061837,
                1.3185000770053742E07,
                0.000387933,
                -2.5833118057349522e-08
        };
        double retVal = 0.0;
        // Horner evaluation from the highest power down.
        for (int i=3; i>=0; i--)
            retVal = retVal * ut2000Centuries + MEAN_SIDEREAL_PARAMETERS[ i ];
        // floorMod keeps the result in [0, 360) also for negative values.
        return MathUtil.floorMod(retVal, 360);
    }

    /**
     * Convert a day number to the Greenwich mean sidereal time in hours
     * @param radixDate the day number
     * @return the mean sidereal time in hours.
     */
    public static double radixToHours(double radixDate){
        // 15 degrees of rotation per hour.
        return tauUtToGmstDegrees(HeavenlyBody.toUt2000(radixDate)) / 15;
    }

    /**
     * Calculates the fraction day for the conversion to GMST.
     * @param time in solar time
     * @param radixStart day number of the start of the day.
     * @param radixEnd day number of the end of the day.
     * @param zeroHour the zero hours of the sidereal time.
     * @return the offset from the zero hour, in solar days.
     */
    public static double toFractionDay(TimePars time, double radixStart, double radixEnd, double[] zeroHour){
        double retVal;
        // Converts a sidereal fraction of a day to solar days: 12 sidereal hours give 0.5 *
        // 0.99727 = 0.49863 days.
        retVal = Utc.toFractionDayNoShift(time) * SOLAR_DAYS_IN_SIDREAL_DAY;
        /* If the time falls after the end of the day and the same time one sidereal day earlier still falls after
         the start of the day, the earlier instance is taken, unless the second instance is asked for.
         */
        boolean afterEndOfDay = zeroHour[ 1 ] + retVal > radixEnd;
        boolean timeMinusDayAfterStart = zeroHour[ 1 ] + retVal - SOLAR_DAYS_IN_SIDREAL_DAY > radixStart
                && ( ! time.isSecondInstance() );
        if (afterEndOfDay && timeMinusDayAfterStart)
            retVal -= SOLAR_DAYS_IN_SIDREAL_DAY;
        return retVal;
    }

    /**
     * Calculates the first zero hour of the Gmst timescale after the start of a day.
     * @param radixStartOfDay day number of the start of the day.
     * @return day number of the zero hour of sidereal time.
     */
    public static double zeroHour(double radixStartOfDay){
        // The part of the turn left at the start of the day, in solar days: at 90 degrees the zero
        // hour is 0.75 * 0.99727 = 0.748 days later. At 0 degrees it falls a full sidereal day
        // later, not at the start.
        return (1 - tauUtToGmstDegrees(HeavenlyBody.toUt2000(radixStartOfDay)) / 360) * SOLAR_DAYS_IN_SIDREAL_DAY +
                radixStartOfDay;
    }

    /**
     * Change a date-time from UT to GMST
     *
     * @return the time in GMST.
     */
    public static TimePars toGmst(
            double radixDayNumber,
            double zeroTime,
            double radixStart,
            double radixEnd,
            ResourceBundle messages,
            boolean hour24
             ){
        double fractionDayFromStart = radixDayNumber - radixStart;
        // Sidereal hours since the zero hour, wrapped into [0, 24) whatever the sign.
        double hours = MathUtil.floorMod((radixDayNumber - zeroTime) / SOLAR_DAYS_IN_SIDREAL_DAY,1) * HOURS_IN_DAY;
        // Only the last 0.00273 days (about 3.9 minutes) of a solar day lie more than one sidereal
        // day after its start.
        boolean secondInstance = fractionDayFromStart > SOLAR_DAYS_IN_SIDREAL_DAY;
        // With hour24 false, hours from 12 on are shown as pm, less 12.
        boolean pm = hours >= 12.0 && ! hour24;
        hours = hours - (pm?12:0);
        DMS timeValue = new DMS(hours, hour24?0:1, messages);
        return new TimePars(TimePars.GMST, hour24, pm, timeValue, secondInstance, false,
                true, messages);
    }

}
