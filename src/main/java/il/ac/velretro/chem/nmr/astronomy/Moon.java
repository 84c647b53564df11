package il.ac.velretro.chem.nmr.astronomy;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.datetime.DatePars;
import il.ac.velretro.chem.nmr.datetime.DateTime;
import il.ac.velretro.chem.nmr.datetime.Gregorian;
import il.ac.velretro.chem.nmr.datetime.Hebrew;
import il.ac.velretro.chem.nmr.datetime.Jde;
import il.ac.velretro.chem.nmr.datetime.Julian;
import il.ac.velretro.chem.nmr.datetime.TimePars;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.locale.ResourceReader;
import il.ac.velretro.chem.nmr.location.LocationData;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.location.Position;
import il.ac.velretro.chem.nmr.location.TimeZone;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.FileHandler;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.utils.Regression;
import il.ac.velretro.chem.nmr.utils.StringUtils;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.awt.ComponentOrientation;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Astronomical calculations for the Moon.
 */
public class Moon extends HeavenlyBody {
	/**
	 * ELP parameters for longitude and distance. Dimensions are
	 * [N_COMPONENTS][LR_PARAMETERS].
	 */
	double elp2000lr[][];
	/**
	 * ELP parameters for latitude. Dimensions are [N_COMPONENTS][B_PARAMETERS].
	 */
	double elp2000b[][];
	/**
	 * The threshold for the "telescopic q."
	 */
	public final static double TELESCOPIC_Q = -0.7;
	/**
	 * The number of ELP components used.
	 */
	private final int N_COMPONENTS = 60;
	/**
	 * The number of ELP parameters for longitude and distance.
	 */
	private final int LR_PARAMETERS = 6;
	/**
	 * The number of ELP parameters for latitude.
	 */
	private final int B_PARAMETERS = 5;
	/**
	 * The lunar secular acceleration.
	 */
	private final double LUN_ACC = -25.97;
	/**
	 * The mean speed of the Moon in degrees/Julian century.
	 */
	private static final double MEAN_SPEED = 481267.88123421;
	/**
	 * Maximum value of q up to which photometric visibility is calculated.
	 */
	public final static double MAX_Q = 5.;
	/**
	 * The secular acceleration of the Moon.
	 */
	private final double LUN_ACC_MOON = -23.8946;
	/**
	 * Polynomial for the mean elongation of the Moon.
	 */
	private final double ELONGATION_PARS[] = { 297.8501921, 445267.1114034,
			-0.0018819, 1.8319447192361523e-06, -8.844469995135542e-09 };
	/**
	 * Polynomial for the mean anomaly of the Sun.
	 */
	private final double SUN_MEAN_ANOMALY_PARS[] = { 357.5291092, 35999.0502909,
			-0.0001536, 4.083299305839118e-08 };
	/**
	 * Polynomial for the mean anomaly of the Moon.
	 */
	private final double MOON_MEAN_ANOMALY_PARS[] = { 134.9633964,
			477198.8675055, 0.0087414, 1.4347408140719379e-05,
			-6.797172376291463e-08 };
	/**
	 * Polynomial for the argument of latitude of the Moon.
	 */
	private final double LATITUDE_ARGUMENT_PARS[] = { 93.2720950, 483202.0175233,
			-0.0036539, -2.8360748723766307e-07, 1.1583324645839848e-09 };
	/**
	 * Polynomials for the planetary perturbation arguments A1 to A3.
	 */
	private final double PLANETARY_PERTURBATION[][] = { { 119.75, 131.849 },
			{ 53.09, 479264.29 }, { 313.45, 481266.484 } };
	/**
	 * Eccentricity polynomial in T.
	 */
	private final double ECCENTRICITY_PARS[] = { 1, -0.002516, -0.0000074 };
	/**
	 * Eccentricity powers in ELP calculations.
	 */
	private final int ECCENTRICITY_POWERS = 3;
	/**
	 * Additive terms for the longitude.
	 */
	private final double LONGITUDE_PERTURBATIONS[] = { 3958, 1962, 318 };
	/**
	 * Additive terms for the latitude.
	 */
	private final double LATITUDE_PERTURBATIONS[] = { -2235, 382, 175, 175, 127,
			-115 };
	/**
	 * Mean distance of the Moon (in km).
	 */
	private static final double MEAN_DISTANCE = 385000.56;
	/**
	 * Standard distance of the Moon (in km), used to normalize magnitudes and
	 * illuminations.
	 */
	private final double STANDARD_DISTANCE = 384400.;
	/**
	 * The Moon's diameter (in km).
	 */
	private static final double DIAMETER = 3476.;
	/**
	 * The mean radius of the Moon (in degrees).
	 */
	public static final double MEAN_RADIUS = MathUtil.atan2D(DIAMETER / 2., MEAN_DISTANCE);
	/**
	 * The number of columns in the magnitude table.
	 */
	private final int N_MAG_PARS = 4;
	/**
	 * The umbra radius ratio used to calculate the eclipse magnitude reduction.
	 */
	private final double UMBRA_RADIUS_RATIO = 3.6711;
	/**
	 * Number of minutes in a day.
	 */
	private final int MINUTES_IN_DAY = 24 * 60;
	/**
	 * Half, in percent.
	 */
	private final int HALF_IN_PERCENT = 50;
	/**
	 * Days per mean synodic degree.
	 */
	private final double DAYS_PER_MEAN_SYONIC_DEGREE = 0.08202927167968786;
	/**
	 * Terms to calculate the mean lunation interval.
	 */
	private final double MEAN_LUNATION_PARS[] = { 29.530588861, -0.0000056964870488, 1.5e-7,
			-7.3e-10 };
	/**
	 * Mean lunation for calendrical purposes.
	 */
	private final double CALENDAR_LUNATION = 29.5305941358025;
	/**
	 * Epoch from which to start calendrical lunations.
	 */
	private final double CALENDAR_LUNATION_EPOCH = 1373427.131668520;

	/**
	 * Fraction of the lag.
	 */
	private final double LAG_FRACTION = 0.45;

	/**
	 * Standardized difference of the visibility heights.
	 */
	private final double SDHS = 2.7206;
	/**
	 * The mean of the log offset of the heights of low moons at the visibility
	 * limit.
	 */
	public static final double MEAN_LOG_OFFSET_LOW_MOON_HEIGHT = 1.461;
	/**
	 * The offset of the heights of low moons at the visibility limit.
	 */
	public static final double LOW_MOON_HEIGHT_OFFSET = 2.5;
	/**
	 * The SD of the log of the heights of low moons at the visibility limit.
	 */
	public static final double LOG_LOW_MOON_HEIGHT_SD = 0.4146;
	/**
	 * The minimum height of a low moon at the limit of visibility.
	 */
	public static final double MIN_LOW_MOON_HEIGHT_AT_VIS_LIMIT = 4.076;
	/**
	 * The decay of the low moon limit with the width of the Moon.
	 */
	public static final double LOW_LIMIT_DECAY_WITH_WIDTH = 4.2566;

	/**
	 * The number of columns in the SAAO and INMS records, and in the common
	 * table.
	 */
	private static final int SAAO_COLUMNS = 21, INMS_COLUMNS = 23, N_COLUMNS = 27;
	/**
	 * The index of the SAAO column containing the year for each sighting.
	 */
	private static final int SAAO_YEAR = 0;
	/**
	 * The index of the SAAO column containing the month for each sighting.
	 */
	private static final int SAAO_MONTH = 1;
	/**
	 * The index of the SAAO column containing the day of the month for each
	 * sighting.
	 */
	private static final int SAAO_DAY_OF_MONTH = 2;
	/**
	 * The index of the SAAO column containing the name of the place for each
	 * sighting.
	 */
	private static final int SAAO_NAME = 3;
	/**
	 * The index of the SAAO column containing the latitude for each sighting.
	 */
	private static final int SAAO_LATITUDE = 4;
	/**
	 * The index of the SAAO column containing the longitude for each sighting.
	 */
	private static final int SAAO_LONGITUDE = 5;
	/**
	 * The index of the SAAO column containing the height for each sighting.
	 */
	private static final int SAAO_HEIGHT = 6;
	/**
	 * The index of the SAAO column containing the time zone for each sighting.
	 */
	private static final int SAAO_TZ = 7;
	/**
	 * The index of the SAAO column containing the visibility code for each
	 * sighting.
	 */
	private static final int SAAO_SEEN = 8;
	/**
	 * The index of the SAAO column used to tell new from old moon entries.
	 */
	private static final int SAAO_RISE_SET = 9;
	/**
	 * Column containing the name for each sighting.
	 */
	private static final int NAME = 0;
	/**
	 * The column containing the form of each sighting.
	 */
	private static final int FORM = 1;
	/**
	 * The column containing the country in which the sighting was made.
	 */
	private static final int COUNTRY = 3;
	/**
	 * The column containing the city in which the sighting was made.
	 */
	private static final int CITY = 4;
	/**
	 * The column containing the neighborhood in which the sighting was made.
	 */
	private static final int NEIGHBORHOOD = 5;
	/**
	 * The column containing the location of each sighting.
	 */
	private static final int LOCATION = 6;
	/**
	 * The column containing the date for each sighting.
	 */
	private static final int DATE = 7;
	/**
	 * The column containing the time zone for each sighting.
	 */
	private static final int TZ = 8;
	/**
	 * The column containing the "first" code for each sighting.
	 */
	private static final int FIRST = 9;
	/**
	 * The column indicating whether the Moon was seen.
	 */
	private static final int SEEN = 10;
	/**
	 * The column containing the first time that the Moon was seen.
	 */
	private static final int FIRST_SEEN = 11;
	/**
	 * The column indicating whether the first sighting was good.
	 */
	private static final int FIRST_GOOD = 12;
	/**
	 * The column indicating whether the first sighting was bad.
	 */
	private static final int FIRST_BAD = 13;
	/**
	 * The column indicating whether the first sighting was cloudy.
	 */
	private static final int FIRST_CLOUDY = 14;
	/**
	 * The column containing the last time that the Moon was seen.
	 */
	private static final int LAST_SEEN = 15;
	/**
	 * The column indicating whether the last sighting was good.
	 */
	private static final int LAST_GOOD = 16;
	/**
	 * The column indicating whether the last sighting was bad.
	 */
	private static final int LAST_BAD = 17;
	/**
	 * The column indicating whether the last sighting was cloudy.
	 */
	private static final int LAST_CLOUDY = 18;
	/**
	 * The column containing the rise-set code.
	 */
	private static final int RISE_SET = 19;
	/**
	 * The column containing the temperature during the observation, if
	 * available.
	 */
	private static final int TEMPERATURE = 20;
	/**
	 * The column containing the atmospheric pressure during the observation, if
	 * available.
	 */
	private static final int PRESSURE = 21;
	/**
	 * The column containing the humidity during the observation, if
	 * available.
	 */
	private static final int HUMIDITY = 22;
	/**
	 * The column where a "New" or "Old" moon is recorded.
	 */
	private static final int NEW_OLD = 23;
	/**
	 * The column containing the longitude.
	 */
	private static final int LONGITUDE = 24;
	/**
	 * The column containing the latitude.
	 */
	private static final int LATITUDE = 25;
	/**
	 * The column containing the height.
	 */
	private static final int HEIGHT = 26;
	/**
	 * Index of the INMS database in "dataBase".
	 */
	private static final int INMS_INDEX = 0;
	/**
	 * Index of the SAAO database in "dataBase".
	 */
	private static final int SAAO_INDEX = 1;
	/**
	 * Indicates no criterion mode.
	 */
	private static final int MODE_NONE = 0;
	/**
	 * Indicates the photometric mode.
	 */
	private static final int MODE_PHOTOMETRIC = 1;
	/**
	 * Accept only good higher sightings.
	 */
	private static final int APPARITION_HIGHER = 0;
	/**
	 * Accept only good lower sightings.
	 */
	private static final int APPARITION_LOWER = 1;
	/**
	 * Accept only sightings both higher and lower.
	 */
	private static final int APPARITION_BOTH = 2;
	/**
	 * Accept sightings either higher or lower.
	 */
	private static final int APPARITION_EITHER = 3;
	/**
	 * Accept all seen sightings.
	 */
	private static final int APPARITION_SEEN = 4;
	/**
	 * Accept good negative sightings.
	 */
	private static final int APPARITION_NOT_SEEN = 5;
	/**
	 * Accept all good sightings, seen and negative.
	 */
	private static final int APPARITION_ALL = 6;
	/**
	 * Accept optical sightings.
	 */
	private static final int APPARITION_OPTICAL = 7;
	/**
	 * Accept good negative sightings that are not optical.
	 */
	private static final int APPARITION_NOT_OPTICAL = 8;
	/**
	 * Accept only difficult sightings (short interval between the first and
	 * last times seen).
	 */
	private static final int APPARITION_DIFFICULT = 9;
	/**
	 * Maximum interval of a difficult sighting, in minutes.
	 */
	private static final double MAX_DIFFICULT = 9.5;
	/**
	 * Maximum q in the year table.
	 */
	private static final double MAX_PROBABILITY = 0.8;

	/**
	 * Longitudinal Moon libration
	 */
	private double librationLong;
	/**
	 * Latitudinal Moon libration
	 */
	private double librationLat;
	/**
	 * Polar angle.
	 */
	private double polarAngle;
	/**
	 * Direction of the bright limb.
	 */
	private double angle;
	/**
	 * Subtended angle of the bright limb, in degrees.
	 */
	private double subtend;
	/**
	 * Azimuth of the brightest part of the Moon.
	 */
	private double azLit;
	/**
	 * Altitude of the brightest part of the Moon.
	 */
	private double altLit;
	/**
	 * Magnitude table and criterion variables.
	 */
	private double moonMag[][], darkness, brightness, v, q, hs, krOr,
			qMaimonides, qYallop, qIlyas, karaiteIllumAppar, karaiteDistTopo;
	/**
	 * Time at which the criterion is applied, in days.
	 */
	private double criterionTime;
	/**
	 * The object containing the options relating to the current display
	 * parameters.
	 */
	private OptionPars options;

	/**
	 * Constructs Moon object from defining parameters.
	 * 
	 * @param aSun
	 *            The Sun object used in its calculations.
	 * @param options
	 *            The object containing the options relating to the current
	 *            display parameters.
	 * @throws Exception
	 */
	public Moon(Sun aSun, OptionPars options) throws Exception {
		super("Moon", aSun, null);
		// The ELP tables and the magnitude table are read on every construction. A malformed
		// resource makes the constructor throw.
		readElpParameters();
		readMoonMag();
		this.options = options;
		// Inherited code refers to the Moon through the moon field. Here it points to this object,
		// so moon.declGeo and declGeo are the same value.
		this.moon = this;
	}

	/**
	 * Returns the localized name of the object.
	 * 
	 * @param locale
	 *            Class containing the current locale settings.
	 * @return the name of the object within the current language.
	 */
	@Override
	public String localizedName(LocaleSettings locale) {
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		return messages.getString("moon");
	}

	/**
	 * Returns the definitive name of the object, e.g., "the Moon."
	 * 
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param firstCap
	 *            True if the first letter of the name is to be capitalized;
	 *            false otherwise.
	 * @return The definitive name.
	 */
	@Override
	public String definitiveName(LocaleSettings locale, boolean firstCap) {
		// Right-to-left languages join the article to the noun without a space.
		String definitiveSpace = locale.isRtl() ? "" : " ";
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		return (firstCap ? StringUtils.messagesCapFirst("the", messages) : messages
				.getString("the"))
				+ definitiveSpace
				+ messages.getString("moon"); // e.g., "the Moon"
	}

	/**
	 * Returns the possessive form of the object's definitive name.
	 * 
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param firstCap
	 *            True if the first word of the name is to be capitalized; false
	 *            otherwise.
	 * @return The possessive form, e.g., "the Moon's".
	 */
	@Override
	public String posessiveName(LocaleSettings locale, boolean firstCap) {
		boolean rtl = locale.isRtl();
		String retVal;
		// RTL locales get a fixed possessive prefix instead of the "'s" suffix added below.
		retVal = (rtl ? "של " : "");
		retVal += definitiveName(locale, firstCap);
		if (!rtl) {
			retVal += "'s";
		}
		return (retVal);
	}

	/**
	 * Reads in from the resource file the table for calculating the magnitude
	 * of the Moon by phase angle.
	 * 
	 * @throws IOException
	 */
	private void readMoonMag() throws IOException {
		final double MIN_MAG = -20.;
		final double MAX_MAG = 25.;
		String strMagValues[] = ResourceReader.readResource("MoonMag.txt",
				true);
		moonMag = new double[180][N_MAG_PARS];
		int entryNo = 0;
		// Each row consumes N_MAG_PARS consecutive entries. A short file throws
		// ArrayIndexOutOfBoundsException rather than IOException.
		for (int line = 0; line < 180; line++) {
			String entry = strMagValues[entryNo];
			// The phase column must lie between 0 and 180 and the magnitudes between −20 and 25.
			// magnitude() indexes rows by rounded phase in degrees.
			if (!MathUtil.between(entry, 0L, 180L, true, false)) {
				throw new IOException("Invalid Moon magnitude phase[" + line
						+ "]: " + entry + ".");
			}
			moonMag[line][0] = Double.parseDouble(entry);
			entryNo++;
			for (int p = 1; p < N_MAG_PARS; p++) {
				entry = strMagValues[entryNo];
				if (!MathUtil.between(entry, MIN_MAG, MAX_MAG, true, false)) {
					throw new IOException("Invalid Moon magnitude [" + line
							+ "][" + p + "]: " + entry + ".");
				}
				moonMag[line][p] = Double.parseDouble(entry);
				entryNo++;
			}
		}
	}

	/**
	 * Reads in each of the ELP parameters for both latitude and
	 * longitude/distance.
	 * 
	 * @throws IOException
	 */
	private void readElpParameters() throws IOException {
		int entryNo;
		String strValues[];
		// longitude and distance
		elp2000lr = new double[N_COMPONENTS][LR_PARAMETERS];
		// MoonLong.txt needs 60 × 6 = 360 values, row by row: coefficients of D, M, M′ and F, then
		// the longitude and distance amplitudes.
		strValues = ResourceReader.readResource("MoonLong.txt", true);
		entryNo = 0;
		for (int component = 0; component < N_COMPONENTS; component++) {
			for (int p = 0; p < LR_PARAMETERS; p++) {
				String entry = strValues[entryNo];
				// One value outside ±100000000 aborts the whole load, and the constructor with it.
				if (!MathUtil.between(entry, -100000000L, 100000000L, false, false)) {
					throw new IOException("Invalid ELP LR parameter " + entry
							+ " for compnent " + component + " parameter " + p
							+ ".");
				}
				elp2000lr[component][p] = Double.parseDouble(strValues[entryNo]);
				entryNo++;
			}
		}
		// latitude
		elp2000b = new double[N_COMPONENTS][B_PARAMETERS];
		// Moonlat.txt needs 60 × 5 = 300 values: the D, M, M′ and F coefficients, then the
		// latitude amplitude.
		strValues = ResourceReader.readResource("Moonlat.txt", true);
		entryNo = 0;
		for (int component = 0; component < N_COMPONENTS; component++) {
			for (int p = 0; p < B_PARAMETERS; p++) {
				String entry = strValues[entryNo];
				if (!MathUtil.between(entry, -100000000L, 100000000L, false, false)) {
					throw new IOException("Invalid ELP B parameter " + entry
							+ " for compnent " + component + " parameter " + p
							+ ".");
				}
				elp2000b[component][p] = Double.parseDouble(strValues[entryNo]);
				entryNo++;
			}
		}
	}

	/**
	 * Calculates the mean longitude of the Moon.
	 * 
	 * @param j2000Centuries
	 *            The time after J2000, in Julian centuries.
	 * @param corrected
	 *            True if the higher-order terms are to be used.
	 * @return The mean longitude of the Moon, in degrees.
	 */
	public static double meanPosition(double j2000Centuries, boolean corrected) {
		final double LONGITUDE_AT_EPOCH = 218.3164477;
		final double ACCELERATION = 0.0015786;
		final double T_FACTORS[] = { 538841, 65194000 };
		// This is Horner form: L0 + T(MEAN_SPEED − T(ACCELERATION − T(1/538841 − T/65194000))). At
		// T = 1 the uncorrected value is 218.3164477 + 481267.88123421 = 481486.1977, which is
		// 166.1977 degrees after the modulo.
		if (corrected) {
			double retVal = j2000Centuries
					* (1. / T_FACTORS[0] - j2000Centuries / T_FACTORS[1]);
			retVal = ACCELERATION - retVal;
			retVal *= j2000Centuries;
			retVal = MEAN_SPEED - retVal;
			retVal *= j2000Centuries;
			retVal += LONGITUDE_AT_EPOCH;
			return (MathUtil.floorMod(retVal, 360));
		} else {
			return (MathUtil.floorMod(LONGITUDE_AT_EPOCH + j2000Centuries * MEAN_SPEED,
					360));
		}
	}

	/**
	 * Calculates the Moon's true position using the ELP2000 series.
	 * 
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param location
	 *            The location for which the position is being calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @throws Exception
	 */
	@Override
	public void truePosition(double radixDayNo, LocationPars location,
			WeatherPars weather) throws Exception {
		final double SECULAR_ACCELERATION_CORRECTION_FACTOR = 0.910719408234726;
		// This local constant shadows the class field of the same name, which is in degrees.
		// Inside this method MEAN_RADIUS is the Moon's radius in km.
		final double MEAN_RADIUS = 1737.1; // spherical radius
		final double MEAN_RADIUS_SIN60 = 1504.37272891389;
		double t1955 = ((radixDayNo + 14.25 + 365.25) / 365.25 - 2000.) / 100. + 0.445;
		double moonRadix = radixDayNo;
		// Only for negative t1955 is the radix shifted, by a term quadratic in t1955 divided by
		// 86400 (seconds per day). For example, t1955 = −10 adds 1.89 × 100 / 86400 ≈ 0.00219 day.
		if (t1955 < 0) {
			moonRadix -= -1.8901070598503489 * MathUtil.square(t1955) / 86400;
		}
		// All series below use t from the shifted moonRadix. The UT conversion and the Sun still
		// use the unshifted radixDayNo.
		double t = toJ2000(moonRadix, options);
		double l = meanPosition(t, true);
		double d = MathUtil.floorMod(MathUtil.polynomial(t, ELONGATION_PARS), 360);
		double m = MathUtil.floorMod(MathUtil.polynomial(t, SUN_MEAN_ANOMALY_PARS), 360);
		double mp = MathUtil.floorMod(MathUtil.polynomial(t, MOON_MEAN_ANOMALY_PARS),
				360);
		double f = MathUtil.floorMod(MathUtil.polynomial(t, LATITUDE_ARGUMENT_PARS),
				360);
		double a[] = new double[PLANETARY_PERTURBATION.length];
		for (int par = 0; par < PLANETARY_PERTURBATION.length; par++) {
			a[par] = MathUtil.floorMod(MathUtil.polynomial(t, PLANETARY_PERTURBATION[par]),
					360);
		}
		// E = 1 − 0.002516 T − 0.0000074 T², which is 0.9974766 at T = 1.
		double e = MathUtil.polynomial(t, ECCENTRICITY_PARS);
		double ePower[] = new double[ECCENTRICITY_POWERS];
		// ePower ends up as {1, E, E²}.
		ePower[0] = 1;
		for (int p = 1; p < ECCENTRICITY_POWERS; p++) {
			ePower[p] = ePower[p - 1] * e;
		}
		// These are fields reused between calls. They must be zeroed here because the loop only
		// adds to them.
		eclLong = 0;
		distanceGeo = 0;
		eclDecl = 0;
		for (int c = 0; c < N_COMPONENTS; c++) {
			// longitude and distance
			double par = d * elp2000lr[c][0] + m * elp2000lr[c][1] + mp
					* elp2000lr[c][2] + f * elp2000lr[c][3];
			// The argument is reduced to [0, 360) and then divided by degrees per radian. Math.sin
			// therefore receives radians here, whereas MathUtil.sinD elsewhere takes degrees.
			par = MathUtil.floorMod(par, 360) / 57.2957795130823;
			// The power of E is chosen by the absolute coefficient of M (column 1): terms in ±M
			// are scaled by E and terms in ±2M by E². A coefficient of 3 or more would index past
			// ePower, which holds only ECCENTRICITY_POWERS = 3 entries.
			eclLong += elp2000lr[c][4]
					* ePower[(int) Math.abs(elp2000lr[c][1])] * Math.sin(par);
			// Column 5 is the cosine amplitude for distance. The running sum is divided by 1000
			// before MEAN_DISTANCE (in km) is added to it.
			double parallax = elp2000lr[c][5]
					* ePower[(int) Math.abs(elp2000lr[c][1])] * Math.cos(par);
			distanceGeo += parallax;
			// latitude
			par = d * elp2000b[c][0] + m * elp2000b[c][1] + mp
					* elp2000b[c][2] + f * elp2000b[c][3];
			par = MathUtil.floorMod(par, 360) / 57.2957795130823;
			// Latitude terms use the same E scaling, keyed on the M coefficient of the latitude
			// table.
			eclDecl += elp2000b[c][4] * ePower[(int) Math.abs(elp2000b[c][1])]
					* Math.sin(par);
		}
		// The periodic sums are in millionths of a degree, hence the division by 1000000 here and
		// for latitude. The terms in A1, A2 and L − F are the extra LONGITUDE_PERTURBATIONS.
		eclLong = l
				+ (eclLong + LONGITUDE_PERTURBATIONS[0] * MathUtil.sinD(a[0])
						+ LONGITUDE_PERTURBATIONS[1] * MathUtil.sinD(l - f) + LONGITUDE_PERTURBATIONS[2]
						* MathUtil.sinD(a[1]))
				/ 1000000;
		double omega = omegaCalc(t);
		eclLong = MathUtil.floorMod(eclLong
				+ ABERRATION * MathUtil.cosD(d) - NUTATION_PSI_MAX * MathUtil.sinD(omega), 360);
		// Six additive latitude terms on the same millionths-of-a-degree scale complete the sum
		// from the ELP latitude table.
		eclDecl = (eclDecl + LATITUDE_PERTURBATIONS[0] * MathUtil.sinD(l)
				+ LATITUDE_PERTURBATIONS[1] * MathUtil.sinD(a[2])
				+ LATITUDE_PERTURBATIONS[2] * MathUtil.sinD(a[0] - f)
				+ LATITUDE_PERTURBATIONS[3] * MathUtil.sinD(a[0] + f)
				+ LATITUDE_PERTURBATIONS[4] * MathUtil.sinD(l - mp) + LATITUDE_PERTURBATIONS[5]
				* MathUtil.sinD(l + mp))
				/ 1000000;
		// The scaled sum is added to MEAN_DISTANCE to give km. For example, a sum of −20905000
		// yields 385000.56 − 20905 = 364095.56 km.
		distanceGeo = MEAN_DISTANCE + distanceGeo / 1000.;
		double ut2000Centuries = toUt2000(radixDayNo);
		// This call must come after eclLong, eclDecl and distanceGeo are complete, because it
		// converts from those ecliptic values. The RA, declination and topocentric fields read
		// below are set by this step.
		convertFromEclipticCoords(radixDayNo, t, ut2000Centuries, location, MOON_PARALLAX,
				weather);
		// The Sun is recomputed for the same instant, so after any truePosition call both bodies
		// describe radixDayNo. The elongations below and magnitude() rely on this.
		sun.truePosition(radixDayNo, location, weather);
		// elongation and phase
		eclElong = MathUtil.roundMod(eclLong - sun.getEclLong(), 360);
		eclElongTopo = MathUtil.roundMod(eclLongTopo - sun.getEclLongTopo(), 360);
		elongationGeo = MathUtil.angularDistance(declGeo, raGeo, sun.getDeclGeo(), sun.getRaGeo());
		elongationTopo = MathUtil.angularDistance(declTopo, raTopo, sun.getDeclTopo(),
				sun.getRaTopo());
		// The angular radii come from the 3476 km diameter. At 385000.56 km this is asin(1738 /
		// 385000.56) ≈ 0.2587 degrees.
		radius = MathUtil.asinD(DIAMETER / 2. / distanceTopo);
		radiusGeo = MathUtil.asinD(DIAMETER / 2. / distanceGeo);
		// This is the Moon–Sun distance in km, from the law of cosines in the triangle of
		// observer, Moon and Sun.
		double dms = Math.sqrt(MathUtil.square(distanceTopo)
				+ MathUtil.square(sun.getDistanceTopo()) - 2 * distanceTopo * sun.getDistanceTopo()
				* MathUtil.cosD(elongationTopo));
		// asinD alone cannot tell an acute angle at the Moon from its supplement. The sign of d² +
		// dms² − ds² is positive when that angle is acute and supplies the missing information.
		// beta is then that angle minus 90.
		double beta = Math.signum(MathUtil.square(distanceTopo)
				+ MathUtil.square(dms) - MathUtil.square(sun.getDistanceTopo()));
		beta *= MathUtil.asinD(MathUtil.sinD(elongationTopo) * sun.getDistanceTopo() / dms) - 90;
		// The phase uses a circle of radius R·sin 60 (1737.1 × 0.8660 ≈ 1504.37 km), while the
		// width below uses the full 1737.1 km.
		double rrmh = MathUtil.asinD(MEAN_RADIUS_SIN60 / distanceTopo);
		double dpmh = Math.sqrt(MathUtil.square(MEAN_RADIUS_SIN60) + MathUtil.square(distanceTopo)
				- 2 * MEAN_RADIUS_SIN60 * distanceTopo * MathUtil.cosD(beta));
		// phase runs from 0 to 1. It is exactly 0.5 when beta is 0, because the arcsine term then
		// vanishes.
		phase = (1 - MathUtil.asinD(MEAN_RADIUS_SIN60 * MathUtil.sinD(beta) / dpmh)
				/ rrmh) / 2;
		rrmh = MathUtil.asinD(MEAN_RADIUS / distanceTopo);
		dpmh = Math.sqrt(MathUtil.square(MEAN_RADIUS) + MathUtil.square(distanceTopo)
				- 2 * MEAN_RADIUS * distanceTopo * MathUtil.cosD(beta));
		// Crescent width in degrees: the full angular radius minus the projected offset of the
		// terminator.
		widthTopo = rrmh - MathUtil.asinD(MEAN_RADIUS * MathUtil.sinD(beta) / dpmh);

		// libration and related calculations
		double w = MathUtil.floorMod(eclLongTopo
				+ NUTATION_PSI_MAX * MathUtil.sinD(omega) - omega, 360);
		// The constant 1.54242 recurs in every libration formula in this block, and all uses must
		// stay identical. The optical longitude libration is aLib − F.
		double aLib = MathUtil.atan2D(MathUtil.sinD(w) * MathUtil.cosD(eclDeclTopo)
				* MathUtil.cosD(1.54242) - MathUtil.sinD(eclDeclTopo)
				* MathUtil.sinD(1.54242), MathUtil.cosD(w) * MathUtil.cosD(eclDeclTopo));
		librationLong = aLib - f;
		librationLat = MathUtil.asinD(-MathUtil.sinD(w) * MathUtil.cosD(eclDeclTopo)
				* MathUtil.sinD(1.54242) - MathUtil.sinD(eclDeclTopo)
				* MathUtil.cosD(1.54242));
		// k1 and k2 enter only the tau series below.
		double k1 = 119.75 + 131.849 * t;
		double k2 = 72.56 + 20.186 * t;
		double rho = -0.02752 * MathUtil.cosD(mp) - 0.02245 * MathUtil.sinD(f)
				+ 0.00684 * MathUtil.cosD(mp - 2 * f) - 0.00293 * MathUtil.cosD(2 * f)
				- 0.00085 * MathUtil.cosD(2 * f - 2 * d) - 0.00054
				* MathUtil.cosD(mp - 2 * d) - 0.0002 * MathUtil.sinD(mp + f)
				- 0.0002 * MathUtil.cosD(mp + 2 * f) - 0.0002 * MathUtil.cosD(mp - f)
				+ 0.00014 * MathUtil.cosD(mp + 2 * f - 2 * d);
		double tau = 0.0252 * e * MathUtil.sinD(m) + 0.00473
				* MathUtil.sinD(2 * mp - 2 * f) - 0.00467 * MathUtil.sinD(mp) + 0.00396
				* MathUtil.sinD(k1) + 0.00276 * MathUtil.sinD(2 * mp - 2 * d) + 0.00196
				* MathUtil.sinD(omega) - 0.00183 * MathUtil.cosD(mp - f) + 0.00115
				* MathUtil.sinD(mp - 2 * d) - 0.00096 * MathUtil.sinD(mp - d) + 0.00046
				* MathUtil.sinD(2 * f - 2 * d) - 0.00039 * MathUtil.sinD(mp - f) - 0.00032
				* MathUtil.sinD(mp - m - d) + 0.00027 * MathUtil.sinD(2 * mp - m - 2 * d)
				+ 0.00023 * MathUtil.sinD(k2) - 0.00014 * MathUtil.sinD(2 * d) + 0.00014
				* MathUtil.cosD(2 * mp - 2 * f) - 0.00012 * MathUtil.sinD(mp - 2 * f) - 0.00012
				* MathUtil.sinD(2 * mp) + 0.00011 * MathUtil.sinD(2 * mp - 2 * m - 2 * d);
		double sigma = -0.02816 * MathUtil.sinD(mp) + 0.02244 * MathUtil.cosD(f) - 0.00682
				* MathUtil.sinD(mp - 2 * f) - 0.002789 * MathUtil.sinD(2 * f) - 0.00083
				* MathUtil.sinD(2 * f - 2 * d) + 0.00069 * MathUtil.sinD(mp - 2 * d)
				+ 0.0004 * MathUtil.cosD(mp + f) - 0.00025 * MathUtil.sinD(2 * mp)
				- 0.00023 * MathUtil.sinD(mp + 2 * f) + 0.0002 * MathUtil.cosD(mp - f) + 0.00019
				* MathUtil.sinD(mp - f) + 0.00013 * MathUtil.sinD(mp + 2 * f - 2 * d) - 0.0001
				* MathUtil.cosD(mp - 3 * f);
		// This reads librationLat before it is corrected on the next lines, so the physical
		// longitude term uses the optical latitude. Reordering would change the result.
		librationLong += -tau + (rho * MathUtil.cosD(aLib) + sigma * MathUtil.sinD(aLib))
				* MathUtil.tanD(librationLat);
		librationLong = MathUtil.roundMod(librationLong, 360);
		librationLat += sigma * MathUtil.cosD(aLib) - rho * MathUtil.sinD(aLib);
		double v = omega + NUTATION_PSI_MAX * MathUtil.sinD(omega) + sigma / MathUtil.sinD(1.54242);
		double xLib = MathUtil.sinD(1.54242 + rho) * MathUtil.sinD(v);
		double eps = epsCalc(t) + NUTATION_MAX * MathUtil.cosD(omega);
		double yLib = MathUtil.sinD(1.54242 + rho) * MathUtil.cosD(v) * MathUtil.cosD(eps)
				- MathUtil.cosD(1.54242 + rho) * MathUtil.sinD(eps);
		double omegaLib = MathUtil.atan2D(xLib, yLib);
		// The polar angle depends on raTopo, so it uses the topocentric right ascension left by
		// convertFromEclipticCoords.
		polarAngle = MathUtil.asinD(Math.sqrt(MathUtil.square(xLib) + MathUtil.square(yLib))
				* MathUtil.cosD(raTopo - omegaLib)
				/ MathUtil.cosD(librationLat));
	}

	/**
	 * Returns the horizontal coordinates of the Moon, followed by the position
	 * of the lit center, the covered part of the clock face, the librations,
	 * the polar angle and the selenographic longitude.
	 *
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param location
	 *            The location for which the coordinates are being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param precision
	 *            The precision to be used to round the coordinates.
	 * @throws Exception
	 * @return The horizontal coordinates of the object as described above.
	 */
	@Override
	public String horizonCoordinates(double radixDayNo, LocationPars location,
			WeatherPars weather, LocaleSettings locale, int precision)
			throws Exception {
		boolean rtl = locale.isRtl();
		// The order is weather, then position, then brightLimb, because brightLimb reads raTopo,
		// altTopo and phase from truePosition.
		weather.calculateWeather(radixDayNo, location, sun);
		truePosition(radixDayNo, location, weather);
		String retVal = horizonCoordinatesCommon(locale, precision, posessiveName(locale, false));
		brightLimb(radixDayNo, true, location, weather);
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		 // The lit-centre and clock-face lines are skipped when altTopo is exactly −90. Libration
		 // and polar angle are still printed.
		 if (altTopo != -90.) {
			retVal += "\n" + messages.getString("centerLit") + "\n"
					+ messages.getString("azimuth") + " "
					+ (new DMS(azLit, 7, messages).toString(precision, rtl, false)) + "\n"
					+ messages.getString("altitude") + " "
					+ (new DMS(altLit, 7, messages).toString((altRefr >= 1 ? precision : precision - 1), rtl, false)).toString();
	
			// covered part of the Moon as hours on a clock face
			double lowH = MathUtil.floorMod(6 - (angle + subtend / 2) / 30., 12);
			// Each clock hour covers 30 degrees, and an angle of 0 maps to six o'clock. For
			// example, angle 0 with subtend 180 gives covered hours 3 to 9.
			double highH = MathUtil.floorMod(6 - (angle - subtend / 2) / 30., 12);
			retVal += "\n" + messages.getString("moonCover") + " " + ((int) Math.floor(lowH)) + ":"
					+ (int) MathUtil.round((lowH * 60) % 60, 0, MathUtil.HALF_EVEN);
			retVal += " " + messages.getString("to") + " "
					+ ((int) Math.floor(highH)) + ":"
					+ (int) MathUtil.round((highH * 60) % 60, 0, MathUtil.HALF_EVEN) + " "
					+ messages.getString("clockface");
		}
		 retVal += "\n" + messages.getString("libration") + " "
				 + messages.getString("longitude") + " "
				 + (new DMS(librationLong, 7, messages).toString(precision, rtl, false));
		 retVal += "\n" + messages.getString("libration") + " "
				 + messages.getString("latitude") + " "
				 + (new DMS(librationLat, 7, messages).toString(precision, rtl, false));
		 retVal += "\n" + messages.getString("polarAngle") + " "
				 + (new DMS(polarAngle, 7, messages).toString(precision, rtl, false));
		 // selenographic longitude
		 retVal += "\n" + messages.getString("selenLong") + " "
				 + new DMS(90 - MathUtil.floorMod(eclElongTopo, 360) / 2
						 + librationLong, 7, messages).toString(precision, rtl, false);
		return retVal;
	}

	/**
	 * Calculates distance and size.
	 * 
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param location
	 *            The location for which the distance and size are being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param precision
	 *            The precision to be used to round the distance and size.
	 * @throws Exception
	 * @return The distance and size of the object.
	 */
	@Override
	public String distSize(double radixDayNo, LocationPars location,
			WeatherPars weather, LocaleSettings locale, int precision)
			throws Exception {
		weather.calculateWeather(radixDayNo, location, sun);
		truePosition(radixDayNo, location, weather);
		return distanceCommon(locale, precision, posessiveName(locale, false), false);
	}

	/**
	 * Calculates the rising time of the Moon.
	 *
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param options
	 *            The object containing the options relating to the current
	 *            display parameters.
	 * @param location
	 *            The location for which the rising time is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param timeType
	 *            The type of time used.
	 * @param hour24
	 *            true if 24-hour time, false if 12-hour time.
	 * @param dateType
	 *            The calendar used.
	 * @return The rising time of the Moon.
	 * @throws Exception
	 */
	@Override
	public String rise(double radixDayNo, LocaleSettings locale, OptionPars options,
			LocationPars location, WeatherPars weather, int timeType,
			boolean hour24, int dateType) throws Exception {
		boolean rtl = locale.isRtl();
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		String posessiveName = posessiveName(locale, false);
		// The rise and set searches use the day integer that DateTime assigns to radixDayNo.
		int radixDayInt = (new DateTime(radixDayNo, timeType, hour24, dateType, location,
				weather, sun, messages, options, rtl, 0)).getDayInteger();
		return riseSetCommon(locale, options, messages.getString("moon"),
				posessiveName, 0., radixDayInt, location, weather, timeType,
				hour24, dateType, false);
	}

	/**
	 * Calculates the setting time of the Moon.
	 *
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param options
	 *            The object containing the options relating to the current
	 *            display parameters.
	 * @param location
	 *            The location for which the setting time is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param timeType
	 *            The type of time used.
	 * @param hour24
	 *            true if 24-hour time, false if 12-hour time.
	 * @param dateType
	 *            The calendar used.
	 * @return The setting time.
	 * @throws Exception
	 */
	@Override
	public String set(double radixDayNo, LocaleSettings locale, OptionPars options,
			LocationPars location, WeatherPars weather, int timeType,
                        boolean hour24, int dateType) throws Exception {
		boolean rtl = locale.isRtl();
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		String posessiveName = posessiveName(locale, false);
		int radixDayInt = (new DateTime(radixDayNo, timeType, hour24, dateType, location,
				weather, sun, messages, options, rtl, 0)).getDayInteger();
		return riseSetCommon(locale, options, messages.getString("moon"),
				posessiveName, 0., radixDayInt, location, weather, timeType,
				hour24, dateType, true);
	}

	/**
	 * Calculates the three magnitudes of the Moon from the magnitude table by
	 * phase angle, including the reduction during eclipses.
	 *
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param location
	 *            The location for which the magnitude is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @throws Exception
	 * @return The three magnitudes of the Moon.
	 */
	@Override
	public double[] magnitude(double radixDayNo, LocationPars location,
			WeatherPars weather) throws Exception {
		// This method reads the state left by the last truePosition: distanceTopo, phase,
		// elongationTopo and the Sun's distances. radixDayNo does not move the Moon here, so
		// callers must position it first. The division by 1.4959787E08 km gives AU.
		double dms = Math.sqrt(MathUtil.square(distanceTopo) + MathUtil.square(sun.getDistanceTopo())
				- 2 * distanceTopo * sun.getDistanceTopo() * MathUtil.cosD(elongationTopo))
				/ AU;
		// phase 1 maps to 0 degrees, 0.5 to 90 and 0 to 180.
		double phaseDegrees = MathUtil.acosD(2 * phase - 1);
		// x0 is capped at 178 so that x0 + 1 is always a valid row. At 178 the third point mirrors
		// row x0.
		int x0 = Math.min((int) MathUtil.round(phaseDegrees, 0, MathUtil.HALF_EVEN), moonMag.length
				- 2);
		double y[] = new double[3];
		// For x0 below 0, rows 1, 0 and 1 are mirrored about zero phase.
		if (x0 < 0) {
			y[0] = moonMag[1][1];
			y[1] = moonMag[0][1];
			y[2] = moonMag[1][1];
		} 
		else if (x0 > moonMag.length - 3) {
			y[0] = moonMag[x0][1];
			y[1] = moonMag[x0 + 1][1];
			y[2] = moonMag[x0][1];
		}
		else {
			y[0] = moonMag[x0][1];
			y[1] = moonMag[x0 + 1][1];
			y[2] = moonMag[x0 + 2][1];
		}
		double retVal[] = new double[3];
		// The distance term is 5 log10(r Δ), with r relative to STANDARD_DISTANCE and Δ the
		// Moon–Sun distance in AU. For example, 400000 km at 1 AU adds 5 log10(1.0406) ≈ 0.086
		// magnitude.
		retVal[0] = MathUtil.interp(y, phaseDegrees - x0)
				+ 5 * Math.log10(distanceTopo / STANDARD_DISTANCE * dms);
		double umbral = 0., penumbral = 0;
		// The factors cancel: this reduces to radiusGeo × UMBRA_RADIUS_RATIO minus the Sun's
		// geocentric radius, which is the umbra radius in degrees. For example, radiusGeo 0.2587
		// and a solar radius of 0.267 give 0.9497 − 0.267 ≈ 0.683 degrees.
		double rUmbra = radiusGeo * UMBRA_RADIUS_RATIO
				* (sun.getDistanceGeo() * distanceGeo * radiusGeo * UMBRA_RADIUS_RATIO - distanceGeo
						* sun.getRadiusGeo() * sun.getDistanceGeo()) / sun.getDistanceGeo() / radiusGeo / UMBRA_RADIUS_RATIO
				/ distanceGeo;
		// This reduces in the same way to radiusGeo × UMBRA_RADIUS_RATIO plus the Sun's geocentric
		// radius, about 1.217 degrees with the numbers above. The penumbra is therefore always
		// wider than the umbra by twice the solar radius.
		double rPenumbra = radiusGeo * UMBRA_RADIUS_RATIO
				* (sun.getDistanceGeo() * distanceGeo * radiusGeo * UMBRA_RADIUS_RATIO + distanceGeo
						* sun.getRadiusGeo() * sun.getDistanceGeo()) / sun.getDistanceGeo() / radiusGeo / UMBRA_RADIUS_RATIO
				/ distanceGeo;
		// |elongationGeo − 180| is the Moon's distance from the antisolar point, which is the
		// shadow centre. The dimming below is applied only while the lunar disc overlaps the
		// penumbra.
		if (Math.abs(elongationGeo - 180.) < rPenumbra + radius) {
			// This fraction is 0 at first penumbral contact and 1 when the disc lies just wholly
			// inside, at separation rPenumbra − radius. It exceeds 1 deeper in. The umbral
			// fraction below uses the same scale.
			penumbral = (rPenumbra + radius - Math.abs(elongationGeo - 180.)) / 2
					/ radius;
			if (Math.abs(elongationGeo - 180.) < rUmbra + radius) {
				umbral = (rUmbra + radius - Math.abs(elongationGeo - 180.)) / 2
						/ radius;
			}
			// There are three regimes: a shallow penumbral graze (penumbral < 0.1, scaled down by
			// 10 × penumbral), any depth with umbral below 1, and umbral of 1 or more. Only
			// retVal[0] receives this reduction; retVal[1] and retVal[2] stay as plain table
			// values.
			if (penumbral < 0.1)
			{
				retVal[0] += 9.4 * Math.exp(-4.3 * (2 - penumbral)) * penumbral
						* 10;
			} 
			else if (umbral < 1.0)
			{
				retVal[0] += 9.4 * Math.exp(-4.3 * (2 - penumbral));
			}
			else
			{
				retVal[0] += 9.4 * Math.exp(-4.3 * (1 - penumbral + umbral)) + 14 * (umbral - 1 - (umbral - 1) * (umbral - 1));
			}
		}
		// Columns 2 and 3 repeat the same three-point lookup, without the eclipse reduction.
		if (x0 < 0) {
			y[0] = moonMag[1][2];
			y[1] = moonMag[0][2];
			y[2] = moonMag[1][2];
		} 
		else if (x0 > moonMag.length - 3) {
			y[0] = moonMag[x0][2];
			y[1] = moonMag[x0 + 1][2];
			y[2] = moonMag[x0][2];
		} 
		else {
			y[0] = moonMag[x0][2];
			y[1] = moonMag[x0 + 1][2];
			y[2] = moonMag[x0 + 2][2];
		}
		retVal[1] = MathUtil.interp(y, phaseDegrees - x0)
				+ 5 * Math.log10(distanceTopo / STANDARD_DISTANCE * dms);
		if (x0 < 0) {
			y[0] = moonMag[1][3];
			y[1] = moonMag[0][3];
			y[2] = moonMag[1][3];
		} 
		else if (x0 > moonMag.length - 3) {
			y[0] = moonMag[x0][3];
			y[1] = moonMag[x0 + 1][3];
			y[2] = moonMag[x0][3];
		} 
		else {
			y[0] = moonMag[x0][3];
			y[1] = moonMag[x0 + 1][3];
			y[2] = moonMag[x0 + 2][3];
		}
		retVal[2] = MathUtil.interp(y, phaseDegrees - x0)
				+ 5 * Math.log10(distanceTopo / STANDARD_DISTANCE * dms);
		return retVal;
	}

	/**
	 * Returns the magnitudes of the Moon as text.
	 *
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param location
	 *            The location for which the magnitude is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param precision
	 *            The precision to be used to round the magnitude.
	 * @param observer
	 *            Contains information on the observer.
	 * @throws Exception
	 * @return The magnitudes of the Moon as text.
	 */
	@Override
	public String strMagnitude(double radixDayNo, LocationPars location,
			WeatherPars weather, LocaleSettings locale, int precision,
			ObserverPars observer) throws Exception {
		String posessiveName = posessiveName(locale, false);
		weather.calculateWeather(radixDayNo, location, sun);
		// magnitude() has no positioning step of its own, so both bodies are placed here first.
		truePosition(radixDayNo, location, weather);
		sun.truePosition(radixDayNo, location, weather);
		double retVal[] = magnitude(radixDayNo, location, weather);
		return magnitudeCommon(locale, precision, posessiveName, retVal, radixDayNo, location, weather, observer);
	}

	/**
	 * Returns the English name of the object.
	 * 
	 * @return The name of the object.
	 */
	@Override
	public String getName() {
		return "Moon";
	}

	/**
	 * Calculates the ecliptic coordinates of the object.
	 * 
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param location
	 *            The location for which the coordinates are being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param precision
	 *            The precision to be used to round the coordinates.
	 * @throws Exception
	 * @return The ecliptic coordinates of the object.
	 */
	@Override
	public String eclipticCoordinates(double radixDayNo, LocationPars location,
			WeatherPars weather, LocaleSettings locale, int precision)
			throws Exception {
		weather.calculateWeather(radixDayNo, location, sun);
		truePosition(radixDayNo, location, weather);
		return eclipticCoordinatesCommon(locale, precision, posessiveName(locale, false), true, true);
	}

	/**
	 * Calculates the equatorial coordinates of the object.
	 *
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param location
	 *            The location for which the coordinates are being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param precision
	 *            The precision to be used to round the coordinates.
	 * @throws Exception
	 * @return The equatorial coordinates of the object.
	 */
	@Override
	public String equatorialCoordinates(double radixDayNo,
			LocationPars location, WeatherPars weather, LocaleSettings locale,
			int precision) throws Exception {
		weather.calculateWeather(radixDayNo, location, sun);
		truePosition(radixDayNo, location, weather);
		return equatorialCoordinatesCommon(locale, precision, posessiveName(locale, false));
	}

	/**
	 * Calculates the darkness, brightness, total, q and related values of the
	 * given visibility criterion.
	 * 
	 * @param radixDayInteger
	 *            The day of the calculations.
	 * @param location
	 *            The location for which the criterion is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param criterion
	 *            The visibility criterion.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @throws Exception
	 */
	private void criterionCalc(int radixDayInteger, LocationPars location,
			WeatherPars weather, CriterionPars criterion, int precision) throws Exception {
		// Evening or morning decides which set or rise events are used, and the signs of the lag
		// quantities below.
		boolean isNew = isEveningSight(radixDayInteger, location, weather);
		// ±90 is the Sun's phase argument for riseSet. The Moon's riseSet calls pass twice this
		// value.
		double sunPhase = (isNew ? 1 : -1) * 90;
		double lag = 0.;
		double lagFactor[] = { 1, 1, 1, 1, 1 };
		// time at which the criterion is applied
		switch (criterion.getWhenUnit()) {
		// whenUnit 0 applies the criterion when the Sun reaches height −proportion. The lag for
		// this unit is proportion × 0.232.
		case CriterionPars.SUN_DEGREES:
			criterionTime = sun.riseSet(radixDayInteger, isNew, false,
					-criterion.getWhenProportion(), false, sunPhase, sun,
					location, weather).getRiseSetTime();
			lag = criterion.getWhenProportion() * CriterionPars.DEG_TO_LAG;
			break;
		case CriterionPars.MINUTES:
			// whenUnit 1 applies the criterion proportion minutes after sunset or before sunrise.
			// For example, 20 minutes is 20 / 1440 = 0.0139 day.
			criterionTime = sun.riseSet(radixDayInteger, isNew, false, 0, false,
					sunPhase, sun, location, weather).getRiseSetTime() + (isNew ? 1 : -1)
					* criterion.getWhenProportion() / MINUTES_IN_DAY;
			lag = criterion.getWhenProportion() * CriterionPars.MIN_TO_LAG;
			break;
		case CriterionPars.FRACTION_OF_LAG_GEO:
		{
			double sunRiseSet = sun.riseSet(radixDayInteger, isNew, false, 0,
					false, sunPhase, sun, location, weather).getRiseSetTime();
			double moonRiseSet = riseSet(radixDayInteger, isNew, false, 0, false,
					sunPhase * 2, sun, location, weather).getRiseSetTime();
			// This is a linear blend of the two events: 0 gives the Sun's event and 1 the Moon's.
			// For example, 0.4 with 0.700 and 0.750 gives 0.720.
			criterionTime = sunRiseSet
					* (1.0 - criterion.getWhenProportion()) + moonRiseSet
					* criterion.getWhenProportion();
			lag = criterion.getWhenProportion();
			break;
		}
		case CriterionPars.FRACTION_OF_LAG_APP:
		{
			// This is the same blend as case 2 but with the third riseSet flag set. A fixed 0.17
			// is added to the lag.
			double sunRiseSet = sun.riseSet(radixDayInteger, isNew, true, 0,
					false, sunPhase, sun, location, weather).getRiseSetTime();
			double moonRiseSet = riseSet(radixDayInteger, isNew, true, 0, false,
					sunPhase * 2, sun, location, weather).getRiseSetTime();
			criterionTime = sunRiseSet
					* (1.0 - criterion.getWhenProportion()) + moonRiseSet
					* criterion.getWhenProportion();
			lag = criterion.getWhenProportion() + CriterionPars.APPARENT_SHIFT;
			break;
		}
		default:
			throw new Exception("Invalid 'when' in criterion: "
					+ criterion.getWhenUnit());
		}
		// darkness
		switch (criterion.getDarkness()) {
		case CriterionPars.LAG_TIME:
		{
			double sunRiseSet = sun.riseSet(radixDayInteger, isNew, false, 0,
					false, sunPhase, sun, location, weather).getRiseSetTime();
			double moonRiseSet = riseSet(radixDayInteger, isNew, false, 0, false,
					sunPhase * 2, sun, location, weather).getRiseSetTime();
			// Darkness 0 is the lag in minutes. It is positive when the Moon sets after the Sun in
			// the evening, or rises before it in the morning.
			darkness = (isNew ? 1 : -1) * (moonRiseSet - sunRiseSet)
					* MINUTES_IN_DAY;
			break;
		}
		case CriterionPars.KESHET_REIYAH:
		{
			double sunRiseSet = sun.riseSet(radixDayInteger, isNew, false, 0,
					false, sunPhase, sun, location, weather).getRiseSetTime();
			double moonRiseSet = riseSet(radixDayInteger, isNew, false, 0, false,
					sunPhase * 2, sun, location, weather).getRiseSetTime();
			// Darkness 1 is the same lag converted at 360 degrees per day, so 0.1 day becomes 36.
			darkness = (isNew ? 1 : -1) * (moonRiseSet - sunRiseSet) * 360;
			break;
		}
		case CriterionPars.DALT:
			// Only darkness 2 applies the lag adjustments. For the other darkness kinds lagFactor
			// stays all ones.
			for (int par = 0; par < lagFactor.length; par++) {
				lagFactor[par] += lag * CriterionPars.LAG_ADJUSTMENT[par];
			}
			// The riseSet searches above leave the bodies at other instants, so weather, Sun and
			// Moon are recomputed at criterionTime before any altitude is read.
			weather.calculateWeather(criterionTime, location, sun);
			sun.truePosition(criterionTime, location, weather);
			truePosition(criterionTime, location, weather);
			// Arc of vision is the Moon's altitude minus the Sun's, measured to the centre, the
			// upper limb or the middle of the lit part.
			switch (criterion.getMeasTo()) {
                            case CriterionPars.CENTER: // to the center
                                switch (criterion.getMeasFrom()) {
                                    case CriterionPars.GEOCENTRIC:
                                    case CriterionPars.YALLOP_TOPOCENTRIC:
                                        darkness = altGeo - sun.getAltGeo();
                                        break;
                                    case CriterionPars.TOPOCENTRIC:
                                        darkness = altTopo - sun.getAltTopo();
                                        break;
                                    case CriterionPars.APPARENT:
                                        darkness = altRefr - sun.getAltTopo();
                                        break;
                                    default:
                                        throw new Exception("Invalid 'measFrom' in criterion: "
                                                + criterion.getMeasFrom());
                                }
                                break;
                            case CriterionPars.LIMB: // to the upper limb
				switch (criterion.getMeasFrom()) {
				case CriterionPars.GEOCENTRIC:
				case CriterionPars.YALLOP_TOPOCENTRIC:
				{
					// chi is the position angle of the bright limb and qDir the parallactic angle.
					// Their combination gives the limb direction relative to the vertical.
					double chi = 360.
							- MathUtil.atan2D(MathUtil.cosD(sun.getDeclGeo()) * MathUtil.sinD(sun.getRaGeo() - raGeo), MathUtil
							.sinD(sun.getDeclGeo())
								* MathUtil.cosD(declGeo) - MathUtil.cosD(sun.getDeclGeo()) * MathUtil.sinD(moon.declGeo)
								* MathUtil.cosD(sun.getRaGeo() - raGeo));
					double qDir = MathUtil.atan2D(MathUtil.sinD(hourAngGeo), MathUtil
							.tanD(location.getLatitude()) * MathUtil.cosD(declGeo)
							- MathUtil.sinD(declGeo) * MathUtil.cosD(hourAngGeo));
					// angle is wrapped to [−180, 180). offset × cos(angle) is the vertical share
					// of the limb offset, subtracted from the centre altitude.
					double angle = MathUtil.floorMod(360. - chi - qDir, 360) - 180.;
					double offset = radius;
					darkness = altGeo - offset * MathUtil.cosD(angle) - sun.getAltGeo();
					break;
				}
				case CriterionPars.TOPOCENTRIC:
				{
					double chi = 360.
							- MathUtil.atan2D(MathUtil.cosD(sun.getDeclTopo()) * MathUtil.sinD(sun.getRaTopo() - raTopo),
									MathUtil.sinD(sun.getDeclTopo()) * MathUtil.cosD(declTopo) - MathUtil
											.cosD(sun.getDeclTopo()) * MathUtil.sinD(moon.declTopo) * MathUtil.cosD(sun.getRaTopo() - raTopo));
					double qDir = MathUtil.atan2D(MathUtil.sinD(hourAngTopo), MathUtil
							.tanD(location.getLatitude()) * MathUtil.cosD(declTopo)
							- MathUtil.sinD(declTopo) * MathUtil.cosD(hourAngTopo)); 
					double angle = MathUtil.floorMod(360. - chi - qDir, 360) - 180.;
					double offset = radius;
					darkness = altTopo - offset * MathUtil.cosD(angle) - sun.getAltTopo();
					break;
				}
				case CriterionPars.APPARENT:
				{
					double chi = 360.
							- MathUtil.atan2D(MathUtil.cosD(sun.getDeclTopo()) * MathUtil.sinD(sun.getRaTopo() - raTopo),
									MathUtil.sinD(sun.getDeclTopo()) * MathUtil.cosD(declTopo) - MathUtil
											.cosD(sun.getDeclTopo()) * MathUtil.sinD(moon.declTopo) * MathUtil.cosD(sun.getRaTopo() - raTopo));
					double qDir = MathUtil.atan2D(MathUtil.sinD(hourAngTopo), MathUtil
							.tanD(location.getLatitude()) * MathUtil.cosD(declTopo)
							- MathUtil.sinD(declTopo) * MathUtil.cosD(hourAngTopo));
					double angle = MathUtil.floorMod(360. - chi - qDir, 360) - 180.;
					double offset = radius;
					// Refraction is added at the limb's altitude itself, not at the centre's.
					double altLimb = altTopo - offset * MathUtil.cosD(angle);
					darkness = altLimb - sun.getAltGeo()
							+ refract(altLimb, true, weather, location);
					break;
				}
				default:
					throw new Exception("Invalid 'measFrom' in criterion: "
							+ criterion.getMeasFrom());
				}
				break;
                            case CriterionPars.MID_CRESCENT: // to the middle of the lit part
				switch (criterion.getMeasFrom()) {
				case CriterionPars.GEOCENTRIC:
				case CriterionPars.YALLOP_TOPOCENTRIC:
				{
					double chi = 360.
							- MathUtil.atan2D(MathUtil.cosD(sun.getDeclGeo()) * MathUtil.sinD(sun.getRaGeo() - raGeo), MathUtil
							.sinD(sun.getDeclGeo())
								* MathUtil.cosD(declGeo) - MathUtil.cosD(sun.getDeclGeo()) * MathUtil.sinD(moon.declGeo)
								* MathUtil.cosD(sun.getRaGeo() - raGeo));
					double qDir = MathUtil.atan2D(MathUtil.sinD(hourAngGeo), MathUtil
							.tanD(location.getLatitude()) * MathUtil.cosD(declGeo)
							- MathUtil.sinD(declGeo) * MathUtil.cosD(hourAngGeo));
					double angle = MathUtil.floorMod(360. - chi - qDir, 360) - 180.;
					// The middle of the lit part lies radius × (1 − phase) from the centre, which
					// is half a radius at phase 0.5.
					double offset = radius * (1 - phase);
					darkness = altGeo - offset * MathUtil.cosD(angle) - sun.getAltGeo();
					break;
				}
				case CriterionPars.TOPOCENTRIC:
				{
					double chi = 360.
							- MathUtil.atan2D(MathUtil.cosD(sun.getDeclTopo()) * MathUtil.sinD(sun.getRaTopo() - raTopo),
									MathUtil.sinD(sun.getDeclTopo()) * MathUtil.cosD(declTopo) - MathUtil
											.cosD(sun.getDeclTopo()) * MathUtil.sinD(moon.declTopo) * MathUtil.cosD(sun.getRaTopo() - raTopo));
					double qDir = MathUtil.atan2D(MathUtil.sinD(hourAngTopo), MathUtil
							.tanD(location.getLatitude()) * MathUtil.cosD(declTopo)
							- MathUtil.sinD(declTopo) * MathUtil.cosD(hourAngTopo));
					double angle = MathUtil.floorMod(360. - chi - qDir, 360) - 180.;
					double offset = radius * (1 - phase);
					darkness = altTopo - offset * MathUtil.cosD(angle) - sun.getAltTopo();
					break;
				}
				case CriterionPars.APPARENT:
				{
					double chi = 360.
							- MathUtil.atan2D(MathUtil.cosD(sun.getDeclTopo()) * MathUtil.sinD(sun.getRaTopo() - raTopo),
									MathUtil.sinD(sun.getDeclTopo()) * MathUtil.cosD(declTopo) - MathUtil
											.cosD(sun.getDeclTopo()) * MathUtil.sinD(moon.declTopo) * MathUtil.cosD(sun.getRaTopo() - raTopo));
					double qDir = MathUtil.atan2D(MathUtil.sinD(hourAngTopo), MathUtil
							.tanD(location.getLatitude()) * MathUtil.cosD(declTopo)
							- MathUtil.sinD(declTopo) * MathUtil.cosD(hourAngTopo));
					double angle = MathUtil.floorMod(360. - chi - qDir, 360) - 180.;
					double offset = radius * (1 - phase);
					double altLimb = altTopo - offset * MathUtil.cosD(angle);
					darkness = altLimb - sun.getAltGeo()
							+ refract(altLimb, true, weather, location);
					break;
				}
				default:
					throw new Exception("Invalid 'measFrom' in criterion: "
							+ criterion.getMeasFrom());
				}
				break;
                            default:
                                throw new Exception("Invalid 'measTo' in criterion: "
						+ criterion.getMeasTo());
			}
			break;
		case CriterionPars.SKY_BRIGHTNESS:
			// Darkness 3 is the negative natural log of sky brightness, so a darker sky gives a
			// larger value. It reads altRefr and azTopo, so the bodies are placed at criterionTime
			// first, as for darkness 2.
			weather.calculateWeather(criterionTime, location, sun);
			truePosition(criterionTime, location, weather);
			darkness = -Math.log(Sky.brightness(criterionTime, altRefr, azTopo,
					Sky.R, false, 0, sun, this, location, weather));
			break;
		default:
			throw new Exception("Invalid 'darkness' in criterion: "
					+ criterion.getDarkness());
		}
		// Darkness 0 and 1 leave the bodies elsewhere, so all are placed at criterionTime again
		// before the brightness terms.
		weather.calculateWeather(criterionTime, location, sun);
		sun.truePosition(criterionTime, location, weather);
		truePosition(criterionTime, location, weather);
		// brightness
		switch (criterion.getBrightness()) {
		case CriterionPars.AGE:
		{
			boolean topocentric = (criterion.getMeasFrom() == CriterionPars.TOPOCENTRIC || criterion
					.getMeasFrom() == CriterionPars.APPARENT);
			// Brightness 0 is the age in hours. findPhase starts from criterionTime minus
			// elongation × DAYS_PER_MEAN_SYONIC_DEGREE, so 12 degrees starts the search 0.98 day
			// earlier. It also leaves the Moon near conjunction rather than at criterionTime.
			brightness = (criterionTime - findPhase(criterionTime
				- (topocentric ? eclElongTopo : eclElong)
				* DAYS_PER_MEAN_SYONIC_DEGREE, 0., topocentric, precision, location,
				weather)) * 24.;
			break;
		}
		case CriterionPars.OREKH_RISHON: {
			boolean topocentric = (criterion.getMeasFrom() == CriterionPars.TOPOCENTRIC || criterion
					.getMeasFrom() == CriterionPars.APPARENT);
			// Brightness 1 is the signed ecliptic elongation. It is positive for an evening new
			// moon or a morning old moon.
			brightness = (isNew ? 1 : -1) * (topocentric ? eclElongTopo : eclElong);
			break;
		}
		case CriterionPars.ELONGATION: {
			boolean topocentric = (criterion.getMeasFrom() == CriterionPars.TOPOCENTRIC || criterion
					.getMeasFrom() == CriterionPars.APPARENT);
			brightness = (topocentric ? elongationTopo : elongationGeo);
			break;
		}
		case CriterionPars.CRESCENT_WIDTH: // width, in minutes
			switch (criterion.getMeasFrom()) {
			case CriterionPars.GEOCENTRIC:
				// Width is in arcminutes, (1 − cos E) × radius × 60. For example, E = 10 and
				// radius 0.259 give 0.236.
				brightness = (1 - MathUtil.cosD(elongationGeo)) * radiusGeo * 60;
				break;
			case CriterionPars.TOPOCENTRIC:
				brightness = (1 - MathUtil.cosD(elongationTopo)) * radius * 60;
				break;
			case CriterionPars.YALLOP_TOPOCENTRIC:
				brightness = (1 - MathUtil.cosD(elongationGeo)) * radius * 60;
				break;
			case CriterionPars.APPARENT:
				brightness = widthTopo * 60;
				break;
			default:
				throw new Exception("Invalid 'measFrom' in criterion: "
						+ criterion.getMeasFrom());
			}
			break;
		case CriterionPars.ILLUMINATION: // illumination, in percent
			switch (criterion.getMeasFrom()) {
			case CriterionPars.GEOCENTRIC:
				// Illuminated percent is 50 × (1 − cos E). This gives 0.76% at 10 degrees and 50%
				// at 90.
				brightness = HALF_IN_PERCENT * (1 - MathUtil.cosD(elongationGeo));
				if(criterion.getDarkness() == CriterionPars.LAG_TIME) {
					// These are set only for darkness 0 with geocentric measurement. strCriterion
					// and yearTable read them later.
					karaiteIllumAppar = HALF_IN_PERCENT * widthTopo / radius;
					karaiteDistTopo = distanceTopo;
				}
				break;
			case CriterionPars.TOPOCENTRIC:
				brightness = HALF_IN_PERCENT * (1 - MathUtil.cosD(elongationTopo));
				break;
			case CriterionPars.YALLOP_TOPOCENTRIC:
				brightness = HALF_IN_PERCENT * (1 - MathUtil.cosD(elongationGeo)) * radius / radiusGeo;
				break;
			case CriterionPars.APPARENT:
				brightness = HALF_IN_PERCENT * widthTopo / radius;
				break;
			default:
				throw new Exception("Invalid 'measFrom' in criterion: "
						+ criterion.getMeasFrom());
			}
			break;
		case CriterionPars.ILLUMINATION_PER_SQUARE_DISTANCE: // illumination normalized to the standard distance
			switch (criterion.getMeasFrom()) {
			case CriterionPars.GEOCENTRIC:
				// The divisor is the square of distance over STANDARD_DISTANCE. At 400000 km it is
				// 1.0828.
				brightness = HALF_IN_PERCENT * (1 - MathUtil.cosD(elongationGeo)) / MathUtil.square(distanceGeo / STANDARD_DISTANCE);
				break;
			case CriterionPars.TOPOCENTRIC:
				brightness = HALF_IN_PERCENT * (1 - MathUtil.cosD(elongationTopo)) / MathUtil.square(distanceTopo / STANDARD_DISTANCE);
				break;
			case CriterionPars.YALLOP_TOPOCENTRIC:
				brightness = HALF_IN_PERCENT * (1 - MathUtil.cosD(elongationGeo)) * radius / radiusGeo / MathUtil.square(distanceGeo / STANDARD_DISTANCE);
				break;
			case CriterionPars.APPARENT:
				brightness = HALF_IN_PERCENT * widthTopo / radius / MathUtil.square(distanceTopo / STANDARD_DISTANCE);
				break;
			default:
				throw new Exception("Invalid 'measFrom' in criterion: "
						+ criterion.getMeasFrom());
			}
			break;
		case CriterionPars.MAGNITUDE: // from the magnitude
		{
			// The brightness is exp(−0.25 × magnitude), so magnitude −10 gives e^2.5 ≈ 12.18.
			brightness = Math.exp(-0.25
					* magnitude(criterionTime, location, weather)[0]);
			break;
		}
		default:
			throw new Exception("Invalid 'brightness' in criterion: "
					+ criterion.getBrightness());
		}
		boolean topocentric = (criterion.getMeasFrom() == CriterionPars.TOPOCENTRIC || criterion
				.getMeasFrom() == CriterionPars.APPARENT);
		// Brightness 6 uses fixed coefficients instead of CriterionPars.PARAMETERS and lagFactor.
		if (criterion.getBrightness() == CriterionPars.MAGNITUDE) {
			v = darkness + 2.1692 * brightness;
			q = (v - 3.1732) / 6.3867;
			hs = -q * 2.7271 - 6.2425;
		} 
		else {
			// Width and illumination are square-rooted before weighting. analyzeCriterion and
			// processCriterionData take the same root, so fitted factors apply here.
			double linearBrightness = (criterion.getBrightness() == CriterionPars.CRESCENT_WIDTH) || 
					(criterion.getBrightness() == CriterionPars.ILLUMINATION) ||
					(criterion.getBrightness() == CriterionPars.ILLUMINATION_PER_SQUARE_DISTANCE)
					? Math.sqrt(brightness) : brightness;
			// PARAMETERS is indexed [brightness][darkness][measFrom][k]. k = 0 is the brightness
			// weight, 1 the offset, 2 the scale, and 3 and 4 the hs intercept and slope. Each is
			// multiplied by the matching lagFactor.
			v = darkness + linearBrightness
					* CriterionPars.PARAMETERS[criterion.getBrightness()][criterion.getDarkness()][criterion.getMeasFrom()][0] * lagFactor[0];
			// As written this evaluates as ((v − p1·lag1) / p2) · lag2.
			q = (v - CriterionPars.PARAMETERS[criterion.getBrightness()][criterion.getDarkness()][criterion.getMeasFrom()][1] * lagFactor[1])
					/ CriterionPars.PARAMETERS[criterion.getBrightness()][criterion.getDarkness()][criterion.getMeasFrom()][2] * lagFactor[2];
			// hs = q·p4·lag4 + p3·lag3. strCriterion passes it to sun.riseSet as the Sun height at
			// which the Moon first appears.
			hs = q * CriterionPars.PARAMETERS[criterion.getBrightness()][criterion.getDarkness()][criterion.getMeasFrom()][4] * lagFactor[4]
					+ CriterionPars.PARAMETERS[criterion.getBrightness()][criterion.getDarkness()][criterion.getMeasFrom()][3] * lagFactor[3];
			if (criterion.getBrightness() == CriterionPars.OREKH_RISHON
					&& criterion.getDarkness() == CriterionPars.KESHET_REIYAH) {
				// krOr and qMaimonides are computed only for darkness 1 with brightness 1. The
				// three formulas are split at brightness 9 and darkness 13.8575.
				krOr = darkness + brightness;
				if (brightness < 9) {
					qMaimonides = -0.5475 * darkness / 6.975;
				} else if (darkness < 13.8575) {
					qMaimonides = (v - 0.5475 * darkness - 9.955) / 6.975; 
				} 
				else {
					qMaimonides = (v - 9 - 0.4525 * brightness) / 6.975;
				}
			} 
			else if (criterion.getBrightness() == CriterionPars.ELONGATION
					&& criterion.getDarkness() == CriterionPars.DALT
					&& criterion.getMeasFrom() == CriterionPars.GEOCENTRIC) {
				// The azimuth difference is wrapped into [−180, 180), and its size is taken: the
				// table and the offset below run from 0 upward.
				double daz = Math.abs(MathUtil.floorMod(sun.getAzGeo() - azGeo + 180, 360) - 180);
				if (daz < 60) {
					// arc of vision limits by azimuth difference in 5-degree steps
					double[] arcvLimit = { 10.25, 10, 9.3, 8, 6.5, 5.2, 4.6, 4.3, 4.28, 4.23, 4.18, 4.13, 4.1 };
					// The table is in 5-degree steps. |daz| 12 gives round(2.4) − 1 = 1. |daz|
					// below 2.5 gives −1, which is handled by mirroring entries 1, 0 and 1. The
					// cap at 10 keeps index + 2 within the 13 entries.
					int index = Math.min(10, (int) MathUtil.round(Math.abs(daz) / 5., 0, MathUtil.HALF_EVEN) - 1);
					double[] y = new double[3];
					if (index == -1) {
						y[0] = arcvLimit[1];
						y[1] = arcvLimit[0];
						y[2] = arcvLimit[1];
					} else {
						y[0] = arcvLimit[index];
						y[1] = arcvLimit[index + 1];
						y[2] = arcvLimit[index + 2];
					}
					qIlyas = MathUtil.interp(y, daz / 5. - index);
				} 
				else
				{
					// At 60 degrees or more the limit is a constant 4.1.
					qIlyas = 4.1;
				}
				// qIlyas is the arc-of-vision excess over the limit, in units of 4.97.
				qIlyas = (darkness - qIlyas) / 4.97;
			} 
			else if (criterion.getBrightness() == CriterionPars.CRESCENT_WIDTH
					&& criterion.getDarkness() == CriterionPars.DALT
					&& criterion.getMeasFrom() == CriterionPars.YALLOP_TOPOCENTRIC) {
				// This equals (darkness − (11.8371 − 6.3226w + 0.7319w² − 0.1018w³)) / 10, with w
				// the width in arcminutes.
				qYallop = (darkness - 11.8371 + brightness
						* (6.3226 - brightness * (0.7319 - brightness * 0.1018))) / 10.;
			}
		}
	}

	/**
	 * Finds by iteration the time at which the Moon reaches the given
	 * elongation.
	 * 
	 * @param radixDayNo
	 *            The initial time for the phase search, in days.
	 * @param phase
	 *            The desired elongation, in degrees.
	 * @param topocentric
	 *            True if the phase is to be measured topocentrically; false
	 *            otherwise.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param location
	 *            The location for which the phase is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @return The time of the phase, in days.
	 * @throws Exception
	 */
	public double findPhase(double radixDayNo, double phase,
			boolean topocentric, int precision, LocationPars location,
			WeatherPars weather) throws Exception {
		// 5.787037e-6 day is 0.5 / 86400, half a second. At precision 2 the tolerance tightens to
		// 5.8e-8 day.
		final double insignificant = 5.787037037037037e-06
				/ MathUtil.powDouble(10, precision); // half a second, scaled by the precision
		double retVal = radixDayNo;
		// Starting oldVal one day away forces at least one iteration.
		double oldVal = radixDayNo - 1;
		// There is no iteration limit. The loop stops only when a step is below the tolerance.
		while (Math.abs(retVal - oldVal) > insignificant) {
			oldVal = retVal; 
			truePosition(retVal, location, weather);
			// Each step is the wrapped elongation error × days per mean synodic degree, so an
			// error of 3 degrees moves back 0.246 day. The bodies are left at the previous
			// iterate, not at the returned time.
			retVal = retVal
					- MathUtil.roundMod(
							(topocentric ? eclElongTopo : eclElong) - phase, 360)
					* DAYS_PER_MEAN_SYONIC_DEGREE; 
		}
		return (retVal);
	}

	/**
	 * Returns the values of the given visibility criterion and the time from
	 * which the Moon is expected to appear.
	 * 
	 * @param radixDayInteger
	 *            The day of the calculations.
	 * @param location
	 *            The location for which the criterion is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param criterion
	 *            The visibility criterion.
	 * @param timeType
	 *            The type of time used.
	 * @param hour24
	 *            true if 24-hour time, false if 12-hour time.
	 * @param dateType
	 *            The calendar used.
	 * @return The results of the criterion calculations as text.
	 * @throws Exception
	 */
	public String strCriterion(int radixDayInteger, LocationPars location,
			WeatherPars weather, LocaleSettings locale, int precision,
			CriterionPars criterion, int timeType, boolean hour24, int dateType)
			throws Exception {
		// This call fills darkness, brightness, v, q, hs and criterionTime, and everything printed
		// below comes from it.
		criterionCalc(radixDayInteger, location, weather, criterion, precision);
		boolean rtl = locale.isRtl();
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		String retVal = StringUtils.messagesCapFirst("criterion", messages) + " " + messages.getString("appliedAt") + (rtl ? "" : " ");
		DateTime bestTime = (new DateTime(criterionTime, timeType, hour24, dateType, location, weather, sun,
				messages, options, rtl, -1));
		retVal += bestTime.toString(location, weather, sun, false);
		retVal += "\n" + StringUtils.messagesCapFirst(criterion.getDarknessKey(), messages);
		retVal += ": ";
		switch (criterion.getDarkness()) {
		case CriterionPars.LAG_TIME:
			// Darkness 0 is in minutes, and dividing by 60 gives hours for DMS.
			retVal += new DMS(darkness / 60., 3, messages).toString(precision, rtl, false);
			break;
		case CriterionPars.KESHET_REIYAH:
		case CriterionPars.DALT:
			retVal += new DMS(darkness, 7, messages).toString(precision, rtl, false);
			break;
		case CriterionPars.SKY_BRIGHTNESS:
			// The sky brightness precision follows its order of magnitude. For example, 150 at
			// precision 2 gives 2 + 1 − 2 = 1 decimal.
			final int bSkyPrecision = Math.max(0, precision + 1 - (int) Math.floor(Math
					.log10(darkness)));
			retVal += MathUtil.strRound(darkness, bSkyPrecision, MathUtil.HALF_EVEN) + " "
					+ messages.getString("cdpm2");
			break;
		default:
		}
		retVal += "\n" + StringUtils.messagesCapFirst(criterion.getBrightnessKey(), messages) + ": ";
		switch (criterion.getBrightness()) {
		case CriterionPars.AGE:
			retVal += new DMS(brightness, 3, messages).toString(precision - 1, rtl, false);
			break;
		case CriterionPars.OREKH_RISHON:
		case CriterionPars.ELONGATION:
			retVal += new DMS(brightness, 7, messages).toString(precision, rtl, false);
			break;
		case CriterionPars.CRESCENT_WIDTH:
			retVal += new DMS(brightness / 60., 7, messages).toString(precision, rtl, false);
			break;
		case CriterionPars.ILLUMINATION:
		case CriterionPars.ILLUMINATION_PER_SQUARE_DISTANCE:
			retVal += MathUtil.strRound(brightness, precision + 2, MathUtil.HALF_EVEN) + "%";
			break;
		case CriterionPars.MAGNITUDE:
			retVal += MathUtil.strRound(brightness, precision + 1, MathUtil.HALF_EVEN);
			break;
		default:
		}
		// all criteria
		retVal += "\n" + StringUtils.messagesCapFirst("total", 	messages) + ": " + MathUtil.strRound(v, precision + 1, MathUtil.HALF_EVEN);
		boolean yallop = criterion.getDarkness() == CriterionPars.DALT
				&& criterion.getBrightness() == CriterionPars.CRESCENT_WIDTH
				&& criterion.getMeasFrom() == CriterionPars.YALLOP_TOPOCENTRIC;
		retVal += "\n" + (yallop ? (rtl ? "q " + messages.getString("normalized") + " (" + messages.getString("notYallops") + "): " : StringUtils.messagesCapFirst("normalized", messages) + " q: " + " (" + messages.getString("notYallops") + "): ") : "q: ")
				+ MathUtil.strRound(q, precision + 1, MathUtil.HALF_EVEN);
		retVal += "\n" + StringUtils.messagesCapFirst("the", messages) + (rtl ? "" : " ")
				+ messages.getString("moon") + " " + messages.getString("appearsAt") + (rtl ? "" : " ");
		// isNew is derived again here from the Moon at solar noon, independently of criterionCalc.
		double noon = sun.meridian(radixDayInteger, 0, 0, location, weather);
		truePosition(noon, location, weather);
		boolean isNew = eclElongTopo >= 0;
		// The Moon is said to appear when the Sun reaches hs.
		double firstAppears = sun.riseSet(radixDayInteger, isNew, false, hs, false, isNew ? 90 : -90, sun, location, weather).getRiseSetTime();
		String strDate = (new DateTime(firstAppears, timeType, hour24, dateType, location, weather, sun, messages, options, rtl, -1)).noRepeatDate(
				location, weather, sun, bestTime.getDayInteger(), false, rtl, true);
		// In RTL output, a date beginning with 0, 1 or 2 is preceded by a dash.
		if (rtl && (strDate.substring(0, 1).matches("[0-2]"))) {
			retVal += "-";
		}
		retVal += strDate;
		// values of specific criteria
		if (criterion.getDarkness() == CriterionPars.KESHET_REIYAH
				&& criterion.getBrightness() == CriterionPars.OREKH_RISHON) {
			retVal += "\n" + StringUtils.messagesCapFirst("accordingTo", messages) + " "
					+ (rtl ? messages.getString("the") + messages.getString("criterion") + " " + messages.getString("of") + " " + messages.getString("maimonides"): messages.getString("maimonides") + "' " + messages.getString("criterion")) ;
			retVal += "\n" + StringUtils.messagesCapFirst("krpor", messages) + ": "
					+ new DMS(krOr, 7, messages).toString(precision, rtl, false);
			retVal += "\n" + (rtl ? "q " + messages.getString("of") + " " + messages.getString("maimonides") + " " : StringUtils.messagesCapFirst("maimonides", messages) + " q: ")
					+ MathUtil.strRound(qMaimonides, precision + 1, MathUtil.HALF_EVEN);
		} else if (criterion.getDarkness() == CriterionPars.DALT
				&& criterion.getBrightness() == CriterionPars.CRESCENT_WIDTH
				&& criterion.getMeasFrom() == CriterionPars.YALLOP_TOPOCENTRIC) {
			retVal += "\n" + StringUtils.messagesCapFirst("yallopsQ", messages) + ": "
					+ MathUtil.strRound(qYallop, precision + 1, MathUtil.HALF_EVEN);
		} else if (criterion.getDarkness() == CriterionPars.DALT
				&& criterion.getBrightness() == CriterionPars.ELONGATION
				&& criterion.getMeasFrom() == CriterionPars.GEOCENTRIC) {
			retVal += "\n" + StringUtils.messagesCapFirst("ilyas", messages) + " C q: "
					+ MathUtil.strRound(qIlyas, precision + 1, MathUtil.HALF_EVEN);
		} 
		else if (criterion.getDarkness() == CriterionPars.LAG_TIME
				&& criterion.getBrightness() == CriterionPars.ILLUMINATION
				&& criterion.getMeasFrom() == CriterionPars.GEOCENTRIC) {
			retVal += "\n" + (rtl ?  messages.getString("illumination") + " " + messages.getString("apparent") :	StringUtils.messagesCapFirst("apparent", messages) + " " + messages.getString("illumination")) + " "
					+ MathUtil.strRound(karaiteIllumAppar, precision + 2, MathUtil.HALF_EVEN) + "%";
			retVal += "\n" + (rtl ?  messages.getString("distance") + " " + messages.getString("topocentric") : StringUtils.messagesCapFirst("topocentric", messages) + " " + messages.getString("distance")) + " "
					+ MathUtil.strRound(karaiteDistTopo, precision, MathUtil.HALF_EVEN) + " " + messages.getString("km");
		}
		return (retVal);
	}

	/**
	 * Calculates the direction of the bright limb, the angle subtended by it,
	 * and the altitude and azimuth of the middle of the lit part of the Moon.
	 *
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param refract
	 *            True if results are to be refracted; false otherwise.
	 * @param location
	 *            The location for which the bright limb is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @throws Exception
	 */
	public void brightLimb(double radixDayNo, boolean refract,
			LocationPars location, WeatherPars weather) throws Exception {
		final double subtendPars[] = { 185., 1.46e9, 25., -4.702 };
		// The Sun is updated here but the Moon is not, so callers must already have placed the
		// Moon at radixDayNo.
		sun.truePosition(radixDayNo, location, weather);
		// chi is the position angle of the bright limb, from both bodies' RA and declination. The
		// local q below is the parallactic angle and is unrelated to the criterion field q.
		double chi = 360. -
				MathUtil.atan2D(MathUtil.cosD(sun.getDeclTopo()) * MathUtil.sinD(sun.getRaTopo() - raTopo), 
						MathUtil.sinD(sun.getDeclTopo()) * MathUtil.cosD(declTopo) - MathUtil.cosD(sun.getDeclTopo()) * 
						MathUtil.sinD(declTopo) * MathUtil.cosD(sun.getRaTopo() - raTopo));
		double q = MathUtil.atan2D(MathUtil.sinD(hourAngTopo), MathUtil.tanD(location.getLatitude()) * MathUtil.cosD(declTopo)
				- MathUtil.sinD(declTopo) * MathUtil.cosD(hourAngTopo));
		angle = MathUtil.roundMod(180 - chi - q, 360); // direction of upper limb, normalized
		// The lit centre lies radius × (1 − phase) from the disc centre, in the direction of
		// angle.
		double offset = radius * (1 - phase); 
		// subtend = max(0, 185 − 1.46e9 (E + 25)^−4.702), with E the topocentric elongation. E =
		// 10 gives about 104.8 degrees. E = 0 gives about −205, which is clamped to 0. The value
		// approaches 185 as E grows.
		subtend = Math.max(0., subtendPars[0]
				- subtendPars[1]
				* Math.pow(elongationTopo + subtendPars[2], subtendPars[3]));
		// The clamp above already keeps subtend at or above 0, so this check rejects only values
		// beyond 0…185.
		if (!MathUtil.between(subtend, 0.,
				subtendPars[0], true, true)) {
			throw new Exception("Moon.BrightLimb: Invalid subtended angle: " + subtend);
		}
		double[] limb = DMS.addSpherical(new double[] { altTopo, -offset * MathUtil.cosD(angle) }, 
				new double[] { azTopo, offset * MathUtil.sinD(angle)});
		// The addSpherical result is read as limb[0] = azimuth and limb[1] = altitude, the reverse
		// of the input order.
		altLit = limb[1];
		azLit = limb[0];
		if (refract) {
			altLit += refract(altLit, true, weather, location);
		}
		// After refraction the altitude must lie within −90…90; otherwise the method throws.
		if (!MathUtil.between(altLit, -90., 90., false, true)) {
			throw new Exception(
					"Moon.BrightLimb: Invalid altitude after refraction: "
							+ altLit);
		}
	}

	/**
	 * Calculates the date of the next visible new or old crescent moon at a
	 * location as a day number.
	 *
	 * @param radixDayInt
	 *            The day from which to start searching.
	 * @param location
	 *            The location for which the visibility is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param criterion
	 *            The visibility criterion.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param findNew
	 *            True if the new crescent moon is desired; false for the old.
	 * @param textOutput
	 *            Class that houses the text output of the current
	 *            calculation.
	 * @param observer
	 *            Contains information on the observer.
	 * @param moonCalcMode
	 *            How Moon visibility calculations are performed.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param telescopic
	 *            True if a telescopic definition of visibility is to be used;
	 *            false otherwise.
	 * @throws Exception
	 * @return The day number of the next crescent moon visibility.
	 */
	public int nextCrescentMoon(int radixDayInt, LocationPars location,
			WeatherPars weather, CriterionPars criterion, int precision, boolean findNew, JTextArea textOutput,
			ObserverPars observer, int moonCalcMode, LocaleSettings locale,
			boolean telescopic) throws Exception {
		// The estimates use 28 days per 360 degrees, shorter than a lunation, so they undershoot
		// the target. For example, elongation 30 gives floor(330/360 × 28) = 25 days ahead.
		final int SHORTER_THAN_MONTH = 28;
		int retVal;
		// Whether radixDayInt itself is an evening-sighting day selects between the two search
		// branches.
		boolean isNew = isEveningSight(radixDayInt, location, weather);
		boolean visible;
		if (isNew) {
			visible = isVisible(radixDayInt, isNew, textOutput, locale, location, weather, precision,
					observer, criterion, moonCalcMode, telescopic);
			if (!visible && findNew) { // the new moon is not yet visible; look forward day by day
				// The counter starts at −1 so that the first test repeats radixDayInt itself.
				int daysAdded = -1;
				// There is no limit on the days tried. A criterion that is never met keeps this
				// loop running.
				while (visible == false) {
					daysAdded++;
					visible = isVisible(radixDayInt + daysAdded, isNew, textOutput, locale,
							location, weather, precision, observer,
							criterion, moonCalcMode, telescopic); 
				}
				retVal = radixDayInt + daysAdded;
			} else {
				// elongationTopo here is whatever the last isVisible call left. An old-moon search
				// adds 3 more days to the estimate.
				int daysAdded = (int) Math.floor((360 - elongationTopo) / 360
						* SHORTER_THAN_MONTH);
				if (!findNew) {
					daysAdded += 3;
				}
				visible = isVisible(radixDayInt + daysAdded, isNew, textOutput, locale,
						location, weather, precision, observer, criterion,
						moonCalcMode, telescopic);
				isNew = isEveningSight(radixDayInt + daysAdded, location, weather);
				if (findNew) {
					// The loop ends on the first visible day at or after an evening-sighting day
					// has been met, which is tracked by newAgain.
					boolean newAgain = isNew;
					while (newAgain == false || visible == false) {
						daysAdded++;
						truePosition(radixDayInt, location, weather);
						isNew = isEveningSight(radixDayInt + daysAdded, location, weather);
						visible = isVisible(radixDayInt + daysAdded, isNew, textOutput, locale,
								location, weather, precision, observer,
								criterion, moonCalcMode, telescopic);
						if (newAgain == false && isNew == true) {
							newAgain = true;
						}
					}
				} else {
					// The old-moon search steps backwards from the estimate. It ends on the first
					// visible day at or after a non-evening day has been met.
					boolean newAgain = isNew;
					while (newAgain == true || visible == false) {
						daysAdded--;
						isNew = isEveningSight(radixDayInt + daysAdded, location, weather);
						visible = isVisible(radixDayInt + daysAdded, isNew, textOutput, locale,
								location, weather, precision, observer,
								criterion, moonCalcMode, telescopic);
						if (newAgain == true && isNew == false) {
							newAgain = false;
						}
					}
				}
				retVal = radixDayInt + daysAdded;
			}
		} 
		else // old
		{
			// From a morning day the estimate uses elongationTopo directly. For example, 40
			// degrees gives floor(40/360 × 28) = 3 days.
			int daysAdded = isNew ? (int) Math.floor((360 - elongationTopo)
					/ 360 * SHORTER_THAN_MONTH) : (int) Math.floor(elongationTopo / 360
					* SHORTER_THAN_MONTH);
			if (!findNew) {
				daysAdded += 3;
			}
			isNew = isEveningSight(radixDayInt + daysAdded, location, weather);
			visible = isVisible(radixDayInt + daysAdded, isNew, textOutput, locale, location,
					weather, precision, observer, criterion, moonCalcMode, telescopic);
			if (findNew) {
				boolean newAgain = isNew;
				while (newAgain == false || visible == false) {
					daysAdded++;
					isNew = isEveningSight(radixDayInt + daysAdded, location, weather);
					visible = isVisible(radixDayInt + daysAdded, isNew, textOutput, locale,
							location, weather, precision, observer,
							criterion, moonCalcMode, telescopic);
					if (newAgain == false && isNew == true) {
						newAgain = true;
					}
				}
			} else {
				boolean newAgain = isNew;
				while (newAgain == true || visible == false) {
					daysAdded--;
					isNew = isEveningSight(radixDayInt + daysAdded, location, weather);
					visible = isVisible(radixDayInt + daysAdded, isNew, textOutput, locale,
							location, weather, precision, observer,
							criterion, moonCalcMode, telescopic);
					if (newAgain == true && isNew == false) {
						newAgain = false;
					}
				}
			}
			retVal = radixDayInt + daysAdded;
		}
		return (retVal);
	}

	/**
	 * Calculates the date of the next visible new moon at a location as
	 * formatted text.
	 *
	 * @param radixDayInt
	 *            The day from which to start searching.
	 * @param location
	 *            The location for which the visibility is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param criterion
	 *            The visibility criterion.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param dateType
	 *            The calendar used.
	 * @param textOutput
	 *            Class that houses the text output of the current
	 *            calculation.
	 * @param observer
	 *            Contains information on the observer.
	 * @param moonCalcMode
	 *            How Moon visibility calculations are performed.
	 * @return The date of the next visible new moon.
	 * @throws Exception
	 */
	public String strNextNewMoon(int radixDayInt, LocationPars location, WeatherPars weather,
			CriterionPars criterion, int precision, LocaleSettings locale, int dateType,
			JTextArea textOutput, ObserverPars observer, int moonCalcMode) throws Exception {
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		return StringUtils.messagesCapFirst("nextNew", messages) + " "
				+  DatePars.toDatePars(nextCrescentMoon(radixDayInt, location, weather, criterion, precision, true,
						textOutput, observer, moonCalcMode, locale, false), dateType, messages, options).toString(precision,
								false, false, locale.isRtl(), false, false, true);
	}

	/**
	 * Calculates the date of the next visible old moon at a location as
	 * formatted text.
	 *
	 * @param radixDayInt
	 *            The day from which to start searching.
	 * @param location
	 *            The location for which the visibility is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param criterion
	 *            The visibility criterion.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param dateType
	 *            The calendar used.
	 * @param textOutput
	 *            Class that houses the text output of the current
	 *            calculation.
	 * @param observer
	 *            Contains information on the observer.
	 * @param moonCalcMode
	 *            How Moon visibility calculations are performed.
	 * @return The date of the next visible old moon.
	 * @throws Exception
	 */
	public String strNextOldMoon(int radixDayInt, LocationPars location, WeatherPars weather,
			CriterionPars criterion, int precision, LocaleSettings locale, int dateType, JTextArea textOutput, ObserverPars observer,
			int moonCalcMode) throws Exception {
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		return StringUtils.messagesCapFirst("nextOld", messages) + " "
				+ DatePars.toDatePars(nextCrescentMoon(radixDayInt, location, weather, criterion, precision, false,
						textOutput, observer, moonCalcMode, locale, false), dateType, messages, options).toString(precision,
								false, false, locale.isRtl(), false, false, true);
	}

	/**
	 * Calculates the next conjunction or full moon in geocentric, topocentric,
	 * mean and calendrical forms.
	 * 
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param location
	 *            The location for which the phase is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param timeType
	 *            The type of time used.
	 * @param hour24
	 *            true if 24-hour time, false if 12-hour time.
	 * @param dateType
	 *            The calendar used.
	 * @param isNew
	 *            True for the conjunction, false for the full moon.
	 * @return The times of the conjunction or full moon.
	 * @throws Exception
	 */
	public String strConjunctionFull(double radixDayNo, LocationPars location,
			WeatherPars weather, int precision, LocaleSettings locale,
			int timeType, boolean hour24, int dateType, boolean isNew) throws Exception {
		final int JDShift = 2451545;
		final double JDEFirstConjuction2000 = 2451550.09766;
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		boolean rtl = locale.isRtl();
		String term = isNew ? "conjunction" : "fullMoon";
		double phase = isNew ? 0. : 180.;
		String retVal = StringUtils.capFirst(StringUtils.concatenateRtlOrder(new String[]{"next", "geocentric", term}, rtl, messages))
				+ ": ";
		truePosition(radixDayNo, location, weather);
		double eclElong = this.eclElong;
		// If the requested phase is already behind, the search jumps ahead by the remaining
		// elongation. A new moon at eclElong 30 starts 330 × 0.082 ≈ 27.1 days later. A full moon
		// at eclElong −30 starts 210 × 0.082 ≈ 17.2 days later.
		double geo = findPhase(radixDayNo
				+ ((eclElong > 0) == isNew ? (360 - phase - eclElong)
						* DAYS_PER_MEAN_SYONIC_DEGREE : 0),  phase, false, precision - 1,
				location, weather);
		DateTime geoDate = new DateTime(geo, timeType, hour24, dateType, location, weather, sun,
				messages, options, rtl, -1);
		retVal += geoDate.toString(location, weather, sun, false); 
		retVal += "\n"
				+ StringUtils.capFirst(StringUtils.concatenateRtlOrder(new String[]{"topocentric", term}, rtl, messages))
				+ ": ";
		// The topocentric search starts from the geocentric time, which is already close.
		double topo = findPhase(geo, phase, true, precision - 1, location, weather);
		DateTime topoDate = new DateTime(topo, timeType, hour24, dateType, location,
				weather, sun, messages, options, rtl, -1);
		retVal += topoDate.noRepeatDate(location, weather,
				sun, geoDate.getDayInteger(), false, rtl, false); 
		double t = toJ2000(radixDayNo, options);
		double shift = isNew ? 0. : .5;
		// This counts mean lunations from JD 2451545, and shift 0.5 selects full moons. For
		// example, 1000 days later for a new moon gives floor(1 + 1000 / 29.5306) = 34.
		int lunations = (int) Math.floor(1. - shift
				+ (Jde.toJde(radixDayNo, options) - JDShift) / MEAN_LUNATION_PARS[0]); 
		double mean = Jde.toRadixDayNumber(JDEFirstConjuction2000 + MEAN_LUNATION_PARS[0]
				* (shift + lunations) + t * t
						* (LUN_ACC * MEAN_LUNATION_PARS[1] + MEAN_LUNATION_PARS[2] + MEAN_LUNATION_PARS[3] - t
								* (MEAN_LUNATION_PARS[2] + t * MEAN_LUNATION_PARS[3])), 
				options); 
		// correct by whole lunations if the mean phase is too far from the true one
		int adjustment = (int) Math.floor((mean - geo) / MEAN_LUNATION_PARS[0] + 0.5); 
		// The difference mean − geo is rounded to whole lunations. For example, a mean 29.6 days
		// after geo gives floor(1.002 + 0.5) = 1, so one lunation is removed.
		if (adjustment != 0) {
			mean = Jde.toRadixDayNumber(JDEFirstConjuction2000 + MEAN_LUNATION_PARS[0]
					* (shift + lunations - adjustment) + t * t
							* (LUN_ACC * MEAN_LUNATION_PARS[1] + MEAN_LUNATION_PARS[2] + MEAN_LUNATION_PARS[3] - t
									* (MEAN_LUNATION_PARS[2] + t * MEAN_LUNATION_PARS[3])), 
					options);
		}
		retVal += "\n" + StringUtils.capFirst(StringUtils.concatenateRtlOrder(new String[]{"mean", term}, rtl, messages)) + ": ";
		DateTime meanDate = new DateTime(mean, timeType, hour24, dateType, location, weather, sun, messages, options, rtl, 
				0);
		retVal += meanDate.noRepeatDate(location, weather, sun,
				topoDate.getDayInteger(), false, rtl, false); 	
		// calendrical (molad) conjunction or full moon
		int moladNigudNumber = 1 + (int)Math.floor((radixDayNo + CALENDAR_LUNATION_EPOCH) / CALENDAR_LUNATION);
		// The calendrical count is n = 1 + floor((day + epoch) / CALENDAR_LUNATION). The molad is
		// then (n + shift)·CALENDAR_LUNATION − epoch, in radix days.
		double moladNigud = (shift + moladNigudNumber) * CALENDAR_LUNATION - CALENDAR_LUNATION_EPOCH;
		// This value is corrected by whole lunations toward geo, like the mean value above.
		adjustment = (int) Math.floor((moladNigud - geo) / MEAN_LUNATION_PARS[0] + 0.5);
		if (adjustment != 0) {
			moladNigud = (shift + moladNigudNumber - adjustment) * CALENDAR_LUNATION - CALENDAR_LUNATION_EPOCH;
		}
		String calendarTerm = isNew ? "calendricalConjunction" : "calendricalNigud";
		retVal += "\n" + StringUtils.messagesCapFirst(calendarTerm, messages) + ": ";
		DateTime moladNigudDate = new DateTime(moladNigud, timeType, hour24, dateType,
				location, weather, sun, messages, options, rtl, 0);
		retVal += moladNigudDate.noRepeatDate(location, weather,
				sun, meanDate.getDayInteger(), false, rtl, false);
		return (retVal);
	}

	/**
	 * Searches for the next date on which a visible old moon is followed on
	 * the next day by a visible new moon.
	 * 
	 * @param radixDayNo
	 *            The time from which to start searching, in days.
	 * @param location
	 *            The location for which the search is being
	 *            made.
	 * @param weather
	 *            The weather of the observation.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param criterion
	 *            The visibility criterion.
	 * @param textOutput
	 *            Class that houses the text output of the current
	 *            calculation.
	 * @param dateType
	 *            The calendar used.
	 * @param observer
	 *            Contains information on the observer.
	 * @param moonCalcMode
	 *            How Moon visibility calculations are performed.
	 * @return The date of the old moon of the next back-to-back pair, or a
	 *         message if the calculation was aborted.
	 * @throws Exception
	 */
	public String backToBack(double radixDayNo, LocationPars location, WeatherPars weather,
			int precision, LocaleSettings locale,
			CriterionPars criterion, JTextArea textOutput, int dateType,
			ObserverPars observer, int moonCalcMode) throws Exception {
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		boolean rtl = locale.isRtl();
		// Above 40 degrees of latitude, and in photometric mode below, the user must confirm. Declining
		// returns the abort message rather than throwing.
		if (Math.abs(location.getLatitude()) > 40.) {
			String[] textMessages = StringUtils.messagesCapFirstArray(new String[] {
					"yes", "no"}, messages);
			JFrame dummy = new JFrame();
			dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
					: ComponentOrientation.LEFT_TO_RIGHT);
			if (JOptionPane.showOptionDialog(
					dummy,
					StringUtils.messagesCapFirst("backToBackLatitudeWarning",
							messages)
							+ ".\n"
							+ StringUtils.messagesCapFirst("continue", messages),
					StringUtils.messagesCapFirst("confirmSelection", messages),
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
					textMessages, textMessages[1]) != JOptionPane.YES_OPTION) {
				return (StringUtils.messagesCapFirst("calculationAborted", messages));
			}
		}
		if (moonCalcMode == OptionPars.PHOTOMETRIC) {
			String[] textMessages = StringUtils.messagesCapFirstArray(new String[] {
					"yes", "no"}, messages);
			JFrame dummy = new JFrame();
			dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
					: ComponentOrientation.LEFT_TO_RIGHT);
			if (JOptionPane.showOptionDialog(
					dummy,
					StringUtils.messagesCapFirst("backToBackPhotometricWarning",
							messages)
							+ ".\n"
							+ StringUtils.messagesCapFirst("continue", messages),
					StringUtils.messagesCapFirst("confirmSelection", messages),
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
					textMessages, // the titles of buttons
					textMessages[1]) != // default button title
					JOptionPane.YES_OPTION) {
				return (StringUtils.messagesCapFirst("calculationAborted", messages));
			}
		}
		int trial = 0;
		int oldMoon = (int) Math.floor(radixDayNo);
		int newMoon = oldMoon + 2; // to start loops reliably
		int nextMoon = oldMoon;
		int lastYear = 0;
		// The search ends when the new moon is seen on the day right after the old one.
		while (newMoon > oldMoon + 1) {
			trial++;
			int year = Gregorian.toYear(oldMoon);
			if (year != lastYear) {
				textOutput.setText(StringUtils.messagesCapFirst("searchingYear",
						messages) + " " + Gregorian.toYear(oldMoon));
				// This forces a repaint so that progress shows while the search runs on the
				// calling thread.
				textOutput.update(textOutput.getGraphics());
				lastYear = year;
			}
			// Each trial finds the old moon from the previous new moon, then the new moon from
			// that old moon.
			oldMoon = nextCrescentMoon(nextMoon, location, weather, criterion, precision, false,
					textOutput, observer, moonCalcMode, locale, false);
			newMoon = nextCrescentMoon(oldMoon, location, weather, criterion, precision, true,
					textOutput, observer, moonCalcMode, locale, false);
			nextMoon = newMoon;
			// The user is asked again every 127 unsuccessful months, and trial restarts from 0 on
			// yes.
			if (trial == 127 && newMoon > oldMoon + 1) { // ask whether to go on searching
				String[] textMessages = StringUtils.messagesCapFirstArray(
						new String[] { "yes", "no" }, messages);
				JFrame dummy = new JFrame();
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
						: ComponentOrientation.LEFT_TO_RIGHT);
				if (JOptionPane.showOptionDialog(
						dummy,
						StringUtils.messagesCapFirst("backToBackLongTimeWarning",
								messages)
								+ ".\n"
								+ StringUtils.messagesCapFirst("continue", messages),
						StringUtils.messagesCapFirst("confirmSelection",
								messages), JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE, null, textMessages, // the titles of buttons
						textMessages[1]) != // default button title
						JOptionPane.YES_OPTION) {
					return (StringUtils.messagesCapFirst("calculationAborted",
							messages));
				}
				trial = 0;
			}
		}
		String retVal = StringUtils.messagesCapFirst("nextBackToBack", messages)
				+ ": ";
		retVal += DatePars.toDatePars(oldMoon, dateType, messages, options).toString(precision, false, false,
				rtl, false, false, true);
		return (retVal);
	}

	/**
	 * Calculates the probability that the Moon is visible at the given time.
	 *
	 * @param radixDayNo
	 *            The time since the radix date, in days.
	 * @param location
	 *            The location for which the probability is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param observer
	 *            Contains information on the observer.
	 * @throws Exception
	 * @return The probability of visibility.
	 */
	@Override
	public double hbProbVis(double radixDayNo, LocationPars location,
			WeatherPars weather, int precision, ObserverPars observer) throws Exception {
		final double sFactor = 1.;
		// An altRefr of exactly −90 returns probability 0. Otherwise the positions already in
		// place are used.
		if(altRefr == INVALID_REFRACTION) {
			return(0.);
		}
		double[] mag = magnitude(radixDayNo, location, weather);
		sun.truePosition(radixDayNo, location, weather);
		brightLimb(radixDayNo, true, location, weather);
		double bSky = Sky.brightness(radixDayNo, altLit, azLit, Sky.R, false, 0., sun, moon, location, weather);
		double[] k = Sky.getK(radixDayNo, altLit, Sky.R, sun, altLit, location, weather, true);
		double[] x = Sky.getX(radixDayNo, Sky.R, 90. - altLit, 90. - altLit);
		// With sFactor 1 this is subtend clipped to [0, 180], so 185 becomes 180.
		double subtendOuter = subtend >= 180. ? 180. : (180.-(180.-subtend)*sFactor); 
		if(subtendOuter<0.) {
			subtendOuter = 0.;
		}
		double usefulWidth = Sky.usefulWidth(bSky);
		double alpha = MathUtil.acosD(2*phase-1);
		// A non-positive value here means no inner arc, and subtendInner becomes 0.
		double subtendInner = (1-MathUtil.square((1-phase) * radius/(radius-usefulWidth)))/(1-MathUtil.square(1-phase));
		if (subtendInner <= 0.) {
			subtendInner = 0.;
		}
		else {
			subtendInner = 2. * MathUtil.asinD(Math.sqrt(subtendInner)); 
		}
		// If the el2 result exceeds π × subtendOuter / 360, the method throws.
		double perimeter = Math.abs(MathUtil.el2(MathUtil.tanD(alpha <= 90 ? 180. - subtendInner/2. : subtendInner/2.), MathUtil.cosD(alpha), 1, MathUtil.square(MathUtil.cosD(alpha))));
		if(perimeter > Math.PI * subtendOuter / 360.) {
			throw new Exception("Error in inner portion of the Moon");
		}
		perimeter = radius * (Math.PI * subtendOuter / 180. * 2 + perimeter);
		// The fovea takes in the light of one useful width of the crescent's outline.
		mag[1] += 2.5 * Math.log10(Math.max(1., perimeter / usefulWidth));
		// The probability depends on the magnitudes as dimmed by the atmosphere, k[0], x[0] and the
		// refracted altitude and azimuth.
		double deltaM = Sky.deltaM(radixDayNo, altLit, altLit, azLit, Sky.R, sun, location, weather);
		return(Sky.probVis(radixDayNo, altRefr, azTopo, new double[] { mag[0] + deltaM, mag[1] + deltaM, mag[2] + deltaM },
				k[0], x[0],
				precision, sun, moon, location, weather, observer));
	}

	/**
	 * Returns true if the Moon is visible: in photometric mode, if q reaches
	 * the threshold; otherwise, if the maximum probability of visibility is
	 * above a small threshold.
	 *
	 * @param radixDayInteger
	 *            The day of the calculations.
	 * @param eveningSight
	 *            True for evening visibility; false for morning visibility.
	 * @param textOutput
	 *            Class that houses the text output of the current
	 *            calculation.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param location
	 *            The location for which the visibility is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param precision
	 *            The number of figures to which the probability should be
	 *            calculated.
	 * @param observer
	 *            Contains information on the observer.
	 * @param criterion
	 *            The visibility criterion.
	 * @param moonCalcMode
	 *            How Moon visibility calculations are performed.
	 * @param telescopic
	 *            True if a telescopic (less strict) definition of visibility is
	 *            to be used, false otherwise.
	 * @throws Exception
	 * @return True if the Moon is visible as described above, false otherwise.
	 */
	@Override
	public boolean isVisible(int radixDayInteger, boolean eveningSight, JTextArea textOutput,
			LocaleSettings locale, LocationPars location, WeatherPars weather,
			int precision, ObserverPars observer, CriterionPars criterion,
			int moonCalcMode, boolean telescopic) throws Exception {
		double threshold = telescopic ? TELESCOPIC_Q : 0.;
		// By criterion the Moon is visible when q ≥ 0, or q ≥ TELESCOPIC_Q (−0.7) for
		// telescopic use. In photometric mode it is visible when the maximum probability exceeds 2.5%.
		if (moonCalcMode == OptionPars.BY_CRITERION) {
			criterionCalc(radixDayInteger, location, weather, criterion, precision);
			if (q >= threshold) {
				return (true);
			} else {
				return (false);
			}
		} 
		else if (visibilityCommon(radixDayInteger, eveningSight, textOutput,
				locale, location, weather, precision, observer, false, false, true).getMaxProbabililty() > MIN_PROB) {
			return (true);
		} else {
			return (false);
		}
	}

        
	/**
	 * Calculates the visibility of the Moon for the given day.
	 *
	 * @param radixDayInteger
	 *            The day of the calculations.
	 * @param eveningSight
	 *            true for new moon calculations, false for old moon
	 *            calculations.
	 * @param textOutput
	 *            Class that houses the text output of the current
	 *            calculation.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param location
	 *            The location for which the visibility is being
	 *            calculated.
	 * @param weather
	 *            The weather of the observation.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param observer
	 *            Contains information on the observer.
	 * @param criterion
	 *            The criterion according to which calculations are being made.
	 * @param moonCalcMode
	 *            The mode of the moon calculations.
	 * @param geometric
	 *            True if the rise and set times are to be geometric.
	 * @param seaLevelHorizon
	 *            True if the horizon is at sea level; false if it is at the
	 *            observer's height.
	 * @return An instance of HBVisibility containing the maximum probability
	 *         that the Moon is visible and the relevant times.
	 * @throws Exception
	 */
	@Override
	public HBVisibility visibility(int radixDayInteger, boolean eveningSight, JTextArea textOutput,
			LocaleSettings locale, LocationPars location, WeatherPars weather,
			int precision, ObserverPars observer, CriterionPars criterion, int moonCalcMode, boolean geometric, boolean seaLevelHorizon)
			throws Exception {
		if (moonCalcMode == OptionPars.BY_CRITERION) {
			criterionCalc(radixDayInteger, location, weather, criterion, precision);
			// Above MAX_Q the criterion shortcut is skipped and the full model runs, as it does
			// in photometric mode.
			if (q <= MAX_Q) {
				RiseSet moonRiseSet = riseSet(radixDayInteger, eveningSight, true, 0, true, 0, sun, location,
						weather);
				RiseSet sunRiseSet = sun.riseSet(radixDayInteger, eveningSight, true, 0, true, eveningSight ? 90 : -90, sun,
						location, weather);
				// All four events must exist on this day. If either body never rises or never
				// sets, the general probability model is used instead.
				if (!(moonRiseSet.isNeverRises() || moonRiseSet.isNeverSets() || sunRiseSet.isNeverRises() || sunRiseSet.isNeverSets())) {
					double moonRiseSetTime = moonRiseSet.getRiseSetTime();
					double sunRiseSetTime = sunRiseSet.getRiseSetTime();
					// The best time lies LAG_FRACTION (45%) of the way from the Sun's event to the
					// Moon's. For example, sunset 0.700 and moonset 0.740 give 0.718.
					double bestTime = sunRiseSetTime * (1 - LAG_FRACTION) + moonRiseSetTime * LAG_FRACTION;
					double riseTime, setTime;
					if (eveningSight) {
						riseTime = riseSet(radixDayInteger, false, !geometric, 0, true, 0, sun, location, weather)
								.getRiseSetTime();
						setTime = moonRiseSetTime;
					}
					else {
						riseTime = moonRiseSetTime;
						setTime = riseSet(radixDayInteger, true, !geometric, 0, true, 0, sun, location, weather)
								.getRiseSetTime();
					}
					double maxProbability, firstPossible, firstCertain, lastPossible, lastCertain;
					// A q of zero or less means invisible: the probability is 0 and the possible
					// and certain times are NaN, while rise, set and best time are still reported.
					if (q <= 0.) {
						maxProbability = 0;
						return(new HBVisibility(maxProbability, riseTime, setTime, Double.NaN,
								Double.NaN, bestTime, Double.NaN, Double.NaN, q));
					}
					// A q between 0 and 1 serves directly as the probability, and any q above 1 is
					// capped at 1.
					maxProbability = Math.min(q, 1.);
					// The high-possible Sun height is hs plus two SDHS (2 × 2.7206 = 5.44) by
					// default. For a personal probability the multiplier becomes (2 + performance)
					// × 0.86. For example, hs = −6 gives −0.56.
					double h = hs + SDHS * (observer.isPersonalProbability() ? (2 + observer.getPerformance()) * 0.86 : 2.);
					double highPossible = sun.riseSet(radixDayInteger, eveningSight, false, h, false, eveningSight ? 90 : -90,
							sun, location, weather).getRiseSetTime();
					// The Moon is moved to highPossible so that widthTopo, read on the next line,
					// belongs to that instant and not to the time criterionCalc left behind.
					truePosition(highPossible, location, weather);
					// exp(0.6318) equals exp(MEAN_LOG_OFFSET_LOW_MOON_HEIGHT − 2 ×
					// LOG_LOW_MOON_HEIGHT_SD), since 1.461 − 0.8292 = 0.6318. This makes the limit
					// two SDs below the mean, numerically 1.881 − 2.5 + 4.076·e^(−4.2566·w), with
					// w the width in arcminutes. For w = 0.25 the height is about 0.79.
					h = Math.exp(0.6318) - LOW_MOON_HEIGHT_OFFSET + MIN_LOW_MOON_HEIGHT_AT_VIS_LIMIT *
							Math.exp(-LOW_LIMIT_DECAY_WITH_WIDTH * widthTopo * 60);
					double lowPossible = riseSet(radixDayInteger, eveningSight, false, h, false, 0, sun, location, weather)
							.getRiseSetTime();
					// In the evening the high limit opens the window and the Moon's low limit
					// closes it; in the morning these roles swap. Both ends are also clipped to
					// the Moon's rise and set times.
					firstPossible = Math.max(riseTime, eveningSight ? highPossible : lowPossible);
					lastPossible = Math.min(setTime, eveningSight ? lowPossible : highPossible);
					// The certain window is computed only when q exceeds 0.975. Otherwise both
					// ends are NaN in the returned HBVisibility.
					if (q > 0.975) {
						// This mirrors the possible limit with hs minus two SDHS, so for the
						// default observer the certain window needs the Sun 10.88 lower than the
						// possible one does.
						h = hs - SDHS * (observer.isPersonalProbability() ? (2 - observer.getPerformance()) * 0.86 : 2.);
						double highCertain = sun.riseSet(radixDayInteger, eveningSight, false, h, false, eveningSight ? 90 : -90,
								sun, location, weather).getRiseSetTime();
						// exp(2.2902) equals exp(1.461 + 2 × 0.4146) ≈ 9.877, the other side of
						// the same band, so the certain low limit is about 8.0 higher than the
						// possible one. The width term is unchanged, because the Moon has not been
						// moved since highPossible.
						h = Math.exp(2.2902) - LOW_MOON_HEIGHT_OFFSET + MIN_LOW_MOON_HEIGHT_AT_VIS_LIMIT
								* Math.exp(-LOW_LIMIT_DECAY_WITH_WIDTH * moon.getWidthTopo() * 60);
						double lowCertain = moon.riseSet(radixDayInteger, eveningSight, false, h, false, 0, sun, location, weather)
								.getRiseSetTime();
						firstCertain = Math.max(riseTime, eveningSight ? highCertain : lowCertain);
						lastCertain = Math.min(setTime, eveningSight ? lowCertain : highCertain);
					}
					else {
						firstCertain = Double.NaN;
						lastCertain = Double.NaN;
					}
					return(new HBVisibility(maxProbability, riseTime, setTime, firstPossible, firstCertain, bestTime, lastPossible, lastCertain, q));
				}
				else {
					return(visibilityCommon(radixDayInteger, eveningSight, textOutput, locale, location,
							weather, precision, observer, false, geometric, seaLevelHorizon));
				}
			} 
			else {
				return(visibilityCommon(radixDayInteger, eveningSight, textOutput, locale, location,
						weather, precision, observer, false, geometric, seaLevelHorizon));
			}
		} 
		else {
			return(visibilityCommon(radixDayInteger, eveningSight, textOutput, locale, location, weather, precision,
					observer, false, geometric, seaLevelHorizon));
		}
	}

	/**
	 * Tabulates the values of several criteria on the days around the first
	 * visibility of each new moon of a Hebrew year.
	 *
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param radixDayInteger
	 *            The day from which the year is determined.
	 * @param location
	 *            The location for which the calculations are being
	 *            made.
	 * @param weather
	 *            The weather of the observation.
	 * @param criterion
	 *            The visibility criterion.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param textOutput
	 *            Class that houses the text output of the current
	 *            calculation.
	 * @param observer
	 *            Contains information on the observer.
	 * @param moonCalcMode
	 *            How Moon visibility calculations are performed.
	 * @return The lines of the table.
	 * @throws Exception
	 */
	public ArrayList<String> yearTable(LocaleSettings locale, int radixDayInteger,
			LocationPars location, WeatherPars weather, CriterionPars criterion, int precision, JTextArea textOutput,
			ObserverPars observer, int moonCalcMode) throws Exception {
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		ArrayList<String> table = new ArrayList<String>();
		table.add(messages.getString("yearTableTitle"));
		DatePars hDatePars = DatePars.toDatePars(radixDayInteger, DatePars.HEBREW,
				messages, options);
		// Near the end of month 6 or within the first three days of month 7, a crescent found
		// before this day moves the table to the adjacent year.
		if ((hDatePars.getDateOfMonth() > 28) && (hDatePars.getMonth() == 6)
				|| (hDatePars.getDateOfMonth() < 4) && (hDatePars.getMonth() == 7)) {
			int newMoonDate = nextCrescentMoon(radixDayInteger - 4, location,
					weather, criterion, precision, true, textOutput, observer, moonCalcMode, locale, true);
			if (newMoonDate < radixDayInteger) {
				if (hDatePars.getMonth() == 6) {
					hDatePars.setYear(hDatePars.getYear() + 1);
					hDatePars.setDateOfMonth(28);
				} else if (hDatePars.getMonth() == 7) {
					hDatePars.setYear(hDatePars.getYear() - 1);
					hDatePars.setMonth(6);
					hDatePars.setDateOfMonth(28);
				}
			}
		} else {
			// In all other cases the search starts four days before day 28 of month 6.
			hDatePars.setMonth(6);
			hDatePars.setDateOfMonth(28);
		}
		int newMoonDate = nextCrescentMoon(hDatePars.toRadixDayInteger(options) - 4,
				location, weather, criterion, precision, true, textOutput, observer, moonCalcMode, locale, true);
		boolean rtl = locale.isRtl();
		// The loop runs one month more than the following year has, so the table extends past the
		// year's end.
		for (int month = 1; month <= (Hebrew.monthsInYear(hDatePars
				.getYear() + 1) + 1); month++) { 
			double oldQ = -1;
			double q = -1;
			// A row is always written first. Further rows follow only while q < MAX_PROBABILITY
			// and the previous row's q was negative. The table therefore ends on the row after q
			// first turns non-negative, or at once when q reaches 0.8.
			while (q < MAX_PROBABILITY && oldQ < 0) {
				oldQ = q;
				String thisLine = DatePars.toDatePars(newMoonDate,
						rtl ? DatePars.HEBREW : DatePars.GREGORIAN, messages, options).toString(0, false, false, locale.isRtl(), false,
						rtl ? false : true, false);
				if (rtl) {
					thisLine += " ("
							+ DatePars.toDatePars(newMoonDate, DatePars.GREGORIAN,
									messages, options).toDdmmyyyy() + ")";
				}
				// Three criteria are computed per row. The q kept is from the last one,
				// CriterionPars(DALT_WIDTH), because each criterionCalc call overwrites the shared fields.
				CriterionPars myCriterion = new CriterionPars(CriterionPars.MAIMONIDES);
				criterionCalc(newMoonDate, location, weather, myCriterion, precision);
				thisLine += ", " + new DMS(darkness, 7, messages).toString(-1, rtl, true);
				thisLine += ", " + new DMS(brightness, 7, messages).toString(-1, rtl, true);
				thisLine += ", " + new DMS(darkness + brightness, 7, messages).toString(-1, rtl, true);
				myCriterion = new CriterionPars(CriterionPars.KARAITE);
				criterionCalc(newMoonDate, location, weather, myCriterion, precision);
				thisLine += ", " + new DMS(darkness / 60., 4, messages).toString(0, rtl, true);
				// karaiteIllumAppar and karaiteDistTopo are fields left by whichever calculation
				// last assigned them.
				thisLine += ", " + String.format("%.2f",
						karaiteIllumAppar) + "(" + String.format("%.2f",
                                        brightness) + ")";
				thisLine += ", " + String.format("%6.0f",
						karaiteDistTopo);
				myCriterion = new CriterionPars(CriterionPars.DALT_WIDTH);
				criterionCalc(newMoonDate, location, weather, myCriterion, precision);
				thisLine += ", " +  new DMS(darkness, 7, messages).toString(-1, rtl, true);
				thisLine += ", " + (rtl ? "\"" : "") + ((int) MathUtil.round(brightness * 60, 0, MathUtil.HALF_EVEN)) + (rtl ? "" : "\"");
				q = this.q;
				// In RTL output a negative value has its minus sign moved to the end.
				thisLine += ", "
						+ ((rtl && (String.format("%.1f", q)).startsWith("-")) ? ((String.format("%.1f", -q)) + "-")
								: String.format("%.1f", q));
				table.add(thisLine);
				newMoonDate++;
			}
			// The next month's search starts the day after the last row written.
			newMoonDate = nextCrescentMoon(newMoonDate + 1, location, weather, criterion,
					precision, true, textOutput, observer, moonCalcMode, locale, true);
		}
		return (table);
	}

	/**
	 * Analyzes the sightings of the SAAO and/or INMS databases, returning one
	 * comma-separated line per accepted sighting.
	 * 
	 * @param criterion
	 *            Visibility criterion used in the calculations.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param dataBase
	 *            The database to be used ({@link #INMS_INDEX} or
	 *            {@link #SAAO_INDEX}); both databases are used otherwise.
	 * @param readNewMoon
	 *            True if the new moon sightings are to be used; false if the
	 *            old moons are to be used.
	 * @param locationData
	 *            The locations to be found in the INMS database.
	 * @param criterionMode
	 *            The kind of output.
	 * @param apparition
	 *            The kind of sightings to be accepted.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param weather
	 *            The weather of the observation.
	 * @param observer
	 *            Contains information on the observer.
	 * @return The lines of the table, or error messages.
	 * @throws Exception
	 */
	public ArrayList<String> analyzeSightings(CriterionPars criterion,
			LocaleSettings locale, int dataBase, boolean readNewMoon,
			LocationData locationData, int criterionMode, int apparition,
			int precision, WeatherPars weather, ObserverPars observer) throws Exception {
		ArrayList<String> table = new ArrayList<String>();
		String[] inputData;
		String[] saao, inms;
		try {
			switch (dataBase) {
			case INMS_INDEX:
				inputData = (readNewMoon ? fromInmsNew(ResourceReader
						.readResource("newsightings.txt", true), locationData)
						: fromInmsOld(ResourceReader.readResource(
								"oldsightings.txt", true), locationData));
				break;
			case SAAO_INDEX:
				inputData = fromSaao(ResourceReader.readResource(
						"SAAOextract.txt", true), readNewMoon);
				break;
			default:
				saao = fromSaao(ResourceReader.readResource(
						"SAAOextract.txt", true), readNewMoon);
				inms = readNewMoon ? fromInmsNew(ResourceReader
						.readResource("newsightings.txt", true), locationData)
						: fromInmsOld(ResourceReader.readResource(
								"oldsightings.txt", true), locationData);
				inputData = concat(saao, inms);
			}
		} catch (IOException e) {
			table.add("IOException in input file.");
			return (table);
		}
		// In this first pass, any row lacking latitude, longitude or height makes the method
		// return only error lines. Reported line numbers add 2, one for the header and one for
		// 1-based counting.
		for (int row = 0; row < inputData.length / N_COLUMNS; row ++) {
			int base = row * N_COLUMNS;
			if (inputData[base + LATITUDE].equals("")
					|| inputData[base + LONGITUDE].equals("")
					|| inputData[base + HEIGHT].equals("")) {
				table.add("Location unknown for " + inputData[base + NEIGHBORHOOD]
						+ ", " + inputData[base + CITY] + ", "
						+ inputData[base + COUNTRY] + " on line " + (row + 2)
						+ ".");
			}
		}
		if (table.size() > 0) {
			return (table);
		}
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		switch (criterionMode) {
		case MODE_NONE:
			table.add(messages.getString(readNewMoon ? "tableEvening"
					: "tableMorning"));
			break;
		case MODE_PHOTOMETRIC:
			table.add(messages.getString("tablePhotometric"));
			break;
		default:
			String middle = apparition == APPARITION_DIFFICULT ? "tableDifficult"
					: "tableNotDifficult";
			String header;
			switch (criterion.getCriterionType()) {
			case CriterionPars.PHOTOMETRIC:
				header = "tablePhotometric2";
				break;
			case CriterionPars.DALT_WIDTH:
				header = "tableDaltWidth";
				break;
			case CriterionPars.MAIMONIDES:
				header = "tableMaimonides";
				break;
			case CriterionPars.ILYAS:
				header = "tableIlyas";
				break;
			case CriterionPars.YALLOP:
				header = "tableYallop";
				break;
			case CriterionPars.SAAO:
				header = "tableSaao";
				break;
			default:
				header = "tableKaraite";
			}
			table.add(messages.getString(header)
					+ (criterion.getCriterionType() == CriterionPars.PHOTOMETRIC ? "" : messages
							.getString(middle)) + messages.getString("tableExtra"));
		}
		for (int row = 0; row < inputData.length / N_COLUMNS; row++) {
			int base = row * N_COLUMNS;
			// highSeen uses the first-seen columns for new moons and the last-seen columns for old
			// moons. lowSeen uses the opposite set and also requires RISE_SET to be "N".
			boolean highSeen = inputData[base + SEEN].equals("Y")
					&& (readNewMoon ? (!inputData[base + FIRST_SEEN].equals("") && inputData[base + FIRST_GOOD].equals("Y") && inputData[base + FIRST_BAD].equals("N") && inputData[base + FIRST_CLOUDY].equals("N"))
							: (!inputData[base + LAST_SEEN].equals("") && inputData[base + LAST_GOOD].equals("Y") && inputData[base + LAST_BAD].equals("N") && inputData[base + LAST_CLOUDY].equals("N")));
			boolean lowSeen = inputData[base + SEEN].equals("Y")
					&& inputData[base + RISE_SET].equals("N")
					&& (readNewMoon ? (!inputData[base + LAST_SEEN].equals("") && inputData[base + LAST_GOOD].equals("Y") && inputData[base + LAST_BAD].equals("N") && inputData[base + LAST_CLOUDY].equals("N")) 
							: (!inputData[base + FIRST_SEEN].equals("") && inputData[base + FIRST_GOOD].equals("Y") && inputData[base + FIRST_BAD].equals("N") && inputData[base + FIRST_CLOUDY].equals("N")) );
			boolean seen = inputData[base + SEEN].equals("Y") && inputData[base + FIRST_BAD].equals("N");
			// goodNegative means SEEN is "N" or "O", with at least one of the first or last
			// observation periods marked good, not bad and not cloudy.
			boolean goodNegative = (inputData[base + SEEN].equals("N") || inputData[base + SEEN].equals("O"))
					&& ((inputData[base + FIRST_GOOD].equals("Y") && inputData[base + FIRST_BAD].equals("N") && inputData[base
							+ FIRST_CLOUDY].equals("N"))
							|| (inputData[base + LAST_GOOD].equals("Y") && inputData[base + LAST_BAD].equals("N") && inputData[base
									+ LAST_CLOUDY].equals("N")));
			boolean optical = inputData[base + SEEN].equals("O")
					&& ((inputData[base + FIRST_GOOD].equals("Y") && inputData[base + FIRST_BAD].equals("N") && inputData[base
							+ FIRST_CLOUDY].equals("N")) || (inputData[base + LAST_GOOD].equals("Y")
							&& inputData[base + LAST_BAD].equals("N") && inputData[base
							+ LAST_CLOUDY].equals("N")));
			boolean accept;
			switch (apparition) {
			case APPARITION_HIGHER:
				accept = highSeen;
				break;
			case APPARITION_LOWER:
				accept = lowSeen;
				break;
			case APPARITION_BOTH:
				accept = highSeen && lowSeen;
				break;
			case APPARITION_EITHER:
				accept = highSeen || lowSeen;
				break;
			case APPARITION_SEEN:
				accept = seen;
				break;
			case APPARITION_NOT_SEEN:
				accept = goodNegative;
				break;
			case APPARITION_ALL:
				accept = seen || goodNegative;
				break;
			case APPARITION_OPTICAL:
				accept = optical;
				break;
			case APPARITION_NOT_OPTICAL:
				accept = goodNegative && !optical;
				break;
			case APPARITION_DIFFICULT: {
				if (highSeen && lowSeen) {
					try {
						double first = TimePars.toDoubleFrom24Hr(inputData[base
								+ FIRST_SEEN]);
						double last = TimePars.toDoubleFrom24Hr(inputData[base
								+ LAST_SEEN]);
						// A span that crosses midnight is corrected by adding a day. First 23:58
						// and last 00:05 then give 7 minutes.
						if (last - first < 0) {
							last += 1;
						}
						// The limit is 9.5 / 1440 ≈ 0.0066 day.
						accept = last - first <= MAX_DIFFICULT / MINUTES_IN_DAY;
					} catch (NumberFormatException e) {
						accept = false;
					}
				} else {
					accept = false;
				}
				break;
			}
			default:
				accept = true;
			}
			// Criterion types 3 and 7 keep only sightings at latitudes from 29 to 35.
			if (accept
					&& (criterion.getCriterionType() == CriterionPars.MAIMONIDES || criterion
							.getCriterionType() == CriterionPars.KARAITE)
					&& !MathUtil.between(inputData[base + LATITUDE], CriterionPars.MAIMONIDES_MIN_LAT, CriterionPars.MAIMONIDES_MAX_LAT, true, true)) {
				accept = false;
			}
			int dayNumber = 0;
			boolean rtl = locale.isRtl();
			if (accept) {
				boolean negative = inputData[base + DATE].startsWith("-");
				String[] strDate = negative ? inputData[base + DATE].substring(1).split("-")
						: inputData[base + DATE].split("-");
				if (negative) {
					strDate[0] = "-" + strDate[0];
				}
				try {
					// A date that DatePars rejects is reported with its line number, and that row
					// is skipped while the others continue.
					dayNumber = (int) (new DatePars(DatePars.GREGORIAN, inputData[base + DATE], messages, options))
							.getDayNumber();
				} catch (Exception e) {
					table.add(StringUtils.capFirst(StringUtils.concatenateRtlOrder(new String[]{"invalid", "date"}, rtl, messages))
							+ ": "
							+ inputData[base + DATE]
							+ " "
							+ messages.getString("onLine")
							+ " "
							+ (row + 2) + ".");
					accept = false;
				}
			}
			if (accept) {
				try {
					LocationPars location = new LocationPars(false, false,
							new String[]{ "", ""},
							new String[]{ "", ""},
							new String[]{ "", ""},
							new Position(Double.parseDouble(inputData[base + LATITUDE]),
									Double.parseDouble(inputData[base + LONGITUDE]),
									Double.parseDouble(inputData[base + HEIGHT]),
									locale),
							Double.parseDouble(inputData[base + TZ]), false, false, new TimeZone[0], locationData,
									precision, locale);
					switch (criterionMode) {
					case MODE_NONE: {
						ArcsEtc arcsEtc = new ArcsEtc(dayNumber, precision, location, weather);
						String strRow = inputData[base + NAME] + ","
								+ String.format("%.2f",
										Double.parseDouble(inputData[base + LATITUDE]))
								+ ","
								+ String.format("%.2f",
										Double.parseDouble(inputData[base
												+ LONGITUDE]))
								+ ","
								+ String.format("%.0f",
										Double.parseDouble(inputData[base
												+ HEIGHT])) + ","
								+ inputData[base + DATE] + ","
								+ inputData[base + TZ] + ","
								+ inputData[base + SEEN] + ","
								+ inputData[base + FIRST_SEEN];
						if (highSeen) {
							double sunPhase = (readNewMoon ? 1 : -1) * 90; 
							double sunRiseSet = sun.riseSet(dayNumber, readNewMoon,
									true, 0, true, sunPhase, sun, location,
									weather).getRiseSetTime();
							// Local clock time is converted to a universal day number as day −
							// TZ/24 + time. For example, TZ 2 and 18:30 give day + 0.6875.
							double highVisible = dayNumber
									- Double.parseDouble(inputData[base + TZ]) / 24.
									+ DMS
											.timeStringToDays(inputData[base
													+ (readNewMoon ? FIRST_SEEN
															: LAST_SEEN)]);
							// This appends the rounded minutes between the sighting and the Sun's
							// set or rise.
							strRow += ","
									+ ((int) Math
											.round((highVisible - sunRiseSet) * MINUTES_IN_DAY))
									+ ",";
						}
						else {
							strRow += ",,";
						}
						strRow += inputData[base + LAST_SEEN] + ",";
						String temperature = inputData[base + TEMPERATURE];
						if (temperature.equals("")) {
							strRow += ",";
						}
						else {
							try {
								strRow += String.format("%.1f",
										Double.parseDouble(inputData[base + TEMPERATURE]))
								+ ",";
							}
							catch (NumberFormatException e) {
								strRow += "Invalid temperature: " + inputData[base + TEMPERATURE] + ",";
							}
						}
						strRow += inputData[base + PRESSURE] + ","
								+ inputData[base + HUMIDITY] + ","
								+ String.format("%.1f", arcsEtc.getAge()) + ","
								+ String.format("%.1f", arcsEtc.getLag()) + ","
								+ String.format("%.1f", arcsEtc.getArcl()) + ","
								+ String.format("%.1f", arcsEtc.getArcv()) + ","
								+ String.format("%.1f", arcsEtc.getDaz());
						// criterionCalc moves the bodies, so it runs only after the ArcsEtc values
						// have been written into the row.
						criterionCalc(dayNumber, location, weather, 
								criterion, precision);
						strRow += "," + String.format("%.2f", q);
						table.add(strRow);
						break;
					}
					case MODE_PHOTOMETRIC: {
						double highVisible = 0, p = 0, p2 = 0;
						if (highSeen) {
							highVisible = dayNumber
									- Double.parseDouble(inputData[base + TZ]) / 24.
									+ DMS.timeStringToDays(inputData[base + (readNewMoon ? FIRST_SEEN : LAST_SEEN)]);
							location = new LocationPars(false, false,
									new String[]{ "", ""},
									new String[]{ "", ""},
									new String[]{ "", ""},
									new Position(
											Double.parseDouble(inputData[base + LATITUDE]),
											Double.parseDouble(inputData[base + LONGITUDE]),
											Double.parseDouble(inputData[base + HEIGHT]),
											locale),
									Double.parseDouble(inputData[base + TZ]), false, 
									false, new TimeZone[0], locationData, precision, locale);
							weather.calculateWeather(highVisible, location, sun);
							truePosition(highVisible, location, weather);
							p = hbProbVis(highVisible, location, weather, precision, observer);
						}
						if (lowSeen) {
							double lowVisible = dayNumber
									- Double.parseDouble(inputData[base + TZ]) / 24.
									+ DMS.timeStringToDays(inputData[base + (readNewMoon ? LAST_SEEN : FIRST_SEEN)]);
							if (!highSeen) {
								location = new LocationPars(false, false,
										new String[]{ "", ""},
										new String[]{ "", ""},
										new String[]{ "", ""},
												new Position(
														Double.parseDouble(inputData[base + LATITUDE]),
														Double.parseDouble(inputData[base + LONGITUDE]),
														Double.parseDouble(inputData[base + HEIGHT]),
														locale),
												Double.parseDouble(inputData[base + TZ]), false, false,
												new TimeZone[0], locationData, precision, locale);
							}
							weather.calculateWeather(lowVisible, location, sun);
							truePosition(lowVisible, location, weather);
							p2 = hbProbVis(lowVisible, location, weather, precision, observer);
						}
						// The phase written here is whatever the last truePosition above left.
						String strRow = inputData[base + NAME]
								+ ","
								+ inputData[base + DATE]
								+ ","
								+ phase
								+ ","
								+ (highSeen ? p
										: "")
								+ ","
								+ (lowSeen ? p2
										: "")
								+ ","
								+ ((!highSeen && !lowSeen) ? "N" : "Y");
						table.add(strRow);
						break;
					}
					default: {
						location = new LocationPars(false, false,
								new String[]{ "", ""},
								new String[]{ "", ""},
								new String[]{ "", ""},
										new Position(Double.parseDouble(inputData[base + LATITUDE]),
												Double.parseDouble(
														inputData[base + LONGITUDE]),
														Double.parseDouble(inputData[base + HEIGHT]),
														locale),
												Double.parseDouble(inputData[base + TZ]), false, false,
												new TimeZone[0], locationData, precision, locale);
						criterionCalc(dayNumber, location, weather, 
								criterion, precision);
						double highTimeVisible = 0, lowTimeVisible = 0;
						location = new LocationPars(false, false,
								new String[]{ "", ""},
								new String[]{ "", ""},
								new String[]{ "", ""},
										new Position(Double.parseDouble(inputData[base + LATITUDE]),
												Double.parseDouble(
														inputData[base + LONGITUDE]),
														Double.parseDouble(inputData[base + HEIGHT]),
														locale),
												Double.parseDouble(inputData[base + TZ]), false, false,
												new TimeZone[0], locationData, precision, locale);
						if (highSeen) {
							highTimeVisible = dayNumber
									- Double.parseDouble(inputData[base + TZ]) / 24.
									+ DMS.timeStringToDays(inputData[base
											+ (readNewMoon ? FIRST_SEEN : LAST_SEEN)]);
						}
						if (lowSeen) {
							lowTimeVisible = dayNumber
									- Double.parseDouble(inputData[base + TZ]) / 24.
									+ DMS.timeStringToDays(inputData[base
											+ (readNewMoon ? LAST_SEEN : FIRST_SEEN)]);
						}
						double moonRiseSet = 0, sunRiseSet = 0, bestTime;
						// Difficult sightings use the midpoint of the two sighting times. All
						// others use 60% of the way from the Sun's event to the Moon's; for
						// example, 0.700 and 0.750 give 0.730.
						if (highSeen && lowSeen
								&& apparition == APPARITION_DIFFICULT) {
							bestTime = (highTimeVisible + lowTimeVisible) / 2;
						}
						else {
							moonRiseSet = riseSet(dayNumber, readNewMoon, true, 0, true,
									0, sun, location, weather)
									.getRiseSetTime();
							double sunPhase = (readNewMoon ? 1 : -1) * 90;
							sunRiseSet = sun.riseSet(dayNumber, readNewMoon,
									true, 0, true, sunPhase, sun, location,
									weather).getRiseSetTime();
							bestTime = moonRiseSet * 0.6 + sunRiseSet * 0.4;
						}
						weather.calculateWeather(bestTime, location, sun);
						truePosition(bestTime, location, weather);
						String strRow = inputData[base + NAME]
								+ ","
								+ inputData[base + DATE]
								+ ","
										+ brightness
										+ ","
										+ darkness
										+ ","
										+ v
										+ "," + q + ",";
						if (highSeen && lowSeen
								&& apparition == APPARITION_DIFFICULT) {
							moonRiseSet = riseSet(dayNumber, readNewMoon, false, 0, false,
									0, sun, location, weather)
									.getRiseSetTime();
							double sunPhase = (readNewMoon ? 1 : -1) * 90;
							sunRiseSet = sun.riseSet(dayNumber, readNewMoon,
									false, 0, false, sunPhase, sun, location,
									weather).getRiseSetTime();
							// For difficult rows this appends the span between sightings in
							// minutes, then where bestTime falls between sunset and moonset as a
							// fraction.
							strRow += (int) Math.abs(Math.round((lowTimeVisible - highTimeVisible)
											* MINUTES_IN_DAY))
									+ "," + (bestTime - sunRiseSet)
									/ (moonRiseSet - sunRiseSet) + ",";
						} else if (highSeen) {
							weather.calculateWeather(highTimeVisible, location, sun);
							sun.truePosition(highTimeVisible, location, weather);
							strRow += sun.getAltTopo() + ",";
						} else {
							strRow += ",";
						}
						if (lowSeen
								&& apparition != APPARITION_DIFFICULT) {
							weather.calculateWeather(lowTimeVisible, location, sun);
							truePosition(lowTimeVisible, location, weather);
							strRow += altTopo + ",";
						} else {
							strRow += ",";
						}
						if (seen) {
							strRow += "Y";
						} else if (optical) {
							strRow += "O";
						} else {
							strRow += "N";
						}
						strRow += ","
								+ location.getHeight()
								+ ","
								+ inputData[base + TEMPERATURE] + ","
								+ inputData[base + PRESSURE] + ","
								+ inputData[base + HUMIDITY];
						strRow += "," + librationLong;
						table.add(strRow);
					}
					}
				} 
				catch (Exception e) {
					// Any parse or calculation failure in a row becomes one message, and the
					// remaining rows are still processed.
					table.add("Invalid parameters on line " + (row + 2) + ".");
				}
			}
		}
		return (table);
	}

	/**
	 * Returns the concatenation of the two arrays.
	 *
	 * @param a
	 *            The first array to be concatenated.
	 * @param b
	 *            The second array to be concatenated.
	 * @return The arrays a and b concatenated in that order.
	 */
	public String[] concat(String[] a, String[] b) {
		int aLen = a.length;
		int bLen = b.length;
		// The output holds a then b, so SAAO rows come first when both databases are used.
		String[] c = new String[aLen + bLen];
		System.arraycopy(a, 0, c, 0, aLen);
		System.arraycopy(b, 0, c, aLen, bLen);
		return c;
	}

	/**
	 * Converts the SAAO records (after a header row) to the common table of
	 * {@link #N_COLUMNS} columns per sighting, keeping only new or old moon
	 * entries as requested. Missing entries are empty strings.
	 *
	 * @param saaoData
	 *            The SAAO records, {@link #SAAO_COLUMNS} entries per row.
	 * @param newMoon
	 *            True if new moon entries are to be kept; false for old moon
	 *            entries.
	 * @return The common table.
	 */
	private String[] fromSaao(String[] saaoData, boolean newMoon) {
		// One header row is skipped, and the integer division drops a trailing partial row. For
		// example, 65 entries at 21 per row give 3 − 1 = 2 data rows.
		final int nRows = saaoData.length / SAAO_COLUMNS - 1;
		String[] table = new String[nRows * N_COLUMNS];
		int rowOut = 0;
		for (int row = 0; row < nRows; row++) {
			int saaoBase = (row + 1) * SAAO_COLUMNS;
			// A rise-set value beginning with "(" marks the other kind of entry. Only entries of
			// the requested kind are copied.
			boolean newMoonEntry = !saaoData[saaoBase + SAAO_RISE_SET]
					.startsWith("(");
			if (newMoonEntry == newMoon) {
				int base = rowOut * N_COLUMNS;
				String namePlace = saaoData[saaoBase + SAAO_NAME];
				// A name in parentheses is stored without them in NAME. Any other name is a place
				// and goes to LOCATION.
				if (namePlace.startsWith("(") && namePlace.endsWith(")")) {
					table[base + NAME] = saaoData[saaoBase + SAAO_NAME]
							.substring(1, saaoData[saaoBase + SAAO_NAME]
									.length()
									- 1);
				} else {
					table[base + LOCATION] = saaoData[saaoBase + SAAO_NAME];
				}
				table[base + FORM] = "N";
				table[base + DATE] = saaoData[saaoBase + SAAO_YEAR] + "-"
						+ saaoData[saaoBase + SAAO_MONTH] + "-"
						+ saaoData[saaoBase + SAAO_DAY_OF_MONTH];
				table[base + TZ] = saaoData[saaoBase + SAAO_TZ];
				table[base + FIRST] = "Y";
				// Visibility letters map as follows: A or B means seen, C or D means optical,
				// anything else means not seen. An empty code throws
				// StringIndexOutOfBoundsException.
				switch (saaoData[saaoBase + SAAO_SEEN].substring(0, 1)) {
				case "A":
				case "B":
					table[base + SEEN] = "Y";
					break;
				case "C":
				case "D":
					table[base + SEEN] = "O";
					break;
				default:
					table[base + SEEN] = "N";
				}
				// A code is good if it is a single character, starts with A, or equals "B+". So
				// "B", "A-" and "B+" are good, while "B-" and "C+" are bad. Only the FIRST_*
				// columns are filled here; the LAST_* columns remain empty.
				if (saaoData[saaoBase + SAAO_SEEN].length() != 1
						&& !saaoData[saaoBase + SAAO_SEEN].startsWith("A")
						&& !saaoData[saaoBase + SAAO_SEEN].equals("B+")) {
					table[base + FIRST_GOOD] = "N";
					table[base + FIRST_BAD] = "Y";
				} else {
					table[base + FIRST_GOOD] = "Y";
					table[base + FIRST_BAD] = "N";
				}
				table[base + FIRST_CLOUDY] = "N";
				table[base + NEW_OLD] = newMoonEntry ? "Old" : "New";
				table[base + LATITUDE] = saaoData[saaoBase + SAAO_LATITUDE];
				table[base + LONGITUDE] = saaoData[saaoBase + SAAO_LONGITUDE];
				table[base + HEIGHT] = saaoData[saaoBase + SAAO_HEIGHT];
				rowOut++;
			}
		}
		// The table is compacted to rowOut rows, and unfilled cells become empty strings so that
		// later equals("") tests never meet null.
		String[] retVal = new String[rowOut * N_COLUMNS];
		for (int row = 0; row < rowOut; row++) {
			int base = row * N_COLUMNS;
			for (int col = 0; col < N_COLUMNS; col++) {
				int index = base + col;
				retVal[index] = table[index] == null ? "" : table[index];
			}
		}
		return (retVal);
	}

	/**
	 * Converts the INMS new moon records (after a header row) to the common
	 * table of {@link #N_COLUMNS} columns per sighting.
	 *
	 * @param inmsNewData
	 *            The INMS records, {@link #INMS_COLUMNS} entries per row.
	 * @param locationData
	 *            The locations used to find the position of each sighting.
	 * @return The common table.
	 */
	private String[] fromInmsNew(String[] inmsNewData, LocationData locationData) {
		// The header row is skipped, as in fromSaao.
		final int nRows = inmsNewData.length / INMS_COLUMNS - 1;
		String[] retVal = new String[nRows * N_COLUMNS];
		for (int row = 0; row < nRows; row++) {
			int inmsBase = (row + 1) * INMS_COLUMNS;
			int base = row * N_COLUMNS;
			// The first INMS_COLUMNS columns map one to one. NEW_OLD through HEIGHT (columns
			// 23–26) are added below.
			for (int col = 0; col < INMS_COLUMNS; col++) {
				retVal[base + col] = inmsNewData[inmsBase + col];
			}
			// A rejected date becomes empty, and DatePars reports it later.
			try {
				retVal[base + DATE] = convertDate(retVal[base + DATE]);
			} catch (NumberFormatException e) {
				retVal[base + DATE] = "";
			}
			retVal[base + NEW_OLD] = "New";
			try {
				Position position = locationData.getPosition(inmsNewData[inmsBase
						+ COUNTRY], inmsNewData[inmsBase + CITY],
						inmsNewData[inmsBase + NEIGHBORHOOD], true); 
				retVal[base + LATITUDE] = String.valueOf(position.getLatitude());
				retVal[base + LONGITUDE] = String.valueOf(position.getLongitude());
				retVal[base + HEIGHT] = String.valueOf(position.getHeight());
			} catch (IndexOutOfBoundsException e) {
				// An unknown place leaves position empty, and analyzeSightings reports it before
				// any calculation.
				retVal[base + LATITUDE] = "";
				retVal[base + LONGITUDE] = "";
				retVal[base + HEIGHT] = "";
			}
		}
		return (retVal);
	}

	/**
	 * Converts the INMS old moon records (after a header row) to the common
	 * table of {@link #N_COLUMNS} columns per sighting. In these records the
	 * rise-set column comes before the last sighting columns.
	 *
	 * @param inmsOldData
	 *            The INMS records, {@link #INMS_COLUMNS} entries per row.
	 * @param locationData
	 *            The locations used to find the position of each sighting.
	 * @return The common table.
	 */
	private String[] fromInmsOld(String[] inmsOldData, LocationData locationData) {
		final int OLD_RISE_SET = 15;
		final int nRows = inmsOldData.length / INMS_COLUMNS - 1;
		String[] retVal = new String[nRows * N_COLUMNS];
		for (int row = 0; row < nRows; row++) {
			int inmsBase = (row + 1) * INMS_COLUMNS;
			int base = row * N_COLUMNS;
			for (int col = 0; col < OLD_RISE_SET; col++) {
				retVal[base + col] = inmsOldData[inmsBase + col];
			}
			// Source column 15 (rise-set) moves to RISE_SET (19). Source columns 16–19 shift down
			// to 15–18, and 20–22 map directly. For example, source 17 becomes LAST_GOOD (16).
			retVal[base + RISE_SET] = inmsOldData[inmsBase
					+ OLD_RISE_SET];
			for (int col = OLD_RISE_SET; col < RISE_SET; col++) {
				retVal[base + col] = inmsOldData[inmsBase + col + 1];
			}
			for (int col = TEMPERATURE; col < INMS_COLUMNS; col++) {
				retVal[base + col] = inmsOldData[inmsBase + col];
			}
			try {
				retVal[base + DATE] = convertDate(retVal[base + DATE]);
			} catch (NumberFormatException e) {
				retVal[base + DATE] = "";
			}
			retVal[base + NEW_OLD] = "Old";
			try {
			Position position = locationData.getPosition(inmsOldData[inmsBase + COUNTRY],
					inmsOldData[inmsBase + CITY], inmsOldData[inmsBase + NEIGHBORHOOD],
						true);
				retVal[base + LATITUDE] = String.valueOf(position.getLatitude());
				retVal[base + LONGITUDE] = String.valueOf(position
						.getLongitude());
				retVal[base + HEIGHT] = String.valueOf(position.getHeight());
			} catch (IndexOutOfBoundsException e) {
				retVal[base + LATITUDE] = "";
				retVal[base + LONGITUDE] = "";
				retVal[base + HEIGHT] = "";
			}
		}
		return (retVal);
	}

	/**
	 * Converts a date of the form a/b/yyyy to yyyy-aa-bb, padding single
	 * digits with a zero.
	 *
	 * @param strDate
	 *            The original date.
	 * @return The converted date.
	 * @throws NumberFormatException
	 *             if the date does not have three parts or a part of the
	 *             first two has more than two characters.
	 */
	private String convertDate(String strDate) throws NumberFormatException {
		// "3/7/2010" becomes "2010-03-07": the first two parts are padded to two characters and
		// the third is used as is.
		String[] parts = strDate.split("\\/"); 
		if (parts.length != 3) {
			throw new NumberFormatException();
		}
		String retVal = parts[2];
		for (int p = 0; p < 2; p++) {
			retVal += "-";
			// An empty part, or one longer than two characters, is rejected. "3//2010" therefore
			// fails.
			switch (parts[p].length()) {
			case 1:
				retVal += "0"; // single digit converted to two digits
				break;
			case 2:
				break;
			default:
				throw new NumberFormatException();
			}
			retVal += parts[p];
		}
		return (retVal);
	}

	/**
	 * Fits the factor of the brightness in the given criterion to the limiting
	 * sightings, and regresses the solar altitude at the sightings on the
	 * normalized criterion value.
	 *
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param weather
	 *            The weather of the observation.
	 * @param criterion
	 *            Visibility criterion used in the calculations.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @param locationData
	 *            The locations to be found in the INMS database.
	 * @throws Exception
	 * @return A multi-line string with the results of the analysis.
	 */
	public String analyzeCriterion(LocaleSettings locale,
			WeatherPars weather, CriterionPars criterion, int precision,
			LocationData locationData) throws Exception {
		final double INSIGNIFICANT = 0.000001;
		String[] limData = ResourceReader.readResource("limsightings.txt", false);
		// limsightings.txt has a header at line 0, then seen records up to "Not Seen", not-seen
		// records up to "Optical" and optical records up to "End". Each marker takes one line,
		// hence the +1 steps.
		int row = 1; 
		ArrayList<Sighting> seen = readCriterionSection(row, "Not Seen",
				limData);
		row += seen.size() + 1;
		ArrayList<Sighting> notSeen = readCriterionSection(row,
				"Optical", limData);
		row += notSeen.size() + 1;
		ArrayList<Sighting> optical = readCriterionSection(row, "End", limData);
		row += notSeen.size() + 1;
		CriterionValues[] seenValues = processCriterionData(seen, locale, weather, criterion, precision,
				locationData);
		double factor = 0;
		// The initial span is 2 for raw brightness and 100 for square-rooted width or
		// illumination.
		double range = criterion.getBrightness() != CriterionPars.CRESCENT_WIDTH
				&& criterion.getBrightness() != CriterionPars.ILLUMINATION
				&& criterion.getBrightness() != CriterionPars.ILLUMINATION_PER_SQUARE_DISTANCE ? 2
				: 100;
		double[] slope = new double[3]; 
		for (int point = 0; point < 2; point++) {
			slope[point] = get2PntCriterion(seenValues, factor + point * range
					/ 2., criterion);
		}
		// The span is widened until the slope is non-positive at the lower end and non-negative at
		// the upper end, so that a sign change lies between them.
		while (slope[0] > 0) {
			factor -= range / 2.;
			range *= 2;
			slope[0] = get2PntCriterion(seenValues, factor, criterion);
		}
		while (slope[1] < 0) {
			range *= 2;
			slope[1] = get2PntCriterion(seenValues, factor + range / 2., criterion);
		}
		// bisection for the factor at which the slope changes sign
		while (range > INSIGNIFICANT) {
			// Each step halves the span while keeping the sign change inside. The search stops
			// below 1e-6.
			if (slope[1] > 0) {
				slope[2] = slope[1];
			}
			else {
				factor = factor + range / 2.;
				slope[0] = slope[1];
			}
			range /= 2.;
			slope[1] = get2PntCriterion(seenValues, factor + range/2., criterion);
		}
		factor = factor + range / 2.;
		// lowSeen is the lowest total among seen sightings and highNotSeen the highest among
		// not-seen ones. q is normalised to 0 and 1 at these values; for example, 10, 14 and a
		// total of 12 give q 0.5. Each section must be non-empty, since element 0 is read.
		double lowSeen = seenValues[0].getDarkness() + factor
				* seenValues[0].getBrightness();
		for (int point = 1; point < seenValues.length; point++) {
			double thisV = seenValues[point].getDarkness() + factor
					* seenValues[point].getBrightness();
			if (thisV < lowSeen) {
				lowSeen = thisV;
			}
		}
		CriterionValues[] notSeenValues = processCriterionData(notSeen, locale, weather, criterion, precision,
				locationData);
		double highNotSeen = notSeenValues[0].getDarkness() + factor
				* notSeenValues[0].getBrightness();
		for (int point = 1; point < notSeenValues.length; point++) {
			double thisV = notSeenValues[point].getDarkness() + factor
					* notSeenValues[point].getBrightness();
			if (thisV > highNotSeen) {
				highNotSeen = thisV;
			}
		}
		CriterionValues[] opticalValues = processCriterionData(optical, locale, weather, criterion, precision,
				locationData);
		double lowOptical = opticalValues[0].getDarkness() + factor
				* opticalValues[0].getBrightness();
		for (int point = 1; point < opticalValues.length; point++) {
			double thisV = opticalValues[point].getDarkness() + factor
					* opticalValues[point].getBrightness();
			if (thisV < lowOptical) {
				lowOptical = thisV;
			}
		}
		String[] inputData = fromInmsNew(ResourceReader.readResource(
				"newsightings.txt", true), locationData);
		final int nRows = inputData.length / N_COLUMNS;
		ArrayList<Double> h = new ArrayList<Double>();
		ArrayList<Double> q = new ArrayList<Double>();
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		String result = "";
		for (int dataRow = 0; dataRow < nRows; dataRow++) {
			int base = dataRow * N_COLUMNS;
			boolean highSeen = inputData[base + SEEN]
					.equals("Y")
					&& !inputData[base + FIRST_SEEN].equals("")
					&& inputData[base + FIRST_GOOD].equals("Y")
					&& inputData[base + FIRST_BAD].equals("N")
					&& inputData[base + FIRST_CLOUDY].equals("N");
			// For darkness 0 and 1 only latitudes from 29 to 35 are kept.
			if (highSeen && (criterion.getDarkness() == CriterionPars.LAG_TIME || criterion
					.getDarkness() == CriterionPars.KESHET_REIYAH)
					&& !MathUtil.between(inputData[base + LATITUDE], CriterionPars.MAIMONIDES_MIN_LAT, CriterionPars.MAIMONIDES_MAX_LAT, true, true)) {
				highSeen = false;
			}
			if (highSeen) {
				boolean negative = inputData[base + DATE].startsWith("-");
				String[] strDate = negative ? inputData[base + DATE].substring(1).split("-")
						: inputData[base + DATE].split("-");
				if (negative) {
					strDate[0] = "-" + strDate[0];
				}
				int dayNumber;
				try {
					dayNumber = (int) (new DatePars(DatePars.GREGORIAN, inputData[base + DATE], messages, options))
							.getDayNumber();
				} catch (Exception e) {
					// One bad date aborts the whole analysis, unlike analyzeSightings, which
					// reports the row and continues.
					throw new Exception("Date format invalid on line "
							+ dataRow);
				}
				if (inputData[base + LATITUDE] == "") {
					result += "Location "
							+ inputData[base + NEIGHBORHOOD]
							+ ", "
							+ inputData[base + CITY]
							+ ", "
							+ inputData[base + COUNTRY]
							+ " not in location list at line "
							+ dataRow
							+ "\n";
				} else {
					LocationPars location = new LocationPars(false, false,
							new String[]{ "", ""},
							new String[]{ "", ""},
							new String[]{ "", ""},
							new Position(
									Double.parseDouble(inputData[base + LATITUDE]),
									Double.parseDouble(
											inputData[base + LONGITUDE]),
									Double.parseDouble(inputData[base + HEIGHT]),
									locale),
							Double.parseDouble(inputData[base + TZ]), false, false, new TimeZone[0], locationData,
									precision, locale);
					double highVisible = dayNumber
							- Double.parseDouble(inputData[base + TZ]) / 24.
							+ DMS
									.timeStringToDays(inputData[base
											+ FIRST_SEEN]);
					criterionCalc(dayNumber, location, weather, 
							criterion, precision);
					// This is the same square root as in processCriterionData, so the factor
					// fitted above fits this value.
					if (criterion.getBrightness() == CriterionPars.CRESCENT_WIDTH
							|| criterion.getBrightness() == CriterionPars.ILLUMINATION
							|| criterion.getBrightness() == CriterionPars.ILLUMINATION_PER_SQUARE_DISTANCE)
						brightness = Math.sqrt(brightness);
					q.add ((darkness + factor * brightness - lowSeen)
							/ (highNotSeen - lowSeen));
					weather.calculateWeather(highVisible, location, sun);
					sun.truePosition(highVisible, location, weather);
					h.add(sun.getAltTopo());
				}
			}
		}
		// The Sun's topocentric altitude at the first sighting time is regressed on the normalised
		// q.
		Regression fit = new Regression(q, h);
		return (result
				+ StringUtils.messagesCapFirst("factor", messages) + ": " + factor + "\n"
				+ StringUtils.messagesCapFirst("optical", messages) + ": "
				+ (lowOptical - lowSeen) / (highNotSeen - lowSeen) + "\n"
				+ StringUtils.messagesCapFirst("lowLimit", messages) + ": " + lowSeen
				+ "\n" + StringUtils.messagesCapFirst("range", messages) + ": " + (highNotSeen - lowSeen)
				+ "\n" + StringUtils.messagesCapFirst("offset", messages) + ": " + fit.getA() + "\n"
				+ StringUtils.messagesCapFirst("slope", messages) + ": " + fit.getB() + "\n"
				+ StringUtils.messagesCapFirst("sd", messages) + ": " + fit.getSd());
	}

	/**
	 * Extracts a section of the limiting sightings file.
	 *
	 * @param startLine
	 *            The line number of the first record in the section.
	 * @param endString
	 *            The string that starts the first line after the section.
	 * @param limData
	 *            The lines of the limiting sightings file.
	 * @throws IOException
	 * @return One {@link Sighting} per line of the section.
	 */
	private ArrayList<Sighting> readCriterionSection(int startLine,
			String endString, String[] limData) throws IOException {
		ArrayList<Sighting> retVal = new ArrayList<Sighting>();
		int row = startLine; 
		// There is no end-of-array check, so a missing end marker throws
		// ArrayIndexOutOfBoundsException.
		while (!limData[row].startsWith(endString)) {
			retVal.add(new Sighting(limData[row]));
			row++;
		}
		return (retVal);
	}

	/**
	 * Calculates the darkness and brightness of the given criterion for each
	 * sighting.
	 *
	 * @param seen
	 *            The sightings.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param weather
	 *            The weather of the observation.
	 * @param criterion
	 *            The visibility criterion.
	 * @param precision
	 *            the number of figures to which data should be outputted.
	 * @param locationData
	 *            The location data.
	 * @throws Exception
	 * @return The darkness and brightness of each sighting.
	 */
	private CriterionValues[] processCriterionData(ArrayList<Sighting> seen,
			LocaleSettings locale, WeatherPars weather, CriterionPars criterion,  int precision,
			LocationData locationData) throws Exception {
		CriterionValues[] retVal = new CriterionValues[seen.size()];
		for (int value = 0; value < retVal.length; value++) {
			DatePars theDate = new DatePars(DatePars.GREGORIAN, 0.,
					seen.get(value).getDay(), seen
							.get(value).getMonth(), seen
							.get(value).getYear(), true, ResourceBundle.getBundle(
									"MessagesBundle", locale.getCurrentLocale()), options);
			int radixDayInteger = theDate.toRadixDayInteger(options); 
			// Limiting sightings are computed with time zone 0 and precision 0.
			LocationPars location = new LocationPars(false, false,
					new String[]{"Israel", "ישראל"},
					new String[]{ "", ""},
					new String[]{ "", ""},
					new Position(
							seen.get(value).getLatitude(),
							seen.get(value).getLongitude(),
							seen.get(value).getHeight(),
							locale),
					0, false, false, new TimeZone[0], locationData, 0, locale);
			criterionCalc(radixDayInteger, location, weather, 
					criterion, precision);
			// Brightness kinds 3, 4 and 5 are stored square-rooted, to match criterionCalc.
			retVal[value] = new CriterionValues(darkness,
					criterion.getBrightness() != CriterionPars.CRESCENT_WIDTH
							&& criterion.getBrightness() != CriterionPars.ILLUMINATION
							&& criterion.getBrightness() != CriterionPars.ILLUMINATION_PER_SQUARE_DISTANCE ? brightness : Math
							.sqrt(brightness));
		}
		return(retVal);
	}

	/**
	 * Calculates the slope of the total between a point in the lower third
	 * and a point in the upper third of the brightness range, for the given
	 * factor.
	 *
	 * @param dataPoints
	 *            The darkness and brightness values.
	 * @param factor
	 *            The factor that will be multiplied by the brightness and added
	 *            to the darkness.
	 * @param criterion
	 *            The visibility criterion.
	 * @return The slope for the factor.
	 */
	private double get2PntCriterion(CriterionValues[] dataPoints, double factor, CriterionPars criterion) {
		double minBright = dataPoints[0]
				.getBrightness();
		double maxBright = minBright;
		int n = dataPoints.length;
		for (int point = 1; point < n; point++) {
			double brightness = dataPoints[point].getBrightness();
			if (brightness > maxBright) {
				maxBright = brightness;
			}
			else if (brightness < minBright) {
				minBright = brightness;
			}
		}
		int testPoint = 0; 
		// The thresholds lie one and two thirds of the way from minimum to maximum brightness, so
		// 0 and 3 give 1 and 2. The slope of darkness + factor × brightness between the chosen
		// points is returned.
		while (dataPoints[testPoint].getBrightness() > (2 * minBright + maxBright) / 3.) {
			testPoint++;
		}
		double[] bright = new double[2];
		double[] total = new double[2];
		bright[0] = dataPoints[testPoint]
				.getBrightness();
		total[0] = dataPoints[testPoint].getDarkness() + factor
				* bright[0];
		for (int point = testPoint + 1; point < n; point++) {
			if (dataPoints[point].getBrightness() > (2 * minBright + maxBright) / 3.) {
				bright[0] = dataPoints[point]
						.getBrightness();
				total[0] = dataPoints[point].getDarkness() + factor
						* bright[0];
			}
		}
		testPoint = 0;
		while (dataPoints[testPoint].getBrightness() < (minBright + 2 * maxBright) / 3.) {
			testPoint++;
		}
		bright[1] = dataPoints[testPoint]
				.getBrightness();
		total[1] = dataPoints[testPoint].getDarkness() +
				factor * bright[1];
		for (int point = testPoint + 1; point < n; point++) {
			if (dataPoints[point].getBrightness() < (minBright + 2 * maxBright) / 3.) {
				bright[1] = dataPoints[point]
						.getBrightness();
				total[1] = dataPoints[point].getDarkness() + factor
						* bright[1];
			}
		}
		return ((total[1] - total[0]) / (bright[1] - bright[0]));
	}

	/**
	 * Calculates the first visible new moons of the given years and saves to
	 * a file those that differ from the molad or the mean conjunction, with
	 * the probability of visibility, the month length and the molad and
	 * conjunction times.
	 *
	 * @param location
	 *            The location for which the calculations are being
	 *            made.
	 * @param weather
	 *            The weather of the observation.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @param precision
	 *            The number of figures to which calculations are done.
	 * @param textOutput
	 *            Class that houses the text output of the current calculation.
	 * @param startYear
	 *            The year to start with in the output.
	 * @param endYear
	 *            The year to end the output.
	 * @param gregorian
	 *            True for Gregorian dates, false for Julian dates.
	 * @throws Exception
	 */
	public void newMoonTable(LocationPars location,
			WeatherPars weather, LocaleSettings locale,
			int precision, JTextArea textOutput, int startYear, int endYear, boolean gregorian) throws Exception {
		// 0.0978719 × 360 ≈ 35.23 degrees, and as time 0.0978719 × 24 ≈ 2.35 hours added to
		// universal time.
		final double JERUSALEM_LONG_CIRCLES = 0.0978719135802469;
		// Cancelling the file dialog returns before any calculation.
		String filename = FileHandler.selectFile(new JFrame(), true, locale);
		if (filename == null) {
			return;
		}
		ArrayList<String> output = new ArrayList<String>();
		boolean newMoon = false;
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		DatePars currentDate = new DatePars(gregorian ? DatePars.GREGORIAN : DatePars.JULIAN, 0.,
				1, 12, startYear - 1, true, messages, options);
		CriterionPars criterion = new CriterionPars(CriterionPars.DALT_WIDTH);
		ObserverPars observer = new ObserverPars();
		boolean rtl = locale.isRtl();
		String rtlDash = rtl ? "-" : " ";
		int radixDayInt = 0;
		int i = 1;
		while (currentDate.getSignedYear() <= endYear) {
			// This gives local noon of the date, +0.5 − longitude/360. A longitude of 35 gives
			// +0.4028.
			double radixDay = currentDate.toRadixDayNumber(options) + 0.5 - location.getLongitude() / 360.;
			double t2 = toJ2000(radixDay, options);
			weather.calculateWeather(radixDay, location, sun);
			truePosition(radixDay, location, weather);
			double conjunction;
			// For eclElong above 0, the next conjunction is searched from about (360 − eclElong)
			// × 0.082 days later. Otherwise the search starts from radixDay.
			if (eclElong > 0.) {
				conjunction = findPhase(radixDay + (360
						- eclElong) * 0.082029411, 0, false, precision, location, weather);
			}
			else {
				conjunction = findPhase(radixDay, 0, false, precision, location, weather);
			}
			int intMeanConjunction = (int) Math.floor(1. + (Jde.toJde(radixDay, options) - 2451545.) / MEAN_LUNATION_PARS[0]);
			double dblMeanConjunction = Jde.toRadixDayNumber(2451550.09766 + MEAN_LUNATION_PARS[0] * intMeanConjunction + t2
					* t2 * (0.00013626454943625648 - t2
							* (MEAN_LUNATION_PARS[2] + t2 * MEAN_LUNATION_PARS[3])), options);
			// take the mean conjunction nearest to the true one
			int shift = (int) Math.floor((dblMeanConjunction - conjunction) / MEAN_LUNATION_PARS[0] + 0.5);
			// The mean conjunction is moved by whole lunations to the one nearest the true
			// conjunction.
			if (shift != 0) {
				dblMeanConjunction = Jde.toRadixDayNumber(2451550.09766 + MEAN_LUNATION_PARS[0] * (intMeanConjunction - shift)
						+ t2 * t2 * (0.00013626454943625648 - t2
								* (MEAN_LUNATION_PARS[2] + t2 * MEAN_LUNATION_PARS[3])), options);
			}
			int intMolad = 1 + (int) Math.floor((dblMeanConjunction + CALENDAR_LUNATION_EPOCH) / CALENDAR_LUNATION);
			double molad = intMolad * CALENDAR_LUNATION - CALENDAR_LUNATION_EPOCH;
			// Only the first iteration searches back 32 days. Later iterations reuse the previous
			// month's date, so lastDate becomes the month length in days.
			int lastDate = (i == 1) ? nextCrescentMoon((int) conjunction - 32, location, weather, 
					criterion, precision, true, textOutput, observer, OptionPars.BY_CRITERION, locale, false) 
					: radixDayInt;
			radixDayInt = nextCrescentMoon((int) conjunction - 4, location, weather, 
					criterion, precision, true, textOutput, observer, OptionPars.BY_CRITERION, locale, false);
			lastDate = radixDayInt - lastDate;
			currentDate = gregorian ? Gregorian.toGregorian(radixDayInt, messages, options)
					: Julian.toJulian(radixDayInt, messages, options);
			if (currentDate.getSignedYear() > endYear) {
				break;
			}
			if (currentDate.getSignedYear() < startYear) {
				continue;
			}
			HBVisibility visible = visibility(radixDayInt, true, textOutput,
					locale, location, weather, precision, observer,
                                        criterion, OptionPars.BY_CRITERION, false, true);
			// A century marker is written for January of a year divisible by 100. floorMod also
			// matches negative years such as −200.
			if (currentDate.getMonth() == 1
					&& MathUtil.floorMod(currentDate.getSignedYear(), 100) == 0) {
				output.add(StringUtils.messagesCapFirst("centuryStarting",
						messages)
						+ rtlDash + currentDate.getSignedYear());
				textOutput.setText(StringUtils.messagesCapFirst("centuryStarting", messages) + rtlDash
						+ currentDate.getSignedYear());
				textOutput.update(textOutput.getGraphics());
			}
			// A row is written when the molad or the mean conjunction falls before radixDayInt +
			// 0.5 − JERUSALEM_LONG_CIRCLES.
			if (newMoon == true
					&& (molad > radixDayInt + 0.5 - JERUSALEM_LONG_CIRCLES || dblMeanConjunction > radixDayInt)
					|| newMoon == false
					&& (molad < radixDayInt + 0.5 - JERUSALEM_LONG_CIRCLES || dblMeanConjunction < radixDayInt
							+ 0.5 - JERUSALEM_LONG_CIRCLES)) {
				output.add(currentDate.toString(precision, false, false, rtl, false, false, false) 
						+ ", " + messages.getString("probVis") + ": "
						+ (StringUtils.probFormat(visible.getMaxProbabililty())).format(visible.getMaxProbabililty() * 100.)
						+ "%, " + messages.getString("monthLength")
						+ ": " +  lastDate);
				// The molad time of day is shown as hours plus 1080ths of an hour, so 14.5 hours
				// prints as 14 and 540.
				double moladHours = 24. * MathUtil.floorMod(molad + JERUSALEM_LONG_CIRCLES, 1);
				output.add(StringUtils.messagesCapFirst("moladTime", messages) + " "
						+ (int) Math.floor(moladHours)
						+ (rtl ? "\u05e9'" : "h")
						+ MathUtil.floorMod((int) Math.round(moladHours * 1080), 1080)
						+ (rtl ? "\u05d7\u05dc'" : "parts"));
				output.add(StringUtils.messagesCapFirst("conjunctionJTime", messages) + " "
						+ (new DMS(24.
								* MathUtil.floorMod(dblMeanConjunction + JERUSALEM_LONG_CIRCLES, 1), 0, messages))
						.toString(precision, rtl, false));
			}
			i++;
		}
		try {
			FileHandler.writeStringArrayList(filename, output);
		}
		catch (IOException e) {
			JFrame dummy = new JFrame();
			dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
			Object[] options = { StringUtils.messagesCapFirst("ok", messages) };
			JOptionPane.showOptionDialog(
					dummy, 
					StringUtils.messagesCapFirst("writeFailed",	messages) + ": " + e.getMessage(),
					StringUtils.messagesCapFirst("error", messages),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		}
	}

	/**
	 * Lists the years in which the Moon's ecliptic latitude reaches an extreme
	 * near the summer solstice while the Moon is at an elongation between 45
	 * and 100 degrees before the Sun.
	 *
	 * @param location
	 *            The location for which the calculations are being
	 *            made.
	 * @param weather
	 *            The weather of the observation.
	 * @param locale
	 *            Class containing the current locale settings.
	 * @throws Exception
	 * @return One line per year found, with the Julian date, the topocentric
	 *         ecliptic latitude and the topocentric elongation.
	 */
	public ArrayList<String> moonStill(LocationPars location, WeatherPars weather,
			LocaleSettings locale) throws Exception {
		ArrayList<String> retVal = new ArrayList<String>();
		ResourceBundle messages = ResourceBundle.getBundle(
				"MessagesBundle",
				locale.getCurrentLocale());
		final int START_YEAR = -4000;
		final int END_YEAR = 2000;
		// The loop covers years −4000 to 1999, with one Sun search and three Moon positions per
		// year.
		for (int year = START_YEAR; year < END_YEAR; year++) {
			double solstice = Math.floor(sun.eqSol(-2 + 365 * (year - 1)
					+ Math.floor((year - 1) / 4), location, weather, 0, 0)
					+ 91.31053375) + 0.5;
			double[] eclDecl = new double[3];
			double eclDeclTopo = 0;
			double elongationTopo = 0;
			// Ecliptic latitude is sampled at half-day steps centred on the solstice estimate.
			for (int t = 0; t < 3; t++) {
				truePosition(solstice - 0.5 + t * 0.5, location, weather);
				eclDecl[t] = this.eclDecl;
				if (t == 1) {
					elongationTopo = this.elongationTopo;
					eclDeclTopo = this.eclDeclTopo;
				}
			}
			// The test is true when the middle sample is above both neighbours or below both, a
			// latitude extreme. eclElongTopo comes from the last sample (t = 2).
			if ((eclDecl[1] > eclDecl[0] ? 1 : 0) == (eclDecl[1] > eclDecl[2] ? 1 : 0)
					&& elongationTopo > 45
					&& elongationTopo < 100
					&& eclElongTopo < 0) {
				String strDate = Julian.toJulian(solstice, messages, options).toString(0, false, false, false, false, false, true);
				String text = strDate + ", " + eclDeclTopo + ", "
						+ elongationTopo;
				retVal.add(text);
			}
		}
		return (retVal);
	}

	/**
	 * Returns the direction of the bright limb.
	 * @return the direction of the bright limb
	 */
	public double getAngle() {
		return angle;
	}

	/**
	 * Returns the angle subtended by the bright limb.
	 * @return the subtended angle
	 */
	public double getSubtend() {
		return subtend;
	}

	/**
	 * Returns the altitude of the brightest portion of the Moon.
	 * @return the altitude of the brightest portion of the Moon
	 */
	public double getAltLit() {
		return altLit;
	}

	/**
	 * Returns the azimuth of the brightest portion of the Moon.
	 * @return the azimuth of the brightest portion of the Moon
	 */
	public double getAzLit() {
		return azLit;
	}

	/**
	 * Returns the q of the last criterion calculation.
	 * @return the q of the last criterion calculation
	 */
	public double getQ() {
		return q;
	}
        
	/**
	 * Object test for class.
	 *
	 * @return true for Moon class.
	 */
	@Override
	public boolean isMoon() {
		return true;
	}

	/**
	 * Object test for class.
	 *
	 * @return false, as this is not the Sun.
	 */
	@Override
	public boolean isSun() {
		return false;
	}

	/**
	 * Age, lag, arc of light, arc of vision and azimuth difference of the
	 * Moon at sunset or sunrise of a given day.
	 */
	private class ArcsEtc {
		private double age;
		private double lag;
		private double arcl;
		private double arcv;
		private double daz;
		private int precision;
		private LocationPars location;
		private WeatherPars weather;

		public ArcsEtc(int radixDayInteger, int precision, LocationPars location, WeatherPars weather) throws Exception {
			boolean isNew = Moon.this.isEveningSight(radixDayInteger, location, weather);
			double sunPhase = (isNew ? 1 : -1) * 90;
			double sunRiseSet = Moon.this.sun.riseSet(radixDayInteger, isNew, false, 0, false, sunPhase,
					Moon.this.sun, location, weather).getRiseSetTime();
			weather.calculateWeather(sunRiseSet, location, Moon.this.sun);
			Moon.this.sun.truePosition(sunRiseSet, location, weather);
			double moonRiseSet = Moon.this.riseSet(radixDayInteger, isNew, false, 0, false, sunPhase * 2,
					Moon.this.sun, location, weather).getRiseSetTime();
			weather.calculateWeather(moonRiseSet, location, Moon.this.sun);
			// Moon.this.truePosition also repositions the Sun, because it calls sun.truePosition.
			// arcv, daz and arcl therefore compare both bodies at moonRiseSet, not the Sun at
			// sunset.
			Moon.this.truePosition(moonRiseSet, location, weather);
			// The lag is in minutes. For example, sunset 0.700 and moonset 0.735 give 50.4.
			lag = (moonRiseSet - sunRiseSet) * MINUTES_IN_DAY;
			arcv = Moon.this.altGeo - Moon.this.sun.getAltGeo();
			daz = Moon.this.sun.getAzGeo() - Moon.this.azGeo;
			arcl = MathUtil.angularDistance(Moon.this.altGeo, Moon.this.azGeo, Moon.this.sun.getAltGeo(),
					Moon.this.sun.getAzGeo());
			// These fields must be set before calcAge, which reads precision, location and weather
			// from them.
			this.precision = precision;
			this.location = location;
			this.weather = weather;
			age = calcAge(sunRiseSet);
		}

		/**
		 * @return the age of the Moon, in hours
		 */
		public double getAge() {
			return age;
		}

		/**
		 * @return the lag, in minutes
		 */
		public double getLag() {
			return lag;
		}

		/**
		 * @return the arc of light
		 */
		public double getArcl() {
			return arcl;
		}

		/**
		 * @return the arc of vision
		 */
		public double getArcv() {
			return arcv;
		}

		/**
		 * @return the azimuth difference
		 */
		public double getDaz() {
			return daz;
		}

		private double calcAge(double sunRiseSet) throws Exception {
			// The search for elongation 0 starts from sunset. The returned hours are positive
			// after conjunction.
			double conjuction = Moon.this.findPhase(sunRiseSet, 0, false, precision, location, weather);
			return (sunRiseSet - conjuction) * 24;
		}
	}

	/**
	 * Class to contain information on a given moon sighting.
	 */
	private class Sighting {
		private int year, month, day;
		private double longitude, latitude, height;
		/**
		 * Number of entries in a line of the sightings file.
		 */
		private final static int VALUE_LENGTH = 6;
		/**
		 * Constructor.
		 *
		 * @param theInput
		 *            A single line from the sightings file.
		 * @throws IOException if the line doesn't have the correct format
		 */
		public Sighting(String theInput) throws IOException {
			// Fields are separated by a comma plus whitespace, in the order year, month, day,
			// longitude, latitude, height. A bad line is echoed to standard output before the
			// exception.
			String[] values = theInput.split(",\\s");
			if (values.length != VALUE_LENGTH) {
				System.out.println(theInput);
				for (int v = 0; v < values.length; v++) {
					System.out.println(values[v]);
				}
				throw new IOException (
						"Invalid entry in limiting sighting file.");
			}
			try {
				year = Integer.parseInt(values[0]);
				month = Integer.parseInt(values[1]);
				day = Integer.parseInt(values[2]);
				longitude = Double.parseDouble(values[3]);
				latitude = Double.parseDouble(values[4]);
				height = Double.parseDouble(values[5]);
			} catch (NumberFormatException e) {
				throw new IOException (
						"Invalid entry in limiting sighting file.");
			}
		}

		/**
		 * @return the year
		 */
		public int getYear() {
			return year;
		}

		/**
		 * @return the month
		 */
		public int getMonth() {
			return month;
		}

		/**
		 * @return the day
		 */
		public int getDay() {
			return day;
		}

		/**
		 * @return the longitude
		 */
		public double getLongitude() {
			return longitude;
		}

		/**
		 * @return the latitude
		 */
		public double getLatitude() {
			return latitude;
		}

		/**
		 * @return the height
		 */
		public double getHeight() {
			return height;
		}

	}

	/**
	 * Darkness and brightness values of a sighting.
	 */
	private class CriterionValues {
		/**
		 * The darkness value.
		 */
		double darkness;
		/**
		 * The brightness value.
		 */
		double brightness;

		public CriterionValues(double darkness, double brightness) {
			this.darkness = darkness;
			this.brightness = brightness;
		}

		/**
		 * @return the darkness value
		 */
		public double getDarkness() {
			return darkness;
		}

		/**
		 * @return the brightness value
		 */
		public double getBrightness() {
			return brightness;
		}
	}
}
