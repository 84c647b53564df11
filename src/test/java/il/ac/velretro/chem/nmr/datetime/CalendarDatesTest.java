package il.ac.velretro.chem.nmr.datetime;

import static il.ac.velretro.chem.nmr.datetime.DatePars.*;
import static org.junit.jupiter.api.Assertions.*;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.utils.DMS;
import java.time.LocalDateTime;
import java.util.ResourceBundle;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Dates typed in the date window (job 3) and converted back (job 18). */
class CalendarDatesTest {
	static Program p;
	static ResourceBundle m;

	@BeforeAll
	static void setUp() throws Exception {
		p = new Program();
		m = p.messages();
	}

	/** The day of a date as DateWindow.closeWindow builds it; a year below 1 is typed as BCE. */
	static int day(int type, int d, int mo, int signedYear) {
		return new DatePars(type, 0.0, d, mo, signedYear > 0 ? signedYear : 1 - signedYear, signedYear > 0, m, p.options)
				.toRadixDayInteger(p.options);
	}

	static double dayNumber(int type, double n) throws Exception {
		return new DatePars(type, n, 1, 1, 1, true, m, p.options).toDayNumber(p.options);
	}

	@Test
	void everyCalendarNamesTheSameDayBothWays() {
		// Day, then {day, month, signed year} in Gregorian, Julian, Hebrew, Islamic: Reingold & Dershowitz's
		// sample dates, 1 Nisan 5784 and 1 Tishrei 5785 (0 = not checked).
		int[][] samples = {{-214193, 24, 7, -586, 30, 7, -586, 10, 5, 3174, 9, 12, -1245},
				{25469, 24, 9, 70, 26, 9, 70, 3, 7, 3831, 1, 4, -568},
				{710347, 12, 11, 1945, 30, 10, 1945, 7, 9, 5706, 6, 12, 1364},
				{764652, 18, 7, 2094, 5, 7, 2094, 5, 5, 5854, 5, 3, 1518},
				{738985, 9, 4, 2024, 27, 3, 2024, 1, 1, 5784, 0, 0, 0},
				{739162, 3, 10, 2024, 20, 9, 2024, 1, 7, 5785, 0, 0, 0}};
		for (int[] s : samples)
			for (int type = GREGORIAN; type <= ISLAMIC; type++) {
				int i = 1 + 3 * (type - GREGORIAN);
				if (s[i] == 0)
					continue;
				assertEquals(s[0], day(type, s[i], s[i + 1], s[i + 2]), "type " + type);
				DatePars back = DatePars.toDatePars(s[0], type, m, p.options);
				assertArrayEquals(new int[] {s[i], s[i + 1], s[i + 2]},
						new int[] {back.getDateOfMonth(), back.getMonth(), back.getSignedYear()}, "type " + type);
			}
	}

	@Test
	void dayNumberTypesNameTheSameInstant() throws Exception {
		double noon = day(GREGORIAN, 1, 1, 2000) + 0.5; // 1 January 2000 12:00 UT
		assertEquals(730120.5, noon);
		assertEquals(noon, dayNumber(JD, 2451545.0), 1e-9);
		assertEquals(noon, dayNumber(MJD, 51544.5), 1e-9);
		double deltaT = (noon - dayNumber(JDE, 2451545.0)) * 86400; // about 64 s in 2000
		assertTrue(deltaT > 62 && deltaT < 66, "deltaT " + deltaT);
	}

	@Test
	void leapDaysLeapMonthsAndTheEraBoundary() {
		// Days from 28 February to 1 March; 1 BCE is year 0.
		int[][] feb = {{GREGORIAN, 2000, 2}, {GREGORIAN, 1900, 1}, {JULIAN, 1900, 2}, {GREGORIAN, 0, 2},
				{GREGORIAN, -3, 1}, {JULIAN, -4, 2}, {JULIAN, -3, 1}};
		for (int[] f : feb)
			assertEquals(f[2], day(f[0], 1, 3, f[1]) - day(f[0], 28, 2, f[1]), "type " + f[0] + " year " + f[1]);
		assertEquals(1, day(GREGORIAN, 1, 1, 1) - day(GREGORIAN, 31, 12, 0));
		assertEquals(1, day(JULIAN, 1, 1, 1) - day(JULIAN, 31, 12, 0));
		// Adar I (30 days) and Adar II (29) in leap 5784, one Adar in 5785; 5784 lasts 383 days.
		assertEquals(59, day(HEBREW, 1, 1, 5784) - day(HEBREW, 1, 12, 5784));
		assertEquals(29, day(HEBREW, 1, 1, 5785) - day(HEBREW, 1, 12, 5785));
		assertEquals(383, day(HEBREW, 1, 7, 5785) - day(HEBREW, 1, 7, 5784));
		// Dhu al-Hijja has 30 days in leap 1445 and 29 in 1446.
		assertEquals(30, day(ISLAMIC, 1, 1, 1446) - day(ISLAMIC, 1, 12, 1445));
		assertEquals(29, day(ISLAMIC, 1, 1, 1447) - day(ISLAMIC, 1, 12, 1446));
		// Hebrew years before 1 AM: year 0 is leap ((7y+1) mod 19 < 7), year -1 is common.
		int year0 = day(HEBREW, 1, 7, 1) - day(HEBREW, 1, 7, 0);
		int yearMinus1 = day(HEBREW, 1, 7, 0) - day(HEBREW, 1, 7, -1);
		assertTrue(year0 >= 383 && year0 <= 385, "Hebrew year 0 lasts " + year0);
		assertTrue(yearMinus1 >= 353 && yearMinus1 <= 355, "Hebrew year -1 lasts " + yearMinus1);
	}

	@Test
	void aSaturdayIsAFestivalAtAnyHour() {
		// Saturday 20 December 2025 (30 Kislev 5786, no festival of its own) at noon local time.
		assertTrue(Hebrew.isFestival(day(GREGORIAN, 20, 12, 2025) + 0.5, m, p.options));
	}

	@Test
	void randomDatesAreDatesOfTheirCalendar() throws Exception {
		// The random test draws on the date it has, here a BCE one; every date it draws reads back the same.
		for (int i = 0; i < 100000; i++) {
			DatePars d = new DatePars(HEBREW, 0.0, 1, 1, 100, false, m, p.options);
			d.setRandomPars();
			if (d.isRadix())
				continue;
			DatePars back = DatePars.toDatePars(d.toRadixDayInteger(p.options), d.getDateType(), m, p.options);
			assertArrayEquals(new int[] {d.getDateOfMonth(), d.getMonth(), d.getSignedYear()},
					new int[] {back.getDateOfMonth(), back.getMonth(), back.getSignedYear()}, d.toDdmmyyyy() + " type " + d.getDateType());
		}
	}

	@Test
	void anAdarIIDateCanBeSwitchedToAnotherCalendar() throws Exception {
		DatePars adar2 = new DatePars(HEBREW, 0.0, 1, 13, 5787, true, m, p.options);
		SwingUtilities.invokeLater(() -> new DateWindow(null, adar2, adar2.clone(), p.locale, 0, p.options));
		DateWindow window = (DateWindow) Program.showing(w -> w instanceof DateWindow);
		SwingUtilities.invokeAndWait(() -> {
			Program.<JComboBox<?>>field(window, "cbxDateType").setSelectedIndex(GREGORIAN);
			assertEquals("December", Program.<JComboBox<?>>field(window, "cbxMonth").getSelectedItem());
			window.dispose();
		});
	}

	@Test
	void defaultResetsEveryFieldToADayNumberDate() throws Exception {
		DatePars date = new DatePars(FIXED, 739000.5, 1, 1, 2020, true, m, p.options);
		DatePars byDefault = new DatePars(FIXED, 738000.0, 1, 1, 2000, true, m, p.options);
		SwingUtilities.invokeLater(() -> new DateWindow(null, date, byDefault, p.locale, 0, p.options));
		DateWindow window = (DateWindow) Program.showing(w -> w instanceof DateWindow);
		Thread answer = Program.answer("Default", "Yes");
		answer.join(5000);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("2000", Program.<JTextField>field(window, "txtYear").getText());
			window.dispose();
		});
	}

	/** Opens the date window on the date, as the main window's Change does, and answers it with OK. */
	static void setInDateWindow(DatePars date, int type, String day, int month, String year) throws Exception {
		SwingUtilities.invokeLater(() -> new DateWindow(null, date, date.clone(), p.locale, 0, p.options));
		DateWindow window = (DateWindow) Program.showing(w -> w instanceof DateWindow);
		SwingUtilities.invokeAndWait(() -> {
			Program.<JComboBox<?>>field(window, "cbxDateType").setSelectedIndex(type);
			Program.<JTextField>field(window, "txtDateOfMonth").setText(day);
			Program.<JComboBox<?>>field(window, "cbxMonth").setSelectedIndex(month - 1);
			Program.<JTextField>field(window, "txtYear").setText(year);
			window.closeWindow();
		});
	}

	@Test
	void aDateSetByCalendarKeepsItsDayWhenSwitchedToFixed() throws Exception {
		DatePars date = new DatePars(LocalDateTime.of(2026, 12, 17, 8, 5, 48), 0, m, p.options); // start-up
		setInDateWindow(date, GREGORIAN, "25", 10, "2026");
		setInDateWindow(date, FIXED, "25", 10, "2026");
		assertEquals(day(GREGORIAN, 25, 10, 2026), date.getDayNumber());
	}

	@Test
	void aDateRestoredAtStartUpKeepsItsDayWhenSwitchedToFixed() throws Exception {
		// The saved instant, 25 October 2026 12:00 local, read back as the start-up does with "now" off.
		DatePars date = new DateTime(day(GREGORIAN, 25, 10, 2026) + 0.4, TimePars.LOCAL_T, true, GREGORIAN,
				p.location, p.weather, p.sun, m, p.options, false, 0).getDate();
		setInDateWindow(date, FIXED, "25", 10, "2026");
		assertEquals(day(GREGORIAN, 25, 10, 2026), date.getDayNumber());
	}

	@Test
	void datesOutOfRangeAreRefused() {
		DatePars far = new DatePars(GREGORIAN, 0.0, 1, 1, 35000, true, m, p.options);
		assertTrue(new DatePars(GREGORIAN, 0.0, 1, 1, 28000, false, m, p.options).isInRange());
		assertFalse(far.isInRange());
		assertFalse(new DatePars(JD, 2.0e7, 1, 1, 1, true, m, p.options).isInRange());
		TimePars noon = new TimePars(TimePars.UTC, true, false, new DMS(12, 0, 0.0, 0, m), false, false, true, m);
		Exception e = assertThrows(Exception.class,
				() -> new DateTime(noon, far, p.location, p.weather, p.sun, false, p.options));
		assertTrue(e.getMessage().contains("out of range"), e.getMessage());
	}
}
