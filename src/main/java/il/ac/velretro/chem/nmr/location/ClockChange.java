package il.ac.velretro.chem.nmr.location;

import il.ac.velretro.chem.nmr.datetime.DatePars;
import il.ac.velretro.chem.nmr.datetime.Gregorian;
import il.ac.velretro.chem.nmr.datetime.Hebrew;
import il.ac.velretro.chem.nmr.datetime.Julian;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

public class ClockChange {
	private final int HOURS_IN_DAY = 24;

	private double hour;
	private int dayOfWeek;
	private int weekNo;				// 0: date in date attribute; 1 to 4: week (since) of the month; 5: count from the end
	private int date;				// in the first week, date of month
	private int monthNo;
	private int dateType;			// 4: Gregorian, 5: Julian, 6: Hebrew
	private boolean forward;		// true using DST
	private boolean avoidFestivals;	// true to avoid festivals
	private ResourceBundle messages;
	private OptionPars options;

	// return values from beforeOnAfter
	public static final int INVALID = -1;
	public static final int BEFORE = 0;
	public static final int LAST_HOUR_DST = 1;
	public static final int FIRST_HOUR_ST = 2;
	public static final int AFTER = 3;

	public ClockChange(int hour, int dayOfWeek, int weekNo, int date, int monthNo,
			int dateType, boolean forward, boolean avoidFestivals, ResourceBundle messages, 
			OptionPars options) {
		this.hour = hour;
		this.dayOfWeek = dayOfWeek;
		this.weekNo = weekNo;
		this.date = date;
		this.monthNo = monthNo;
		this.dateType = dateType;
		this.forward = forward;
		this.avoidFestivals = avoidFestivals;
		this.messages = messages;
		this.options = options;
	}

	/**
	 * Reads six consecutive fields from location.getEntryNo() onwards, advancing after each: hour,
	 * dayOfWeek, weekNo, date, monthNo, calendar name.
	 */
	public ClockChange(String[] locationData, boolean forward, boolean avoidFestivals, 
			ResourceBundle messages, LocationData location, OptionPars options) 
	throws NumberFormatException {
		// Reset before each field so the rethrown exception names the field and its raw text.
		String errorMessage = "ClockChange->hour: " + locationData[location.getEntryNo()];
		this.forward = forward;
		this.avoidFestivals = avoidFestivals;
		this.messages = messages;
		this.options = options;

		try {
			hour = Double.parseDouble(locationData[location.getEntryNo()]);
			location.incrementEntry();
			errorMessage = "ClockChange->dayOfWeek: " + locationData[location.getEntryNo()];
			dayOfWeek = Integer.parseInt(locationData[location.getEntryNo()]);
			location.incrementEntry();
			errorMessage = "ClockChange->weekNo: " + locationData[location.getEntryNo()];
			weekNo = Integer.parseInt(locationData[location.getEntryNo()]);
			location.incrementEntry();
			errorMessage = "ClockChange->date: " + locationData[location.getEntryNo()];
			date = Integer.parseInt(locationData[location.getEntryNo()]);
			location.incrementEntry();
			errorMessage = "ClockChange->monthNo: " + locationData[location.getEntryNo()];
			monthNo = Integer.parseInt(locationData[location.getEntryNo()]);
			location.incrementEntry();
			errorMessage = "ClockChange->dateType: " + locationData[location.getEntryNo()];
			switch(locationData[location.getEntryNo()]) {
			case "Gregorian":
				dateType = DatePars.GREGORIAN;
				break;
			case "Julian":
				dateType = DatePars.JULIAN;
				break;
			case "Hebrew":
				dateType = DatePars.HEBREW;
				break;
			default:
				// An unknown calendar name is also reported as NumberFormatException, so callers
				// catch one type.
				throw new NumberFormatException(errorMessage);
			}
			location.incrementEntry();
		} catch (NumberFormatException e) {
			throw(new NumberFormatException(errorMessage + e.getMessage()));
		}
	}

	/**
	 * INVALID comes only from a forward change with localRadix; LAST_HOUR_DST and FIRST_HOUR_ST
	 * only when forward is false.
	 */
	public int beforeOnAfter(double radixDayNo, double tz, boolean localRadix, boolean dstDuringTimeChange) {
		// Given the year data (hidden in radixDayNo) and zone offset (in hours), 
		// determine whether radixDayNo is after the annual change at tz or in the DST/ST change hour.

		double radixDayLocalSt = 
				radixDayNo + (localRadix ? 0 : (tz + (forward ? 0 : 1)) / HOURS_IN_DAY);	// day_no in Standard time

		// Unless localRadix, radixDayLocalSt adds tz hours, plus one when forward is false, as a
		// fraction of a day; e.g. tz 2 backward adds 3/24 = 0.125.
		DatePars dateIn;
		DatePars changeOver;
		int daysInMonth = 0;
		int dateOfMonth = 0;

		// Each calendar converts twice: changeOver is mutated into the change date while dateIn
		// keeps the tested date.
		switch(dateType) {
		case DatePars.HEBREW:
			changeOver = Hebrew.toHebrew(radixDayLocalSt, messages, options);
			dateIn = Hebrew.toHebrew(radixDayLocalSt, messages, options);
			daysInMonth = Hebrew.daysInMonth(monthNo, dateIn.getYear());
			break;
		case DatePars.GREGORIAN:
			changeOver = Gregorian.toGregorian(radixDayLocalSt, messages, options);
			dateIn = Gregorian.toGregorian(radixDayLocalSt, messages, options);
			daysInMonth = Gregorian.daysInMonth(monthNo, dateIn.getYear());
			break;
		default:
			changeOver = Julian.toJulian(radixDayLocalSt, messages, options);
			dateIn = Julian.toJulian(radixDayLocalSt, messages, options);
			daysInMonth = Julian.daysInMonth(monthNo, dateIn.getYear());
			break;
		}

		changeOver.setMonth(monthNo);

		// weekNo 1 to 4 start at date plus 7 per later week; weekNo 5 starts at daysInMonth - 6,
		// so a 31-day month searches 25 to 31, the last such weekday.
		switch(weekNo) {
		case 0:
		case 1:
			dateOfMonth = date;
			break;
		case 2:
			dateOfMonth = 7 + date;
			break;
		case 3:
			dateOfMonth = 14 + date;
			break;
		case 4:
			dateOfMonth = 21 + date;
			break;
		default:	// 5
			dateOfMonth = daysInMonth - 6;
			break;
		}

		changeOver.setDateOfMonth(dateOfMonth);

		// floorMod keeps the shift in 0 to 6; e.g. target 1 from weekday 3 gives floorMod(-2, 7) =
		// 5.
		if (weekNo > 0) {	// use day_of_week to set date
			int daysTillNextWeekday = 0;
			switch(dateType) {
			case DatePars.HEBREW:
				daysTillNextWeekday = 
						Math.floorMod(dayOfWeek - DatePars.toDayOfWeek(Hebrew.toDayInteger(changeOver)), 7);
				break;
			case DatePars.GREGORIAN:
				daysTillNextWeekday = 
						Math.floorMod(dayOfWeek - DatePars.toDayOfWeek(Gregorian.toDayInteger(changeOver)), 7);
				break;
			default:
				daysTillNextWeekday = 
						Math.floorMod(dayOfWeek - DatePars.toDayOfWeek(Julian.toDayInteger(changeOver)), 7);
				break;
			}

			changeOver.setDateOfMonth(dateOfMonth + daysTillNextWeekday);
		} 

		// A date past the month end rolls into the next month, once.
		if (changeOver.getDateOfMonth() > daysInMonth) {
			changeOver.setDateOfMonth(changeOver.getDateOfMonth() - daysInMonth);
			changeOver.setMonth(monthNo + 1);
		}

		if(avoidFestivals) {	// postpone until day after the festival
			int radixDayInt = 0;
			switch (dateType) {
			case DatePars.HEBREW:
				radixDayInt = Hebrew.toDayInteger(changeOver);
				break;
			case DatePars.GREGORIAN:
				radixDayInt = Gregorian.toDayInteger(changeOver);
				break;
			default:
				radixDayInt = Julian.toDayInteger(changeOver);
				break;
			}
			// Festivals are tested on the Hebrew calendar whatever dateType is; radixDayInt moves
			// with changeOver.
			while(Hebrew.isFestival(radixDayInt, messages, options)) {
				changeOver.incrementDate();
				radixDayInt++;
			}
		}

		// For a backward change before 01:00, late on dateIn's last day (Gregorian month length
		// for every dateType), monthNo may be one month ahead; beforeOnAfterDate then moves the
		// change date back a day.
		int minusOne = !forward && hour < 1 && dateIn.getDateOfMonth() == 
				Gregorian.daysInMonth(dateIn.getMonth(), dateIn.getYear()) &&
				radixDayLocalSt % 1 >= 0.5 ? 1 : 0;
		// Only the change month reaches the day and hour test.
		if(monthNo > dateIn.getMonth() + minusOne) {
			return BEFORE;
		} else if (monthNo < dateIn.getMonth()) {
			return AFTER;
		} else {
			return beforeOnAfterDate(changeOver, dateIn, radixDayLocalSt, 
					localRadix, dstDuringTimeChange);
		}
	}

	/**
	 * Mutates changeOver.
	 */
	int beforeOnAfterDate(DatePars changeOver, DatePars dateIn, double radixDayLocal, 
			boolean localRadix, boolean dstDuringTimeChange) {
		// check whether already before the change date 
		// in the (day_in - 1) hour of day that first 
		// satisfied the conditions in the month to 
		// decide whether in which hour the change occurs.

		if(!forward && radixDayLocal % 1 >= 0.5 && hour < 1)
			changeOver.decrementDate();
				// in ST, the DST change date starts at (24 - 1 + zone) o'clock;
				// so if we started DST on the 11th at 01:00 ST, we started it on the
				// day_no 10.pm. 
				// This is relevant only for western zones, 
				// and then only if year ends with DST.

		if (dateIn.getDateOfMonth() < changeOver.getDateOfMonth() && dateIn.getMonth() == changeOver.getMonth()) {
			return BEFORE;	// before the change
		}

		// Any other day number, including an earlier one in another month, is AFTER.
		if (dateIn.getDateOfMonth() != changeOver.getDateOfMonth()) {
			return AFTER;   // after the change
		}

		// test for exact hour of the clock change; the hour of the day is rounded to 1e-7 hour, as a
		// day number such as 739914 + 1/24 holds 01:00 only to 1e-10 day and reads just before it
		radixDayLocal = MathUtil.round(radixDayLocal % 1 * HOURS_IN_DAY, 7, MathUtil.HALF_EVEN) / HOURS_IN_DAY;

		if (forward) {
			// Compares day fractions, e.g. hour 2 is 2/24 = 0.083. A local time inside the skipped
			// hour does not exist, hence INVALID.
			if (radixDayLocal % 1 < hour / HOURS_IN_DAY) {
				return BEFORE;  // before the change
			} else { 
				if (radixDayLocal % 1 < (hour + 1) / HOURS_IN_DAY && localRadix) {
					return INVALID;// invalid time in the change hour; no transition in it
				} else {
					return AFTER;// after the change
				}
			}
		} else { // ST change
			// More than an hour before the change hour is still DST; with hour 2, before 01:00.
			if (radixDayLocal % 1 + 1.0/HOURS_IN_DAY < hour / HOURS_IN_DAY) {
				return BEFORE;  // before the change
			} else { // standard time
				// A non-local time is first moved back one hour. The repeated hour left over is
				// decided by position for non-local times, by dstDuringTimeChange for local ones.
				if (radixDayLocal % 1 - (localRadix ? 0 : 1.0) / HOURS_IN_DAY >= hour / HOURS_IN_DAY) {
					return AFTER;   // after the change
				} else if ((!localRadix && radixDayLocal % 1 >= hour / HOURS_IN_DAY) ||
						(localRadix && !dstDuringTimeChange)) {
					return FIRST_HOUR_ST;
				} else {
					return LAST_HOUR_DST;
				}
			}
		}
	}
}
