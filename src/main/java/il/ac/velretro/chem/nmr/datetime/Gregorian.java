package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

    /**
     * Conversions between dates of the Gregorian calendar and day numbers.
     */
public class Gregorian {
        public final static String[] MONTH_KEY = {
                "january", "february", "march", "april",
                "may", "june", "july", "august", "september",
                "october", "november", "december",
        };

        /**
         * Day number 1 is January 1 of year 1 in toDayInteger.
         */
        private final static int EPOCH = 1;

        private final static int DAYS_IN_YEAR = 365;

        public final static int MONTHS_IN_YEAR = 12;

        /**
         * long, medium, and short cycle lengths, in years
         */
        private final static int LONG_CYCLE = 400;
        private final static int MEDIUM_CYCLE = 100;
        private final static int SHORT_CYCLE = 4;

        private static final int FEBRUARY = 2;
        private static final int MARCH = 3;
        private static final int APRIL = 4;
        private static final int JUNE = 6;
        private static final int SEPTEMBER = 9;
        private static final int NOVEMBER = 11;

        /**
         * the number of days in each length of month
         */
        private static final int LONG_MONTH = 31;
        private static final int MEDIUM_MONTH = 30;
        private static final int SHORT_FEBRUARY = 28;
        private static final int LONG_FEBRUARY = 29;

        /**
         * Factor and shifts used to convert between month and day of year, treating February as a 30-day month.
         */
        private static final int MONTH_FACTOR = 367;
        /**
         * (367 * m - 362) / 12 counts the days before month m with February as 30: 0 for January,
         * 31 for February, 61 for March. toDayInteger then takes 1 or 2 days off from March on.
         */
        private static final int TO_DAY_MONTH_SHIFT = 362;
        /**
         * (12 * d + 373) / 367 gives the month for d days after January 1 on the same 30-day
         * February: d = 30 gives 1, d = 31 gives 2.
         */
        private static final int TO_GREGORIAN_MONTH_SHIFT = 373;

        public static String monthName(int monthNo, ResourceBundle messages) throws ArrayIndexOutOfBoundsException {
            if ( ! MathUtil.between(monthNo, 1, MONTHS_IN_YEAR, true, true) )
                throw new ArrayIndexOutOfBoundsException("Invalid month number in Gregorian monthName: " + monthNo);
            return messages.getString( MONTH_KEY[ monthNo - 1 ]);
        }

        /**
         * Take a date and increment one day.
         *
         * @param date the date in DatePars.
         */
        public static void incrementDate(DatePars date) {
            int maxDays = daysInMonth(date.getMonth(), date.getSignedYear(date.getYear()));
            int dateOfMonth = date.getDateOfMonth();
            if (dateOfMonth < maxDays) date.setDateOfMonth(date.getDateOfMonth() + 1);
            else {
                date.setDateOfMonth(1);
                int month = date.getMonth();
                if (month < MONTHS_IN_YEAR) date.setMonth(date.getMonth() + 1);
                else {
                    date.setMonth(1);
                    int year = date.getYear();
                    // Before the common era years count down, and year 1 is followed by year 1 of
                    // the common era, with no year 0.
                    if (date.isCe()) date.setYear(date.getYear() + 1);
                    else if (year > 1) date.setYear(date.getYear() - 1);
                    else date.setCe(true);
                }
            }
        }

        public static void decrementDate(DatePars date) {
            int dateOfMonth = date.getDateOfMonth();
            if (dateOfMonth > 1) date.setDateOfMonth(date.getDateOfMonth() - 1);
            else {
                int month = date.getMonth();
                // In January the previous month is December, which has 31 days in any year.
                int maxDays = month > 1 ? daysInMonth(date.getMonth() - 1, date.getSignedYear(date.getYear()))
                        : daysInMonth(MONTHS_IN_YEAR, date.getYear() - 1);
                date.setDateOfMonth(maxDays);
                if (month > 1) date.setMonth(date.getMonth() - 1);
                else {
                    date.setMonth(MONTHS_IN_YEAR);
                    if (date.isCe()) date.setYear(date.getYear() - 1);
                    else date.setYear(date.getYear() + 1);
                }
            }
        }

        /**
         * Check if a year is a leap year In the Gregorian calendar; works for negative values.
         *
         * @param yearNo the signed year
         * @return true for a leap year
         */
        public static boolean isLeapYear(int yearNo) {
            // Java's % keeps the sign, but a zero remainder is unaffected, so -4 and -400 are leap
            // years and -100 is not.
            if (yearNo % SHORT_CYCLE == 0
                    && (yearNo % MEDIUM_CYCLE != 0 || yearNo % LONG_CYCLE == 0)) return true;
            else return false;
        }

        /**
         * Calculate the number of days in a month.
         *
         * @param monthNo 1 for January to 12 for December
         * @param yearNo  the year.
         * @return integral 30, 31 or 28/29.
         * @throws ArrayIndexOutOfBoundsException if monthNo out of range 1-12.
         */
        public static int daysInMonth(int monthNo, int yearNo) {
            if (!MathUtil.between(monthNo, 1, MONTHS_IN_YEAR, true, true))
                throw new ArrayIndexOutOfBoundsException("Invalid month number in Gregorian daysInMonth: " + monthNo);
            if (monthNo == APRIL || monthNo == JUNE || monthNo == SEPTEMBER || monthNo == NOVEMBER)
                return MEDIUM_MONTH;
            else if (monthNo == FEBRUARY) return isLeapYear(yearNo) ? LONG_FEBRUARY : SHORT_FEBRUARY;
            else return LONG_MONTH;
        }

        /**
         * calculate day number in integral form.
         * @param date date to be evaluated
         * @return int value representing the date.
         */
        public static int toDayInteger(DatePars date) {
            int yearNo = date.getSignedYear(date.getYear());
            int yearMinusOne = yearNo - 1;
            int dayNo = EPOCH - 1;
            // floorDiv rounds negative years down, so leap days before year 1 are counted
            // correctly. For 1 March 2000: 365 * 1999 + 499 - 19 + 4 + 61 + 1 = 730181, less 1 for
            // the leap year gives 730180.
            dayNo += DAYS_IN_YEAR * yearMinusOne + Math.floorDiv(yearMinusOne, SHORT_CYCLE)
                    - Math.floorDiv(yearMinusOne, MEDIUM_CYCLE) + Math.floorDiv(yearMinusOne, LONG_CYCLE)
                    + (MONTH_FACTOR * date.getMonth() - TO_DAY_MONTH_SHIFT) / MONTHS_IN_YEAR
                    + date.getDateOfMonth();
            // The month term counts February as 30 days; 1 or 2 days are taken off from March on.
            if (date.getMonth() > FEBRUARY && isLeapYear(yearNo)) dayNo -= 1;
            else if (date.getMonth() > FEBRUARY) dayNo -= 2;
            return dayNo;
        }

        /**
         * Calculate the Gregorian date from a day number.
         *
         * @param dayNoLocal the day number
         * @return the date.
         */
        public static DatePars toGregorian(double dayNoLocal, ResourceBundle messages, OptionPars options) {
            // floor takes a fractional or negative day number to the day containing it.
            int intDayNo = (int) Math.floor(dayNoLocal);
            int year = toYear(intDayNo);
            //Start from January 1st of the year.
            DatePars retVal = new DatePars(DatePars.GREGORIAN, intDayNo, 1, 1, year, true, messages, options);
            int priorDays = intDayNo - toDayInteger(retVal);
            retVal.setMonth(MARCH);
            int correction = 0;
            // The correction restores the 30-day February assumed by the month formula; before
            // March none is needed.
            if (intDayNo >= toDayInteger(retVal)) correction = isLeapYear(year) ? 1 : 2;
            retVal.setMonth((MONTHS_IN_YEAR * (priorDays + correction) + TO_GREGORIAN_MONTH_SHIFT) / MONTH_FACTOR);
            retVal.setDateOfMonth(intDayNo - toDayInteger(retVal) + 1);
            return retVal;
        }

        /**
         * Calculates the Gregorian year of a given day number.
         *
         * @param dayNo the day number
         * @return the year.
         */
        public static int toYear(int dayNo) {
            final int DAYS_IN_400_YEARS = 146097;
            final int DAYS_IN_100_YEARS = 36524;
            final int DAYS_IN_4_YEARS = 1461;

            // Days since day 1; floorMod keeps each remainder non-negative for days before it.
            final int d0 = dayNo - 1;
            final int n400 = Math.floorDiv(d0, DAYS_IN_400_YEARS);
            final int d1 = Math.floorMod(d0, DAYS_IN_400_YEARS);
            final int n100 = Math.floorDiv(d1, DAYS_IN_100_YEARS);
            final int d2 = Math.floorMod(d1, DAYS_IN_100_YEARS);
            final int n4 = Math.floorDiv(d2, DAYS_IN_4_YEARS);
            final int d3 = Math.floorMod(d2, DAYS_IN_4_YEARS);
            final int n1 = Math.floorDiv(d3, DAYS_IN_YEAR);
            int year = LONG_CYCLE * n400 + MEDIUM_CYCLE * n100 + SHORT_CYCLE * n4 + n1;
            // For day 146097, d1 = 146096 gives n100 = 4 and n1 = 0, so the year stays 400 and the
            // day is 31 December of year 400.
            if (n1 < SHORT_CYCLE && n100 < SHORT_CYCLE) year += 1; //the last day of a leap cycle belongs to the year before
            return year;
        }
    }
