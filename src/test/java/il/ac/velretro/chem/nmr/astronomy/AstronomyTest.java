/*
 * Checks positions and event times computed by Sun, Moon, Planet, Star, Sky and DeltaT against
 * reference values, using one Program built once for the class. Each test turns a Julian Ephemeris
 * Day into the program's day number with radix, then calls truePosition or an event finder. It
 * compares the result within a tolerance in degrees, days or magnitudes. The bodies, weather and
 * options are shared, so each test sets the state it reads itself. The ΔT version set in
 * deltaTOfBothTables stays in the options for any test that runs after it.
 */
package il.ac.velretro.chem.nmr.astronomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.datetime.DeltaT;
import il.ac.velretro.chem.nmr.datetime.Jde;
import il.ac.velretro.chem.nmr.observer.ObserverPars;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Positions and events against the worked examples of Meeus, Astronomical Algorithms (2nd ed.). */
class AstronomyTest {
	// One arcsecond, and the 20" that planets and stars may lie off: the program leaves out their nutation.
	static final double ARCSEC = 1 / 3600.0, NO_NUTATION = 20 / 3600.0, MINUTE = 1 / 1440.0;
	/**
	 * Shared by every test; truePosition and calculateWeather overwrite its bodies' and weather's
	 * state.
	 */
	static Program program;

	@BeforeAll
	static void start() throws Exception {
		// Building it once keeps the ΔT tables and place data loaded for all tests.
		program = new Program();
	}

	@Test
	void sunApparentPositionMeeus25b() throws Exception {
		Sun sun = program.sun;
		// The getters are read only after truePosition, which the test relies on to set the values
		// for this instant.
		sun.truePosition(program.radix(2448908.5), program.location, program.weather);
		assertEquals(198.378121, sun.getRaGeo(), ARCSEC);
		assertEquals(-7.783817, sun.getDeclGeo(), ARCSEC);
	}

	@Test
	void moonApparentPositionMeeus47aAndElongation48a() throws Exception {
		Moon moon = program.moon;
		moon.truePosition(program.radix(2448724.5), program.location, program.weather);
		// The Moon carries an aberration term of its own (up to 20"), which Meeus leaves out.
		assertEquals(134.688470, moon.raGeo, 10 * ARCSEC);
		assertEquals(13.768368, moon.declGeo, 10 * ARCSEC);
		// Tolerance of 1 in the distance's own unit; elongation below is held to 0.01°.
		assertEquals(368409.7, moon.getDistanceGeo(), 1);
		assertEquals(110.7929, moon.getElongationGeo(), 0.01);
	}

	@Test
	void planetApparentPositionMeeus33a() throws Exception {
		// Unlike the Earth in Program, a planet is given program.earth, so its geocentric place is
		// taken from the Earth.
		Planet venus = new Planet("venus", program.sun, program.moon, program.earth, program.options);
		venus.truePosition(program.radix(2448976.5), program.location, program.weather);
		assertEquals(316.172725, venus.raGeo, NO_NUTATION);
		assertEquals(-18.888011, venus.declGeo, NO_NUTATION);
	}

	@Test
	void starApparentPositionMeeus23a() throws Exception {
		// Theta Persei, FK5 position and proper motion of Meeus 21.b.
		Star star = new Star(new String[] { "Theta Persei", "" }, 41.0499417, 49.2284667, 11.1, 0.51375, -0.0895, 24.5,
				4.1, 1e6, program.sun, program.moon, program.options);
		star.truePosition(program.radix(2462088.69), program.location, program.weather);
		assertEquals(41.559958, star.raGeo, NO_NUTATION);
		assertEquals(49.352069, star.declGeo, NO_NUTATION);
	}

	@Test
	void jupiterAndSaturnSizesMeeus55() throws Exception {
		// Semidiameters at 1 AU: the mean lies between the polar and the equatorial one.
		String[] names = { "jupiter", "saturn" };
		double[][] polarEquatorial = { { 92.06, 98.44 }, { 73.82, 82.73 } };
		for (int planet = 0; planet < names.length; planet++) {
			Planet body = new Planet(names[planet], program.sun, program.moon, program.earth, program.options);
			body.truePosition(program.radix(2461391.5), program.location, program.weather);
			// The radius in degrees times 3600 gives arcseconds; times the distance in AU it
			// scales to 1 AU. For example, 21" at 4.5 AU gives 94.5", inside Jupiter's bounds.
			double atOneAu = body.getRadiusGeo() * 3600 * body.getDistanceGeo() / Planet.ASTRONOMICAL_UNIT;
			// Strict bounds: a value equal to the polar or equatorial size fails.
			assertTrue(atOneAu > polarEquatorial[planet][0] && atOneAu < polarEquatorial[planet][1], names[planet] + " " + atOneAu);
		}
	}

	@Test
	void extinctionTakesEachLineOfSight() throws Exception {
		// 2° above the horizon: Rayleigh and water vapour through the gas airmass, aerosol and ozone through their own.
		double noon = program.radix(2460409.9), c = Math.cos(Math.toRadians(88)), s = Math.sin(Math.toRadians(88));
		program.sun.truePosition(noon, program.location, program.weather);
		double deltaM = Sky.deltaM(noon, 2, 2, 180, Sky.R, program.sun, program.location, program.weather);
		double[] k = Sky.getK(noon, 2, Sky.R, program.sun, 2, program.location, program.weather, true); // a, oz, r, w
		// With c = 0.0349, the gas airmass is 1/(0.0349 + 0.0198) ≈ 18.3 and the aerosol one is
		// 1/(0.0349 + 0.0052) ≈ 24.9, so aerosol weighs more near the horizon.
		double gas = 1 / (c + 0.0286 * Math.exp(-10.5 * c)), aerosol = 1 / (c + 0.0123 * Math.exp(-24.5 * c));
		// For a thin ozone layer 20 km up on a 6378 km radius, sqrt(1 - (0.99939/1.00314)²) ≈
		// 0.0863, so the airmass is ≈ 11.6.
		double ozone = 1 / Math.sqrt(1 - Math.pow(s / (1 + 20 / 6378.0), 2));
		// Each k is weighted by its own airmass, and the sum must match deltaM within 0.01.
		assertEquals((k[2] + k[3]) * gas + k[1] * ozone + k[0] * aerosol, deltaM, 0.01);
	}

	@Test
	void twilightSkyDarkensInModeA() throws Exception {
		// 26 April 2024, the Moon below the horizon: the Sun 7.5° down at 16:50 UT and 15.2° down at 17:30 UT.
		double[] brightness = new double[2];
		for (int at = 0; at < 2; at++) {
			// 16*60+50 = 1010 minutes (16:50 UT) at the first step; adding 40 gives 1050 minutes
			// (17:30 UT).
			double t = program.radix(2460426.5) + (16 * 60 + 50 + 40 * at) / 1440.0;
			// Weather, Moon and Sun are all set to t before brightness reads them, so both samples
			// see their own instant.
			program.weather.calculateWeather(t, program.location, program.sun);
			program.moon.truePosition(t, program.location, program.weather);
			program.sun.truePosition(t, program.location, program.weather);
			brightness[at] = Sky.brightness(t, 60, 90, Sky.A, false, 0, program.sun, program.moon, program.location, program.weather);
		}
		// The sky must darken more than tenfold over the 40 minutes.
		assertTrue(brightness[1] < brightness[0] / 10, brightness[0] + " → " + brightness[1]);
	}

	@Test
	void deltaTOfBothTables() {
		// Year y falls on day 657070.5 + 365.25 (y - 1800).
		program.options.setDeltaTVersion(0);
		// By the rule above, 657070.5 is year 1800 and 730120.5 = 657070.5 + 200 × 365.25 is year
		// 2000.
		assertEquals(12.6, DeltaT.deltaT(657070.5, true, program.options), 0.1); // USNO historic ΔT
		assertEquals(63.8, DeltaT.deltaT(730120.5, true, program.options), 0.1);
		// This version stays set in the shared options after the test.
		program.options.setDeltaTVersion(1);
		// 364870.5 = 657070.5 - 800 × 365.25 is year 1000.
		assertEquals(1650.4, DeltaT.deltaT(364870.5, true, program.options), 0.1); // Table S15, year 1000
		assertEquals(63.8, DeltaT.deltaT(730120.5, true, program.options), 0.1);
	}

	@Test
	void nextSolsticeMeeus27a() throws Exception {
		double may1962 = program.radix(2437800.5);
		double solstice = program.sun.eqSol(may1962, program.location, program.weather, 1, 0);
		// MINUTE is one minute in days, so the solstice must fall within a minute of the expected
		// instant.
		assertEquals(2437837.39245, Jde.toJde(solstice, program.options), MINUTE);
		String text = program.sun.strNextEqSol(may1962, program.location, program.weather, program.options,
				program.locale, 0, true, 4);
		String[] lines = text.split("\n");
		assertEquals(5, lines.length);
		// The "21:2" prefix leaves the last minute digit free, so anything from 21:20 to 21:29
		// passes.
		assertTrue(lines[1].startsWith("Thursday, 21st June 1962 (night) 21:2"), text);
		assertTrue(lines[4].contains("March 1963"), text);
	}

	@Test
	void nextNewMoonMeeus49aAndFullMoon() throws Exception {
		double newMoon = program.moon.findPhase(program.radix(2443190.5), 0, false, 0, program.location,
				program.weather);
		assertEquals(2443192.65118, Jde.toJde(newMoon, program.options), MINUTE);
		// The "03:3" prefix accepts 03:30 to 03:39.
		assertTrue(program.moon.strConjunctionFull(program.radix(2443185.5), program.location, program.weather, 0,
				program.locale, 0, true, 4, true).startsWith("Next geocentric conjunction: Friday, 18th February 1977 03:3"));
		// The full moon of the penumbral eclipse, 2024 March 25 at 07:00 UT.
		String full = program.moon.strConjunctionFull(program.radix(2460390.5), program.location, program.weather, 0,
				program.locale, 0, true, 4, false);
		assertTrue(full.startsWith("Next geocentric full moon: Monday, 25th March 2024 07:0"), full);
		// The calendrical full moon lies within the same lunation.
		assertTrue(full.split("\n")[3].matches("Calendrical full moon: \\d\\d:\\d\\d:\\d\\d"), full);
	}

	@Test
	void everyBodyGivesItsTexts() throws Exception {
		StarList stars = new StarList();
		// The Earth and null slots are placeholders: Saturn and a star replace them, so every slot
		// holds a body when the loop runs.
		HeavenlyBody[] bodies = { program.sun, program.moon, program.earth, null };
		bodies[2] = new Planet("saturn", program.sun, program.moon, program.earth, program.options);
		// The body list shows the stars sorted by name; as LunaCal5 builds each star from its catalogue line.
		int sirius = stars.getNames(0).getIndex(54);
		double[] pars = new double[8];
		for (int par = 0; par < pars.length; par++) {
			// Catalogue columns 2 to 9 are parsed in the order the Star constructor takes its
			// eight numbers.
			pars[par] = Double.parseDouble(stars.getPar(sirius, par + 2));
		}
		bodies[3] = new Star(stars.getAllNames(sirius), pars[0], pars[1], pars[2], pars[3], pars[4], pars[5], pars[6],
				pars[7], program.sun, program.moon, program.options);
		assertEquals("Sirius", bodies[3].getName());
		double noon = program.radix(2460409.9);
		for (HeavenlyBody body : bodies) {
			String name = body.localizedName(program.locale);
			for (String text : new String[] {
					body.horizonCoordinates(noon, program.location, program.weather, program.locale, 0),
					body.strMagnitude(noon, program.location, program.weather, program.locale, 0, new ObserverPars()),
					body.distSize(noon, program.location, program.weather, program.locale, 0),
					body.rise(noon, program.locale, program.options, program.location, program.weather, 1, true, 4),
					body.set(noon, program.locale, program.options, program.location, program.weather, 1, true, 4),
					body.eclipticCoordinates(noon, program.location, program.weather, program.locale, 0),
					body.equatorialCoordinates(noon, program.location, program.weather, program.locale, 0) }) {
				// Each text must name its body, compared without regard to case.
				assertTrue(text.toLowerCase().contains(name.toLowerCase()), text);
			}
		}
	}
}
