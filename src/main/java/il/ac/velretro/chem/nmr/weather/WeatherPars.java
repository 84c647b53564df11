package il.ac.velretro.chem.nmr.weather;

import il.ac.velretro.chem.nmr.astronomy.HeavenlyBody;
import il.ac.velretro.chem.nmr.astronomy.Sun;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.location.LocationData;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

public class WeatherPars {

	private int weatherBasis;

	private Climate manualClimate, localClimate;

	/**
	 * Temperature in degrees Celsius.
	 */
	private double temperature;

	/**
	 * Pressure in millibar.
	 */
	private double pressure;

	/**
	 * Relative humidity in percents.
	 */
	private double humidity;

	private LocationPars location;

	private OptionPars options;

	/**
	 * The number of digits after the decimal point displayed by methods of this
	 * class.
	 */
	private int precision;

	private ResourceBundle messages;

	public static final String BASIS_KEY = "weatherBasis";

	/**
	 * Considers only latitude and altitude.
	 */
	public static final int GLOBAL_W = 0;

	// local, considers the weather pars of the region (neighborhood/city/state)
	// of the current position
	public static final int LOCAL_W = 1;
	// from a region (neighborhood/city/state) specified by the user
	public static final int MANUAL = 2;
	// from the region, calculates average annual conditions
	public static final int FIXED_W = 3;

	public static final int DEFAULT_WEATHER_BASIS = LOCAL_W;

	// Pressure versus altitude decay rate, as a power series of the altitude.
	final double[] PRESSURE_ALTITUDE_DECAY_RATE = new double[] { -1.112E-4,
			-1.49E-9 };

	/**
	 * Standard atmospheric pressure, in mBar.
	 */
	public final static double STANDARD_PRESSURE = 1013.25;

	public WeatherPars(int basis, Climate manualWeather,
			LocationPars location, LocationData locationData, LocaleSettings localeSettings, int precision, OptionPars options) {
		this.weatherBasis = basis;
		this.manualClimate = manualWeather;
		this.options = options;
		this.precision = precision;
		setLocale(localeSettings);
		// Needs a non-null location, and messages must be set before toString.
		setLocalClimate(location, locationData);
	}

	public WeatherPars defaultPars(LocationData locationData, LocaleSettings localeSettings, int precision, OptionPars options) {
		this.options = options;
		return new WeatherPars(DEFAULT_WEATHER_BASIS, new Climate(), location, locationData, localeSettings, precision,options);
	}
	
	public void setRandomPars(LocationPars location, LocationData locationData, int precision){
		// Gives 0 to 3, one of the four basis constants.
		this.weatherBasis = (int) (Math.random() * 4);
		manualClimate.setRandomPars();
		setLocalClimate(location,locationData);
	}

	public boolean isDefault() {
		if (weatherBasis == DEFAULT_WEATHER_BASIS && manualClimate.isDefault()) {
			return true;
		}
		return false;
	}

	public void setLocale(LocaleSettings localeSettings) {
		messages = ResourceBundle.getBundle("MessagesBundle", localeSettings
				.getCurrentLocale());
	}

	public void setLocalClimate(LocationPars location, LocationData locationData) {
		this.location = location;
		if (location.isNameValid()) {
			localClimate = locationData.getClimate(location.getCountryNo(), location.getCityNo(),
					location.getNeighborhoodNo());
		} else {
			double distance, minDistance = Double.POSITIVE_INFINITY;
			int bestCountryNo = 0, bestCityNo = 0, bestNeighborhoodNo = 0;
			for (int iCountry = 0; iCountry < locationData.getNCountries(); iCountry++) {
				for (int iCity = 0; iCity < locationData.getNCities(iCountry); iCity++) {
					for (int iNeighborhood = 0; iNeighborhood < locationData
							.getNNeighborhoods(iCountry, iCity); iNeighborhood++) {
						distance = distance(location.getLatitude(), location.getLongitude(),
								locationData.getLatitude(iCountry, iCity, iNeighborhood),
								locationData.getLongitude(iCountry, iCity,iNeighborhood));
						// Strict comparison keeps the first of equally near entries. With no
						// entries at all, indices 0,0,0 are used.
						if (distance < minDistance) {
							minDistance = distance;
							bestCountryNo = iCountry;
							bestCityNo = iCity;
							bestNeighborhoodNo = iNeighborhood;
						}
					}
				}
			}
			localClimate = locationData.getClimate(bestCountryNo, bestCityNo, bestNeighborhoodNo);
		}
	}

	public int getWeatherBasis() {
		return weatherBasis;
	}

	public double getTemperature() {
		return temperature;
	}

	public double getPressure() {
		return pressure;
	}

	public double getHumidity() {
		return humidity;
	}

	public Climate getManualClimate() {
		return manualClimate;
	}

	public void setWeatherBasis(int weatherBasis) {
		this.weatherBasis = weatherBasis;
	}

	public void setManualClimate(Climate manualClimate) {
		this.manualClimate = manualClimate;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * Returns a String describing the weather pars.
	 */
	public String toString(double radixDayNo, Sun sun) throws Exception {

		String retVal = messages.getString("weather") + ": ";
		retVal += messages.getString("basis") + " ";
		switch (weatherBasis) {
		case GLOBAL_W:
			retVal += messages.getString("global");
			break;
		case LOCAL_W:
			retVal += messages.getString("local");
			break;
		case MANUAL:
			retVal += messages.getString("manual");
			break;
		case FIXED_W:
			retVal += messages.getString("fixed");
			break;
		}
		// Recomputes and overwrites temperature, pressure and humidity as a side effect, using the
		// stored location.
		calculateWeather(radixDayNo, location, sun);

		retVal += " " + MathUtil.round(temperature, precision + 1, MathUtil.HALF_EVEN) + "\u00b0C ";
		retVal += " " + MathUtil.round(pressure, precision + 1, MathUtil.HALF_EVEN) + " " + messages.getString("mbar") + " ";
		retVal += " " + MathUtil.round(humidity, precision + 1, MathUtil.HALF_EVEN) + " %";

		return retVal;
	}

	public void calculateWeather(double radixDayNo, LocationPars location, Sun sun) throws Exception {

		final double PHASE_SHIFT = 38; // in degrees

		double yearAngle = Sun
						.meanPosition(HeavenlyBody.toJ2000(radixDayNo,
								options), true)
				- 90 - PHASE_SHIFT;
		// Both factors lie in [-0.5, 0.5] and are shared by every climate basis.
		double yearFactor = Math.cos(Math.toRadians(yearAngle)) / 2;
		// The fractional day gives the time of day and longitude shifts it to local time, so -180
		// puts the cosine's trough at local midnight before the phase shift.
		double dayAngle = (radixDayNo % 1.0) * 360
				+
				// default night time center
				location.getLongitude() - 180;
		double dayFactor = Math.cos(Math.toRadians(dayAngle - PHASE_SHIFT))
				/ 2;
		double alpha1, alpha2, alpha3; 
		// weighting coefficients for temperature
		switch (weatherBasis) {
		case GLOBAL_W:
			humidity = 50;
			pressure = STANDARD_PRESSURE;
			double decayExp = 0;
			double altitude = location.getHeight();
			// Horner evaluation, so decayExp = altitude*(-1.112E-4 - 1.49E-9*altitude). At 1000 m
			// it is -0.11269, giving about 1013.25*0.8934 = 905.3 mbar.
			for (int iPower = PRESSURE_ALTITUDE_DECAY_RATE.length - 1; iPower >= 0; iPower--) {
				decayExp = decayExp * altitude + PRESSURE_ALTITUDE_DECAY_RATE[iPower];
			}
			decayExp *= altitude;
			pressure *= Math.exp(decayExp);
			// At latitude 32 at sea level alpha1 is about 12.06 and alpha2 about 26.5, a yearly
			// swing of about +-13.2 degrees. The sign of alpha2 flips between hemispheres.
			alpha1 = 27 - 0.467 * Math.abs(location.getLatitude()) + heightTemperatureAdjustement(location.getHeight(), 0);
			alpha2 = 50 * Math.sin(Math.toRadians(location.getLatitude()));
			alpha3 = 2;
			temperature = alpha1 + alpha2 * yearFactor + alpha3 * dayFactor;
			break;
		case LOCAL_W:
			humidity = localClimate.getHumidity().getCurrent(dayFactor, yearFactor);
			pressure = localClimate.getPressure().getCurrent(dayFactor, yearFactor);
			temperature = localClimate.getTemperature().getCurrent(dayFactor, yearFactor);
			break;
		case MANUAL:
			humidity = manualClimate.getHumidity().getCurrent(dayFactor, yearFactor);
			pressure = manualClimate.getPressure().getCurrent(dayFactor, yearFactor);
			temperature = manualClimate.getTemperature().getCurrent(dayFactor, yearFactor);
			break;
		case FIXED_W:
			// Uses only the means of manualClimate, so day and year factors have no effect.
			humidity = manualClimate.getHumidity().getMean();
			pressure = manualClimate.getPressure().getMean();
			temperature = manualClimate.getTemperature().getMean();
			break;
		}
	}


	/**
	 * Calculates the reduced pressure at sea level, given the measured pressure
	 * a specific height.
	 */
	public double seaLevelPressure(double height) {
		double retVal = pressure;
		double decayExp = 0;
		// Same power series as the GLOBAL_W pressure, so dividing here undoes that altitude decay.
		for (int iPower = PRESSURE_ALTITUDE_DECAY_RATE.length - 1; iPower >= 0; iPower--) {
			decayExp = decayExp * height + PRESSURE_ALTITUDE_DECAY_RATE[iPower];
		}
		decayExp *= height;
		retVal = retVal / Math.exp(decayExp);
		return retVal;
	}

	/**
	 * Calculates an approximate distance between two pairs of geographical
	 * (Lat/Long) coordinates.
	 * 
	 * @param lat1
	 *            Latitude of the first point.
	 * @param lon1
	 *            Longitude of the first point.
	 * @param lat2
	 *            Latitude of the second point.
	 * @param lon2
	 *            Longitude of the second point.
	 * @return Distance in kilometers.
	 */
	private double distance(double lat1, double lon1, double lat2,
			double lon2) {
		// One degree of arc on a sphere of radius 6371 km.
		final double DEGREE_IN_KM = 111.1950802335329;
		return DEGREE_IN_KM * MathUtil.angularDistance(lat1, lon1, lat2, lon2);
	}

	/**
	 * Calculate temperature adjustment as function of altitudes of the measured
	 * temperature and the calculated temperature, according to the US standard
	 * atmosphere model. Takes into consideration layers up to height=100 km.
	 */
	private double heightTemperatureAdjustement(double height,
			double referenceHeight) throws Exception {
		final double[] LEVEL = { referenceHeight, 11000, 20000, 32000, 47000,
				51000, 71000, 90000, 100000 };
		final double[] GRADIENT = { -0.0065, 0, 0.001, 0.0028, 0, -0.0028,
				-0.002, 0 };
		double retVal = 0;
		int layer = 0;

		if (!MathUtil.between(height, -1000, 100000, true, true)) {
			throw new Exception(
					"heightTemperatureAdjustement: height out of range: "
							+ height + " m.");
		}

		if (!MathUtil.between(referenceHeight, -1000, LEVEL[0], true, true)) {
			throw new Exception(
					"heightTemperatureAdjustement: referenceHeight out of range: "
							+ referenceHeight + " m.");
		}

		// With equal heights the adjustment is zero.
		if (height == referenceHeight) {
			return 0;
		}
		// the first layer also covers heights below the reference height
		do {
			retVal += GRADIENT[layer]
					* (Math.min(height, LEVEL[layer + 1]) - LEVEL[layer]);
			layer++;
		} while (height > LEVEL[layer]);

		return retVal;
	}

}
