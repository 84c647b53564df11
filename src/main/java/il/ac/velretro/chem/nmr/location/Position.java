/*
 * Holds a geographic point as latitude and longitude in degrees and height in meters, and turns it
 * into display text. A point is built in one of three ways: from explicit values, as zero
 * latitude, longitude and height, or by parsing three consecutive entries of a string array at a
 * shared cursor. The locale's message bundle is loaded at construction and reloaded by setLocale,
 * so the labels in toString follow the last locale given. toString either hands each angle to DMS
 * or writes the unsigned rounded decimal with a hemisphere label, and then appends the height.
 */
package il.ac.velretro.chem.nmr.location;

import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

/**
 * A point as latitude and longitude in degrees plus height in meters. The locale is
 * kept only for formatting in toString.
 */
public class Position {
    private double latitude; // In degrees. Negative for southern latitude.
    private double longitude; // In degrees. Negative for western longitude.
    private double height; // In meters
    /**
     * Package-private, unlike the other fields, and read by toString for its right-to-left flag in
     * degree:minute:second mode.
     */
    LocaleSettings locale;
    private ResourceBundle messages;
    
    public Position(LocaleSettings locale) {
        this.latitude = 0;
        this.longitude = 0;
        this.height = 0;
        this.locale = locale;
        this.messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
    }
    
// Constructor
    public Position(double latitude, double longitude, double height,
            LocaleSettings locale) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.height = height;
        this.locale = locale;
        this.messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
    }
    
    /**
     * Reads latitude, longitude and height in that order, starting at cursor.getEntryNo() and
     * incrementing the shared cursor after each successful parse. On success the cursor ends three
     * entries further on; on a failure it stays at the entry that failed.
     */
    public Position(String[] astroData, LocationData cursor,
            LocaleSettings locale) throws NumberFormatException {
        String errorMessage = "Position->latitude: " + astroData[cursor.getEntryNo()];
        this.locale = locale;
        this.messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
        // errorMessage is reset before each parse, so the rethrown exception names the field and
        // the raw text that failed, followed by the parser's own message.
        try {
            this.latitude = Double.parseDouble(astroData[cursor.getEntryNo()]);
            cursor.incrementEntry();
            errorMessage = "Position->longitude: " + astroData[cursor.getEntryNo()];
            this.longitude = Double.parseDouble(astroData[cursor.getEntryNo()]);
            cursor.incrementEntry();
            errorMessage = "Position->height: " + astroData[cursor.getEntryNo()];
            this.height = Double.parseDouble(astroData[cursor.getEntryNo()]);
            cursor.incrementEntry();
        } catch (NumberFormatException e) {
            throw new NumberFormatException(errorMessage + e.getMessage());
        }
    }
    
    public double getLatitude() {
        return this.latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    public double getLongitude() {
        return this.longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    
    public double getHeight() {
        return this.height;
    }
    public void setHeight(double height) {
        this.height = height;
    }
    
    public void setLocale(LocaleSettings locale) {
        this.locale = locale;
        this.messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
    }
    
    @Override
    public Position clone() {
        // The copy gets the same coordinates and the same locale object, and loads its own message
        // bundle.
        return new Position(this.latitude, this.longitude, this.height, this.locale);
    }
    
    public String toString(boolean dmsMode, int precision) {
        boolean rtl;
        String retVal = "";
        if (dmsMode) { // Degrees, minutes, seconds
            rtl = this.locale.isRtl();
            retVal += new DMS(this.latitude, DMS.LATITUDE, this.messages).toString(precision, rtl, false); // Latitude
            retVal += ", " + new DMS(this.longitude, DMS.LONGITUDE, this.messages).
                    toString(precision, rtl, false); // Longitude
        }
        else { // Decimal form
            // In decimal form the number is written without its sign, and the sign is carried by
            // the label instead. For example, latitude -31.7783 is printed unsigned, followed by
            // the label chosen for latitude > 0 being false.
            String rounded = String.valueOf(MathUtil.round(Math.abs(this.latitude),
                    precision + 4, MathUtil.HALF_EVEN)); // Latitude
            retVal += rounded;
            // The text "0.0" for latitude, or "0.0" and "180.0" for longitude, gets no label because
            // neither hemisphere applies.
            if (!rounded.equals("0.0"))
                retVal += DMS.label(DMS.LATITUDE, this.latitude > 0, this.messages);
            rounded = String.valueOf(MathUtil.round(Math.abs(this.longitude),
                    precision + 4, MathUtil.HALF_EVEN)); // Longitude
            retVal += ", " + rounded;
            if (!rounded.equals("0.0") && !rounded.equals("180.0"))
                retVal += DMS.label(DMS.LONGITUDE, this.longitude > 0, this.messages);
        }
        // Height keeps its sign and is rounded with precision itself, not precision + 4.
        retVal += ", " + MathUtil.strRound(this.height, precision, MathUtil.HALF_EVEN) +
                this.messages.getString("meters"); // Height
        return retVal;
    }

}
