/*
 * Reads the visibility percentage from the Moon's magnitude text three times at one instant, for
 * the default observer and then with performance +1 and -1 after turning personal probability on,
 * and checks that the three percentages are ordered.
 */
package il.ac.velretro.chem.nmr.observer;

import static org.junit.jupiter.api.Assertions.*;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.datetime.DatePars;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Job 6: a personal probability with a performance shifts the Moon's probability of visibility. */
class ObserverProbabilityTest {
	/**
	 * Using find rather than matches lets the percentage sit anywhere in the text; a missing one
	 * fails with the whole text shown.
	 */
	static int percent(String text) {
		Matcher x = Pattern.compile("Probability of visibility (\\d+)%").matcher(text);
		assertTrue(x.find(), text);
		return Integer.parseInt(x.group(1));
	}

	@Test
	void performanceShiftsTheProbability() throws Exception {
		Program p = new Program();
		ResourceBundle m = p.messages();
		// The crescent of 9 April 2024 in Jerusalem, 50 minutes after sunset.
		int day = new DatePars(4, 0.0, 9, 4, 2024, true, m, p.options).toRadixDayInteger(p.options);
		double r = p.sun.riseSet(day, true, true, 0, true, 90, p.sun, p.location, p.weather).getRiseSetTime() + 50 / 1440.0;
		ObserverPars observer = new ObserverPars();
		int overall = percent(p.moon.strMagnitude(r, p.location, p.weather, p.locale, 0, observer));
		// as ObserverWindow.closeWindow stores the typed values
		observer.setPerformance(1);
		observer.setPersonalProbability(true);
		int better = percent(p.moon.strMagnitude(r, p.location, p.weather, p.locale, 0, observer));
		observer.setPerformance(-1);
		int worse = percent(p.moon.strMagnitude(r, p.location, p.weather, p.locale, 0, observer));
		// A baseline between 5% and 95% leaves room for both shifts to show.
		assertTrue(overall > 5 && overall < 95, "overall " + overall);
		assertTrue(worse < overall && overall < better, worse + " < " + overall + " < " + better);
	}
}
