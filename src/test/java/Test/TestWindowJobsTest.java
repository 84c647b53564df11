package Test;

import static org.junit.jupiter.api.Assertions.*;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import java.util.List;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The jobs of TestWindow, called as its buttons call them, with the objects LunaCal5 hands over. */
class TestWindowJobsTest {
	static Program p;
	/** readPreferences' default criterion. */
	static CriterionPars criterion = new CriterionPars(2, 2, 2, 3, 3, 0.64, 2);

	@BeforeAll
	static void setUp() throws Exception {
		p = new Program();
	}

	static List<String> sightings(int dataBase, boolean evening, int apparition) throws Exception {
		return p.moon.analyzeSightings(criterion, p.locale, dataBase, evening, p.locationData,
				TestPars.BY_CRITERION, apparition, p.options.getPrecision(), p.weather, new ObserverPars(false, 0.0));
	}

	/** Apparition "all": one row per seen or good negative record of the chosen database, after the header. */
	@ParameterizedTest
	@CsvSource({"0, true, 10, Observer A", "0, false, 7, Observer A", "1, true, 6, ''", "2, true, 16, ''"})
	void analyzeSightingsGivesARowPerRecord(int dataBase, boolean evening, int rows, String firstName) throws Exception {
		List<String> table = sightings(dataBase, evening, TestPars.ALL);
		assertEquals(rows + 1, table.size(), String.join("\n", table));
		assertTrue(table.get(0).startsWith("Name,Date,"), table.get(0));
		for (String row : table.subList(1, table.size())) {
			assertEquals(14, row.split(",", -1).length, row);
		}
		assertEquals(firstName, table.get(1).split(",")[0]);
	}

	/** Not seen: the good negatives only (the optical aid sighting counts among them). */
	@Test
	void analyzeSightingsNotSeen() throws Exception {
		List<String> table = sightings(0, true, TestPars.NOT_SEEN);
		assertEquals(4, table.size(), String.join("\n", table));
		assertEquals("Observer B,2023-03-22", table.get(1).substring(0, 21));
		assertTrue(table.get(2).startsWith("Observer D,2023-04-20,"));
		assertTrue(table.get(3).contains(",N,744.0,26,920,45,"), table.get(3));
	}

	@Test
	void analyzeCriterionGivesItsSummary() throws Exception {
		String[] lines = p.moon.analyzeCriterion(p.locale, p.weather, criterion, 0, p.locationData).split("\n");
		assertEquals(7, lines.length, String.join("\n", lines));
		assertTrue(lines[0].startsWith("Factor: "), lines[0]);
		assertEquals(870, Double.parseDouble(lines[0].substring(8)), 5);
		for (String line : lines) {
			assertTrue(Double.isFinite(Double.parseDouble(line.substring(line.indexOf(": ") + 2))), line);
		}
	}

	/** From 9 April 2024 (Nisan 5784) the table covers the crescents of 5785, Tishrei to Elul, and one more. */
	@Test
	void yearTableGivesAYearOfNewMoons() throws Exception {
		int day = (int) Math.floor(p.radix(2460409.5));
		List<String> table = p.moon.yearTable(p.locale, day, p.location, p.weather, criterion,
				p.options.getPrecision(), new JTextArea(), new ObserverPars(false, 0.0), p.options.getMoonCalcMode());
		assertTrue(table.get(0).startsWith("Date, "), table.get(0));
		assertTrue(table.get(1).startsWith("2024-10-04, "), table.get(1));
		// The lags are 43.853 and 57.996 minutes.
		assertTrue(table.get(1).contains(" 43min51s, ") && table.get(4).contains(" 58min00s, "), table.get(1) + "\n" + table.get(4));
		assertTrue(table.get(table.size() - 1).startsWith("2025-09-24, "), table.get(table.size() - 1));
		assertEquals(25, table.size(), String.join("\n", table));
	}

	/** Cancel, answered Yes to discarding the changes, keeps the database chosen before. */
	@Test
	void cancelDiscardsTheChanges() throws Exception {
		TestPars testPars = new TestPars();
		Program.answer("SAAO", "Cancel", "Yes");
		SwingUtilities.invokeAndWait(() -> new TestWindow(testPars, null, p.locale, new JTextArea(), 0, p.moon, p.location,
				p.weather, criterion, p.options.getPrecision(), new ObserverPars(), p.options.getMoonCalcMode(), p.locationData, p.options));
		SwingUtilities.invokeAndWait(() -> {}); // the events of the closing
		assertEquals(TestPars.NEW_MOON_SOC, testPars.getDataBase());
	}

	/** Years -4000 to 1999 at the summer solstice; the whole loop takes about a second. */
	@Test
	void moonStillFindsYears() throws Exception {
		List<String> years = p.moon.moonStill(p.location, p.weather, p.locale);
		assertEquals(36, years.size(), String.join("\n", years));
		assertTrue(years.get(0).startsWith("Wednesday, 23rd July 3939 BCE, "), years.get(0));
		assertTrue(years.get(35).contains(" 1164, "), years.get(35));
		for (String year : years) {
			String[] f = year.split(", ");
			double latitude = Math.abs(Double.parseDouble(f[2])), elongation = Double.parseDouble(f[3]);
			assertTrue(latitude > 4.9 && latitude < 5.5 && elongation > 45 && elongation < 100, year);
		}
	}
}
