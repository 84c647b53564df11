/*
 * Converts between day numbers and local mean solar time, a clock running at the day number's rate
 * and shifted by longitude/360 of a day.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

public class MeanSolar {

    private static final int HOURS_IN_DAY = 24;

    /**
     * For example, a start 0.5 into its day at longitude 30 gives 12 - 2 = 10, wrapped into 0 up
     * to 24.
     */
    public static double startOfDayHour(
        double radixStartOfDay, double longitude
    ) {
        return MathUtil.floorMod(
            radixStartOfDay * HOURS_IN_DAY - longitude / 15,
            HOURS_IN_DAY
        );
    }

    /**
     * Uses zeroHour[1]. It moves the time a day earlier if it would fall after radixEnd while a
     * day less still lies after radixStart, unless it is a second instance.
     */
    public static double toFractionDay(
        int radixDayInteger,
        TimePars time,
        double radixStart,
        double radixEnd,
        double[] zeroHour
    ) {
        double retVal = Utc.toFractionDayNoShift(time);
        if (zeroHour[1] + retVal > radixEnd
            && zeroHour[1] + retVal - 1.0 > radixStart
            && !time.isSecondInstance()) {
            retVal -= 1.0;
        }
        return retVal;
    }

    public static double zeroHour(
            double radixDayInteger,
            double longitude) {
        return radixDayInteger - longitude / 360.0;
    }

    public static TimePars toMeanSolar(
            double radixDayNumber,
            double zeroTime,
            double radixStart,
            double radixEnd,
            ResourceBundle messages,
            boolean hour24) {
        double hours;
        boolean secondInstance;
        boolean pm;
        DMS timeValue;
        double fractionDayFromStart = radixDayNumber - radixStart;
        // A point 0.75 of a day after zeroTime reads 18.0; a point more than a day past radixStart
        // is a second instance.
        hours = MathUtil.floorMod(radixDayNumber - zeroTime, 1) * 24.0;
        secondInstance = (fractionDayFromStart > 1.0);
        pm = (hours >= 12.0 && !hour24);
        hours -= (pm ? 12 : 0);
        timeValue = new DMS(hours, (hour24 ? 0 : 1), messages);
        return new TimePars(TimePars.MEAN_SOLAR, hour24, pm, timeValue,
                secondInstance, false, true, messages);
    }
}
