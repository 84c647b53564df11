package il.ac.velretro.chem.nmr.location;

import il.ac.velretro.chem.nmr.datetime.LocalTime;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

/**
 * Responsible for storing and manipulating location parameters
 * (coordinates, country, city, ...)
 */
public class LocationPars {
	/**
	 * The three name arrays are indexed by locale number, so each needs one entry per
	 * locale, and entry 0 is the first language.
	 */
	private boolean dmsMode; // Show lat and long in degrees, minutes, seconds
	private boolean nameValid; // Is place name recognized by the program?
	private String[] countryState;
	private int countryNo; // Store index instead of searching every time
	private String[] townCity;
	private int cityNo; // See above
	private String[] neighborhood;
	private int neighborhoodNo; // See above
	private Position position;
	private double tz; // Time zone, not yet corrected for daylight saving time
	private boolean dst; // Daylight saving time (summertime)
	private boolean dstAuto;
	private TimeZone[] tzs;
	private ResourceBundle messages;
	private LocaleSettings locale;
	private int precision; // Precision of output
	private LocationData locationData;
	
	// Keys
	public static final String DMS_MODE_KEY = "dmsMode";
	public static final String NAME_VALID_KEY = "nameValid";
	public static final String COUNTRY_KEY = "country";
	public static final String CITY_KEY = "city";
	public static final String NEIGHBORHOOD_KEY = "neighborhood";
	public static final String LATITUDE_KEY = "latitude";
	public static final String LONGITUDE_KEY = "longitude";
	public static final String HEIGHT_KEY = "height";
	public static final String TZ_KEY = "tz";
	public static final String DST_KEY = "dst";
	public static final String DST_AUTO_KEY = "dstAuto";
	
    // Defaults
    public static final boolean DEFAULT_DMS_MODE = true;
    public static final boolean DEFAULT_NAME_VALID = true;
    public static final String DEFAULT_COUNTRY = "Israel";
    public static final String DEFAULT_CITY = "Jerusalem";
    public static final String DEFAULT_NEIGHBORHOOD = "Temple Mount";
    public static final double DEFAULT_LATITUDE = 31.7783;
    public static final double DEFAULT_LONGITUDE = 35.2356;
    public static final double DEFAULT_HEIGHT = 744; // Meters
    public static final double DEFAULT_TZ = 2;
    public static final boolean DEFAULT_DST = false;
    public static final boolean DEFAULT_DST_AUTO = true;
    
    public static final int SIXTY = 60; // Number of minutes/seconds, etc, in an hour

    public static final double HEIGHT_MIN = -1000;
    public static final double HEIGHT_MAX = 100000;
    public static final double TZ_MAX = 14;
	
	// Constructor
	public LocationPars(boolean dmsMode, boolean nameValid, String[] country,
	        String[] city, String[] neighborhood, Position position, double tz, boolean dst,
	        boolean dstAuto, TimeZone[] tzs, LocationData locationData, int precision,
	        LocaleSettings locale) {
		this.dmsMode = dmsMode;
		this.nameValid = nameValid;
		this.countryState = country;
		this.locale = locale;
		this.locationData = locationData;
		this.townCity = city;
		this.neighborhood = neighborhood;
		// This must run after the name arrays, locale and locationData are assigned, because
		// setArrayNos reads all of them. The index fields are therefore recomputed from the names
		// on every construction rather than copied.
		this.setArrayNos();
		this.position = position;
		this.tz = tz;
		this.dst = dst;
		this.dstAuto = dstAuto;
		this.tzs = tzs;
		// The bundle follows the locale's current language at this moment; setLocale reloads it.
		this.messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
		this.precision = precision;
	}
	
	// New object with the same values; name arrays and time zones are shared, the position is copied
	@Override
	public LocationPars clone() {
	    return new LocationPars(this.dmsMode, this.nameValid, this.countryState,
	            this.townCity, this.neighborhood, this.position.clone(), this.tz, this.dst, this.dstAuto,
	            this.tzs, this.locationData, this.precision, this.locale);
	}
	
	// Give default values to all location parameters
	public LocationPars defaultPars() {
	    // This returns a new object and leaves this one unchanged. The precision, locale and
	    // locationData of this object are kept; the time zones are the default country's.
	    return new LocationPars(DEFAULT_DMS_MODE, DEFAULT_NAME_VALID,
	            locationData.getCountryNameArray(DEFAULT_COUNTRY, 0),
	            locationData.getCityNameArray(DEFAULT_COUNTRY, DEFAULT_CITY, 0),
	            locationData.getNeighborhoodNameArray(DEFAULT_COUNTRY, DEFAULT_CITY,
	            DEFAULT_NEIGHBORHOOD, 0), new Position(DEFAULT_LATITUDE,
	            DEFAULT_LONGITUDE, DEFAULT_HEIGHT, locale), DEFAULT_TZ, DEFAULT_DST,
	            DEFAULT_DST_AUTO, locationData.getTimeZone(DEFAULT_COUNTRY, 0), locationData, precision, locale);
	}
	
	// Save index of each location argument; -1 if the city or neighborhood is not found
	public void setArrayNos() {
	    int localeNo = this.locale.getCurrentLocaleNo();
	    // The country lookup is not wrapped in try, so any exception from it leaves the
	    // constructor. Only city and neighborhood fall back to -1.
	    this.countryNo = locationData.getIndex(this.countryState[localeNo]);
	    try {
	        this.cityNo = locationData.getCityIndex(this.countryNo, this.townCity[localeNo]);
	    } catch (Exception cityException) {
	        this.cityNo = -1;
	    }
	    try {
            // The neighborhood lookup runs even when cityNo is -1.
            this.neighborhoodNo = locationData.getNeighborhoodIndex(this.countryNo, 
                    this.cityNo, this.neighborhood[localeNo]);
        } catch (Exception neighborhoodException) {
            this.neighborhoodNo = -1;
        }
	}
	
	// Set all parameters to random values
	public void setRandomPars(int precision) {
		this.precision = precision;
		this.dmsMode = (Math.random() >= 0.5) ? true : false;
		this.nameValid = (Math.random() >= 0.5) ? true : false;
		// Math.random() is below 1, so each index falls in 0 to count-1.
		this.countryNo = (int)(Math.random() * locationData.getNCountries());
		this.countryState = locationData.getCountryNameArray(this.countryNo);
		this.cityNo = (int)(Math.random() *
		        locationData.getNCities(this.countryNo));
		this.townCity = locationData.getCityNameArray(this.countryNo, this.cityNo);
		this.neighborhoodNo = (int)(Math.random() *
		        locationData.getNNeighborhoods(this.countryNo, this.cityNo));
		this.neighborhood = locationData.getNeighborhoodNameArray(this.countryNo,
		        this.cityNo, this.neighborhoodNo);
		// With a valid name, the position comes from the data for the chosen indices. Otherwise
		// the names are random but the coordinates are unrelated to them.
		if (this.nameValid)
		    this.setPosition(locationData.getPosition(this.countryNo, this.cityNo,
		            this.neighborhoodNo));
		else {
		    // Random latitude between -90 and 90
		    // Random longitude between -180 and 180
		    // Random height between HEIGHT_MIN and HEIGHT_MAX meters
		    this.position = new Position(Math.random() * 180 - 90,
		            Math.random() * 360 - 180, HEIGHT_MIN + (Math.random() *
		            (HEIGHT_MAX - HEIGHT_MIN)), this.locale);
		}
		// Random time zone between -14 and 14 hours,
		// in whole minutes
		this.tz = (int)(Math.random() * TZ_MAX * 2 * SIXTY) /
		        (double)SIXTY - TZ_MAX;
		this.dst = (Math.random() >= 0.5) ? true : false;
		this.dstAuto = (Math.random() >= 0.5) ? true : false;
	}
	
	// Setters
	public void setPrecision(int precision) {
	    this.precision = precision;
	}
    public void setDmsMode(boolean dmsMode) {
        this.dmsMode = dmsMode;
    }
    public void setNameValid(boolean nameValid) {
        this.nameValid = nameValid;
    }
    // Set country based on given country name
    public void setCountryState(String countryStateName) {
        this.countryState = locationData.getCountryNameArray(countryStateName);
    }
    // Set city
    public void setTownCity(String countryName, String townCityName) {
        this.townCity = locationData.getCityNameArray(countryName, townCityName);
    }
    public void setNeighborhood(String countryName, String townCityName,
            String neighborhoodName) {
        this.neighborhood = locationData.getNeighborhoodNameArray(countryName, townCityName,
                neighborhoodName);
    }
    public void setLatitude(double latitude) {
        this.position.setLatitude(latitude);
    }
    public void setLongitude(double longitude) {
        this.position.setLongitude(longitude);
    }
    /**
     * The reference is stored as given, not copied.
     */
    public void setPosition(Position position) {
        this.position = position;
    }
    public void setHeight(double height) {
        this.position.setHeight(height);
    }
    public void setTz(double tz) {
        this.tz = tz;
    }
    public void setTzs(TimeZone[] tzs) {
        this.tzs = tzs;
    }
    public void setDst(boolean dst) {
        this.dst = dst;
    }
    public void setDstAuto(boolean dstAuto) {
        this.dstAuto = dstAuto;
    }
    /**
     * Refreshes both this bundle and the position's. The stored indices are not recomputed for the
     * new locale.
     */
    public void setLocale(LocaleSettings locale) {
        this.locale = locale;
        messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
        this.position.setLocale(locale);
    }
	
	// Getters
	// Is output in degree:minute:second mode
	public boolean isDmsMode() {
		return dmsMode;
	}
	public boolean isNameValid() {
	    return nameValid;
	}
	// Name of country or state in present language
	public String getCountryState() {
	    // The index comes from the locale at call time, so the result changes with the current
	    // language.
	    return countryState[this.locale.getCurrentLocaleNo()];
	}
	// Index of country
	public int getCountryNo() {
	    return this.countryNo;
	}
	// Name of country or state in the first language
	public String getCountryState0() {
        return countryState[0];
    }
	// Index of city
	public int getCityNo() {
	    return this.cityNo;
	}
	// Name of city in present language
	public String getTownCity() {
		return townCity[this.locale.getCurrentLocaleNo()];
	}
	// Name of city in the first language
	public String getTownCity0() {
		return townCity[0];
	}
	// Name of neighborhood in present language
	public String getNeighborhood() {
		return neighborhood[this.locale.getCurrentLocaleNo()];
	}
	// Name of neighborhood in the first language
	public String getNeighborhood0() {
		return neighborhood[0];
	}
	// Index of neighborhood
	public int getNeighborhoodNo() {
	    return this.neighborhoodNo;
	}
	// Latitude in degrees (negative for southern latitude)
	public double getLatitude() {
	    return position.getLatitude();
	}
	// Same, but only the main degrees truncated and converted to integer.
	// (Must also get minutes and seconds)
	public int getLatitudeDegrees() {
	    // Example: 31.7783 gives 31 degrees, 46 minutes (floor of 1906.698, mod 60) and 41.88
	    // seconds (114401.88 mod 60). -31.7783 gives -31 degrees and the same minutes and seconds,
	    // as DMS splits an angle.
	    return (int)position.getLatitude();
	}
	// Only the main minutes truncated and converted to int. Must also get seconds
	public int getLatitudeMinutes() {
	    return (int)Math.floor(Math.abs(position.getLatitude()) * SIXTY) % SIXTY;
	}
	// Only the seconds
	public double getLatitudeSeconds() {
	    return ((Math.abs(position.getLatitude()) * SIXTY * SIXTY) % SIXTY);
	}
	// Longitude in degrees, negative for western longitude
	public double getLongitude() {
	    return position.getLongitude();
	}
	// Elevation (height) in meters
	public double getHeight() {
	    return position.getHeight();
	}
	// Time zone in hours, before correcting for summertime
	public double getTz() {
		return tz;
	}
	// All the time zones to be tested
	public TimeZone getTzs(int n) {
	    // n must be 0 to getNTzs()-1; there is no bounds check.
	    return tzs[n];
	}
	// Number of time zones to be tested
	public int getNTzs() {
	    return tzs.length;
	}
	// Daylight saving time on or off
	public boolean isDst() {
		return dst;
	}
	// Auto (dstAuto) or manual (!dstAuto) DST mode
	public boolean isDstAuto() {
	    return dstAuto;
	}
	// See if location is in the northern hemisphere
	public boolean isNorthernHemisphere() {
	    // Latitude 0 counts as northern; longitude 0 counts as eastern below.
	    if (this.position.getLatitude() >= 0)
	        return true;
	    return false;
	}
	// See if location is in the eastern hemisphere
	public boolean isEasternHemisphere() {
	    if (this.position.getLongitude() >= 0)
	        return true;
	    return false;
	}
		
	/**
	 * The time zone printed is the one LocalTime.getTz returns for the given midnight, not the
	 * stored tz field.
	 */
	public String toString(double midnight) {
	    int localeNo = this.locale.getCurrentLocaleNo();
	    String retVal = messages.getString("location") + ": ";
	    // If the name is not valid, the names are replaced by the noLocationName message.
	    if (this.nameValid)
	        retVal += this.neighborhood[localeNo] + ", " +
	                this.townCity[localeNo] + ", " + this.countryState[localeNo] + ", ";
	    else
	        retVal += messages.getString("noLocationName") + ", ";
	    retVal += this.position.toString(this.dmsMode, this.precision) + ", ";
	    double tz = LocalTime.getTz(midnight, this, false, false);
	    retVal += messages.getString("timeZone") + ": ";
	    if (this.dmsMode) {
	        // Example: tz 5.5 gives 30 minutes, so precision -1; tz 2 gives 0, so -2. For -3.5,
	        // floor is -4, so the fraction is still 30 minutes.
	        int precision = ((MathUtil.round(SIXTY * (tz - Math.floor(tz)), 0, MathUtil.HALF_EVEN) > 0) ?
	                -1 : -2);
	        retVal += new DMS(tz, DMS.TIME_ZONE, messages).toString(precision, locale.isRtl(), false);
	    } else {
	        // The absolute value is printed. The ahead/behind word is added only when the rounded
	        // value is nonzero, so zero has no direction.
	        retVal += MathUtil.strRound(Math.abs(tz), 2, MathUtil.HALF_EVEN) + messages.getString("hoursAbbrev");
	        if (MathUtil.round(Math.abs(tz), 2, MathUtil.HALF_EVEN) > 0)
	            retVal += " " + ((tz > 0) ? messages.getString("aheadUt") :
	                messages.getString("behindUt"));
	    }
	    return retVal;
	}
}
