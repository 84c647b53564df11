/*
 * Gives local sidereal time by adding longitude to Gmst's sidereal angle, and reuses Gmst's
 * conversions with the results relabelled as LST.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.astronomy.HeavenlyBody;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

public class Lst {

    /**
     * Longitude is added in degrees and the sum wraps into 0 up to 360, so 350 plus 20 gives 10.
     */
    public static double radixToLstDegrees(
        double ut2000Centuries, double longitude
    ) {
        return MathUtil.floorMod(
            Gmst.tauUtToGmstDegrees(ut2000Centuries)
                + longitude,
            360
        );
    }

    /**
     * Divides degrees by 15 to give hours, so 270 degrees reads 18.0.
     */
    public static double startOfDayHour(
            double radixStartOfDay, double longitude) {
        return radixToLstDegrees(HeavenlyBody.toUt2000(radixStartOfDay), longitude)
                / 15.0;
    }

    public static double toFractionDay(
        TimePars time,
        double radixStart,
        double radixEnd,
        double[] zeroHour
    ) {
        return Gmst.toFractionDay(time, radixStart, radixEnd, zeroHour);
    }

    /**
     * Day number where LST next reaches 0 after the start. For example, LST 270 degrees leaves
     * 0.25 of a turn, scaled from sidereal to solar days.
     */
    public static double zeroHour(
            double radixStartOfDay,
            double longitude) {
        return (1.0 - radixToLstDegrees(HeavenlyBody.toUt2000(radixStartOfDay),
                longitude) / 360.0) * Gmst.SOLAR_DAYS_IN_SIDREAL_DAY + radixStartOfDay;
    }

    /**
     * No longitude is passed here; Gmst's reading is taken as it is, and only its type is set.
     */
    public static TimePars toLst(
            double radixDayNumber,
            double zeroTime,
            double radixStart,
            double radixEnd,
            ResourceBundle messages,
            boolean hour24) {
        TimePars retVal
                = Gmst.toGmst(radixDayNumber, zeroTime, radixStart, radixEnd,
                        messages, hour24);
        retVal.setTimeType(TimePars.LST);
        return retVal;
    }
}
