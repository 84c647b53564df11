/*
 * Runs the Moon's main-window jobs near the April 2024 new moon at the start-up place: criterion
 * text, next crescents, photometric visibility, sighting analysis, libration and the yearly
 * new-moon table. One Program and the whole day number april5 are set once. Several tests
 * recompute the Moon and weather at an instant themselves and compare the result with the number
 * the job printed. dAlt reads the ΔAlt field out of a criterion text.
 */
package il.ac.velretro.chem.nmr.astronomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Test.TestPars;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.observer.ObserverPars;

import il.ac.velretro.chem.nmr.utils.FileHandler;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Moon's items of the main window around the new moon of 8 April 2024 (18:21 UT), at Temple Mount. */
class MoonJobsTest {
	static Program program;
	/**
	 * A whole day number, so april5 + n is the start of the nth following day; april5 + 4 is 9
	 * April.
	 */
	static int april5;

	@BeforeAll
	static void start() throws Exception {
		program = new Program();
		april5 = (int) Math.floor(program.radix(2460406.5));
	}

	@Test
	void criterionOfTheDay() throws Exception {
		String text = program.moon.strCriterion(april5 + 4, program.location, program.weather, program.locale, 0,
				new CriterionPars(), 1, true, 4);
		// Only "19:3" is fixed, so any minute from 19:30 to 19:39 passes.
		assertTrue(text.startsWith("Criterion applied at Tuesday, 9th April 2024 (night) 19:3"), text);
		assertTrue(text.contains("\nq: "), text);
	}

	@Test
	void nextNewAndOldCrescents() throws Exception {
		// One text area serves both calls.
		JTextArea output = new JTextArea();
		assertEquals("Next new crescent Tuesday, 9th April 2024", program.moon.strNextNewMoon(april5,
				program.location, program.weather, new CriterionPars(), 0, program.locale, 4, output, new ObserverPars(), 1));
		assertEquals("Next old crescent Sunday, 7th April 2024", program.moon.strNextOldMoon(april5,
				program.location, program.weather, new CriterionPars(), 0, program.locale, 4, output, new ObserverPars(), 1));
	}

	@Test
	void photometricModeSeesNoCrescentCloseToTheSun() throws Exception {
		int april28 = (int) Math.floor(program.radix(2460794.0)); // 2025; conjunction 27 April 19:31 UT
		assertFalse(photometricSight(april28, false), "rises 7 hours old, 6° from the Sun");
		assertTrue(photometricSight(april28, true));
		int june25 = (int) Math.floor(program.radix(2460852.0));
		assertFalse(photometricSight(june25, false), "5.8° from the Sun at sunrise, 8 hours before the conjunction");
	}

	@Test
	void photometricProbabilityRisesSmoothlyToItsTop() throws Exception {
		// 28 April 2025, 19:54 local (16:54 UT), as the probability graph takes each point
		double r = program.radix(2460793.5) + (16 * 60 + 54) / 1440.0;
		program.weather.calculateWeather(r, program.location, program.sun);
		program.moon.truePosition(r, program.location, program.weather);
		// Weather and position are set at r first, because the probability is read from the state
		// of that instant.
		assertEquals(0.58, program.moon.hbProbVis(r, program.location, program.weather, 0, new ObserverPars()), 0.01);
	}

	@Test
	void photometricSightingTakesTheMoonAtItsTime() throws Exception {
		// Row 1 follows the header. Its fourth comma-separated field is the probability compared
		// below, within 1e-9, so the analysis must use exactly this instant.
		String row = program.moon.analyzeSightings(new CriterionPars(), program.locale, 0, true, program.locationData,
				TestPars.PHOTOMETRIC, TestPars.HIGHER, 2, program.weather, new ObserverPars()).get(1);
		// Observer A, Temple Mount, 22 March 2023, first seen at 18:08 two hours ahead of UT
		double r = Math.floor(program.radix(2460026.5)) + (16 * 60 + 8) / 1440.0;
		program.weather.calculateWeather(r, program.location, program.sun);
		program.moon.truePosition(r, program.location, program.weather);
		double p = program.moon.hbProbVis(r, program.location, program.weather, 2, new ObserverPars());
		assertEquals(p, Double.parseDouble(row.split(",")[3]), 1e-9, row);
	}

	@Test
	void criterionOnAnOldCrescentMorning() throws Exception {
		int april27 = (int) Math.floor(program.radix(2460793.0));
		String text = program.moon.strCriterion(april27, program.location, program.weather, program.locale, 0,
				new CriterionPars(), 1, true, 4);
		// The sighting time must be the last line of the text.
		assertTrue(text.endsWith("\nThe Moon appears at 05:34"), text);
	}

	@Test
	void topocentricDAltToTheLimb() throws Exception {
		// 9 April 2024: the bright limb lies within the Moon's radius (under 0.3°) of its centre
		double centre = dAlt(program.moon.strCriterion(april5 + 4, program.location, program.weather, program.locale, 2,
				new CriterionPars(2, 0, 2, 1, 0.64, 2), 1, true, 4));
		double limb = dAlt(program.moon.strCriterion(april5 + 4, program.location, program.weather, program.locale, 2,
				new CriterionPars(2, 1, 2, 1, 0.64, 2), 1, true, 4));
		assertEquals(centre, limb, 0.3);
	}

	@Test
	void ilyasCriterionWithANegativeAzimuthDifference() throws Exception {
		// 6 April 2024, morning: the Sun's azimuth less the Moon's is -33°
		String text = program.moon.strCriterion(april5 + 1, program.location, program.weather, program.locale, 2,
				new CriterionPars(CriterionPars.ILYAS), 1, true, 4);
		double arcv = dAlt(text);
		// 11 is the length of "Ilyas C q: ", and the rest of the text is parsed, so q must end the
		// text.
		double q = Double.parseDouble(text.substring(text.indexOf("Ilyas C q: ") + 11));
		// The limit of the arc of vision runs from 10.25° with no azimuth difference down to 4.1°.
		assertTrue(q > (arcv - 10.25) / 4.97 && q < (arcv - 4.1) / 4.97, text);
	}

	@Test
	void photometricCriterionTakesTheSkyAtItsTime() throws Exception {
		String text = program.moon.strCriterion(april5 + 4, program.location, program.weather, program.locale, 2,
				new CriterionPars(CriterionPars.PHOTOMETRIC), 1, true, 4);
		// Reads the private field by reflection, to recompute the sky at the same instant the
		// criterion used.
		double t = Program.<Double>field(program.moon, "criterionTime");
		program.weather.calculateWeather(t, program.location, program.sun);
		program.moon.truePosition(t, program.location, program.weather);
		// The shown value is the negative natural logarithm of the brightness, so the same
		// transform is applied here before comparing within 0.001.
		double sky = -Math.log(Sky.brightness(t, program.moon.getAltRefr(), program.moon.getAzTopo(), 2, false, 0,
				program.sun, program.moon, program.location, program.weather));
		String shown = text.substring(text.indexOf("Sky brightness: ") + 16, text.indexOf(" cd/m²"));
		assertEquals(sky, Double.parseDouble(shown), 0.001, text);
	}

	@Test
	void librationInLongitude() throws Exception {
		// 6 April 2024 07:12 UT: from the topocentric 342.17873°, -3.57280° the libration formulas give -2.68216°
		String text = program.moon.horizonCoordinates(april5 + 1.3, program.location, program.weather, program.locale, 4);
		// -2.68216° is -2°, 0.68216 × 60 = 40.93', and 0.93 × 60 ≈ 55.8", so the text is checked
		// up to the seconds' decimal point.
		assertTrue(text.contains("\nLibration in longitude -2°40'55."), text);
	}

	static double dAlt(String text) {
		// The pattern has no sign, so a negative ΔAlt does not match, and the assertion below
		// fails.
		Matcher dAlt = Pattern.compile("ΔAlt: (\\d+)°(\\d+)'([\\d.]+)\"").matcher(text);
		assertTrue(dAlt.find(), text);
		// For example, 10°30'36" gives 10 + 0.5 + 0.01 = 10.51°.
		return Integer.parseInt(dAlt.group(1)) + Integer.parseInt(dAlt.group(2)) / 60.0
				+ Double.parseDouble(dAlt.group(3)) / 3600;
	}

	static boolean photometricSight(int day, boolean evening) throws Exception {
		// A fresh text area and default parameters on each call keep the checks independent;
		// evening chooses between the evening and morning crescent.
		return program.moon.isVisible(day, evening, new JTextArea(), program.locale, program.location, program.weather, 1,
				new ObserverPars(), new CriterionPars(), 0, false);
	}

	@Test
	void nextBackToBackCrescents() throws Exception {
		assertEquals("Next back-to-back crescents: Friday, 5th July 2024", program.moon.backToBack(april5 + 4,
				program.location, program.weather, 0, program.locale, new CriterionPars(), new JTextArea(), 4,
				new ObserverPars(), 1));
	}

	/**
	 * Make table (job 28): all 13 new moons of 2022 (the first conjunction on 2 January 18:33 UT) and of
	 * 2025 (the first crescent on 1 January, from the conjunction of 30 December 2024).
	 */
	@Test
	void newMoonTableListsEveryNewMoonOfTheYear(@TempDir File folder) throws Exception {
		for (int year : new int[] {2022, 2025}) {
			String file = new File(folder, year + ".txt").getPath();
			// The path is absolute, so it starts with the separator, and the answering thread
			// chooses it in whichever file chooser newMoonTable shows.
			Program.answer(file);
			program.moon.newMoonTable(program.location, program.weather, program.locale, 0, new JTextArea(), year, year, true);
			String rows = String.join("\n", FileHandler.readListString(file));
			assertTrue(rows.startsWith(year == 2022 ? "3rd January 2022, " : "1st January 2025, "), rows);
			// The split count includes trailing empties (limit -1), so it is one more than the
			// number of rows carrying a probability; exactly 13 must do so.
			assertEquals(13, rows.split(", probability of visibility:", -1).length - 1, rows);
		}
	}
}
