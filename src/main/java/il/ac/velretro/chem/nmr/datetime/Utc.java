package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

/**
 * The time is entered and displayed according to the Coordinated Universal Time
 * (formerly "Greenwich Mean Time").
 */

public class Utc {

    /**
     * Returns the UTC hour of the given start of day.
     *
     * @param radixStartOfDay
     * @return
     */
    public static double startOfDayHour(double radixStartOfDay) {
        // Fraction of the day as hours: 0.25 gives 6.
        return (MathUtil.floorMod(radixStartOfDay, 1) * TrueSolar.HOURS_IN_DAY);
    }

    public static double zeroHour(double radixDayNumber) {
        return Math.floor(radixDayNumber);
    }

    /**
     * Check if before the radixDay (earlier hour) or radixEnd hour (earlier
     * hour)
     *
     * @param radixDayInteger
     * @param time
     * @param radixStart
     * @param radixEnd
     * @return
     */
    public static double toFractionDay(int radixDayInteger, TimePars time, double radixStart, double radixEnd) {
        double retVal = toFractionDayNoShift(time);
        // If the time on radixDayInteger is after radixEnd, and the same time a day earlier is
        // still after radixStart, the earlier day is taken. A second instance is never shifted
        // back.
        if (((radixDayInteger + retVal) > radixEnd) && ((radixDayInteger + retVal - 1.0) > radixStart)
                && !time.isSecondInstance()) { // previous day
            --retVal;
        }
        return retVal;
    }

    /**
     * Converts a radix day number to UTC time relative to the zero time.
     *
     * @param radixDayNumber
     * @param zeroTime
     * @param radixStart
     * @param radixEnd
     * @param messages
     * @param hour24
     * @return
     */
    public static TimePars toUtc(double radixDayNumber, double zeroTime, double radixStart, double radixEnd,
            ResourceBundle messages, boolean hour24) {
        double fractionDay = radixDayNumber - radixStart;
        // More than a full day after radixStart, the same clock time is shown a second time.
        boolean secondInstance = fractionDay > 1.0;
        fractionDay = MathUtil.floorMod(radixDayNumber - zeroTime, 1);
        // The double cast makes the threshold 12/24 = 0.5 day. Integer division would give 0.
        boolean pm = !hour24 && (fractionDay >= (TrueSolar.HOURS_IN_DAY / 2 / (double) TrueSolar.HOURS_IN_DAY));
        // For example, 0.75 day is pm and is shown as 6.
        fractionDay -= pm ? (TrueSolar.HOURS_IN_DAY / 2 / (double) TrueSolar.HOURS_IN_DAY) : 0;
        DMS timeValue = new DMS(fractionDay * TrueSolar.HOURS_IN_DAY, hour24 ? 0 : 1, messages);
        return new TimePars(TimePars.UTC, hour24, pm, timeValue, secondInstance, false, true, messages);
    }

    /**
     * Convert time to days, uses only values in time.
     *
     * @param time
     * @return
     */
    public static double toFractionDayNoShift(TimePars time) {
        // Hours become a day fraction, plus one day for a second instance. For example, 6 pm gives
        // 18/24 = 0.75.
        return (time.toDouble() / TrueSolar.HOURS_IN_DAY)
                + (time.isSecondInstance() ? 1 : 0);
    }

}
