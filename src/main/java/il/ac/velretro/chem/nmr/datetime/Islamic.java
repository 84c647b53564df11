package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

public class Islamic {
    /**
     * Day number of 1 Muharram of year 1: toDayInteger gives EPOCH for year 1, month 1, day 1.
     */
    public static final int EPOCH = 227015;

    public static final int MONTHS_IN_YEAR = 12;

    public static final String[] MONTH_KEY = {"muharram", "safar", "rabi1", "rabi2", "jumada1", "jumada2",
	"rajab", "shaban", "ramadan", "shawwal", "duAlQidah", "duAlHijjah"};

    /**
     * This function returns the name of the month in the Islamic calendar
     * @param monthNo the month number
     * @param messages the resource bundle holding the month names
     * @return the month name corresponding to monthNo
     * @throws ArrayIndexOutOfBoundsException if monthNo is not between 1 and 12
     */
    public static String monthName(int monthNo, ResourceBundle messages)
	    throws ArrayIndexOutOfBoundsException {
	if (!MathUtil.between(monthNo, 1, MONTHS_IN_YEAR, true, true)) {
	    throw new ArrayIndexOutOfBoundsException ("Invalid month number in Gregorian monthName: " + monthNo);
	}
        return messages.getString(MONTH_KEY[monthNo - 1]);
    }

    /**
     * Increments a <code>DatePars</code> object by one day.
     * The object <code>date</code> itself is incremented.
     * @param date the <code>DatePars</code> object
     */
    public static void incrementDate(DatePars date) {
	int maxDays = daysInMonth(date.getMonth(), date.getSignedYear(date.getYear()));
	int dateOfMonth = date.getDateOfMonth();
	if (dateOfMonth < maxDays) {
	    date.setDateOfMonth(date.getDateOfMonth() + 1);
	    return;
	}
	date.setDateOfMonth(1);
	int month = date.getMonth();
	if (month < MONTHS_IN_YEAR) {
	    date.setMonth(date.getMonth() + 1);
	    return;
	}
	date.setMonth(1);
	int year = date.getYear();
	if (date.isCe()) {
	    date.setYear(date.getYear() + 1);
	    return;
	}
	if (year > 1) {
	    date.setYear(date.getYear() - 1);
	    return;
	}
	date.setCe(true);
    }

    /**
     * Decrements a <code>DatePars</code> object by one day.
     * The object <code>date</code> itself is decremented.
     * @param date the <code>DatePars</code> object
     */
    public static void decrementDate(DatePars date) {
	int dateOfMonth = date.getDateOfMonth();
	if (dateOfMonth > 1) {
	    date.setDateOfMonth(date.getDateOfMonth() - 1);
	    return;
	}
	int month = date.getMonth();
	int maxDays = (month > 1 ?
		daysInMonth(date.getMonth() - 1, date.getYear()) :
		daysInMonth(MONTHS_IN_YEAR, date.getSignedYear(date.getYear()) - 1));
	date.setDateOfMonth(maxDays);
	if (month > 1) {
	    date.setMonth(date.getMonth() - 1);
	    return;
	}
	date.setMonth(MONTHS_IN_YEAR);
	// Going back past month 1, CE years count down and BCE years count up.
	if (date.isCe()) {
	    date.setYear(date.getYear() - 1);
	    return;
	}
	date.setYear(date.getYear() + 1);
    }

    public static int daysInMonth(int monthNo, int yearNo) {
	if (monthNo == MONTHS_IN_YEAR) {
	    // Only the last month varies: 30 days in leap years, 29 otherwise.
	    return isLeapYear(yearNo) ? 30 : 29;
	}
	return 29 + monthNo % 2;
    }

    // 11 leap years in every 30-year cycle
    public static boolean isLeapYear(int yearNo) {
	// floorMod keeps negative years in the range 0..29; year 2 gives 36 mod 30 = 6, a leap year.
	if (Math.floorMod(11 * yearNo + 14, 30) < 11) {
	    return true;
	}
	return false;
    }

    public static int toDayInteger(DatePars date) {
	int yearNo = date.getSignedYear(date.getYear());
	// (6m - 1) / 11 adds a day for each 30-day month before m: m = 3 gives 58 + 1 = 59. floorDiv(3
	// + 11y, 30) counts the leap days before year y: 0 for y = 1 and 2, and 1 for y = 3.
	return (date.getDateOfMonth() + 29 * (date.getMonth() - 1) +
		(6 * date.getMonth() - 1) / 11 +
		354 * (yearNo - 1) + Math.floorDiv(3 + 11 * yearNo, 30) +
		EPOCH - 1);
    }

    public static DatePars toIslamic(double dayNoLocal, ResourceBundle messages, OptionPars options) {
	int DAYS_IN_30_YEARS = 10631;
	int MONTH_FACTOR = 325;
	int MONTH_SHIFT = 330;
	int dayNo = (int) Math.floor(dayNoLocal);
	// Estimates the year from the 10631-day 30-year cycle.
	int year = Math.floorDiv(30 * (dayNo - EPOCH) + DAYS_IN_30_YEARS + 15, DAYS_IN_30_YEARS);
	DatePars retVal = new DatePars(DatePars.ISLAMIC, dayNo, 1, 1, year, true, messages, options);
	int priorDays = dayNo - toDayInteger(retVal);
	// Finds the month from the days since 1 Muharram: 0 and 29 give month 1, and 30 gives month 2.
	retVal.setMonth((11 * priorDays + MONTH_SHIFT) / MONTH_FACTOR);
	retVal.setDateOfMonth(dayNo - toDayInteger(retVal) + 1);
	return retVal;
    }

}
