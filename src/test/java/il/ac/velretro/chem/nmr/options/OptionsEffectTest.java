/*
 * Each test sets one option on a fresh Program's options, as the options window would, then reads
 * its effect: the deltaT version through the Moon's topocentric right ascension at an ancient
 * instant, and the precision through the seconds shown by a converted time.
 */
package il.ac.velretro.chem.nmr.options;

import static org.junit.jupiter.api.Assertions.*;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.datetime.DatePars;
import il.ac.velretro.chem.nmr.datetime.DateTime;
import il.ac.velretro.chem.nmr.datetime.DeltaT;
import java.util.ResourceBundle;
import org.junit.jupiter.api.Test;

/** Job 8: the options set in the options window reach the computations that read them. */
class OptionsEffectTest {
	@Test
	void deltaTVersionMovesTheMoonOfAnAncientDate() throws Exception {
		Program p = new Program();
		ResourceBundle m = p.messages();
		// The false flag puts year 501 before the era, and 0.75 day adds 18 hours.
		double r = new DatePars(5, 0.0, 1, 6, 501, false, m, p.options).toRadixDayInteger(p.options) + 0.75;
		double[] ra = new double[2], dt = new double[2];
		for (int version = 0; version < 2; version++) {
			p.options.setDeltaTVersion(version); // as OptionsWindow.closeWindow stores the choice
			dt[version] = DeltaT.deltaT(r, true, p.options);
			p.moon.truePosition(r, p.location, p.weather);
			ra[version] = p.moon.getRaTopo();
		}
		assertTrue(Math.abs(dt[0] - dt[1]) > 100, "deltaT " + dt[0] + " / " + dt[1]);
		// The Moon moves about 0.55 degree an hour, so the deltaT difference shifts it noticeably.
		double expected = 0.55 / 3600 * Math.abs(dt[0] - dt[1]);
		assertEquals(expected, Math.abs(ra[0] - ra[1]), expected / 2);
	}

	@Test
	void precisionSetsTheDigitsOfConvertedTimes() throws Exception {
		Program p = new Program();
		ResourceBundle m = p.messages();
		// The added 43200.25 s put the instant at 12:00:00.25, so precision 0 drops the quarter
		// second and precision 2 shows it.
		double r = new DatePars(4, 0.0, 20, 3, 2024, true, m, p.options).toRadixDayInteger(p.options) + (12 * 3600 + 0.25) / 86400;
		p.options.setPrecision(0);
		assertTrue(convert(p, r, m).contains("12:00:00 UTC"));
		p.options.setPrecision(2);
		assertTrue(convert(p, r, m).contains("12:00:00.25 UTC"));
	}

	static String convert(Program p, double r, ResourceBundle m) throws Exception {
		return new DateTime(r, 0, true, 4, p.location, p.weather, p.sun, m, p.options, false, 0).toString(p.location, p.weather, p.sun, true);
	}
}
