/*
 * Checks that the settings held in a CriterionPars change the text Moon.strCriterion writes for 9
 * April 2024 at the start-up place. It switches from the default criterion to the Yallop preset,
 * then to a user-defined set built from the saved values. It also compares a hand-built set with
 * the Yallop preset.
 */
package il.ac.velretro.ch.nmr.criterion;

import static il.ac.velretro.ch.nmr.criterion.CriterionPars.*;
import static org.junit.jupiter.api.Assertions.*;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.datetime.DatePars;
import java.util.ResourceBundle;
import org.junit.jupiter.api.Test;

/** Job 7: the chosen criterion and its parameters reach the Moon's criterion output. */
class CriterionOutputTest {
	@Test
	void criterionAndItsWhenParameterChangeTheOutput() throws Exception {
		Program p = new Program();
		ResourceBundle m = p.messages();
		int day = new DatePars(4, 0.0, 9, 4, 2024, true, m, p.options).toRadixDayInteger(p.options);
		CriterionPars c = new CriterionPars();
		String dalt = p.moon.strCriterion(day, p.location, p.weather, p.locale, 0, c, 1, true, 4);
		// as CriterionWindow.closeWindow stores a choice: a predefined type, then a user-defined one
		c.setPars(YALLOP, DALT, MID_CRESCENT, CRESCENT_WIDTH, APPARENT, 0.2, FRACTION_OF_LAG_GEO);
		String yallop = p.moon.strCriterion(day, p.location, p.weather, p.locale, 0, c, 1, true, 4);
		// The Yallop label must appear only after the switch; the failure message shows the whole
		// Yallop text.
		assertTrue(yallop.contains("Yallop's q") && !dalt.contains("Yallop's q"), yallop);
		// This relies on the saved getters returning what the previous setPars stored, so the
		// user-defined set keeps the Yallop choices but is applied at 0.2 of the lag.
		c.setPars(USER_DEFINED, c.getSavedDarkness(), c.getSavedMeasTo(), c.getSavedBrightness(), c.getSavedMeasFrom(),
				c.getSavedWhenProportion(), c.getSavedWhenUnit());
		String early = p.moon.strCriterion(day, p.location, p.weather, p.locale, 0, c, 1, true, 4);
		// Criterion applied at <date> hh:mm: a fifth of the lag instead of 0.64 of it is earlier.
		String at = dalt.lines().findFirst().get(), earlyAt = early.lines().findFirst().get();
		// The last five characters of each first line are a zero-padded hh:mm, so string order is
		// time order ("19:05" < "19:37"); this holds only while both times fall on the same date.
		assertTrue(earlyAt.substring(earlyAt.length() - 5).compareTo(at.substring(at.length() - 5)) < 0, earlyAt + " / " + at);
	}

	@Test
	void yallopPresetIsAppliedAtFourNinthsOfTheLag() throws Exception {
		Program p = new Program();
		int day = new DatePars(4, 0.0, 9, 4, 2024, true, p.messages(), p.options).toRadixDayInteger(p.options);
		// Whole texts are compared, so every line, the time of application included, must match
		// the preset's output.
		CriterionPars user = new CriterionPars(DALT, CENTER, CRESCENT_WIDTH, YALLOP_TOPOCENTRIC, YALLOP_WHEN, FRACTION_OF_LAG_GEO);
		assertEquals(p.moon.strCriterion(day, p.location, p.weather, p.locale, 0, user, 1, true, 4),
				p.moon.strCriterion(day, p.location, p.weather, p.locale, 0, new CriterionPars(YALLOP), 1, true, 4));
	}
}
