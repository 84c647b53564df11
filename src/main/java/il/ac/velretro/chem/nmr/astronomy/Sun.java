package il.ac.velretro.chem.nmr.astronomy;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.datetime.DateTime;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.utils.StringUtils;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JTextArea;

/**
 * Astronomical calculations for the Sun.
 * <p>
 * The position is the apparent geocentric one of Meeus, <em>Astronomical Algorithms</em>, second
 * edition, chapter 25 (higher accuracy): the Earth's VSOP87D position reversed, with the FK5
 * correction, nutation in longitude and aberration.
 */
public class Sun extends HeavenlyBody {
	/**
	 * Radius of the Sun in km.
	 */
	private static final double SUN_RADIUS = 695700;
	/**
	 * Visual magnitude of the Sun at 1 AU.
	 */
	private static final double MAGNITUDE_AT_AU = -26.74;
	/**
	 * Mean days per degree of solar longitude (tropical year / 360).
	 */
	private static final double DAYS_PER_DEGREE = 365.242189 / CIRCLE;
	/**
	 * Polynomial for the geometric mean longitude of the Sun, in degrees (Meeus 25.2).
	 */
	private static final double[] MEAN_LONGITUDE_PARS = { 280.46646, 36000.76983, 0.0003032 };
	/**
	 * The Earth, whose heliocentric position gives the Sun's geocentric one.
	 */
	private Planet earth;
	/**
	 * The object containing the options relating to the current display parameters.
	 */
	private OptionPars options;

	/**
	 * Constructs the Sun. The Moon and the Earth may be given later by setMoonEarth.
	 *
	 * @param moon
	 *            The Moon object.
	 * @param earth
	 *            The Earth planet object.
	 * @param options
	 *            The object containing the options relating to the current display parameters.
	 * @throws Exception
	 */
	public Sun(Moon moon, Planet earth, OptionPars options) throws Exception {
		super("Sun", null, moon);
		this.earth = earth;
		this.options = options;
		// Inherited code refers to the Sun through the sun field, as the Moon does with moon.
		this.sun = this;
	}

	/**
	 * Links the Sun to the Moon and the Earth once they exist.
	 */
	public void setMoonEarth(Moon moon, Planet earth) {
		setMoon(moon);
		this.earth = earth;
	}

	public double getEclLong() {
		return eclLong;
	}

	public double getEclLongTopo() {
		return eclLongTopo;
	}

	public double getRaGeo() {
		return raGeo;
	}

	public double getDeclGeo() {
		return declGeo;
	}

	public double getDeclTopo() {
		return declTopo;
	}

	public double getDistanceTopo() {
		return distanceTopo;
	}

	@Override
	public boolean isSun() {
		return true;
	}

	@Override
	public boolean isMoon() {
		return false;
	}

	@Override
	public String localizedName(LocaleSettings locale) {
		ResourceBundle messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
		return messages.getString("sun");
	}

	@Override
	public String definitiveName(LocaleSettings locale, boolean firstCap) {
		// Right-to-left languages join the article to the noun without a space.
		String definitiveSpace = locale.isRtl() ? "" : " ";
		ResourceBundle messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
		return (firstCap ? StringUtils.messagesCapFirst("the", messages) : messages.getString("the"))
				+ definitiveSpace + messages.getString("sun");
	}

	@Override
	public String posessiveName(LocaleSettings locale, boolean firstCap) {
		boolean rtl = locale.isRtl();
		String retVal = (rtl ? "של " : "") + definitiveName(locale, firstCap);
		if (!rtl) {
			retVal += "'s";
		}
		return retVal;
	}

	/**
	 * Returns the geometric mean longitude of the Sun.
	 *
	 * @param j2000Centuries
	 *            The time after J2000, in Julian centuries.
	 * @param corrected
	 *            True if the quadratic term is to be used.
	 * @return The mean longitude of the Sun, in degrees.
	 */
	public static double meanPosition(double j2000Centuries, boolean corrected) {
		return MathUtil.floorMod(corrected ? MathUtil.polynomial(j2000Centuries, MEAN_LONGITUDE_PARS)
				: MEAN_LONGITUDE_PARS[0] + MEAN_LONGITUDE_PARS[1] * j2000Centuries, CIRCLE);
	}

	@Override
	public void truePosition(double radixDayNo, LocationPars location, WeatherPars weather) throws Exception {
		double t = toJ2000(radixDayNo, options);
		// The Sun seen from the Earth lies opposite the Earth seen from the Sun.
		double[] earthCoords = earth.helioPlanet(t);
		eclLong = earthCoords[0] + SEMICIRCLE;
		eclDecl = -earthCoords[1];
		distanceGeo = earthCoords[2];
		// Conversion from the VSOP87 dynamical frame to FK5.
		double fk5Long = eclLong - 1.397 * t - 0.00031 * t * t;
		eclLong -= 0.09033 / 3600;
		eclDecl += 0.03916 / 3600 * (MathUtil.cosD(fk5Long) - MathUtil.sinD(fk5Long));
		// Nutation in longitude (Meeus 22), then the annual aberration, scaled by the distance.
		double omega = omegaCalc(t);
		double nutation = -NUTATION_PSI_MAX * MathUtil.sinD(omega)
				- 1.32 / 3600 * MathUtil.sinD(2 * meanPosition(t, false))
				- 0.23 / 3600 * MathUtil.sinD(2 * Moon.meanPosition(t, false))
				+ 0.21 / 3600 * MathUtil.sinD(2 * omega);
		eclLong = MathUtil.floorMod(eclLong + nutation + ABERRATION * AU / distanceGeo, CIRCLE);
		convertFromEclipticCoords(radixDayNo, t, toUt2000(radixDayNo), location, PLANET_PARALLAX, weather);
		radius = MathUtil.asinD(SUN_RADIUS / distanceTopo);
		radiusGeo = MathUtil.asinD(SUN_RADIUS / distanceGeo);
		// The Sun is always fully lit and at zero elongation from itself.
		phase = 1;
		widthTopo = radius;
	}

	@Override
	public String horizonCoordinates(double radixDayNo, LocationPars location, WeatherPars weather,
			LocaleSettings locale, int precision) throws Exception {
		weather.calculateWeather(radixDayNo, location, this);
		truePosition(radixDayNo, location, weather);
		return horizonCoordinatesCommon(locale, precision, posessiveName(locale, false));
	}

	@Override
	public String distSize(double radixDayNo, LocationPars location, WeatherPars weather,
			LocaleSettings locale, int precision) throws Exception {
		weather.calculateWeather(radixDayNo, location, this);
		truePosition(radixDayNo, location, weather);
		return distanceCommon(locale, precision, posessiveName(locale, false), false);
	}

	@Override
	public String eclipticCoordinates(double radixDayNo, LocationPars location, WeatherPars weather,
			LocaleSettings locale, int precision) throws Exception {
		weather.calculateWeather(radixDayNo, location, this);
		truePosition(radixDayNo, location, weather);
		return eclipticCoordinatesCommon(locale, precision, posessiveName(locale, false), false, false);
	}

	@Override
	public String equatorialCoordinates(double radixDayNo, LocationPars location, WeatherPars weather,
			LocaleSettings locale, int precision) throws Exception {
		weather.calculateWeather(radixDayNo, location, this);
		truePosition(radixDayNo, location, weather);
		return equatorialCoordinatesCommon(locale, precision, posessiveName(locale, false));
	}

	@Override
	public String rise(double radixDayNo, LocaleSettings locale, OptionPars options, LocationPars location,
			WeatherPars weather, int timeType, boolean hour24, int dateType) throws Exception {
		return riseOrSet(radixDayNo, locale, options, location, weather, timeType, hour24, dateType, false);
	}

	@Override
	public String set(double radixDayNo, LocaleSettings locale, OptionPars options, LocationPars location,
			WeatherPars weather, int timeType, boolean hour24, int dateType) throws Exception {
		return riseOrSet(radixDayNo, locale, options, location, weather, timeType, hour24, dateType, true);
	}

	// The rise and set searches use the day integer that DateTime assigns to radixDayNo.
	private String riseOrSet(double radixDayNo, LocaleSettings locale, OptionPars options, LocationPars location,
			WeatherPars weather, int timeType, boolean hour24, int dateType, boolean set) throws Exception {
		ResourceBundle messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
		int radixDayInt = new DateTime(radixDayNo, timeType, hour24, dateType, location, weather, this, messages,
				options, locale.isRtl(), 0).getDayInteger();
		return riseSetCommon(locale, options, messages.getString("sun"), posessiveName(locale, false), 0,
				radixDayInt, location, weather, timeType, hour24, dateType, set);
	}

	@Override
	public double[] magnitude(double radixDayNo, LocationPars location, WeatherPars weather) {
		// The Sun is seen as a whole disc: the foveal magnitude is the total, the peripheral one
		// negligible.
		double total = MAGNITUDE_AT_AU + 5 * Math.log10(distanceTopo / AU);
		return new double[] { total, total, MAG_NEGLIGIBLE };
	}

	@Override
	public String strMagnitude(double radixDayNo, LocationPars location, WeatherPars weather,
			LocaleSettings locale, int precision, ObserverPars observer) throws Exception {
		weather.calculateWeather(radixDayNo, location, this);
		truePosition(radixDayNo, location, weather);
		moon.truePosition(radixDayNo, location, weather);
		return magnitudeCommon(locale, precision, posessiveName(locale, false),
				magnitude(radixDayNo, location, weather), radixDayNo, location, weather, observer);
	}

	@Override
	public double hbProbVis(double radixDayNo, LocationPars location, WeatherPars weather, int precision,
			ObserverPars observer) throws Exception {
		return hbProbVisPoint(radixDayNo, location, weather, precision, observer);
	}

	@Override
	public HBVisibility visibility(int radixDayInt, boolean eveningSight, JTextArea textOutput,
			LocaleSettings locale, LocationPars location, WeatherPars weather, int precision,
			ObserverPars observer, CriterionPars criterion, int moonCalcMode, boolean geometric,
			boolean seaLevelHorizon) throws Exception {
		return visibilityCommon(radixDayInt, eveningSight, textOutput, locale, location, weather, precision,
				observer, true, geometric, seaLevelHorizon);
	}

	@Override
	public boolean isVisible(int radixDayInteger, boolean eveningSight, JTextArea textOutput,
			LocaleSettings locale, LocationPars location, WeatherPars weather, int precision,
			ObserverPars observer, CriterionPars criterion, int moonCalcMode, boolean telescopic)
			throws Exception {
		return visibilityCommon(radixDayInteger, eveningSight, textOutput, locale, location, weather, precision,
				observer, true, false, true).getMaxProbabililty() > MIN_PROB;
	}

	/**
	 * Finds by iteration the next equinox or solstice after the given time.
	 *
	 * @param radixStart
	 *            The time from which to search, in days.
	 * @param season
	 *            0 for the March equinox, 1 for the June solstice, 2 for the September equinox,
	 *            3 for the December solstice.
	 * @param precision
	 *            The number of figures to which data should be outputted.
	 * @return The time of the equinox or solstice, in days.
	 * @throws Exception
	 */
	public double eqSol(double radixStart, LocationPars location, WeatherPars weather, int season,
			int precision) throws Exception {
		// Half a second, scaled by the precision, as in the Moon's phase search.
		final double insignificant = 5.787037037037037e-06 / MathUtil.powDouble(10, precision);
		double longitude = season * CIRCLE / 4.;
		truePosition(radixStart, location, weather);
		double retVal = radixStart + MathUtil.floorMod(longitude - eclLong, CIRCLE) * DAYS_PER_DEGREE;
		double step;
		do {
			truePosition(retVal, location, weather);
			step = MathUtil.roundMod(longitude - eclLong, CIRCLE) * DAYS_PER_DEGREE;
			retVal += step;
		} while (Math.abs(step) > insignificant);
		return retVal;
	}

	/**
	 * Returns the next equinoxes and solstices after the given time, in time order.
	 *
	 * @return One line each, with its date and time.
	 * @throws Exception
	 */
	public String strNextEqSol(double radixDayNo, LocationPars location, WeatherPars weather,
			OptionPars options, LocaleSettings locale, int timeType, boolean hour24, int dateType)
			throws Exception {
		ResourceBundle messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
		double[] times = new double[4];
		for (int season = 0; season < times.length; season++) {
			times[season] = eqSol(radixDayNo, location, weather, season, options.getPrecision());
		}
		Arrays.sort(times);
		String retVal = StringUtils.messagesCapFirst("nextVernal", messages) + ":";
		for (double time : times) {
			retVal += "\n" + new DateTime(time, timeType, hour24, dateType, location, weather, this, messages,
					options, locale.isRtl(), -1).toString(location, weather, this, false);
		}
		return retVal;
	}
}
