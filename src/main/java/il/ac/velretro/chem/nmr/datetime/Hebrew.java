package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

/**
 * This class holds the functions for converting calendaric
 * day numbers into the Hebrew calendar.
 */
public class Hebrew {
    /**
     * The day number of the epoch of the Hebrew calendar
     */
    private static final int EPOCH = -1373427;

    /**
     * The integer for Tishrey:
     * the month in which the Hebrew new year is celebrated.
     */
    static final int TISHREY = 7;

    /**
     * These strings are stored in the global Messages.properties resource
     * file.
     */
    public static final String[] MONTH_KEY = {"nisan", "iyyar", "sivan", "tammuz", "av", "elul",
	"tishrey", "heshvan", "kislev", "tevet", "shevat", "adaror1", "adar2"};

    /**
     * This function returns the name of the month in the Hebrew calendar
     * @param monthNo the month number
     * @param messages the resource bundle holding the month names
     * @return the month name corresponding to monthNo
     * @throws ArrayIndexOutOfBoundsException if monthNo is not between 1 and 13
     */
    public static String monthName(int monthNo, ResourceBundle messages) 
	    throws ArrayIndexOutOfBoundsException {
	if (!MathUtil.between(monthNo, 1, 13, true, true)) {
	    throw new ArrayIndexOutOfBoundsException ("Invalid month number in Gregorian monthName: " + monthNo);
	}
        // Index 11 is month 12 in every year; the overload taking a year number names month 12 by
        // whether the year is leap.
        return messages.getString(MONTH_KEY[monthNo - 1]);
    }

    /**
     * This function returns the name of the month in the Hebrew calendar
     * @param monthNo the month number
     * @param yearNo a signed year number
     * @param messages the resource bundle holding the month names
     * @return the month name of Adar in leap years depends on <code>yearNo</code>
     * @throws ArrayIndexOutOfBoundsException if monthNo is not between 1 and 13
     */
    public static String monthName(int monthNo, int yearNo, ResourceBundle messages) 
	    throws ArrayIndexOutOfBoundsException {
	if (!MathUtil.between(monthNo, 1, 13, true, true)) {
	    throw new ArrayIndexOutOfBoundsException ("Invalid month number in Hebrew monthName: " + monthNo);
	}
	// Only month 12 depends on the year: it is "adar1" in leap years, where Adar II follows as
	// month 13, and "adar" otherwise.
	if (monthNo != 12) {
	    return messages.getString(MONTH_KEY[monthNo - 1]);
	}
	return messages.getString(isLeapYear(yearNo) ? "adar1" : "adar");
    }

    /**
     * Increments a <code>DatePars</code> object by one day.
     * The object <code>date</code> itself is incremented.
     * @param date the <code>DatePars</code> object
     */
    public static void incrementDate(DatePars date) {
	int maxDays = daysInMonth(date.getMonth(), date.getYear());
	int dateOfMonth = date.getDateOfMonth();
	if (dateOfMonth < maxDays) {
	    date.setDateOfMonth(date.getDateOfMonth() + 1);
	    return;
	}
	date.setDateOfMonth(1);
	int month = date.getMonth();
	int year = date.getYear();
	int signedYear = date.getSignedYear(date.getYear());
	// Passing the last month (12, or 13 in leap years) wraps to Nisan with the same year number;
	// only entering Tishrey changes the year.
	if (month < monthsInYear(signedYear)) {
	    date.setMonth(date.getMonth() + 1);
	    // the year changes on entering Tishrey
	    if (month == TISHREY - 1) {
		// BCE years count down, and 1 BCE is followed by 1 CE.
		if (date.isCe()) {
		    date.setYear(year + 1);
		} else if (year > 1) {
		    date.setYear(year - 1);
		} else {
		    date.setCe(true);
		}
	    }
	    return;
	}
	date.setMonth(1);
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
	int signedYear = date.getSignedYear(date.getYear());
	// Stepping back from Nisan lands on the last month of the same year number.
	int maxDays = (month > 1 ?
		daysInMonth(date.getMonth() - 1, date.getYear()) :
		daysInMonth(monthsInYear(signedYear), date.getYear()));
	date.setDateOfMonth(maxDays);
	if (month > 1) {
	    // Leaving Tishrey backwards enters the previous year.
	    if (month == TISHREY) {
		date.setYear(date.getYear() + (date.isCe() ? -1 : 1));
	    }
	    date.setMonth(date.getMonth() - 1);
	    return;
	} 
	date.setMonth(monthsInYear(signedYear));
    }

    /**
     * Determines whether a given year is a leap year in the Hebrew calendar.
     * @param yearNo a signed year number
     * @return true if <code>yearNo</code> is a leap year, and false otherwise
     */
    public static boolean isLeapYear(int yearNo) {
	// Seven leap years in every 19: year 3 gives 22 % 19 = 3, a leap year; year 4 gives 10, a
	// common one.
	if (Math.floorMod(7 * yearNo + 1, 19) < 7) {
	    return true;
	}
	return false;
    }

    /**
     * Returns the number of months in a year,
     * accounting for leap years.
     * @param yearNo a signed year number
     * @return 12 in most years, 13 in leap years
     */
    public static int monthsInYear(int yearNo) {
	return isLeapYear(yearNo) ? 13 : 12;
    }

    /**
     * Returns the number of days in a given month in a given year.
     * @param monthNo the month number
     * @param yearNo a signed year number
     * @return the number of days in day number <code>monthNo</code> of year <code>yearNo</code>
     */
    public static int daysInMonth(int monthNo, int yearNo) {
	// Months 2, 4, 6, 10 and 13 always have 29 days; Adar (12) has 30 only in leap years.
	return (monthNo == 2 || monthNo == 4 || monthNo == 6 || monthNo == 10 ||
		monthNo == 13 || (monthNo == 12 && !isLeapYear(yearNo)) ||
		(monthNo == 8 && !longCheshvan(yearNo)) ||
		(monthNo == 9 && shortKislev(yearNo)) ? 29 : 30);
    }

    /**
     * Determines whether Cheshvan is long (30 days, rather than the usual 29),
     * in a given year.
     * @param yearNo a signed year number
     * @return true if Cheshvan is long, and false otherwise
     */
    public static boolean longCheshvan(int yearNo) {
	// Years last 353-355 or 383-385 days; lengths ending in 5 give a 30-day Cheshvan.
	if ((daysInYear(yearNo) % 10 == 5)) {
	    return true;
	}
	return false;
    }

    /**
     * Determines whether Kislev is short (29 days, rather than the usual 30),
     * in a given year.
     * @param yearNo a signed year number
     * @return true if Kislev is short, and false otherwise
     */
    public static boolean shortKislev(int yearNo) {
	// Lengths ending in 3 (353 or 383) give a 29-day Kislev.
	if ((daysInYear(yearNo) % 10 == 3)) {
	    return true;
	}
	return false;
    }

    /**
     * Returns the number of days in a given year.
     * @param yearNo a signed year number
     * @return the number of days in year number <code>yearNo</code>
     */
    public static int daysInYear(int yearNo) {
	return (newYear(yearNo + 1) - newYear(yearNo));
    }

    /**
     * Returns the day number of the first day of a given year:
     * New Year's day.
     * @param yearNo a signed year number
     * @return the day number on which <code>yearNo</code> begins
     */
    public static int newYear(int yearNo) {
	return (EPOCH + elapsedDays(yearNo) + newYearDelay(yearNo));
    }

    private static int elapsedDays(int yearNo) {
	// Counts the months before year yearNo at 235 months per 19 years; year 1 gives 0.
	int monthsElapsed = Math.floorDiv(235 * yearNo - 234, 19);
	// There are 1080 parts to the hour, and a mean month is 29 days, 12 hours and 793 parts.
	// Splitting the month count by 1080 keeps the products small.
	int partsElapsed = (204 + 793 * Math.floorMod(monthsElapsed, 1080));
	int hoursElapsed = (11 + 12 * monthsElapsed + 793 * Math.floorDiv(monthsElapsed, 1080) +
		  partsElapsed / 1080);
	int daysElapsed = (29 * monthsElapsed + Math.floorDiv(hoursElapsed, 24));
	// Postpones New Year by one day when (daysElapsed + 1) % 7 is 0, 3 or 5, the values x where 3x
	// % 7 < 3.
	return (Math.floorMod(3 * (daysElapsed + 1), 7) < 3 ? daysElapsed + 1 : daysElapsed);
    }

    private static int newYearDelay(int yearNo) {
	int nY0 = elapsedDays(yearNo - 1);
	int nY1 = elapsedDays(yearNo);
	int nY2 = elapsedDays(yearNo + 1);
	// Keeps year lengths legal: a year that would last 356 days starts two days later, and one
	// that follows a 382-day year starts one day later.
	if (nY2 - nY1 == 356) {
	    return 2;
	} else if (nY1 - nY0 == 382) {
	    return 1;
	} else {
	    return 0;
	}
    }


    /**
     * Given a <code>DatePars</code> in the Hebrew calendar, returns a day
     * integer.
     * @param date a <code>DatePars</code> object
     * @return the days between the beginning of the Hebrew calendar and <code>date</code>
     */
    public static int toDayInteger(DatePars date) {
	int yearNo = date.getSignedYear(date.getYear());
	// Nisan to Elul come after the year's last month, so the months from Tishrey to the end of the
	// year are added first.
	int dayNo = newYear(yearNo) + date.getDateOfMonth() - 1;
	if (date.getMonth() < TISHREY) {
	    int nMonths= monthsInYear(yearNo);
	    for (int m=TISHREY; m <=nMonths; m++) {
		dayNo += daysInMonth(m, yearNo);
	    }
	    for (int m=1; m < date.getMonth(); m++) {
		dayNo += daysInMonth(m, yearNo);
	    }
	    return dayNo;
	}
	for (int m=TISHREY; m < date.getMonth(); m++) {
	    dayNo += daysInMonth(m, yearNo);
	}
	return dayNo;
    }

    /**
     * Returns true if the date corresponding to <code>dayNoLocal</code>
     * is a Jewish festival, and false otherwise.  The following dates
     * are considered to be festivals:  the first two days of Tishrey,
     * the 10th of Tishrey (Yom Kippur), the 15th and 22nd of Tishrey,
     * the 15th and 21st of Nisan, the 6th of Sivan, Saturdays.
     * @param dayNoLocal the day number (local time)
     * @param messages the resource bundle holding the month names
     * @param options the user's query options
     * @return true if <code>date</code> falls on a festival, false otherwise
     */
    public static boolean isFestival(double dayNoLocal, ResourceBundle messages, OptionPars options) {
	DatePars dateIn = toHebrew(dayNoLocal, messages, options);
	// the first two days of Rosh HaShanah, Yom Kippur, Sukkot, Simhat Torah:
	if (dateIn.getMonth() == TISHREY & (dateIn.getDateOfMonth() == 1 || dateIn.getDateOfMonth() == 2 ||
		dateIn.getDateOfMonth() == 10 || dateIn.getDateOfMonth() == 15 ||
		dateIn.getDateOfMonth() == 22)) {
	    return true;
	}
	// the first and the seventh day of Pesach:
	if (dateIn.getMonth() == 1 && (dateIn.getDateOfMonth() == 15 ||
		dateIn.getDateOfMonth() == 21)) {
	    return true;
	}
	// Shavuot:
	if (dateIn.getMonth() == 3 && dateIn.getDateOfMonth() == 6) {
	    return true;
	}
	// Saturdays:
	if (Math.floorMod((int) Math.floor(dayNoLocal), 7) == 6) {
	    return true;
	}
	return false;
    }

    /**
     * Given a day number, returns a <code>DatePars</code> object that
     * shows the equivalent date in the Hebrew calendar
     * @param dayNoLocal a day number taken from the local time of the user
     * @param messages the resource bundle holding the month names
     * @param options the user's QueryOptions
     * @return the corresponding Hebrew date
     */
    public static DatePars toHebrew(double dayNoLocal, ResourceBundle messages, OptionPars options) {
	int dayNo = (int) Math.floor(dayNoLocal);
	// Scales the days since the epoch by a years-per-day ratio. The search below only counts
	// upward, so this estimate may be at most one year too high.
	int approxYear = (int) Math.floor((dayNo - EPOCH) * 98496.0 / 35975351.0) + 1;
	DatePars retVal = new DatePars(DatePars.HEBREW, dayNoLocal, 1, TISHREY, approxYear, true, messages, options);
	// Stops at the first year whose 1 Tishrey is after dayNo; stepping back one year gives the
	// year that holds dayNo.
	while (toDayInteger(retVal) <= dayNo) {
	    retVal.setYear(retVal.getYear() + 1);
	}
	retVal.setYear(retVal.getYear() - 1);
	retVal.setMonth(1);
	// A day before 1 Nisan lies between Tishrey and the last month.
	if (dayNo < toDayInteger(retVal)) {
	    retVal.setMonth(TISHREY);
	}
	retVal.setDateOfMonth(daysInMonth(retVal.getMonth(), retVal.getYear()));
	// Stops at the first month whose last day is on or after dayNo.
	while (dayNo > toDayInteger(retVal)) {
	    retVal.setMonth(retVal.getMonth() + 1);
	    retVal.setDateOfMonth(daysInMonth(retVal.getMonth(), retVal.getYear()));
	}
	// Takes the offset from day 1 of the month: a dayNo four days after it gives date 5.
	retVal.setDateOfMonth(1);
	retVal.setDateOfMonth(dayNo - toDayInteger(retVal) + 1);
	return retVal;
    }

}
