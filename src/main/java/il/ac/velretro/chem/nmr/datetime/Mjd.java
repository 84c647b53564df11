/*
 * Converts between the program's day numbers and Modified Julian Dates by the fixed EPOCH offset.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.options.OptionPars;

import java.util.ResourceBundle;

public class Mjd {

    /**
     * Day number of MJD 0.
     */
    static final int EPOCH = 678576;

    public static double toDayNumber(DatePars date) {
        return date.getDayNumber() + EPOCH;
    }

    /**
     * Floors after the addition, so MJD 0.75 gives 678576.
     */
    public static int toDayInteger(DatePars date) {
        return (int) Math.floor(date.getDayNumber() + EPOCH);
    }

    public static DatePars toMjd(
        double dayNumber,
        ResourceBundle messages,
        OptionPars options
    ) {
        return new DatePars(
            DatePars.MJD,
            dayNumber - EPOCH,
            1, 1, 1, true, messages, options
        );
    }
}
