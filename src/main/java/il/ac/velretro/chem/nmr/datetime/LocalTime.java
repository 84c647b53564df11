/*
 * Converts between day numbers and local clock time. The offset comes from fixed settings or from
 * a list of zones ordered by their last day, each zone with optional daylight-saving start and end
 * rules. getTz and isDst match a zone, then test those rules. hourShiftSinceHourZero gives the -1,
 * 0 or +1 hour a clock change moved since local midnight. toLocal subtracts that shift from
 * elapsed hours and toFractionDay adds it to clock hours, both counting from the midnight that
 * zeroHour places.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

public class LocalTime {

    private static final int HOURS_IN_DAY = 24;

    /**
     * Clock hour, from 0 up to 24, at which the radix day starts: the start times 24 plus the
     * offset at that day's start, wrapped. For example, a start 0.95 into its day at offset +2
     * gives 22.8 + 2 = 24.8, which wraps to 0.8.
     */
    public static double startOfDayHour(
        double radixStartOfDay,
        int radixDayInteger,
        boolean dstDuringClockChange,
        LocationPars location
    ) {
        return MathUtil.floorMod(
            radixStartOfDay * HOURS_IN_DAY +
                getTz(radixDayInteger, location, true, dstDuringClockChange),
            HOURS_IN_DAY
        );
    }

    /**
     * Hours the clock is ahead of the day number, DST hour included. Fixed settings give the set
     * offset plus one if the DST flag is set. Otherwise it is the matched zone's standard offset,
     * plus one only if that zone's rules place the point inside DST.
     */
    public static double getTz(
        double radixDayNo,
        LocationPars location,
        boolean startDay,
        boolean dstDuringClockChange
    ) {
        double tzSt;
        int tzNo;
        double radixDayNoLocal;

        if (!location.isDstAuto()) {
            return location.getTz() + (location.isDst() ? 1 : 0);
        }

        tzNo = timeZoneIndex((int) Math.floor(radixDayNo), radixDayNo % 1.0,
                             dstDuringClockChange, location);
        tzSt = location.getTzs(tzNo).getHoursAhead();
        if (!location.getTzs(tzNo).hasDst()) {
            return tzSt;
        }

        // With startDay set, the day number moves back by the standard offset so the DST rules are
        // tested at local start of day. For example, offset +2 moves it back 2/24 of a day. The
        // start rule is tested an hour earlier, at 00:00 daylight time, as hourShiftSinceHourZero
        // tests it, so a change at midnight starts DST after the day's zero hour. The start must
        // also have passed an hour later, at the daylight-time reading the end rule is tested at,
        // so both rules are tested in the same year, also across 31 December and 1 January.
        radixDayNoLocal = radixDayNo - (startDay ? tzSt / 24.0 : 0.0);

        // A rule result of 3 is read here as the change having passed; for the end rule, 2 also
        // counts as ended.
        int dstStart = location.getTzs(tzNo).getDstStart().beforeOnAfter(
            radixDayNoLocal - (startDay ? 1.0 / 24.0 : 0.0),
            tzSt,
            false,
            false
        );
        // DST counts as started only if the start rule gives 3 both at the first tested point and
        // an hour after the local point.
        boolean dstStarted = (dstStart == 3 && location.getTzs(tzNo).getDstStart().beforeOnAfter(
            radixDayNoLocal + 1.0 / 24.0, tzSt, false, false) == 3);
        // After a start, the end rule is tested one more hour back, at local midnight on daylight
        // time: with offset +2, radixDayNo less 3/24.
        if (dstStarted && startDay) {
            radixDayNoLocal -= 1.0 / 24.0;
        }
        int dstEnd = location.getTzs(tzNo).getDstEnd().beforeOnAfter(
            radixDayNoLocal,
            tzSt,
            false,
            false
        );
        boolean dstEnded = (dstEnd == 3 || dstEnd == 2);

        // At latitude 0 and north, DST is the span from start to end. South of the equator the
        // span is taken to wrap the year end, so DST holds once started or while not yet ended.
        return location.getTzs(tzNo).getHoursAhead() +
            ((location.getLatitude() >= 0.0 &&
                dstStarted && !dstEnded) ||
                    (location.getLatitude() < 0.0 &&
                        (dstStarted || !dstEnded)) ? 1 : 0);
    }

    /**
     * True when the day number lies within the forward shift, in hours, of a zone boundary, so that
     * local time was skipped.
     */
    public static boolean impossibleTz(
            final DateTime dateTime,
            final LocationPars location
    ) {
        final double radixDayNumber = dateTime.getRadixDayNumber();
        final int tzNo = timeZoneIndex(
                (int) Math.floor(radixDayNumber),
                0.0,
                false,
                location);
        // Offsets of the previous, current and next zones; at either end of the list the current
        // offset is reused, so that side's shift is zero.
        final double[] tzHours = new double[3];
        tzHours[1] = location.getTzs(tzNo).getHoursAhead();
        tzHours[0] = tzNo > 0
                ? location.getTzs(tzNo - 1).getHoursAhead()
                : tzHours[1];
        tzHours[2] = tzNo < location.getNTzs() - 1
                ? location.getTzs(tzNo + 1).getHoursAhead()
                : tzHours[1];
        // A positive shift means clocks went forward at that boundary: offsets +2 then +3 give 1.
        final double[] tzShift = new double[2];
        tzShift[0] = tzHours[1] - tzHours[0];
        tzShift[1] = tzHours[2] - tzHours[1];

        // Distance to a boundary counts on both sides, in hours. With a forward shift of 1, a
        // point 0.5 hour away gives 0.5 < 1, so the time is impossible; a zero or negative shift
        // never passes.
        if (tzNo > 1 && Math.abs(radixDayNumber - location.getTzs(tzNo - 1).getLast()) * 24.0 < tzShift[0]) {
            return true;
        }
        if (tzNo < location.getNTzs() - 1 && Math.abs(radixDayNumber - location.getTzs(tzNo).getLast()) * 24.0 < tzShift[1]) {
            return true;
        }
        return false;
    }

    /**
     * Counterpart of impossibleTz for clocks moved back: true if the point lies within the
     * backward shift, in hours, of a boundary of zone tzNo, where local times repeat. Offsets +3
     * then +2 give -1, so any point within 1 hour passes; forward shifts never do.
     */
    public static boolean ambiguousTz(
        final double radixDayNumber,
        final int tzNo,
        final LocationPars location
    ) {
        final double[] tzHours = new double[3];
        tzHours[1] = location.getTzs(tzNo).getHoursAhead();
        tzHours[0] = tzNo > 0
                ? location.getTzs(tzNo - 1).getHoursAhead()
                : tzHours[1];
        tzHours[2] = tzNo < location.getNTzs() - 1
                ? location.getTzs(tzNo + 1).getHoursAhead()
                : tzHours[1];
        final double[] tzShift = new double[2];
        tzShift[0] = tzHours[1] - tzHours[0];
        tzShift[1] = tzHours[2] - tzHours[1];

        if (tzNo > 1 && Math.abs((radixDayNumber - location.getTzs(tzNo - 1).getLast())) * 24.0 < -tzShift[0]) {
            return true;
        }
        if (tzNo < location.getNTzs() - 1 && Math.abs(radixDayNumber - location.getTzs(tzNo).getLast()) * 24.0 < -tzShift[1]) {
            return true;
        }
        return false;
    }

    /**
     * Return the time zone that is relevant to a particular local date and time.
     */
    private static int timeZoneIndex(
        int radixDayInt,
        double hoursLocal,
        boolean dstDuringClockChange,
        LocationPars location
    ) {
        int tzNo = 0;

        // find time-zone index
        while (tzNo < location.getNTzs() &&
            location.getTzs(tzNo).getLast() < radixDayInt) {
            tzNo++;
        }

        // The local hour becomes a day number once the zone offset is taken off: hour 1.5 at +2
        // gives radixDayInt - 0.5/24. If that point is in a repeated hour and dstDuringClockChange
        // is set, the earlier zone is chosen.
        if (ambiguousTz(radixDayInt + (hoursLocal - location.getTzs(tzNo).getHoursAhead()) / 24.0, tzNo,
                                                  location) && tzNo > 1 && dstDuringClockChange) {
            tzNo--;
        }

        return tzNo;
    }

    /**
     * DST state at the exact point radixDayNo, using getTz's zone and rule tests but without
     * start-of-day shifts and with one start test.
     */
    private static boolean isDst(
            double radixDayNo,
            LocationPars location
    ) {
        if (!location.isDstAuto()) {
            return location.isDst();
        }

        int tzNo = 0;

        // find time-zone index
        while (tzNo < location.getNTzs() &&
                location.getTzs(tzNo).getLast() < radixDayNo) {
            tzNo++;
        }

        if (!location.getTzs(tzNo).hasDst()) {
            return false;
        }
        int dstStart = location.getTzs(tzNo).getDstStart().beforeOnAfter(
                radixDayNo,
                location.getTzs(tzNo).getHoursAhead(),
                false,
                false
        );
        boolean dstStarted = (dstStart == 3);
        int dstEnd = location.getTzs(tzNo).getDstEnd().beforeOnAfter(
                radixDayNo,
                location.getTzs(tzNo).getHoursAhead(),
                false,
                false
        );
        boolean dstEnded = (dstEnd == 3 || dstEnd == 2);
        if ((location.getLatitude() >= 0.0 &&
                dstStarted && !dstEnded) ||
                (location.getLatitude() < 0.0 &&
                        (dstStarted || !dstEnded))) {
            return true;
        }
        return false;
    }

    /**
     * True under automatic DST when the zone's end rule returns 1, a result that getTz and isDst
     * do not count as ended.
     */
    static boolean isDstAndDuringClockChange(
        double radixDayNo,
        LocationPars location
    ) {
        if (!location.isDstAuto()) {
            return false;
        }

        int tzNo = 0;

        // find time-zone index
        while (tzNo < location.getNTzs() &&
            location.getTzs(tzNo).getLast() < radixDayNo) {
            tzNo++;
        }

        if (!location.getTzs(tzNo).hasDst()) {
            return false;
        }
        if ((location.getTzs(tzNo).getDstEnd().beforeOnAfter(
            radixDayNo,
            location.getTzs(tzNo).getHoursAhead(),
            false,
            false
        ) == 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as the method above, but true on end rule result 2, which the other methods count as
     * ended.
     */
    static boolean isStAndDuringClockChange(
        double radixDayNo,
        LocationPars location
    ) {
        if (!location.isDstAuto()) {
            return false;
        }

        int tzNo = 0;

        // find time-zone index
        while (tzNo < location.getNTzs() &&
            location.getTzs(tzNo).getLast() < radixDayNo) {
            tzNo++;
        }

        if (!location.getTzs(tzNo).hasDst()) {
            return false;
        }
        if ((location.getTzs(tzNo).getDstEnd().beforeOnAfter(
            radixDayNo,
            location.getTzs(tzNo).getHoursAhead(),
            false,
            false
        ) == 2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Value to add to a clock hour on radixDayInt to get hours since local midnight. It is -1 once
     * DST started during that day, +1 once it ended during that day, and 0 otherwise, including
     * for a change before midnight. With clocks moved forward at 02:00, clock 06:00 is 6 - 1 = 5
     * hours on.
     */
    private static int hourShiftSinceHourZero(
        int radixDayInt,
        double hoursLocal,
        boolean dstDuringClockChange,
        LocationPars location
    )
        throws Exception {
        int tzNo;
        double radixDayNo;
        double radixDayStartSt;
        double radixDayStartDst;
        boolean dstStarted;
        boolean dstAlreadyStartedAtMidnight;
        int dstStart;
        boolean dstEnded;
        boolean dstEndedAtMidnight;
        int dstEnd;
        double tzStandardHours;
        int dstAlreadyStartAtMidnight;
        int dstEndAtMidnight;

        if (!location.isDstAuto()) {
            return 0;
        }

        tzNo = timeZoneIndex(radixDayInt, hoursLocal, dstDuringClockChange, location);

        if (!location.getTzs(tzNo).hasDst()) {
            return 0;
        }

        tzStandardHours = location.getTzs(tzNo).getHoursAhead();
        // Local midnight on daylight time: with offset +2, the day less 3/24; the standard-time
        // midnight below is the day less 2/24.
        radixDayStartDst = radixDayInt - (tzStandardHours + 1.0) / 24.0;
        dstAlreadyStartAtMidnight = location.getTzs(tzNo).getDstStart().beforeOnAfter(
            radixDayStartDst,
            tzStandardHours,
            false,
            false
        );
        dstAlreadyStartedAtMidnight = dstAlreadyStartAtMidnight == 3;
        radixDayStartSt = radixDayInt - tzStandardHours / 24.0;
        radixDayNo = radixDayInt + hoursLocal / 24.0;

        dstStart = location.getTzs(tzNo).getDstStart().beforeOnAfter(
                radixDayNo, location.getTz(), true, dstDuringClockChange);

        // A change at 24:00 skips the next day's first hour, which the rule finds after the change
        // although an hour earlier is still before it.
        if (dstStart == -1 || dstStart == 3 && location.getTzs(tzNo).getDstStart().beforeOnAfter(
                radixDayNo - 1.0 / 24.0, location.getTz(), true, dstDuringClockChange) == 0) {
            // local time cannot be resolved during the clock change
            throw new Exception("clockChangeError");
        }
        dstStarted = (dstStart == 3);

        // A start that has passed now but had not by midnight happened today.
        if (dstStarted && !dstAlreadyStartedAtMidnight) {
            return -1;
        }

        dstEndAtMidnight = location.getTzs(tzNo).getDstEnd().beforeOnAfter(
            radixDayStartSt,
            tzStandardHours,
            false,
            false
        );
        dstEndedAtMidnight = (dstEndAtMidnight == 3);
        dstEnd = location.getTzs(tzNo).getDstEnd().beforeOnAfter(
            radixDayNo,
            location.getTz(),
            true,
            dstDuringClockChange
        );
        dstEnded = (dstEnd == 3 || dstEnd == 2);
        // The same holds for an end: with clocks moved back at 02:00, clock 06:00 is 7 hours on.
        if (dstEnded && !dstEndedAtMidnight) {
            return 1;
        }

        return 0;
    }

    /**
     * Day fraction from the zero hour for a clock time on radixDayInteger: the unshifted fraction
     * plus the shift. For example, 06:00 on a spring change day gives 0.25 - 1/24.
     */
    public static double toFractionDay(
        int radixDayInteger,
        LocationPars location,
        TimePars time,
        double radixStart,
        double radixEnd,
        double[] zeroHour
    ) throws Exception {
        double retVal =
            Utc.toFractionDayNoShift(time) + hourShiftSinceHourZero(radixDayInteger,
                                                                    time.toDouble(),
                                                                    time.isDstDuringClockChange(),
                                                                    location) / 24.0;
        // If the time would fall after radixEnd while a day less still lies after radixStart, it
        // is redone on the previous day, with that day's shift, and moved back one day. This step
        // is skipped when the location's fixed DST flag is set.
        if (zeroHour[0] + retVal > radixEnd &&
            zeroHour[0] + retVal - 1.0 > radixStart &&
            !location.isDst()) {
            retVal =
                Utc.toFractionDayNoShift(time) + hourShiftSinceHourZero(radixDayInteger - 1,
                                                                        time.toDouble(),
                                                                        time.isDstDuringClockChange(),
                                                                        location) / 24.0 -
                    1.0;
        }

        return retVal;
    }

    /**
     * Hours since the chosen day's zero hour, less the shift, wrapped to 0 up to 24 and split into
     * 12-hour form unless hour24; for example, 15.5 gives pm and 3.5.
     */
    public static TimePars toLocal(
        double radixDayNumber,
        double zeroTime,
        double radixStart,
        double radixEnd,
        ResourceBundle messages,
        boolean hour24, LocationPars location
    ) {
        double hours;
        int radixDayInteger;
        boolean secondInstance;
        boolean pm;
        DMS timeValue;
        double fractionDayFromStart = radixDayNumber - radixStart;
        // Uses the day that ends at radixEnd. It steps back one day when the span exceeds a day or
        // the time precedes zero hour.
        radixDayInteger = (int) Math.round(radixEnd) - 1;
        if (radixDayInteger > radixStart + 1.0 || radixDayNumber < zeroTime) {
            radixDayInteger--;
        }
        // Hours are counted from that day's own zero hour, which a clock change moves; the 25th
        // hour of an autumn change day is wrapped only after its clock shift is taken off.
        hours = (radixDayNumber - zeroHour(radixDayInteger, location)) * 24;
        try {
            // If the clock-change check throws, the standard-time reading lies in the skipped hour,
            // so the clock already reads one hour more.
            hours -= hourShiftSinceHourZero(radixDayInteger,
                    hours,
                    true,
                    location);
        } catch (Exception e2) {
            hours += 1;
        }
        // Rounded to 1e-7 hour first, so 00:00 read at a clock change's exact instant does not wrap
        // to 24:00.
        hours = MathUtil.floorMod(MathUtil.round(hours, 7, MathUtil.HALF_EVEN), HOURS_IN_DAY);

        secondInstance = fractionDayFromStart > 1.0;
        pm = hours >= 12.0 && !hour24;
        hours -= (pm ? 12 : 0);
        timeValue = new DMS(hours, hour24 ? 0 : 1, messages);
        return new TimePars(
            TimePars.LOCAL_T,
            hour24,
            pm,
            timeValue,
            secondInstance,
            isDst(radixDayNumber, location),
            isDstAndDuringClockChange(radixDayNumber, location),
            messages
        );
    }

    /**
     * Day number of local midnight opening radixDayInteger: the day less the start-of-day offset,
     * DST included, in days. An offset of +3 gives radixDayInteger - 3/24.
     */
    public static double zeroHour(
        int radixDayInteger,
        LocationPars location
    ) {
        return radixDayInteger - getTz(radixDayInteger, location, true, false) / 24.0;
    }
}
