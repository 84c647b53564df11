/*
 * Converts between the internal day number and a Julian Day value held in a DatePars: toJd
 * subtracts EPOCH when storing the value, and toDayNumber adds it back.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.options.OptionPars;

import java.util.ResourceBundle;

public class Jd {
    static final double EPOCH = -1721424.5;

public static double toDayNumber(DatePars date) {
	return date.getDayNumber() + EPOCH;
    }

    public static int toDayInteger(DatePars date) {
	return (int) Math.floor(date.getDayNumber() + EPOCH);
    }

    public static DatePars toJd(double dayNumber, ResourceBundle messages, OptionPars options) {
	return new DatePars(DatePars.JD, dayNumber - EPOCH, 1, 1, 1, true, messages, options);
    }

}
