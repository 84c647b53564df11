/*
 * Links a date (DatePars) and a clock reading (TimePars) to one radix day number, a count of days
 * that also carries the time of day, and converts in both directions. The first constructor goes
 * from date and time to radix, while fromRadix, which the other two constructors call, goes from a
 * radix value back to date and time. Date types below 4 carry no time of day and map straight to a
 * radix value. For the other types the code finds the radix bounds of the day (radixStart up to
 * radixEnd) and the zero hours around it on the chosen time scale, in that order, because zeroHour
 * reads radixStart. round then snaps the seconds to the display precision, which can carry into a
 * neighbouring day, and the eve and night flags derived last are used by toString and
 * noRepeatDate.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.astronomy.Sun;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ResourceBundle;

public class DateTime {
	/**
	 * Exact bound on the absolute radix day number, checked by radixIsInRange.
	 */
	public static final double MAX_RADIX = 1.0957275E07;
	public static final double SAFETY_MARGIN = 2;
	/**
	 * The approximate bounds are wider than MAX_RADIX and MAX_YEAR, so roughlyInRange only rejects
	 * values that are far out before the costly day-bound work; the exact check follows later.
	 */
	private static final double MAX_APPROX_RADIX = 1.1968266E07;
	public static final int MAX_YEAR = 30000;
	private static final int MAX_APPROX_YEAR = 40000;
	
	private TimePars time;
	private DatePars date;
	private boolean eve, night;
	/**
	 * radixStart and radixEnd enclose the day that holds radixDayNumber, and radixEnd is the next
	 * day's start.
	 */
	private double radixDayNumber, radixStart, radixEnd;
	/**
	 * Three zero hours of the time scale, for the previous, current and next day, built by
	 * zeroHour.
	 */
	private double[] radixZeroHour;
	private int dayInteger, precision;
	private boolean rtl;
	
	public DateTime(TimePars time, DatePars date, LocationPars location, WeatherPars weather, Sun sun,
					boolean rtl, OptionPars options) throws Exception {
		try {
			this.time = time;
			this.date = date;
			if (!roughlyInRange(options))
				throw new Exception(
						"Date and time out of range: " +
						((date.getDateType() < 4) ? "radix " + date.getDayNumber() : "year " + date.getYear()));
			precision = options.getPrecision();
			this.rtl = rtl;
			// Each date and time computation below works from this day integer, not from the
			// fractional radix value.
			dayInteger = date.toRadixDayInteger(options);
			if (date.getDateType() < 4) {
				radixDayNumber = date.toDayNumber(options);
				return;
			}
			// The bounds must be set before zeroHour, which compares against radixStart.
			radixStart = radixDayStart(dayInteger, location, weather, sun);
			radixZeroHour = zeroHour(location, weather, sun);
			radixEnd = radixDayStart(dayInteger + 1, location, weather, sun);
			int radixIndex = 1; // 0, 1, or 2 = previous, current, or next day
			// Suppose a sunset-start date with day 100 running from 99.75 to 100.75 and zero hours
			// 99, 100 and 101, and suppose 20:00 gives a fraction of 0.8333. Then 100 + 0.8333 =
			// 100.8333 is not below the end, so index 0 is used and gives 99.8333, which lies
			// inside the day.
			radixDayNumber = radixZeroHour[radixIndex] +
						time.toFractionDay(dayInteger, date, location, weather, sun,
							radixStart, radixEnd, radixZeroHour, options);
			if (radixDayNumber >= radixEnd) {
				radixIndex = 0;
				radixDayNumber = radixZeroHour[radixIndex] +
						time.toFractionDay(dayInteger, date, location, weather, sun,
								radixStart, radixEnd, radixZeroHour, options);
			} else if (radixDayNumber < radixStart) {
				radixIndex = 2;
				radixDayNumber = radixZeroHour[radixIndex] +
						time.toFractionDay(dayInteger, date, location, weather, sun,
							radixStart, radixEnd, radixZeroHour, options);
			}
			// Rounding can carry the seconds into a new minute, hour or day, so the sum is rebuilt
			// and the index chosen again.
			round(location, weather, sun, options);
			radixDayNumber = radixZeroHour[radixIndex] +
					time.toFractionDay(dayInteger, date, location, weather, sun,
									radixStart, radixEnd, radixZeroHour, options);
			if (radixDayNumber >= radixEnd) {
				radixIndex = 0;
				radixDayNumber = radixZeroHour[radixIndex] +
						time.toFractionDay(dayInteger, date, location, weather, sun,
								radixStart, radixEnd, radixZeroHour, options);
			} else if (radixDayNumber < radixStart) {
				radixIndex = 2;
				radixDayNumber = radixZeroHour[radixIndex] +
						time.toFractionDay(dayInteger, date, location, weather, sun,
										radixStart, radixEnd, radixZeroHour, options);
			}
			if (!isInRange(options))
				throw new Exception("Date and time out of range.");
			// Time type 6 is seasonal time
			eve = (radixDayNumber < radixZeroHour[radixIndex] && time.getTimeType() != TimePars.SEASONAL
					|| time.getTimeType() == TimePars.SEASONAL &&
					time.getTimeValue().getHoursDegrees() < 6 && !time.isPm())
					&& date.startsAtSunset();
			// Night holds only for dates that do not start at sunset, once the instant is past the
			// riseSet result that radixDayStart uses as the sunset opening a sunset-start day.
			night = (radixDayNumber > sun.riseSet(dayInteger, true, true, 0, true, 90,
					sun, location, weather).getRiseSetTime())
					&& !date.startsAtSunset();
		} catch (Exception e) {
			// Any failure is rethrown as a plain Exception that keeps only the message.
			throw new Exception(e.getMessage());
		}
	}
	
	public DateTime(LocalDateTime now, int precision, int dateType, int timeType, boolean hour24,
					LocationPars location, WeatherPars weather, Sun sun,
					boolean rtl, ResourceBundle messages, OptionPars options, int precisionChange) throws Exception {
		// The clock reading is taken as UTC. For example, 129600 epoch seconds gives 1.5 days,
		// which is floored to SECOND_PECISION_IN_DAYS + precision digits and then shifted by
		// UNIX_EPOCH. The precision argument only sets this flooring; fromRadix takes its own
		// precision from options.
		double dayNumber = MathUtil.round(now.toEpochSecond(ZoneOffset.UTC) / 86400.0, DatePars.SECOND_PECISION_IN_DAYS + precision, MathUtil.FLOOR) +
				DatePars.UNIX_EPOCH;
		// fromRadix sets date and time, which are still null at this point.
		fromRadix(dayNumber,
				timeType, hour24, dateType, location, weather, sun,
				messages, options, rtl, precisionChange);
	}
	
	public DateTime(double radixDayNumber,
					int timeType, boolean hour24, int dateType,
					LocationPars location, WeatherPars weather, Sun sun, ResourceBundle messages,
					OptionPars options, boolean rtl, int precisionChange) throws Exception {
		fromRadix(radixDayNumber, timeType, hour24, dateType, location, weather,
					sun, messages, options, rtl, precisionChange);
	}
	
	/**
	 * Draws a new random date, and a time too for date types 4 and up, until isInRange accepts the
	 * result.
	 */
	public void setRandomPars(OptionPars options) throws Exception {
		precision = options.getPrecision();
		do {
			date.setRandomPars();
			if (date.getDateType() >= 4)
				time.setRandomPars(precision);
		} while (!isInRange(options));
	}
	
	public void fromRadix(double radixDayNumber,
					int timeType, boolean hour24, int dateType,
					LocationPars location, WeatherPars weather, Sun sun, ResourceBundle messages,
					OptionPars options, boolean rtl, int precisionChange) throws Exception {
		precision = options.getPrecision() + precisionChange;
		this.radixDayNumber = radixDayNumber;
		if (!radixIsInRange())
			throw new Exception("Date and time out of range.");
		// Start from the floor of the radix value; for dates with a time of day the loops below
		// shift this guess to the day whose bounds enclose the instant.
		dayInteger = (int)Math.floor(radixDayNumber);
		if (dateType < 4) { // No need for iterations.
			date = DatePars.toDatePars(radixDayNumber, dateType, messages, options);
			time = new TimePars(timeType, hour24, false,
								new DMS(0, 0, 0.0, 0, messages), false, false, true, messages);
			return;
		}
		radixStart = Double.POSITIVE_INFINITY;
		int dayShift = 0;
		// Starts at infinity so that the loop runs at least once. date and time are rebuilt on
		// each pass before radixDayStart, which reads startsAtSunset and the time type from them.
		// dayShift steps back while the candidate day still starts after the instant.
		while (radixStart > radixDayNumber) {
			date = DatePars.toDatePars(dayInteger + dayShift, dateType, messages, options);
			time = new TimePars(timeType, hour24, false,
								new DMS(0, 0, 0.0, 0, messages), false, false, true, messages);
			radixStart = radixDayStart(dayInteger + dayShift, location, weather, sun);
			dayShift -= (radixStart > radixDayNumber) ? 1 : 0;
		}
		radixEnd = Double.NEGATIVE_INFINITY;
		// Steps forward while the next day starts at or before the instant. Suppose sunsets fall
		// at .75 and the radix value is 100.9 on a sunset-start date: day 100 starts at 99.75 but
		// ends at 100.75, so dayShift becomes 1, and day 101, from 100.75 to 101.75, ends the
		// loop.
		while (radixEnd <= radixDayNumber) {
			date = DatePars.toDatePars(dayInteger + dayShift, dateType, messages, options);
			time = new TimePars(timeType, hour24, false,
								new DMS(0, 0, 0.0, 0, messages), false, false, true, messages); 
			radixStart = radixDayStart(dayInteger + dayShift, location, weather, sun);
			radixEnd = radixDayStart(dayInteger + dayShift + 1, location, weather, sun);
			dayShift += (radixEnd <= radixDayNumber) ? 1 : 0;
		}
		dayInteger += dayShift;
		radixZeroHour = zeroHour(location, weather, sun);
		// The clock reading is derived from the instant, the day bounds and the previous day's
		// zero hour.
		time = TimePars.toTime(radixDayNumber, timeType, radixZeroHour[0],
								radixStart, radixEnd,
								messages, hour24, location, sun, weather);
		round(location, weather, sun, options);
		eve = (radixDayNumber < radixZeroHour[1] && time.getTimeType() != TimePars.SEASONAL
				|| time.getTimeType() == TimePars.SEASONAL &&
				time.getTimeValue().getHoursDegrees() < 6 && !time.isPm()) &&
				date.startsAtSunset();
		night = (!date.startsAtSunset()
				&& radixDayNumber > sun.riseSet(dayInteger, true, true, 0, true, 90,
						sun, location, weather).getRiseSetTime());
		this.rtl = rtl;
	}
	
	private boolean roughlyInRange(OptionPars options) {
		// Date types below 4 are judged by their radix day number, and the other types by their
		// year.
		if ((date.getDateType() < 4 && Math.abs(date.toRadixDayNumber(options)) <= MAX_APPROX_RADIX)
				|| (date.getDateType() >= 4 && Math.abs(date.getYear()) <= MAX_APPROX_YEAR))
			return true;
		return false;
	}
	
	private boolean radixIsInRange() {
		if (Math.abs(radixDayNumber) <= MAX_RADIX)
			return true;
		return false;
	}
	
	private boolean isInRange(OptionPars options) {
		if (roughlyInRange(options) && radixIsInRange())
			return true;
		return false;
	}
	
	public int getDateType() {
		return date.getDateType();
	}
	
	public int getTimeType() {
		return time.getTimeType();
	}
	
	public boolean isHour24() {
		return time.isHour24();
	}

	public boolean isDst() {
		return time.isDst();
	}
	
	public boolean isDstDuringClockChange() {
		return time.isDstDuringClockChange();
	}
	
	public boolean isEve() {
		return eve;
	}

	public boolean isNight() {
		return night;
	}
	
	public void setPrecision(int precision) {
		this.precision = precision;
	}
	
	public boolean validTime() {
		boolean isValid = (date.getDateType() < 4) ||
				MathUtil.between(radixDayNumber, radixStart, radixEnd, true, false);
		if (!isValid)
			System.out.println("Invalid time in DateTime: radixDayNumber: " + radixDayNumber +
					", radixStart: " + radixStart + ", radixEnd: " + radixEnd + ".");
		return isValid;
	}
	
	public String toString(LocationPars location, WeatherPars weather, Sun sun, boolean writeType)
							throws Exception {
		if (validTime()) {
			if (date.getDateType() < 4)
				return date.toString(precision, eve, night, rtl, writeType, false, true);
			else
				return date.toString(precision, eve, night, rtl, writeType, false, true)
						+ " " + time.toString(precision, writeType, rtl, radixDayNumber, location);
		} else {
			return "Invalid time: \""
					+ time.toString(precision, writeType, rtl, radixDayNumber, location)
					+ "\" for date "
					+ date.toString(precision, eve, night, rtl, writeType, false, true);
		}
	}
	
	public double timeHours() {
		return time.getTimeHours();
	}

	public String noRepeatDate(LocationPars location, WeatherPars weather, Sun sun,
			int lastDayInteger, boolean writeType, boolean rtl, boolean allowNight) {
		// The rtl argument here overrides the field.
		if (!validTime() && !allowNight)
			return "Invalid time: \""
					+ time.toString(precision, writeType, rtl, radixDayNumber, location)
					+ "\" for date "
					+ date.toString(precision, eve, night, rtl, writeType, false, true);
		else if (date.getDateType() < 4)
			return date.toString(precision, eve, night, rtl, writeType, false, true);
		else if (validTime() && (dayInteger != lastDayInteger) && !(dayInteger == lastDayInteger + 1 && allowNight && eve))
			return date.toString(precision, eve, night, rtl, writeType, false, true)
					+ " " + time.toString(precision, writeType, rtl, radixDayNumber, location);
		else
			return time.toString(precision, writeType, rtl, radixDayNumber, location);
	}
	
	public double getRadixDayNumber() {
		return radixDayNumber;
	}
	
	public int getDayInteger() {
		return dayInteger;
	}
	
	/**
	 * A sunset-start date begins at the sunset of the previous day number. Otherwise the start
	 * follows the time type: for example, a zone offset of +2 hours gives dayNumber - 2/24, and a
	 * longitude of 90 gives dayNumber - 0.25. Seasonal time uses the midpoint between the previous
	 * sunset and this sunrise.
	 */
	public double radixDayStart(int dayNumber, LocationPars location, WeatherPars weather, Sun sun) throws Exception {
		if (date.startsAtSunset())
			return sun.riseSet(dayNumber - 1, true, true, 0, true, 90, sun, location, weather).getRiseSetTime();
		switch (time.getTimeType()) {
		case TimePars.UTC:
		case TimePars.GMST:
			return dayNumber;
		case TimePars.LOCAL_T:
			return dayNumber - LocalTime.getTz(dayNumber, location, true, false) / 24.0;
		case TimePars.MEAN_SOLAR:
		case TimePars.LST:
			return dayNumber - location.getLongitude() / 360.0;
		case TimePars.TRUE_SOLAR:
			return TrueSolar.zeroHour(dayNumber, location, weather, sun);
		case TimePars.SEASONAL:
			double sunset = sun.riseSet(dayNumber - 1,
					true, true, 0, true, 90, sun, location, weather).getRiseSetTime();
			double sunrise = sun.riseSet(dayNumber,
					false, true, 0, true, -90, sun, location, weather).getRiseSetTime();
			return (sunrise + sunset) / 2;
		default:
			throw new Exception("radixDayStart: Invalid time.timeType: " + time.getTimeType());
		}
	}
	
	public double dayStart(double radixDayNumber, int dayInteger, LocationPars location,
			WeatherPars weather, Sun sun, OptionPars options) throws Exception {
		// Returns the offset of the instant from the previous sunset on sunset-start dates and for
		// seasonal time. The other types return a fixed offset, or the instant less the result of
		// sun.meridian.
		if (date.startsAtSunset() || time.getTimeType() == TimePars.SEASONAL)
			return radixDayNumber - sun.riseSet(dayInteger - 1, true, true,
									0, true, 90, sun, location, weather).getRiseSetTime();
		if (time.getTimeType() == TimePars.UTC || time.getTimeType() == TimePars.GMST)
			return 0;
		if (time.getTimeType() == TimePars.LOCAL_T) {
			// The first offset estimates where the day starts; the offset is then read again at
			// the day integer moved back by that estimate, and the second value, in days, is
			// returned.
			double tz = LocalTime.getTz(date.toRadixDayInteger(options), location, true, false) / 24.0;
			return LocalTime.getTz(date.toRadixDayInteger(options) - tz, location, false, false) / 24.0;
		}
		if (time.getTimeType() == TimePars.MEAN_SOLAR || time.getTimeType() == TimePars.LST)
			return location.getLongitude() / 360.0;
		return radixDayNumber - sun.meridian(dayInteger, -180, 0, location, weather);
	}
	
	public double hourStart(double radixStartOfDay, int dayInteger, LocationPars location,
			WeatherPars weather, Sun sun) throws Exception {
		// Returns 0 where the day begins at the scale's own zero hour: seasonal time on
		// sunset-start dates, or a UTC, local, mean solar or true solar clock on other dates. GMST
		// and LST never take this path, so their start hour is always computed from the clock.
		if ((date.startsAtSunset() && time.getTimeType() == TimePars.SEASONAL)
				|| (!date.startsAtSunset() &&
						(time.getTimeType() == TimePars.UTC || time.getTimeType() == TimePars.LOCAL_T ||
						 time.getTimeType() == TimePars.MEAN_SOLAR || time.getTimeType() == TimePars.TRUE_SOLAR)))
			return 0;
		switch (time.getTimeType()) {
			case TimePars.UTC:
				return Utc.startOfDayHour(radixStartOfDay);
			case TimePars.LOCAL_T:
				return LocalTime.startOfDayHour(radixStartOfDay, dayInteger, time.isDst(), location);
			case TimePars.MEAN_SOLAR:
				return MeanSolar.startOfDayHour(radixStartOfDay, location.getLongitude());
			case TimePars.TRUE_SOLAR:
				return TrueSolar.startOfDayHour(radixStartOfDay, dayInteger, location, weather, sun);
			case TimePars.GMST:
				return Gmst.radixToHours(radixStartOfDay);
			case TimePars.LST:
				return Lst.startOfDayHour(radixStartOfDay, location.getLongitude());
			case TimePars.SEASONAL:
				return 6.0;
			default:
				throw new Exception("DateTime.hourStart: invalid time type: " + time.getTimeType());
		}
	}

	public double[] zeroHour(LocationPars location, WeatherPars weather, Sun sun) throws Exception {
		// 0: previous day's zero hour, 1: current day's zero hour 2: next day's zero hour
		double[] retVal = new double[3];
		// Requires radixStart, because a current zero hour that falls before the day's start moves
		// the whole window one day later.
		retVal[1] = findZeroHour(dayInteger, location, weather, sun);
		retVal[2] = findZeroHour(dayInteger + 1, location, weather, sun);
		if (retVal[1] < radixStart) {
			retVal[0] = retVal[1];
			retVal[1] = retVal[2];
			retVal[2] = findZeroHour(dayInteger + 2, location, weather, sun);
		} else
			retVal[0] = findZeroHour(dayInteger - 1, location, weather, sun);
		return retVal;
	}
	
	private double findZeroHour(int localDayInteger, LocationPars location, WeatherPars weather, Sun sun) throws Exception {
		switch (time.getTimeType()) {
			case TimePars.UTC:
				return Utc.zeroHour(localDayInteger);
			case TimePars.LOCAL_T:
				return LocalTime.zeroHour(localDayInteger, location);
			case TimePars.MEAN_SOLAR:
				return MeanSolar.zeroHour(localDayInteger, location.getLongitude());
			case TimePars.TRUE_SOLAR:
				return TrueSolar.zeroHour(localDayInteger, location, weather, sun);
			case TimePars.GMST:
				return Gmst.zeroHour(localDayInteger);
			case TimePars.LST:
				return Lst.zeroHour(localDayInteger, location.getLongitude());
			case TimePars.SEASONAL:
				return Seasonal.zeroHour(localDayInteger, sun, location, weather);
			default:
				throw new Exception("DateTime.hourStart: invalid time type: " + time.getTimeType());
		}
	}
	
	private void round(LocationPars location, WeatherPars weather, Sun sun, OptionPars options) throws Exception {
		if (date.isRadix()) {
			// Radix dates only round the day number, with half-even rounding at second precision
			// plus precision digits.
			date.setDayNumber(MathUtil.round(date.getDayNumber(),
											precision + DatePars.SECOND_PECISION_IN_DAYS,
										  MathUtil.HALF_EVEN));
			return;
		}
		double secondsRounded, tz = 0, tzRounded = 0, seconds = time.getTimeValue().getSeconds();
		// For example, 59.9996 s at precision 3 rounds to 60.000 and takes the carry branch below.
		// Below whole seconds the time is shown to the minute, so the seconds round to 0 or 60.
		secondsRounded = precision < 0 ? 60 * MathUtil.round(seconds / 60, 0, MathUtil.HALF_EVEN) : MathUtil.round(seconds, precision, MathUtil.HALF_EVEN);
		if (time.getTimeType() == TimePars.LOCAL_T) {
			tz = LocalTime.getTz(radixDayNumber, location, false, false);
			// The offset is read again at the instant moved by the rounding amount, so a clock
			// change that the rounding crosses also shifts the reading: whole-hour changes adjust
			// the hours, and other changes shift the whole value.
			tzRounded = LocalTime.getTz(radixDayNumber + (secondsRounded - seconds) / 86400, location, false, false);
			double tzChange = tzRounded - tz;
			if (Math.abs(tzChange - (int)tzChange) > 0.00001)
				time.setTimeValue(new DMS(time.getTimeValue().toDouble() + tzChange, 0, time.getMessages()));
			else
				time.getTimeValue().setHoursDegrees(time.getTimeValue().getHoursDegrees() + (int)(tzRounded - tz));
		}
		if (secondsRounded < 60.0)
			time.getTimeValue().setSeconds(secondsRounded);
		else {
			secondsRounded = 0;
			time.getTimeValue().setSeconds(secondsRounded); // Reset seconds before incrementing minutes
			time.getTimeValue().incrementMinutes();
			// The trial instant is built from the current day's zero hour, and a carry past either
			// bound moves the date and the day bounds with it.
			double trialRadix = radixZeroHour[1] + time.toFractionDay(dayInteger, date, location, weather, sun,
					radixStart, radixEnd, radixZeroHour, options);
			if (trialRadix >= radixEnd) {
				date.incrementDate();
				// dayInteger must be advanced before the new end is computed from dayInteger + 1.
				// The old end becomes the new start, and the rounded instant, which lies in the new
				// day, is the instant.
				dayInteger++;
				radixStart = radixEnd;
				radixDayNumber = trialRadix;
				radixEnd = radixDayStart(dayInteger + 1, location, weather, sun);
			} else if (trialRadix < radixStart) {
				date.decrementDate();
				dayInteger--;
				radixEnd = radixStart;
				radixStart = radixDayStart(dayInteger, location, weather, sun);
			}
			// After the carry, a reading of exactly 24.0 wraps to hour 0. On a 12-hour clock, 12.0
			// flips the pm flag (seasonal time also resets to hour 0) and 13.0 becomes 1.
			double hours = time.getTimeValue().toDouble();
			if (hours == 24.0)
				time.getTimeValue().setHoursDegrees(0);
			else if (hours == 12.0 && !time.isHour24()) {
				time.setPm(!time.isPm());
				if (time.getTimeType() == TimePars.SEASONAL)
					time.getTimeValue().setHoursDegrees(0);
			} else if (hours == 13.0 && !time.isHour24() && time.getTimeType() != TimePars.SEASONAL)
				time.getTimeValue().setHoursDegrees(1);
		}
	}

	public TimePars getTime() {
		return time;
	}
	
	public DatePars getDate() {
		return date;
	}
}
