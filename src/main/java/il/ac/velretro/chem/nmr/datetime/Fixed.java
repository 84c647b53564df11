package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.options.OptionPars;

import java.util.ResourceBundle;

/**
 * The fixed date, a plain day number. It is used for calendar operations because it avoids calculation of leap
 * years.
 */
public class Fixed {

    /**
     * Epoch, expressed as fixed date.
     */
    private static final int EPOCH = 0;

    /**
     * Calculate day number as a real number.
     * @param date the DatePars representing the date.
     * @return the real day number.
     */
    public static double toDayNumber(DatePars date) {
        // EPOCH is 0, so the fixed date equals the day number of the DatePars.
        return date.getDayNumber() + EPOCH;
    }

    public static int toDayInteger(DatePars date) {
        // floor, not a cast, so negative day numbers round down: -0.5 gives -1.
        return (int) Math.floor(date.getDayNumber() + EPOCH);
    }

    /**
     * Create a date from the fixed date
     * @param dayNumber the day number to be converted
     * @return DatePars holding the day number.
     */
    public static DatePars toFixed(double dayNumber, ResourceBundle messages, OptionPars options) {
        // dayNumber - EPOCH is the inverse of toDayNumber.
        return new DatePars(DatePars.FIXED, dayNumber - EPOCH, 1, 1,1, true, messages, options);
    }
}
