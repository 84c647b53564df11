package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.astronomy.Sun;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.time.LocalDateTime;
import java.util.ResourceBundle;

/**
 * This class manages time parameters, with multiplicity of time types and
 * formats, according to those defined in TimeWindow class.
 */
public class TimePars {

    /**
     * Holds one of the constants UTC..SEASONAL (0..6). getTimeTypeKey uses it as an index into
     * TimeWindow.TYPE_MODEL, and toTime and toFractionDay throw for any value they do not handle.
     */
    private int timeType;

    static public final int UTC = 0;
    static public final int LOCAL_T = 1;
    static public final int MEAN_SOLAR = 2;
    static public final int TRUE_SOLAR = 3;
    static public final int GMST = 4;
    static public final int LST = 5;
    static public final int SEASONAL = 6;

    static public final int HOURS_IN_DAY = 24;
    static public final double SOLAR_DAYS_IN_SIDREAL_DAY = 0.99726956633;

    public static final String TIME_TYPE_KEY = "timeType";
    /**
     * The value 1 is LOCAL_T, so new instances default to local time.
     */
    public static final int DEFAULT_TIME_TYPE = 1;
    public static final String HOUR24_KEY = "hour24";
    public static final boolean DEFAULT_HOUR24 = true;

    private boolean hour24;
    private boolean pm;
    private DMS timeValue;
    private boolean dstDuringClockChange;
    private ResourceBundle messages;
    /**
     * Marks a time that falls a second time inside the radix window; Utc.toFractionDayNoShift adds
     * one whole day for it.
     */
    private boolean secondInstance;
    private boolean dst;

    public TimePars(LocalDateTime now, ResourceBundle messages) {
        super();
        timeType = DEFAULT_TIME_TYPE;
        hour24 = DEFAULT_HOUR24;
        // The nanoseconds are folded into fractional seconds, so 10:15:30 plus 250,000,000 ns
        // becomes DMS(10, 15, 30.25). The hour stays at 0–23 because hour24 defaults to true.
        timeValue = new DMS(now.getHour(), now.getMinute(), now.getSecond()
                + (now.getNano() / 1000000000.0), 0, messages);
        pm = now.getHour() >= 12;
        secondInstance = false;
        dstDuringClockChange = true;
        this.messages = messages;
    }

    public TimePars(LocalDateTime now, int precision, ResourceBundle messages) {
        super();
        timeType = DEFAULT_TIME_TYPE;
        hour24 = DEFAULT_HOUR24;
        // Same as the previous constructor, except the fractional seconds are rounded with
        // MathUtil.round in HALF_EVEN mode to the given precision.
        timeValue = new DMS(now.getHour(), now.getMinute(),
                MathUtil.round(now.getSecond() + (now.getNano() / 1000000000.0),
                        precision, MathUtil.HALF_EVEN), 0, messages);
        pm = now.getHour() >= 12;
        secondInstance = false;
        dstDuringClockChange = true;
        this.messages = messages;
    }

    public TimePars(int timeType, boolean hour24, boolean pm, DMS timeValue,
            boolean secondInstance, boolean dst, boolean dstDuringClockChange,
            ResourceBundle messages) {
        super();
        this.timeType = timeType;
        this.hour24 = hour24;
        this.pm = pm;
        this.timeValue = timeValue;
        this.secondInstance = secondInstance;
        this.dst = dst;
        this.dstDuringClockChange = dstDuringClockChange;
        this.messages = messages;
    }

    /**
     * The new object gets the same DMS and ResourceBundle references; the DMS value is passed
     * through, not copied.
     */
    public TimePars clone() {
        return new TimePars(timeType, hour24, pm, timeValue, secondInstance,
                dst, dstDuringClockChange, messages);
    }

    public void setRandomPars(int precision) throws Exception {
        // Math.random() is below 1, so the product truncates to an integer from 0 to 6, giving
        // each of the seven types an equal chance.
        timeType = (int) (Math.random() * 7);
        int dmsType = 0;
        // Non-seasonal types get DMS type 2 and a random 24-hour flag. SEASONAL is always 12-hour
        // and uses DMS type 1.
        if (timeType < SEASONAL) {
            hour24 = (Math.random() >= 0.5);
            dmsType = 2;
        } else {
            hour24 = false;
            dmsType = 1;
        }
        if (!hour24) {
            pm = Math.random() >= 0.5;
        }
        // dst is drawn only for local time; for the other types it keeps its earlier value.
        if (timeType == LOCAL_T) { // LT
            dst = Math.random() >= 0.5;
        }
        dstDuringClockChange = Math.random() >= 0.5;
        int hour;
        if (hour24) {
            hour = (int) (Math.random() * 24);
        } else if (timeType == SEASONAL) {
            hour = (int) (Math.random() * 12);
        } else {
            hour = (int) (Math.random() * 12) + 1;
        }
        timeValue = new DMS(hour, (int) (Math.random() * 60),
                MathUtil.round(Math.random() * 60, precision, MathUtil.HALF_EVEN), dmsType,
                messages);
    }

    /**
     * Only SEASONAL ignores hour24, because its converter is not passed that flag.
     */
    public static TimePars toTime(double radixDayNumber, int timeType,
            double zeroTime, double radixStart, double radixEnd,
            ResourceBundle messages, boolean hour24, LocationPars location,
            Sun sun, WeatherPars weather) throws Exception {
        switch (timeType) {
        case (UTC):
            return Utc.toUtc(radixDayNumber, zeroTime, radixStart, radixEnd,
                    messages, hour24);
        case (LOCAL_T):
            return LocalTime.toLocal(radixDayNumber, zeroTime, radixStart,
                    radixEnd, messages, hour24, location);
        case (MEAN_SOLAR):
            return MeanSolar.toMeanSolar(radixDayNumber, zeroTime, radixStart,
                    radixEnd, messages, hour24);
        case (TRUE_SOLAR):
            return TrueSolar.toTrueSolar(radixDayNumber, zeroTime, radixStart,
                    radixEnd, messages, hour24, location, sun, weather);
        case (GMST):
            return Gmst.toGmst(radixDayNumber, zeroTime, radixStart, radixEnd,
                    messages, hour24);
        case (LST):
            return Lst.toLst(radixDayNumber, zeroTime, radixStart, radixEnd,
                    messages, hour24);
        case (SEASONAL):
            return Seasonal.toSeasonal(radixDayNumber, zeroTime, radixStart,
                    radixEnd, messages, location, sun, weather);
        default:
            throw new Exception("Invalid time type in toTime");
        }
    }

    public int getTimeType() {
        return timeType;
    }

    public String getTimeTypeKey() {
        return TimeWindow.TYPE_MODEL[timeType];
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public boolean isHour24() {
        return hour24;
    }

    public void setHour24(boolean hour24) {
        this.hour24 = hour24;
    }

    public boolean isPm() {
        return pm;
    }

    public boolean isDst() {
        return dst;
    }

    public void setPm(boolean pm) {
        this.pm = pm;
    }

    public DMS getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(DMS timeValue) {
        this.timeValue = timeValue;
    }

    public boolean isDstDuringClockChange() {
        return dstDuringClockChange;
    }

    public void setDstDuringClockChange(boolean dstDuringClockChange) {
        this.dstDuringClockChange = dstDuringClockChange;
    }

    public boolean isSecondInstance() {
        return secondInstance;
    }

    public void setSecondInstance(boolean secondInstance) {
        this.secondInstance = secondInstance;
    }

    public ResourceBundle getMessages() {
        return messages;
    }

    public void setMessages(ResourceBundle messages) {
        this.messages = messages;
    }

    /**
     * The result is a day offset added to zeroHour[1]. zeroHour[0] and zeroHour[2] bound the
     * accepted range, and only the UTC branch leaves zeroHour unused. GMST and LST go through the
     * same Gmst routine.
     */
    public double toFractionDay(int radixDayInteger, DatePars date,
            LocationPars location, WeatherPars weather, Sun sun,
            double radixStart, double radixEnd, double[] zeroHour,
            OptionPars options) throws Exception {
        double fractionDay = 0.0;
        switch (timeType) {
        case (UTC):
            fractionDay = Utc.toFractionDay(radixDayInteger, this, radixStart,
                    radixEnd);
            break;
        case (LOCAL_T):
            fractionDay = LocalTime.toFractionDay(radixDayInteger, location,
                    this, radixStart, radixEnd, zeroHour);
            break;
        case (MEAN_SOLAR):
            fractionDay = MeanSolar.toFractionDay(radixDayInteger, this,
                    radixStart, radixEnd, zeroHour);
            break;
        case (TRUE_SOLAR):
            fractionDay = TrueSolar.toFractionDay(this, date, location, weather,
                    sun, radixStart, radixEnd, zeroHour);
            break;
        case (GMST):
            // Fall through...
        case (LST):
            fractionDay = Gmst.toFractionDay(this, radixStart, radixEnd,
                    zeroHour);
            break;
        case (SEASONAL):
            fractionDay = Seasonal.toFractionDay(this, date, location, weather,
                    sun, radixStart, radixEnd, zeroHour, options);
            break;
        default:
            throw new Exception("Invalid time type in toFractionD)ay");
        }
        // For example, with zeroHour = {99, 100, 101} any fraction from -1 to 2 passes. The upper
        // bound is zeroHour[2] plus one day, so times on the last day are still accepted.
        if ((zeroHour[1] + fractionDay < zeroHour[0])
                || (zeroHour[1] + fractionDay > (zeroHour[2] + 1))) {
            throw new Exception("TimePars.toFractionDay " + fractionDay
                    + " out of range: " + (zeroHour[0] - zeroHour[1]) + " - "
                    + (zeroHour[2] - zeroHour[1]) + ", time type: " + timeType);
        }

        return fractionDay;
    }

    /**
     * Used to test if, for example, all the fields of two TimeParss are
     * identical.
     *
     * @param otherTime
     * @return
     */
    public boolean isEqualTo(TimePars otherTime) {
        // Compares the time type, the 12-hour flag, the half-day flag, the DMS value (through
        // DMS.isEqualTo) and the two instance flags. dst and messages are not part of the
        // comparison.
        return ((timeType == otherTime.getTimeType()) && (hour24 == otherTime.isHour24())
                && (pm == otherTime.isPm()) && (timeValue.isEqualTo(otherTime.getTimeValue()))
                && (secondInstance == otherTime.isSecondInstance())
                && (dstDuringClockChange == otherTime.isDstDuringClockChange()));
    }

    public double toDouble() {
        // SEASONAL always counts as 12-hour, whatever hour24 holds. For example, 3:30 pm gives 3.5
        // + 12 = 15.5, 12:15 am gives 12.25 − 12 = 0.25, and 12:15 pm stays 12.25.
        boolean use24Hr = (hour24 && (timeType != SEASONAL));
        return timeValue.toDouble()
                + (((!use24Hr) && pm && (timeValue.getHoursDegrees() != 12))
                        ? 12.0
                        : 0.0)
                - (((!use24Hr) && (!pm) && (timeValue.getHoursDegrees() == 12))
                        ? 12.0
                        : 0.0);
    }

    public double getTimeHours() {
        return timeValue.toDouble();
    }

    /**
     * Accepts "h", "h:m" or "h:m:s", each part an integer, and returns a fraction of a day. ":"
     * splits into zero parts and is rejected here, while an empty or non-numeric part fails in
     * Integer.parseInt.
     */
    public static double toDoubleFrom24Hr(String theTime)
            throws NumberFormatException {
        String[] parts = theTime.split(":");
        if ((parts.length == 0) || (parts.length > 3)) {
            throw new NumberFormatException();
        }
        // The value is built Horner-style from the last part backwards. For "6:30:00" this gives
        // 0, then 0/60 + 30 = 30, then 30/60 + 6 = 6.5, and 6.5/24 ≈ 0.2708.
        double retVal = Integer.parseInt(parts[parts.length - 1]);
        int p = parts.length - 2;
        while (p >= 0) {
            retVal /= 60.0;
            retVal += Integer.parseInt(parts[p]);
            --p;
        }
        retVal /= 24.0;
        return retVal;
    }

    public String toString(int precision, boolean writeType, boolean rtl,
            double radixDayNo, LocationPars location) {
        // A fresh DMS is built so that the display type depends on the current settings: 2 for
        // SEASONAL, 0 for 24-hour and 1 for 12-hour.
        int dmsType = ((timeType == SEASONAL) ? 2 : (hour24 ? 0 : 1));
        String retVal = new DMS(timeValue.getHoursDegrees(),
                timeValue.getMinutes(), timeValue.getSeconds(), dmsType,
                messages).toString(precision, rtl, false);
        if (timeType == SEASONAL) {
            // For SEASONAL, pm is shown as day or night instead of am or pm.
            retVal += (" " + messages.getString(pm ? "day" : "night"));
        } else if (!hour24) {
            retVal += (" " + messages.getString(pm ? "pm" : "am"));
        }
        // The DST or ST tag depends on LocalTime's clock-change checks for radixDayNo and
        // location, not on the dst field.
        if (timeType == LOCAL_T) {
            if (LocalTime.isDstAndDuringClockChange(radixDayNo, location)) {
                retVal += (" " + messages.getString("dst"));
            } else if (LocalTime.isStAndDuringClockChange(radixDayNo,
                    location)) {
                retVal += (" " + messages.getString("st"));
            }
        }
        if (writeType) {
            // The type label is looked up under the same TYPE_MODEL key that getTimeTypeKey
            // returns.
            retVal += (" " + messages.getString(getTimeTypeKey()));
        }
        return retVal;
    }

}
