/*
 * Converts between the internal day number and a Julian Ephemeris Day held in a DatePars by
 * shifting by EPOCH and by Delta T, which DeltaT.deltaT gives in seconds and is divided by 86400
 * to turn into days.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.options.OptionPars;

import java.util.ResourceBundle;

public class Jde {
    static final double EPOCH = -1721424.5;

    public static double toRadixDayNumber(DatePars date, OptionPars options) {
	return date.getDayNumber() + EPOCH -
		DeltaT.deltaT(date.getDayNumber() + EPOCH, false, options)/86400.0;
    }

    public static double toRadixDayNumber(double jdeRadix, OptionPars options) {
	return jdeRadix + EPOCH -
		DeltaT.deltaT(jdeRadix + EPOCH, false, options)/86400.0;
    }

    public static int toDayInteger(DatePars date, OptionPars options) {
	return (int) Math.floor(toRadixDayNumber(date, options));
    }

    /**
     * Reverses toRadixDayNumber: EPOCH is subtracted rather than added, and Delta T is added
     * rather than subtracted.
     */
    public static double toJde(double radixDayNo, OptionPars options) {
    	return radixDayNo - EPOCH + DeltaT.deltaT(radixDayNo, true, options)/86400.0;
    }

    public static DatePars toJde(double dayNumber, ResourceBundle messages, OptionPars options) {
	return new DatePars(DatePars.JDE, toJde(dayNumber, options), 1, 1, 1, true, messages, options);
    }
}
