/*
 * Converts between day numbers and Julian-calendar dates, which have a leap year every fourth
 * year. toDayInteger maps a DatePars to a day number by a closed formula, and toJulian reverses it
 * by estimating the year and then testing trial dates with toDayInteger to find the month and day.
 * incrementDate and decrementDate move a date in place by one day and carry the CE/BCE flag.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

public class Julian {
    private static final int EPOCH = -1;
    private static final int DAYS_IN_YEAR = 365;
    public static final int MONTHS_IN_YEAR = 12;
    private static final int CYCLE = 4;
    private static final int FEBRUARY = 2;
    private static final int MARCH = 3;
    private static final int APRIL = 4;
    private static final int JUNE = 6;
    private static final int SEPTEMBER = 9;
    private static final int NOVEMBER = 11;
    private static final int LONG_MONTH = 31;
    private static final int MEDIUM_MONTH = 30;
    private static final int SHORT_FEBRUARY = 28;
    private static final int LONG_FEBRUARY = 29;
    private static final int MONTH_FACTOR = 367;
    private static final int TO_DAY_MONTH_SHIFT = 362;
    private static final int TO_JULIAN_MONTH_SHIFT = 373;

    /**
     * Java's remainder is also 0 for negative multiples of 4, so signed years such as 0 and -4
     * count as leap years.
     */
    public static boolean isLeapYear(int yearNo) {
	if (yearNo % CYCLE == 0) {
	    return true;
	}
	return false;
    }

    public static int toDayInteger(DatePars date) {
	int yearNo = date.getSignedYear(date.getYear());
	// The month term counts the days before the month as if February had 30 days. For March,
	// (367*3 - 362)/12 = 61, so the step below takes off 2 in a common year (giving 59) or 1 in a
	// leap year (giving 60). For 1 January of year 1 the sum is -2 + 0 + 0 + 0 + 1 = -1, which is
	// EPOCH.
	int dayNo = (EPOCH - 1 + DAYS_IN_YEAR * (yearNo - 1) +
		Math.floorDiv(yearNo - 1, CYCLE) +
		(MONTH_FACTOR * date.getMonth() - TO_DAY_MONTH_SHIFT) / MONTHS_IN_YEAR +
		date.getDateOfMonth());
	if (date.getMonth() > FEBRUARY && isLeapYear(yearNo)) {
	    dayNo--;
	} else if (date.getMonth() > FEBRUARY) {
	    dayNo -= 2;
	}
	return dayNo;
    }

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
        // A BCE year number counts down towards 1, and BCE year 1 becomes CE year 1 because there
        // is no year zero.
        if (year > 1) {
    	    date.setYear(date.getYear() - 1);
    	    return;
        }
        date.setCe(true);
    }

    public static void decrementDate(DatePars date) {
	int dateOfMonth = date.getDateOfMonth();
	if (dateOfMonth > 1) {
	    date.setDateOfMonth(date.getDateOfMonth() - 1);
	    return;
	}
	int month = date.getMonth();
	int maxDays = (month > 1 ?
		daysInMonth(date.getMonth() - 1, date.getSignedYear(date.getYear())) :
		daysInMonth(MONTHS_IN_YEAR, date.getYear() - 1));
	date.setDateOfMonth(maxDays);
	if (month > 1) {
	    date.setMonth(date.getMonth() - 1);
	    return;
	} 
	date.setMonth(MONTHS_IN_YEAR);
	int year = date.getYear();
	if (!date.isCe()) {
    	    date.setYear(year + 1);
    	    return;
	}
        if (year > 1) {
    	    date.setYear(date.getYear() - 1);
    	    return;
        }
        date.setCe(false);
    }

    public static int daysInMonth(int monthNo, int yearNo) {
	if (!MathUtil.between(monthNo, 1, MONTHS_IN_YEAR, true, true)) {
	    throw new ArrayIndexOutOfBoundsException ("Invalid month number in Gregorian daysInMonth: " + monthNo);
	}
	if (monthNo == APRIL || monthNo == JUNE || monthNo == SEPTEMBER || monthNo == NOVEMBER) {
	    return MEDIUM_MONTH;
	}
	if (monthNo == FEBRUARY) {
	    return isLeapYear(yearNo) ? LONG_FEBRUARY : SHORT_FEBRUARY;
	}
	return LONG_MONTH;
    }

    public static DatePars toJulian(double dayNoLocal, ResourceBundle messages, OptionPars options) {
	int DAYS_IN_4_YEARS = 1461;
	int dayNo = (int) Math.floor(dayNoLocal);
	// Estimates the signed year from the days since EPOCH. For example, dayNo = EPOCH gives
	// 1464/1461 = 1, and 365 days later gives 2924/1461 = 2.
	int year = Math.floorDiv(CYCLE * (dayNo - EPOCH) + DAYS_IN_4_YEARS + 3, DAYS_IN_4_YEARS);
	boolean ce = year > 0;
	int eraYear = (ce ? year : 1 - year);
	DatePars retVal = new DatePars(DatePars.JULIAN, dayNo, 1, 1, eraYear, ce, messages, options);
	int priorDays = dayNo - toDayInteger(retVal);
	retVal.setMonth(MARCH);
	int correction = 0;
	// After February the month formula needs the same 1 or 2 days that toDayInteger takes off. For
	// example, 1 March of a common year has priorDays 59, and (12*61 + 373)/367 = 3.
	if (dayNo >= toDayInteger(retVal)) {
	    correction = (isLeapYear(year) ? 1 : 2);
	} 
	retVal.setMonth(
		(MONTHS_IN_YEAR * (priorDays + correction) + 
		 TO_JULIAN_MONTH_SHIFT) / 
		MONTH_FACTOR);
	retVal.setDateOfMonth(dayNo - toDayInteger(retVal) + 1);
	return retVal;
    }

}
