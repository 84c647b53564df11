package il.ac.velretro.chem.nmr.datetime;

import static org.junit.jupiter.api.Assertions.*;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import java.time.LocalDate;
import java.util.ResourceBundle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Local time of a place chosen in the location window (job 4) with the time zone on Auto, around its
 * clock changes, as the location text and Convert (job 18) show it.
 */
class LocalTimeAroundClockChangeTest {
	static Program p;
	static ResourceBundle m;

	@BeforeAll
	static void setUp() throws Exception {
		p = new Program();
		m = p.messages();
	}

	/** The program's day number of 00:00 UT on a Gregorian date. */
	static double rd(int y, int mo, int d) {
		return LocalDate.of(y, mo, d).toEpochDay() + 719163;
	}

	/**
	 * With Auto on, the offset comes from the country's zones. The window leaves the typed offset at +2
	 * when another country is chosen, and that value must not move the clock change.
	 */
	@Test
	void autoOffsetFollowsTheCountryZoneWhateverOffsetIsTyped() {
		LocationPars newYork = p.place("United States", "New York", "Central Park"); // typed offset +2
		// DST starts on Sunday 14 March 2027 at 02:00 EST = 07:00 UT.
		assertEquals(-5, LocalTime.getTz(rd(2027, 3, 14) + 2 / 24.0, newYork, false, false), 1e-9);
		assertEquals(-5, LocalTime.getTz(rd(2027, 3, 14) + 6.5 / 24.0, newYork, false, false), 1e-9);
		assertEquals(-4, LocalTime.getTz(rd(2027, 3, 14) + 7.5 / 24.0, newYork, false, false), 1e-9);
		LocationPars sydney = p.place("Australia", "Sydney", "Sydney Observatory");
		// DST ends on Sunday 4 April 2027 at 03:00 AEDT = 16:00 UT on 3 April.
		assertEquals(11, LocalTime.getTz(rd(2027, 4, 3) + 15.5 / 24.0, sydney, false, false), 1e-9);
		assertEquals(10, LocalTime.getTz(rd(2027, 4, 3) + 20 / 24.0, sydney, false, false), 1e-9);
	}

	@Test
	void aTimeYearsFromAZoneChangeWasNotSkipped() throws Exception {
		DateTime noon = new DateTime(rd(2024, 3, 20) + 0.5, TimePars.LOCAL_T, true, DatePars.GREGORIAN, p.location,
				p.weather, p.sun, m, p.options, false, 0);
		assertFalse(LocalTime.impossibleTz(noon, p.location));
	}

	/** A local time typed in, converted to an instant and shown again as local time. */
	static void roundTrip(LocationPars place, int y, int mo, int d, int h, double utHours) throws Exception {
		TimePars in = new TimePars(TimePars.LOCAL_T, true, false, new DMS(h, 30, 0.0, 0, m), false, false, true, m);
		DatePars date = new DatePars(DatePars.GREGORIAN, 0.0, d, mo, y, true, m, p.options);
		double r = new DateTime(in, date.clone(), place, p.weather, p.sun, false, p.options).getRadixDayNumber();
		String what = place.getTownCity0() + " " + d + "/" + mo + "/" + y + " " + h + ":30";
		assertEquals(rd(y, mo, d) + utHours / 24.0, r, 1e-6, what + " as UT");
		DateTime out = new DateTime(r, TimePars.LOCAL_T, true, DatePars.GREGORIAN, place, p.weather, p.sun, m,
				p.options, false, 0);
		assertTrue(out.getDate().isEqualTo(date), what + " -> " + out.toString(place, p.weather, p.sun, true));
		assertEquals(h + 0.5, out.getTime().toDouble(), 1e-3, what + " -> " + out.toString(place, p.weather, p.sun, true));
	}

	@Test
	void convertShowsTheTypedLocalTimeOnTheDaysBeforeAndAfterAClockChange() throws Exception {
		// Jerusalem: DST from Friday 26 March 2027, so Saturday is UT+3.
		roundTrip(p.location, 2027, 3, 27, 12, 9.5);
		roundTrip(p.location, 2027, 3, 25, 12, 10.5);
		// New York, typed offset left at +2: Saturday 13 March 2027 is still EST (UT-5).
		LocationPars newYork = p.place("United States", "New York", "Central Park");
		roundTrip(newYork, 2027, 3, 13, 21, 26.5);
		roundTrip(newYork, 2027, 3, 13, 4, 9.5);
		// Sydney: DST ended on Sunday 4 April 2027, so Monday is UT+10.
		LocationPars sydney = p.place("Australia", "Sydney", "Sydney Observatory");
		roundTrip(sydney, 2027, 4, 5, 12, 2.5);
	}

	@Test
	void convertShowsTheTypedLocalTimeOnTheDayOfAClockChange() throws Exception {
		// Jerusalem 2026: clocks go from 02:00 to 03:00 on 27 March and from 02:00 back to 01:00 on 25 October.
		roundTrip(p.location, 2026, 3, 27, 3, 0.5);
		roundTrip(p.location, 2026, 10, 25, 1, -1.5);
	}

	@Test
	void theLastHourOfTheAutumnChangeDayReadsBackOnThatDay() throws Exception {
		// 25 October 2026 lasts 25 hours: its 23:30 is 21:30 UT, 24.5 hours after its 00:00.
		roundTrip(p.location, 2026, 10, 25, 23, 21.5);
	}

	@Test
	void standardTimeAtTheFirstInstantOfTheRepeatedHourIsTheLaterOne() throws Exception {
		// 25 October 2026: 01:00 standard time is 23:00 UT, an hour after 01:00 daylight time.
		TimePars in = new TimePars(TimePars.LOCAL_T, true, false, new DMS(1, 0, 0.0, 0, m), false, false, false, m);
		DatePars date = new DatePars(DatePars.GREGORIAN, 0.0, 25, 10, 2026, true, m, p.options);
		double r = new DateTime(in, date, p.location, p.weather, p.sun, false, p.options).getRadixDayNumber();
		assertEquals(rd(2026, 10, 24) + 23 / 24.0, r, 1e-6);
	}

	@Test
	void aDayWhoseClockChangeIsAtMidnightKeepsItsOwnHours() throws Exception {
		// Daylight time began at 00:00 on 1 April 1994 and at 24:00 on 14 March 1996.
		roundTrip(p.location, 1994, 4, 1, 12, 9.5);
		roundTrip(p.location, 1994, 3, 31, 23, 21.5);
		roundTrip(p.location, 1996, 3, 14, 23, 21.5);
		roundTrip(p.location, 1996, 3, 15, 1, -1.5);
		// Testing the start rule an hour before midnight must not make 1 January daylight time: it is UT+2,
		// as is 31 December 23:30, which the zone line shows.
		roundTrip(p.location, 2026, 1, 1, 12, 10.5);
		assertEquals(2, LocalTime.getTz(rd(2025, 12, 31) + 21.5 / 24.0, p.location, false, false), 1e-9);
		// The hour the clocks skipped, from 00:00 to 01:00 (also when the change is written as 24:00), is refused.
		for (int[] day : new int[][] {{1994, 4, 1}, {1996, 3, 15}}) {
			TimePars in = new TimePars(TimePars.LOCAL_T, true, false, new DMS(0, 30, 0.0, 0, m), false, false, true, m);
			DatePars date = new DatePars(DatePars.GREGORIAN, 0.0, day[2], day[1], day[0], true, m, p.options);
			assertEquals("clockChangeError", assertThrows(Exception.class,
					() -> new DateTime(in, date, p.location, p.weather, p.sun, false, p.options)).getMessage());
		}
	}
}
