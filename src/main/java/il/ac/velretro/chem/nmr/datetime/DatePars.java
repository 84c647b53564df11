/*
 * Holds one date either as a continuous day count (fixed, JD, JDE, MJD) or as day, month, year and
 * era fields in one of four calendars, and converts between the two forms. Each conversion, step
 * and name lookup is handed to the static class for the current dateType. Constructors fill the
 * fields from a LocalDateTime, from raw values or from an ISO string. The calendar-dependent
 * methods read the dateType field, so it must be set before any conversion is requested.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ResourceBundle;

    public class DatePars {
		//calendar type, one of the constants below
		private int dateType;
		//day number of the Unix epoch
		static final int UNIX_EPOCH = 719163;
		//date types' definitions
		public static final int FIXED = 0; //Fixed, Rata Die, Absolute
		public static final int JD =    1; //Julian Date
		public static final int JDE =   2; //Julian Ephemeris Date
	 	public static final int MJD =   3; //Modified Julian Date
		public static final int GREGORIAN = 4; //Gregorian calendar
	 	public static final int JULIAN = 5;    //Julian calendar
	 	public static final int HEBREW = 6;  //Hebrew lunisolar calendar
	 	public static final int ISLAMIC = 7;  //Islamic Hijri calendar
	 	
	 	private static final int DAYS_IN_WEEK = 7;
	 	public static final String DATE_TYPE_KEY = "dateType";
	 	public static final int DEFAULT_DATE_TYPE = GREGORIAN;
		private double dayNumber;
		
		private int dateOfMonth;
		private int month;
		private int year;
		private boolean ce;
		
		private OptionPars options;
		
	 	/**
	 	 * log10(86400) is about 4.94, which rounds to 5. This is the number of decimal digits of a
	 	 * day that resolve one second.
	 	 */
	 	public static final int SECOND_PECISION_IN_DAYS = (int)Math.round(Math.log10(24*60*60));
 	 	
	 	private ResourceBundle messages;
	 	/**
	 	 * Takes the wall-clock time as if it were UTC. For example, 1970-01-02T12:00 gives 129600
	 	 * / 86400 = 1.5, so dayNumber is 719164.5.
	 	 */
	 	public DatePars(LocalDateTime now, ResourceBundle messages, OptionPars options) {
	 		dateType = GREGORIAN;
	 		dayNumber = now.toEpochSecond(ZoneOffset.UTC)/(24*60*60.0)+UNIX_EPOCH; 
	 		dateOfMonth = now.getDayOfMonth();
	 		month = now.getMonthValue();
	 		year = now.getYear();
	 		ce = true;
	 		this.messages = messages; 
	 		this.options = options;
	 	}
	 	
	 	/**
	 	 * Same as the constructor above, but the day fraction is cut down with MathUtil.round in
	 	 * FLOOR mode, using SECOND_PECISION_IN_DAYS + precision as its precision argument.
	 	 */
	 	public DatePars(LocalDateTime now, int precision, ResourceBundle messages, OptionPars options) {
	 		dateType = GREGORIAN;
	 		dayNumber = MathUtil.round(now.toEpochSecond(ZoneOffset.UTC)/(24*60*60.0), SECOND_PECISION_IN_DAYS + precision, MathUtil.FLOOR)+UNIX_EPOCH; 
	 		dateOfMonth = now.getDayOfMonth();
	 		month = now.getMonthValue();
	 		year = now.getYear();
	 		ce = true;
	 		this.messages = messages; 
	 		this.options = options;
	 	}
	 	
	 	public DatePars(int dateType, double dayNumber, int dateOfMonth, int month, int year, boolean ce, ResourceBundle messages, OptionPars options) {
	 		this.dateType = dateType;
	 		this.dayNumber = dayNumber;
	 		this.dateOfMonth = dateOfMonth;
	 		this.month = month;
	 		this.year = year;
	 		this.ce = ce;
	 		this.messages = messages;
	 		this.options = options;
	 	}	
	 	
	 	/**
	 	 * Expects "yyyy-MM-dd" with exactly two-digit month and day, and at least one year digit.
	 	 * A leading minus is removed before the split and then put back on the year. For example,
	 	 * "-0044-03-15" gives year -44 with ce still true, so the year is kept in signed form.
	 	 */
	 	public DatePars(int dateType, String isoDate, ResourceBundle messages, OptionPars options) throws Exception{
	 		this.dateType = dateType;
	 		boolean negative = isoDate.startsWith("-");
	 	 	String[] strDate = (negative ? isoDate.substring(1) : isoDate).split("-");
	 	 	if (negative) strDate[0] = "-" + strDate[0];
	 		if (strDate.length != 3 || strDate[0].length() < 1 
	 				|| strDate[1].length() !=2 || strDate[2].length() != 2) 
	 			throw new Exception("Invalid iso date trying to create DatePars: "+isoDate);
			this.dateOfMonth = Integer.parseInt(strDate[2]); 
			this.month = Integer.parseInt(strDate[1]); 
			this.year = Integer.parseInt(strDate[0]); 
	 		this.ce = true;
	 		this.messages = messages;
	 		// Receives the options argument directly, because the options field is assigned only
	 		// after this call.
	 		dayNumber = toDayNumber(options);
	 		this.options = options;
	 	}

		/**
		 * Compares the type and the calendar fields only, so dayNumber takes no part in the
		 * result.
		 */
		public boolean isEqualTo(DatePars date) {
			if  (dateType==date.getDateType() && dateOfMonth==date.getDateOfMonth() && month == date.getMonth() &&
				year==date.getYear() && ce == date.isCe())
				return true;
			return false;
		}

		/**
		 * Picks one of the eight types uniformly. Types 4 and up are the calendar types.
		 */
		public void setRandomPars() throws Exception {
			dateType = (int)(Math.random()*8);
			if (dateType >=4 ) {
				//draw dates until one falls within the supported range
				dayNumber = 2.191455E07;
				// Redraws the whole date until its converted day number lies within
				// DateTime.MAX_RADIX in absolute value.
				while (Math.abs(dayNumber)>DateTime.MAX_RADIX) {
					year = (int)(Math.random()*70000)-35000;
					// yearNo keeps the signed year for the month and day lookups. year itself may
					// be changed to a BCE count, for example -43 becomes 44 when ce is false.
					int yearNo = year;
					ce = true;
					if (year<=0) {
						ce = Math.random()>=0.5 ? true : false;
						if (!ce) year = 1-year;
					}
					int monthsInYear = dateType==HEBREW ? Hebrew.monthsInYear(yearNo) : 12;
					month = ((int)(Math.random() * monthsInYear)) + 1;
					
					// Types with no case in the switch keep 28 days.
					int daysInMonth = 28; 
					switch (dateType) {
						case HEBREW: daysInMonth=Hebrew.daysInMonth(month, yearNo); break;
						case ISLAMIC: daysInMonth=Islamic.daysInMonth(month, yearNo); break;
						case JULIAN: daysInMonth=Julian.daysInMonth(month, yearNo); break;
						case GREGORIAN: daysInMonth=Gregorian.daysInMonth(month, yearNo); break;
					}
					dateOfMonth = ((int)(Math.random() * daysInMonth)) + 1;	
					
					dayNumber = toDayNumber(options);
				}
			}
			else {
				// Draws a value uniformly in [-MAX_RADIX, MAX_RADIX) and then shifts it by the
				// epoch of the chosen day-count type.
				dayNumber = Math.random()*DateTime.MAX_RADIX*2 - DateTime.MAX_RADIX;
				switch (dateType) {
					case JD: dayNumber-= Jd.EPOCH;break;
					case JDE: dayNumber-= Jde.EPOCH;break;
					case MJD: dayNumber-= Mjd.EPOCH;break;
				}
			}
		}

		/**
		 * True for FIXED, JD, JDE and MJD, which keep only a day count.
		 */
		public boolean isRadix() {
			if (dateType<4) return true;
			return false;
		}

		public int getDateType() {
			return dateType;
		}

		public void setDateType(int dateType) {
			this.dateType = dateType;
		}

		public String getDateTypeKey() {
			return DateWindow.TYPE_MODEL[dateType];
		}

		public double getDayNumber() {
			return dayNumber;
		}
		
		/**
		 * For calendar types the result is an integer day. Unlike toRadixDayNumber, an unknown
		 * type throws here instead of returning 0.
		 */
		public double toDayNumber(OptionPars options) throws Exception {
			switch (dateType) {
				case FIXED : return Fixed.toDayNumber(this);
				case JD : return Jd.toDayNumber(this);
				case JDE : return Jde.toRadixDayNumber(this, options);
				case MJD : return Mjd.toDayNumber(this);
				case GREGORIAN: return Gregorian.toDayInteger(this);
				case JULIAN: return Julian.toDayInteger(this);
				case HEBREW: return Hebrew.toDayInteger(this);
				case ISLAMIC: return Islamic.toDayInteger(this);
				default: throw new Exception("Invalid date type in toRadixDayNumber: "+dateType);
			}
		}

		public void setDayNumber(double dayNumber) {
			this.dayNumber = dayNumber;
		}

		public int getDateOfMonth() {
			return dateOfMonth;
		}

		public void setDateOfMonth(int dateOfMonth) {
			this.dateOfMonth = dateOfMonth;
		}

		public int getMonth() {
			return month;
		}
		
		/**
		 * Calendar types step their own day, month and year fields through their calendar class.
		 * The day-count types just add one to dayNumber.
		 */
		public void incrementDate() {
			switch (dateType) {
				case ISLAMIC: Islamic.incrementDate(this); break;
				case HEBREW: Hebrew.incrementDate(this); break;
				case GREGORIAN: Gregorian.incrementDate(this); break;
				case JULIAN: Julian.incrementDate(this); break;
				default: dayNumber++;
			}
		}
		
		public void decrementDate() {
			switch (dateType) {
				case ISLAMIC: Islamic.decrementDate(this); break;
				case HEBREW: Hebrew.decrementDate(this); break;
				case GREGORIAN: Gregorian.decrementDate(this); break;
				case JULIAN: Julian.decrementDate(this); break;
				default: dayNumber--;
			}
		}

		public String getMonthName() {
			switch (dateType) {
				case ISLAMIC: return Islamic.monthName(month, messages);
				case HEBREW: return Hebrew.monthName(month, getSignedYear(year), messages);
				case JULIAN:
				case GREGORIAN: return Gregorian.monthName(month, messages);
				default: return "";
			}
		}

		public boolean startsAtSunset() {
			return dateType==HEBREW || dateType==ISLAMIC;
		}

		public void setMonth(int month) {
			this.month = month;
		}

		public int getYear() {
			return year;
		}

		/**
		 * Converts a BCE count to astronomical numbering: 1 BCE becomes 0 and 44 BCE becomes -43.
		 */
		public int getSignedYear() {
			return ce ? year : -year+1;
		}
		
		/**
		 * Applies this object's era flag to the given year instead of the stored one.
		 */
		public int getSignedYear(int year) {
			return ce ? year : -year+1;
		}
		
		public void setYear(int year) {
			this.year = year;
		}

		public boolean isCe() {
			return ce;
		}

		public void setCe(boolean ce) {
			this.ce = ce;
		}

		public void setMessages(ResourceBundle messages) {
			this.messages = messages;
		}

		/**
		 * BCE years print as 1 - year, so 44 BCE prints as "-043" because the minus sign counts
		 * toward the width of 4.
		 */
		public String toDdmmyyyy() {
			return String.format("%02d", dateOfMonth)+"."+
					String.format("%02d", month)+"."+
					String.format("%04d", ce ? year : (1-year));
		}
		
		public String toString(int precision, boolean eve,  boolean night,  boolean rtl, 
							boolean writeType, boolean isoDate, boolean includeDayOfWeek) {
			String retVal = "";
			if (dateType>=4) {
				// ISO output returns at once, skipping the weekday, the eve and night text and the
				// type name.
				if (isoDate) return String.format("%04d", ce ? year : (1-year))+"-"+
								String.format("%02d", month)+"-"+
								String.format("%02d", dateOfMonth);

				if (rtl) retVal += eveNight(eve, night, rtl);
				if (includeDayOfWeek) retVal += dayOfWeek(toRadixDayInteger(options), (rtl?1:0))+", ";
				if (dateType==HEBREW && rtl) retVal += MathUtil.hebrewNumber(dateOfMonth);
				else retVal += MathUtil.ordinal(dateOfMonth, messages.getString("enUS").equals("English"));
				retVal += " " + (rtl ? "ב" : "") + getMonthName()+" ";
				if (dateType==HEBREW && rtl) retVal += MathUtil.hebrewNumber(year);
				else retVal += year;
				// The era is written when writeType is set and the year is positive, or always for
				// BCE dates.
				if (year>0 && writeType || !ce) retVal +=" "+ messages.getString(ce?"ce":"bce");
			}
			else {
				// Day-count types print dayNumber rounded half-even to seconds plus the requested
				// extra digits.
				retVal += String.valueOf(MathUtil.round(dayNumber, SECOND_PECISION_IN_DAYS+precision, MathUtil.HALF_EVEN));
			}
			// In left-to-right text the eve or night marker comes after the date. In right-to-left
			// text it was already put in front.
			if (!rtl) retVal += eveNight(eve, night, rtl);
			if (writeType) retVal += " " + messages.getString(getDateTypeKey());
			return retVal;
		}
		
		/**
		 * Eve wins over night when both are set.
		 */
		private String eveNight(boolean eve, boolean night, boolean rtl) {
			String prefix = rtl ? "" : " ";
			String suffix = rtl ? " " : "";
			if (eve) return prefix+messages.getString("eve");
			else if (night) return prefix+messages.getString("nighttime") + suffix;
			else return "";
		}		
	
		/**
		 * Returns 0 for an unknown type instead of throwing.
		 */
		public int toRadixDayInteger(OptionPars options) {
			switch (dateType) {
				case FIXED : 		return Fixed.toDayInteger(this);
				case JD : 			return Jd.toDayInteger(this);
				case JDE : 			return Jde.toDayInteger(this, options);
				case MJD : 			return Mjd.toDayInteger(this);
				case GREGORIAN: 	return Gregorian.toDayInteger(this);
				case JULIAN: 		return Julian.toDayInteger(this);
				case HEBREW: 		return Hebrew.toDayInteger(this);
				case ISLAMIC: 		return Islamic.toDayInteger(this);
				default: 			return 0;
			}
		}
		
		/**
		 * Same dispatch as toDayNumber, but returns 0 for an unknown type instead of throwing.
		 */
		public double toRadixDayNumber(OptionPars options) {
			switch (dateType) {
				case FIXED : 		return Fixed.toDayNumber(this);
				case JD : 			return Jd.toDayNumber(this);
				case JDE : 			return Jde.toRadixDayNumber(this, options);
				case MJD : 			return Mjd.toDayNumber(this);
				case GREGORIAN: 	return Gregorian.toDayInteger(this);
				case JULIAN: 		return Julian.toDayInteger(this);
				case HEBREW: 		return Hebrew.toDayInteger(this);
				case ISLAMIC: 		return Islamic.toDayInteger(this);
				default: 			return 0;
			}
		}

		/**
		 * Returns null for an unknown type.
		 */
		public static DatePars toDatePars(double radixDay, int dateType, ResourceBundle messages, OptionPars options) {
			switch (dateType) {
			case FIXED:	return Fixed.toFixed(radixDay, messages, options);
			case JD: return Jd.toJd(radixDay, messages, options);
			case JDE: return Jde.toJde(radixDay, messages, options);
			case MJD: return Mjd.toMjd(radixDay, messages, options);
			case GREGORIAN: return Gregorian.toGregorian(radixDay, messages, options);
			case JULIAN: return Julian.toJulian(radixDay, messages, options);
			case HEBREW: return Hebrew.toHebrew(radixDay, messages, options);
			case ISLAMIC: return Islamic.toIslamic(radixDay, messages, options);
			default: return null;
			}
		}

		public boolean isInRange() {
			try {
				// The range is narrowed by SAFETY_MARGIN. An ArithmeticException raised during
				// conversion is reported as out of range.
				if (Math.abs(toRadixDayNumber(options))-DateTime.SAFETY_MARGIN <=DateTime.MAX_RADIX) return true;
				else return false;
			} catch (ArithmeticException e) {
				return false;
			}
		}

		public static boolean isInRange(double dayNumber) {
			if (Math.abs(dayNumber)-DateTime.SAFETY_MARGIN <=DateTime.MAX_RADIX) return true;
			else return false;
		}

		public static int toDayOfWeek(int radixDayInteger) {
			// The extra +7 keeps negative days in range. For example, -1 % 7 = -1, and (-1 + 7) %
			// 7 = 6.
			return ((int)Math.floor(radixDayInteger)%DAYS_IN_WEEK + DAYS_IN_WEEK)%DAYS_IN_WEEK;
		}

		/**
		 * localeNo 0 selects English names and 1 selects the Hebrew row. Index 0 is Sunday, so day
		 * integers divisible by 7 give Sunday.
		 */
		public static String dayOfWeek(double radixDayInteger, int localeNo) {
			String[][]days = 
				{{"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"},
				{"יום ראשון", "יום שני", "יום שלישי", "יום רביעי", "יום חמישי", "יום שישי", "שבת"}};

			return days[localeNo][(((int)Math.floor(radixDayInteger)%DAYS_IN_WEEK+DAYS_IN_WEEK)%DAYS_IN_WEEK)];
		}

		@Override
		public DatePars clone() {
			// The copy shares the same messages and options objects.
			return new DatePars(dateType, dayNumber, dateOfMonth, month, year, ce, messages, options);
		}

		/**
		 * Returns a new object and leaves this one unchanged. For calendar types only the day,
		 * month, year and era fields move, and dayNumber is copied unchanged.
		 */
		public DatePars nextDay() {
			DatePars retVal = clone();
			retVal.setDateOfMonth(retVal.getDateOfMonth()+1);
			int daysInMonth, monthsInYear;
			switch (dateType) {
				case FIXED:
				case JD:
				case JDE:
				case MJD:
					// For day-count types only dayNumber moves. The dateOfMonth set just above has
					// no effect on them.
					retVal.setDayNumber(dayNumber+1);
					return retVal;
				case ISLAMIC: 
					daysInMonth = Islamic.daysInMonth(month, getSignedYear(year));
					monthsInYear = 12;
				break;
				case HEBREW:
					daysInMonth = Hebrew.daysInMonth(month, getSignedYear(year));
					monthsInYear = Hebrew.monthsInYear(getSignedYear(year));
				break;
				case GREGORIAN: 
					daysInMonth = Gregorian.daysInMonth(month, getSignedYear(year));
					monthsInYear = 12;
				break;
				case JULIAN: 
					daysInMonth = Julian.daysInMonth(month, getSignedYear(year));
					monthsInYear = 12;
				break;
				default: 
					return retVal;
			}
			if (dateOfMonth < daysInMonth) {
				retVal.setDateOfMonth(dateOfMonth+1);
				return retVal;
			}
			retVal.setDateOfMonth(1);
			if (month<monthsInYear) {
				retVal.setMonth(month+1);
				return retVal;
			}
			retVal.setMonth(1);
			// There is no year zero. After the last day of 1 BCE the result is 1 January of year 1
			// CE.
			if (year==1 && !ce) {
				retVal.setYear(1);
				retVal.setCe(true);
				return retVal;
			}
			// BCE years count down, so the year after 5 BCE is 4 BCE.
			retVal.setYear(year+(ce ? 1 : -1));
			return retVal;
		}
	}
