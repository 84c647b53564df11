package il.ac.velretro.chem.nmr.astronomy;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.datetime.DateTime;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.locale.ResourceReader;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JTextArea;

/** Classes for the planets mercury, venus, mars, jupiter and saturn. 
 * <p> For formulae see * Jean Meeus, <b>Astronomical Algorithms</b>, Second Edition, Willmann-Bell, chapters 31-42.
 * <p> Theoretically we should include weather's effect on refraction of the planets in calculating their appearance to the naked eye..
 * (we are recommended to do it for the sun and moon).  For reasons of simplicity, we have not done it for planets 
 */
public class Planet extends HeavenlyBody
	{
	String []elements;
	int entryNo;
	/** The planet's English name
	 */
	String name;		
	
	/** The diameter of the planet in kilometers 
	 */                               
	double diameter; 
	
	ArrayList<ArrayList<VsopComponent>> l;
	ArrayList<ArrayList<VsopComponent>> b;
	ArrayList<ArrayList<VsopComponent>> r;
	static final long MAX_AMPLITUDE = 3000000000000L;
	static final double TWO_PI = 2 * Math.PI;
	static final double MAX_RATE = 300000d;
	static final int ITEMS_PER_COMPONENT = 3;
	static final double DEGREES_IN_RADIAN = 57.2957795130823;
	static final double ASTRONOMICAL_UNIT = 1.495978707e8; // in kilometers. 
	/** The names of the planets in English, for identification of the appropriate resource file.
	 */
	static final String [] NAMES =
		{"mercury", "venus", "earth", "mars", "jupiter", "saturn"};
	/** The mean diameter of the planets in kilometers.
	 */
	static final double [] DIAMETERS =
		{	 4880.0, 12103.6,  12742.0176,  6790.0,  139820,  116460};
			
	Planet earth;
	/** Heliocentric ecliptic coordinates in the order longitude, latitude, distance (in kilometers) 
	 */
	double[] eclipticCoords;
	private OptionPars options;
	
	/** Creates a planet object
	 * @param name the English name of the planet
	 * @param sun a pre-existing sun object
	 * @param moon a pre-existing moon object
	 * @param earth a pre-existing earth planet object, needed for distance calculations
	 * @param options a pre-existing options object
	 * @throws Exception
	 */
	public Planet (String name, Sun sun, Moon moon, Planet earth, OptionPars options) throws Exception
		{
		super(name, sun, moon);
		this.earth = earth;
		elements = ResourceReader.readResource (name + ".txt", true);
		entryNo = 0;
		this.name = name;
		this.options = options;
		// The name must be one of NAMES. Any other name makes indexOf return -1, and the array
		// lookup then throws before any data is read.
		diameter = DIAMETERS[Arrays.asList( NAMES ).indexOf (name)];
		// The three sets share the running entryNo cursor, so this order must match the resource
		// file: all L entries, then B, then R. Each readSet resumes where the previous one
		// stopped.
		l = readSet ("L");
		b = readSet ("B");
		r = readSet ("R");
		}
	
	@Override
	public boolean isMoon()
		{
		return false;
		}

	@Override
	public boolean isSun()
		{
		return false;
		}

	/** Returns the name of the planet in the supplied locale.
	 * @return the name of the planet.
	 */
	@Override
	public String localizedName(LocaleSettings locale)
		{
		// ResourceBundle throws MissingResourceException if the bundle lacks a key for this name.
		ResourceBundle messages = ResourceBundle.getBundle ("MessagesBundle", locale.getCurrentLocale()); 
		return messages.getString (name);
		}

	@Override
	public String definitiveName(LocaleSettings locale, boolean firstCap)
		{
		ResourceBundle messages = ResourceBundle.getBundle ("MessagesBundle", locale.getCurrentLocale()); 
		return messages.getString (name);
		}
	
	@Override
	public String posessiveName(LocaleSettings locale, boolean firstCap)
		{
		boolean rtl = locale.isRtl();
		String retVal = rtl ? "של " : "";
		retVal += definitiveName (locale, firstCap);
		if (!rtl)
			retVal += retVal.endsWith("s") ?  "'" : "'s";
		return retVal;
		}
	
	/**
	 * Reads data for one of the 3 types of data (l, b, r) for the planet
	 * 
	 * @param setName 'L', 'B', or 'R'
	 * @return data set for planet, one list of components per power of time
	 * @throws Exception
	 */
	private ArrayList<ArrayList<VsopComponent>> readSet(String setName) throws Exception
		{
		int factor, component, NumberOfEntries = elements.length ;
		int currentFactor;
		ArrayList<ArrayList<VsopComponent>> set = new ArrayList<ArrayList<VsopComponent>> ();
		long amplitude;
		double phase;
		double rate;
		
		factor = currentFactor = 0;
		while (entryNo < NumberOfEntries && elements[entryNo].startsWith (setName))
			{
			// A new inner list starts whenever the digit changes. A tag with another letter ends
			// the whole set without using up an entry.
			factor = currentFactor;
			set.add (new ArrayList<VsopComponent> ());
			component = 0;
			while (entryNo < NumberOfEntries && currentFactor == factor)
				{
				try
					{
					currentFactor = Integer.parseInt (elements[entryNo].substring (1, 2));
					}
				catch (NumberFormatException e)
					{
					throw new Exception ("Error in planet file for " + setName + ": Invalid factor number" + elements[entryNo].substring (1, 2));
					}
				if (currentFactor != factor)
					break;
				component++;
				entryNo++;
				if (entryNo == NumberOfEntries)
					{
					throw new Exception ("Error in planet file for " + name + ": File truncated at entry " + setName + factor + " " + (entryNo - 1));
					}
				if (!elements[entryNo].equals (String.valueOf (component)))
					{
					throw new Exception ("Error in planet file for " + name + ": File truncated at entry: " +  setName + factor + " " + (entryNo - 1));
					}
				entryNo++;
				// Three more entries (amplitude, phase, rate) must follow, so the cursor may be at
				// most three before the end.
				if (entryNo > NumberOfEntries - 3)
					{
					throw new Exception ("Error in planet file for " + name + ": File truncated at entry: " + (entryNo - 1));
					}
				// Amplitudes are scaled integers in [0, MAX_AMPLITUDE]; helioPlanet divides by
				// 1e8, so 100000000 means 1 unit. The phase must lie in [0, 2π) and the rate in
				// [0, MAX_RATE].
				if (!MathUtil.between (elements[entryNo], 0L, MAX_AMPLITUDE, true, true))
					throw new Exception ("Invalid amplitude coefficient for " + setName + " factor " + factor + " component " + component + " in the data for " + name);
				amplitude = Long.parseLong(elements[entryNo]);
				entryNo++;
				if (!MathUtil.between (elements[entryNo], 0.0, TWO_PI, true, false))
					throw new Exception ("Invalid phase coefficient for " + setName + " factor " + factor + " component " + component + " in the data for " + name);
				phase = Double.parseDouble (elements[entryNo]);
				entryNo++;
				if (!MathUtil.between (elements[entryNo], 0.0, MAX_RATE, true, true))
					throw new Exception ("Invalid frequency coefficient for " + setName + " factor " + factor + " component " + component + " in the data for " + name);
				rate = Double.parseDouble (elements[entryNo]);
				set.get (set.size() - 1).add (new VsopComponent (amplitude, phase, rate));
				entryNo++;
				}
			}
		return set;
		}

	/** Calculates heliocentric ecliptic coordinates of the planet.
	 * <p>
	 * Uses Chapters 30-41 of Meeus, <em>Astronomical Algorithms</em>, second edition.
	 * 
	 * @param j2000Centuries time (Julian centuries after noon on 1 January 2000 Terrestrial Time)
	 * @return a vector consisting of the ecliptic longitude and latitude in degrees and the distance in kilometers
	 * @throws Exception
	 */
	public double[] helioPlanet (double j2000Centuries)	throws Exception 
		{
		// VSOP87 series use Julian millennia, so 0.25 centuries becomes tau = 0.025.
		double j2000Millenia = j2000Centuries / 10;
		double[] retVal = new double[3];
	
		// Longitude is reduced to [0, 2π) before converting, so it always lies in [0, 360)
		// degrees. Latitude is not reduced, and a result outside ±90 throws instead.
		retVal[0] = MathUtil.floorMod ((evaluateParameter (j2000Millenia, l) / 1e8), TWO_PI) * DEGREES_IN_RADIAN;
		retVal[1] = evaluateParameter (j2000Millenia, b) / 1e8 * DEGREES_IN_RADIAN;
		if (!MathUtil.between (retVal[1], -90.0, 90.0, true, true))
			throw new Exception ("Planet.helioPlanet: declination out of range:" + retVal[1]);
		retVal[2] = evaluateParameter (j2000Millenia, r) / 1e8 * ASTRONOMICAL_UNIT;
		return retVal;
		}
	
	/** 
	 * Evaluates a VSOP87 series as a polynomial in tau, as described in Meeus, <em>Astronomical Algorithms</em>.
	 *
	 * @param tau time in generalized millinia after J2000
	 * @param set vector containing the parameter given in VSOP87 for L, B, or R
	 * @return value of the parameter
	 */
	private double evaluateParameter(double tau, ArrayList<ArrayList<VsopComponent>> set)
		{
		double retVal = 0;
		
		// Horner's scheme from the highest power of time down. With two powers the result is
		// (L1)·tau + L0, where each Lk is the sum of A·cos(B + C·tau).
		for (int exponent = set.size() - 1; exponent >= 0; exponent--)
			{
			retVal *= tau;
			for (int entry = 0; entry < set.get (exponent).size(); entry++)
				{
				// The angle is reduced modulo 2π so cos gets a small argument even when rate·tau
				// is large.
				double phase = MathUtil.floorMod (set.get (exponent) .get (entry).getPhase() + tau * set.get (exponent).get (entry).getRate(), TWO_PI);
				retVal += set.get (exponent).get (entry).getAmplitude() * Math.cos (phase);
				}
			}
		return retVal;
		}

	/** Returns the English name of the planet
	 * @return the planet's English name
	 */
	@Override
	public String getName()
		{
		return name;
		}

	@Override
	public void truePosition (	double radixDayNo, LocationPars location, WeatherPars weather) throws Exception 
		{
		// Earth is only a helper for the geocentric difference, so asking for its own position
		// throws.
		if (name.equals ("earth"))
			throw new Exception ("Planet-> truePosition not valid for Earth.");
		// lightTime is in days; dividing by 36525 (days per Julian century) moves the planet back
		// by that much.
		double j2000Centuries = toJ2000(radixDayNo, options), lightTime = 0;
		eclipticCoords = new double [] {0, 0, 0};
		double [] eclipticEarthCoords = new double [] {0, 0, 0};
		double x = 0;
		double y = 0;
		double z = 0;
		
		// The first pass uses no light time. The second evaluates the planet at the time its light
		// left, using the distance found in the first pass. Earth is always taken at the
		// observation time.
		for (int iter=0; iter < 2; iter++)	// Iterate to account for light time
			{
			eclipticCoords = helioPlanet (j2000Centuries - lightTime / DAYS_IN_JULIAN_CENTURY);
			eclipticEarthCoords = earth.helioPlanet (j2000Centuries);
			x = eclipticCoords[2] * MathUtil.cosD (eclipticCoords[1]) * MathUtil.cosD (eclipticCoords[0]) - 
				eclipticEarthCoords[2] * MathUtil.cosD (eclipticEarthCoords[1]) * MathUtil.cosD (eclipticEarthCoords[0]);
			y = eclipticCoords[2] * MathUtil.cosD (eclipticCoords[1]) * MathUtil.sinD (eclipticCoords[0]) -
				eclipticEarthCoords[2] * MathUtil.cosD (eclipticEarthCoords[1]) * MathUtil.sinD (eclipticEarthCoords[0]);
			z = eclipticCoords[2] * MathUtil.sinD (eclipticCoords[1]) - eclipticEarthCoords[2] * MathUtil.sinD (eclipticEarthCoords[1]);
			// 2.59020683712e10 is the speed of light in kilometres per day (299792.458 × 86400).
			lightTime = Math.sqrt (x * x + y * y + z * z) / C_KM_PER_DAY;	// light travel time in days
			}
		eclLong = MathUtil.floorMod (MathUtil.atan2D (y, x), 360);
		eclDecl = MathUtil.atan2D (z, Math.sqrt (x * x + y * y));	// geocentric ecliptic latitude
		if (eclDecl >= 180)
			eclDecl -= 360;
		// The sun must be computed here because the aberration corrections below read sun.eclLong.
		sun.truePosition (radixDayNo, location, weather);
		eclLong += ABERRATION *  MathUtil.cosD (sun.eclLong - eclLong) / MathUtil.cosD (eclDecl); // Add abberation of light correction, for small
															// solar ecliptic latitude (meeus p. 172-174, 2nd ed) 
		eclLong = MathUtil.floorMod (eclLong, 360);
		eclDecl += ABERRATION * MathUtil.sinD (eclDecl) * MathUtil.sinD (sun.eclLong - eclLong); // Add abberation of light correction, for small
														// solar ecliptic latitude (meeus p. 172-174, 2nd ed)
		if (eclDecl < -90)
			{
			eclDecl += -180;
			eclLong = MathUtil.floorMod (eclLong + 180, 360);
			}
		else if (eclDecl > 90)
			{
			eclDecl = 180 - eclDecl;
			eclLong = MathUtil.floorMod (eclLong + 180, 360);						
			}
		double ut2000Centuries = toUt2000(radixDayNo);
		// The first conversion still uses the distanceGeo left from before. The second call
		// repeats the conversion after distanceGeo is replaced by the light-time distance, so the
		// topocentric values use the corrected distance.
		convertFromEclipticCoords (radixDayNo, j2000Centuries, ut2000Centuries, location, PLANET_PARALLAX, weather);
		distanceGeo = lightTime * C_KM_PER_DAY;	// Correction for light time delay
		convertFromEclipticCoords (radixDayNo, j2000Centuries, ut2000Centuries, location, PLANET_PARALLAX, weather);	// with corrected distance
	  // Elongations and angular radii need the converted coordinates, so they must follow both
	  // conversions.
	  eclElong = MathUtil.roundMod (eclLong - sun.eclLong, 360);	// geocentric ecliptic elongation
	  eclElongTopo = MathUtil.roundMod (eclLongTopo - sun.eclLongTopo, 360);	// topocentric ecliptic elongation
	  elongationGeo = MathUtil.angularDistance (declGeo, raGeo, sun.declGeo, sun.raGeo);
	  elongationTopo = MathUtil.angularDistance (declTopo, raTopo, sun.declTopo, sun.raTopo);
	  radius = MathUtil.asinD (diameter / 2 / distanceTopo);	// topocentric angular radius
	  radiusGeo = MathUtil.asinD (diameter / 2 / distanceGeo);	// geocentric angular radius
			// Chapter 41 of Meeus, page 290, 2nd, edition)
	  double lightTimeSP = (eclipticCoords[2] - sun.getDistanceTopo ()) / C_KM_PER_DAY;
	  // This leaves the sun's fields at an earlier time, not at radixDayNo. Code that needs the
	  // sun at radixDayNo afterwards must recompute it, as strMagnitude does.
	  sun.truePosition (radixDayNo - lightTime - lightTimeSP, location, weather);	// Calculate time when planet light left sun
	  double adjElongationTopo = MathUtil.angularDistance (declTopo, raTopo, sun.declTopo, sun.raTopo);
	  double dps = Math.sqrt (MathUtil.square (distanceTopo) + MathUtil.square (sun.distanceTopo) - 
			  														2 * distanceTopo * sun.distanceTopo * MathUtil.cosD (adjElongationTopo));
	  double beta = Math.signum (MathUtil.square (distanceTopo) + MathUtil.square (dps) - MathUtil.square (sun.distanceTopo));
	  beta *= MathUtil.asinD (MathUtil.sinD(adjElongationTopo) * sun.distanceTopo / dps) - 90;
	  double rrph = MathUtil.asinD (diameter * REPRESENTATIVE_PARALLAX_FOR_PHASE / distanceTopo);
	  double dpph = Math.sqrt (MathUtil.square (diameter * REPRESENTATIVE_PARALLAX_FOR_PHASE) + 
	  													MathUtil.square (distanceTopo) - 
	  														 								2 * diameter * REPRESENTATIVE_PARALLAX_FOR_PHASE * distanceTopo * MathUtil.cosD (beta));
	  phase = (1 - (MathUtil.asinD (diameter * REPRESENTATIVE_PARALLAX_FOR_PHASE * MathUtil.sinD (beta) / dpph)) / rrph) / 2;
	  // The apparent width is the phase fraction of the topocentric angular radius.
	  widthTopo = phase * radius;	
		}
	
	@Override
	public String horizonCoordinates(double radixDayNo, LocationPars location, WeatherPars weather, LocaleSettings locale, int precision) throws Exception 
		{
		weather.calculateWeather (radixDayNo, location, sun);
		truePosition (radixDayNo, location, weather);
		return horizonCoordinatesCommon(locale, precision, posessiveName (locale, false)); 
		}

	@Override
	public String distSize (double radixDayNo, LocationPars location, WeatherPars weather, LocaleSettings locale, int precision) throws Exception 
		{
		weather.calculateWeather (radixDayNo, location, sun);
		truePosition (radixDayNo, location, weather);
		return distanceCommon(locale, precision, posessiveName (locale, false), false); 
		}

	@Override	
	public String rise (double radixDayNo, LocaleSettings locale, OptionPars options,	LocationPars location, WeatherPars weather, int timeType, boolean hour24, int dateType) throws Exception 
		{
		boolean rtl = locale.isRtl(); 
		ResourceBundle messages = ResourceBundle.getBundle ("MessagesBundle", locale.getCurrentLocale());
		String posessiveName = posessiveName (locale, false);
		int radixDayInt = new DateTime (radixDayNo, timeType, hour24, dateType, location, weather, sun, messages, options, rtl, 0).getDayInteger();
		// The final flag selects the event: false for rise here, true in set.
		return riseSetCommon(locale, options, messages.getString (name), posessiveName, 0, radixDayInt, location,	weather, timeType, hour24, dateType, false); 
		}

	@Override
	public String set (double radixDayNo, LocaleSettings locale, OptionPars options, LocationPars location, WeatherPars weather, int timeType, boolean hour24, int dateType)	throws Exception 
		{
		boolean rtl = locale.isRtl(); 
		ResourceBundle messages = ResourceBundle.getBundle ("MessagesBundle", locale.getCurrentLocale());
		String posessiveName = posessiveName (locale, false);
		int radixDayInt = new DateTime (radixDayNo, timeType, hour24, dateType, location, weather, sun, messages, options, rtl, 0).getDayInteger();
		return riseSetCommon(locale, options, messages.getString (name), posessiveName, 0, radixDayInt, location,	weather, timeType, hour24, dateType, true); 
		}
	
	@Override
	public double[] magnitude (double radixDayNo, LocationPars location, WeatherPars weather)
		{
		// phase is the illuminated fraction k, so the phase angle is acos(2k - 1); k = 1 gives 0
		// degrees and k = 0.5 gives 90. The fields used here come from the last truePosition call,
		// so that call must come first.
		double phaseDegrees = MathUtil.acosD (2 * phase - 1);
		// Law of sines in the sun-earth-planet triangle gives the sun-planet distance from Δ, the
		// elongation and the phase angle. Multiplying by Δ and dividing by the AU squared gives
		// r·Δ in AU² for the 5·log10 term.
		double rd = Math.abs (MathUtil.sinD (elongationTopo) * distanceTopo / MathUtil.sinD (180 - elongationTopo - phaseDegrees) * 
												distanceTopo / AU / AU);
		double[] retVal = new double [3];
		double t, i, du, omega, b, a, u1, bb, l, u2;
		// A name with no case here leaves the magnitude at 0.
		switch (name)
			{
			case "mercury":
				retVal[0] = 1.16 + 5 * Math.log10(rd) + (phaseDegrees - 50) * (0.02838 + (phaseDegrees - 50) * 0.0001023);
				break;
			case "venus":
				retVal[0] = -4.00 + 5 * Math.log10(rd) + phaseDegrees * (0.01322 + phaseDegrees * phaseDegrees * 0.0000004247);
				break;
			case "mars":
				retVal[0] = -1.3 + 5 * Math.log10 (rd) + phaseDegrees * 0.01486;
				break;
			case "jupiter":
				retVal[0] = -8.93 + 5 * Math.log10 (rd);
				break;
			case "saturn":
				t = toJ2000(radixDayNo, options);
				i = 28.075216 - 0.012998 * (t - 0.000004 * t);
				omega = 169.50847 + 1.394681  * (t + 0.000412 * t);
				b = MathUtil.asinD (MathUtil.sinD (i) * MathUtil.cosD (eclDecl) * MathUtil.sinD (eclLong - omega) -
										MathUtil.cosD (i) * MathUtil.sinD (eclDecl));
				a = 0.10426388888888889 / distanceGeo * AU;
				bb = a * MathUtil.sinD (Math.abs (b));
				l = eclipticCoords[0] - 0.01759 / eclipticCoords[2];
				bb -= 0.000764 * MathUtil.cosD (eclipticCoords[0] - 113.6655 - 0.8771 * t) / eclipticCoords[2];
				u1 = MathUtil.atan2D (MathUtil.sinD(i) * MathUtil.sinD (bb) + 
						MathUtil.cosD(i) * MathUtil.cosD (bb) * MathUtil.sinD (l - omega), MathUtil.cosD (bb) * MathUtil.cosD (l - omega));
			  u2 = MathUtil.atan2D (MathUtil.sinD(i) * MathUtil.sinD(eclDecl) + MathUtil.cosD(i) * MathUtil.cosD (eclDecl) * MathUtil.sinD (eclLong - omega), 
																	MathUtil.cosD (eclDecl) * MathUtil.cosD (eclLong - omega));
			  du = Math.abs (u1 - u2);
				retVal[0] = -8.68 + 5 * Math.log10 (rd) + 0.044 * Math.abs (du) - 2.6 * MathUtil.sinD (Math.abs (b)) + 1.25 * MathUtil.square (MathUtil.sinD (b));	
				break;
			}
		retVal[1] = retVal[0];
		retVal[2] = MAG_NEGLIGIBLE;// Not really relevant for planets
		return retVal;
		}

	@Override
	public String strMagnitude (double radixDayNo, LocationPars location, WeatherPars weather, LocaleSettings locale, int dp, ObserverPars observer)
		throws Exception
		{
		weather.calculateWeather (radixDayNo, location, sun);
		truePosition (radixDayNo, location, weather);
		// The sun is recomputed after truePosition, which leaves it at an earlier time, so
		// magnitudeCommon sees it at radixDayNo.
		sun.truePosition (radixDayNo, location, weather);
		moon.truePosition (radixDayNo, location, weather);
		String posessiveName = posessiveName (locale, false);
		double[] mag = magnitude(radixDayNo, location, weather);
		return magnitudeCommon(locale, dp, posessiveName, mag, radixDayNo, location, weather, observer); 
		}

	@Override
	public String eclipticCoordinates (double radixDayNo, LocationPars location, WeatherPars weather, LocaleSettings locale, int precision) throws Exception 
		{
		weather.calculateWeather (radixDayNo, location, sun);
		truePosition (radixDayNo, location, weather);
		return eclipticCoordinatesCommon(locale, precision, posessiveName (locale, false), true, false);
		}

	@Override
	public String equatorialCoordinates (double radixDayNo, LocationPars location, WeatherPars weather, LocaleSettings locale, int precision) throws Exception 
		{
		weather.calculateWeather (radixDayNo, location, sun);
		truePosition (radixDayNo, location, weather);
		return equatorialCoordinatesCommon (locale, precision, posessiveName (locale, false));
		}

	@Override
	public double hbProbVis (double radixDayNo, LocationPars location, WeatherPars weather, int dp, ObserverPars observer)
		throws Exception
		{
		return hbProbVisPoint (radixDayNo, location, weather, dp, observer);
		}

	@Override
	public HBVisibility visibility(	int radixDayInt, boolean eveningSight,	JTextArea textOutput, LocaleSettings locale,	
																	LocationPars location, WeatherPars weather, int decimalPlaces, ObserverPars observer, 
																	CriterionPars criterion, int moonCalcMode, boolean geometric, boolean seaLevelHorizon) throws Exception
		{
		return visibilityCommon (radixDayInt, eveningSight, textOutput, locale, 
															location, weather, decimalPlaces, observer, false, geometric,	seaLevelHorizon); 
		}

	@Override
	public boolean isVisible(	int radixDayInteger, boolean eveningSight, JTextArea textOutput, LocaleSettings locale,
																LocationPars location, WeatherPars weather, int decimalPlaces, ObserverPars observer,
																CriterionPars criterion, int moonCalcMode, boolean telescopic) throws Exception
		{
		// Visible if the maximal probability of sighting exceeds 2.5%
		if (visibilityCommon (radixDayInteger, eveningSight, textOutput, locale, location, weather, decimalPlaces, observer,
															false, false, true).getMaxProbabililty() > MIN_PROB)
			return true;
		return false;
		}
	}
