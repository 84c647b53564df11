package il.ac.velretro.chem.nmr.location;

import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.options.OptionPars;

import java.util.ResourceBundle;

/**
 * A time zone rule valid up to year last, with an optional DST period bounded by two
 * clock changes.
 */
public class TimeZone {
    private double last; // Year up to which time zone works.
    // Double.POSITIVE_INFINITY to last forever
    private double hoursAhead; // Hours ahead of UT. Does not include DST.
    private boolean dst; // Daylight saving time exists during part of the year
    private boolean avoidFestivals; // Avoid changing clock during festivals
    private ClockChange dstStart; // Daylight saving time starts in this clock change
    private ClockChange dstEnd; // Daylight saving time ends in this clock change
    private OptionPars options;
    
    // Constructor
    public TimeZone(double last, double hoursAhead, boolean dst, boolean avoidFestivals,
            ClockChange dstStart, ClockChange dstEnd, LocaleSettings locale,
            OptionPars options) {
        this.last = last;
        this.hoursAhead = hoursAhead;
        this.dst = dst;
        this.avoidFestivals = avoidFestivals;
        this.dstStart = dstStart;
        this.dstEnd = dstEnd;
        this.options = options;
    }
    
    /**
     * Entry order: last ("FALSE" means forever), hours ahead, the DST flag (FALSE, TRUE or
     * AVOIDFESTIVALS), then start and end clock changes only when DST is on. The cursor ends after
     * the last entry read.
     */
    public TimeZone(String[] astroData, ResourceBundle messages, LocationData cursor,
            OptionPars options) throws NumberFormatException {
        String errorMessage = "TimeZone->";
        try {
            this.options = options;
            if (astroData[cursor.getEntryNo()].equals("FALSE"))
                this.last = Double.POSITIVE_INFINITY;
            else {
                errorMessage = "TimeZone->last: " + astroData[cursor.getEntryNo()];
                this.last = Double.parseDouble(astroData[cursor.getEntryNo()]);
            }
            cursor.incrementEntry();
            errorMessage = "TimeZone->hours: " + astroData[cursor.getEntryNo()];
            this.hoursAhead = Double.parseDouble(astroData[cursor.getEntryNo()]);
            cursor.incrementEntry();
            switch (astroData[cursor.getEntryNo()]) {
                case "FALSE": this.dst = false; this.avoidFestivals = false; break;
                case "TRUE": this.dst = true; this.avoidFestivals = false; break;
                case "AVOIDFESTIVALS": this.dst = true; this.avoidFestivals = true; break;
                // An unknown flag is thrown as NumberFormatException, so callers handle it like a
                // parse failure. It also passes through the catch below, which adds a prefix.
                default: throw new NumberFormatException(
                        "TimeZone->Invalid DST flag: " + astroData[cursor.getEntryNo()]);
            }
            cursor.incrementEntry();
            // Without DST, no clock change entries are consumed and dstStart and dstEnd stay null.
            if (this.dst) {
                errorMessage = "TimeZone->dstStart";
                this.dstStart = new ClockChange(astroData, true, this.avoidFestivals,
                        messages, cursor, this.options);
                errorMessage = "TimeZone->dstEnd";
                this.dstEnd = new ClockChange(astroData, false, this.avoidFestivals,
                        messages, cursor, this.options);
            }
        } catch (NumberFormatException e) {
            throw new NumberFormatException(errorMessage + e.getMessage());
        }
    }
    
    //Getters
    public double getLast() {
        return this.last;
    }
    public boolean hasDst() {
        return this.dst;
    }
    public double getHoursAhead() {
        return this.hoursAhead;
    }
    public ClockChange getDstStart() {
        // Null when the parsing constructor read the FALSE flag.
        return this.dstStart;
    }
    public ClockChange getDstEnd() {
        return this.dstEnd;
    }

}
