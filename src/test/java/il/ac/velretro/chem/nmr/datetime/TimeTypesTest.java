package il.ac.velretro.chem.nmr.datetime;

import static il.ac.velretro.chem.nmr.datetime.DatePars.*;
import static il.ac.velretro.chem.nmr.datetime.TimePars.*;
import static org.junit.jupiter.api.Assertions.*;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import java.util.ResourceBundle;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Times typed in the time window (job 2) and shown by Convert (job 18), in Jerusalem. */
class TimeTypesTest {
	static Program p;
	static ResourceBundle m;

	@BeforeAll
	static void setUp() throws Exception {
		p = new Program();
		m = p.messages();
	}

	/** A time as TimeWindow.closeWindow stores it (seasonal hours: pm = day hours). */
	static TimePars time(int type, int h, int min, double s, boolean hour24, boolean pm) {
		int dmsType = type == SEASONAL ? 2 : hour24 ? 0 : 1;
		return new TimePars(type, hour24, pm, new DMS(h, min, s, dmsType, m), false, false, true, m);
	}

	static DatePars date(int type, int d, int mo, int y) {
		return new DatePars(type, 0.0, d, mo, y, y > 0, m, p.options);
	}

	/** The instant of a time on 20 March 2024 (standard time, UT+2). */
	static double at(int type, int h, boolean hour24, boolean pm) throws Exception {
		return new DateTime(time(type, h, 0, 0, hour24, pm), date(GREGORIAN, 20, 3, 2024), p.location, p.weather,
				p.sun, false, p.options).getRadixDayNumber();
	}

	@Test
	void eachTimeTypeNamesItsInstant() throws Exception {
		int day = date(GREGORIAN, 20, 3, 2024).toRadixDayInteger(p.options);
		double lon = p.location.getLongitude();
		assertEquals(day + 0.5, at(UTC, 12, true, false), 1e-7);
		assertEquals(day + 15 / 24.0, at(UTC, 3, false, true), 1e-7);
		assertEquals(day + 10 / 24.0, at(LOCAL_T, 12, true, false), 1e-7);
		assertEquals(day + 0.5 - lon / 360, at(MEAN_SOLAR, 12, true, false), 1e-7);
		assertEquals(12.0, Gmst.radixToHours(at(GMST, 12, true, false)), 1e-4);
		// Local sidereal time is GMST plus the east longitude.
		assertEquals(12.0, (Gmst.radixToHours(at(LST, 12, true, false)) + lon / 15) % 24, 1e-4);
		// The equation of time is -7.34 min (Meeus ch. 28): the Sun transits at 9.7733 h UT.
		assertEquals(9.7733, (at(TRUE_SOLAR, 12, true, false) - day) * 24, 0.002);
		// Six seasonal day hours fall midway between sunrise and sunset.
		double rise = p.sun.riseSet(day, false, true, 0, true, -90, p.sun, p.location, p.weather).getRiseSetTime();
		double set = p.sun.riseSet(day, true, true, 0, true, 90, p.sun, p.location, p.weather).getRiseSetTime();
		assertEquals((rise + set) / 2, at(SEASONAL, 6, false, true), 1e-5);
	}

	@Test
	void convertShowsTheTypedTimeAgainForEveryDateType() throws Exception {
		// 3 October 2024 = 1 Tishrei 5785 = 29 Rabi' al-Awwal 1446; Hebrew and Islamic days begin at sunset.
		DatePars[] dates = {date(GREGORIAN, 3, 10, 2024), date(HEBREW, 1, 7, 5785), date(ISLAMIC, 29, 3, 1446)};
		int[][] times = {{UTC, 1, 0}, {UTC, 9, 0}, {LOCAL_T, 10, 0}, {MEAN_SOLAR, 14, 0}, {TRUE_SOLAR, 8, 0},
				{GMST, 20, 0}, {LST, 4, 0}, {SEASONAL, 3, 1}, {SEASONAL, 9, 1}, {SEASONAL, 9, 0}};
		for (DatePars d : dates)
			for (int[] t : times) {
				TimePars in = time(t[0], t[1], 17, 30.0, t[0] != SEASONAL, t[2] == 1);
				double r = new DateTime(in, d.clone(), p.location, p.weather, p.sun, false, p.options).getRadixDayNumber();
				DateTime out = new DateTime(r, t[0], in.isHour24(), d.getDateType(), p.location, p.weather, p.sun, m,
						p.options, false, 0);
				String what = in.toString(0, true, false, r, p.location) + " -> " + out.toString(p.location, p.weather, p.sun, true);
				assertTrue(out.getDate().isEqualTo(d), what);
				assertEquals(in.toDouble(), out.getTime().toDouble(), 1e-3, what);
			}
	}

	@Test
	void defaultRestoresTheClockChangeChoice() throws Exception {
		// The time differs from the default only by standard time during the clock change.
		TimePars t = new TimePars(LOCAL_T, true, true, new DMS(12, 0, 0.0, 0, m), false, false, false, m);
		TimePars byDefault = new TimePars(LOCAL_T, true, true, new DMS(12, 0, 0.0, 0, m), false, false, true, m);
		SwingUtilities.invokeLater(() -> new TimeWindow(null, t, byDefault, p.locale, 0, p.options));
		TimeWindow window = (TimeWindow) Program.showing(w -> w instanceof TimeWindow);
		Thread answer = Program.answer("Default", "Yes");
		answer.join(5000);
		answer.interrupt();
		SwingUtilities.invokeAndWait(window::closeWindow);
		assertTrue(t.isDstDuringClockChange());
	}

	@Test
	void timeRoundedUpAtTheDaysEndMovesToTheNextDate() throws Exception {
		// {type, day, month, signed year, then the next date}; 59.6 s rounds up at precision 0.
		int[][] cases = {{GREGORIAN, 28, 2, 1900, 1, 3, 1900}, {GREGORIAN, 28, 2, -3, 1, 3, -3},
				{JULIAN, 28, 2, -4, 29, 2, -4}, {ISLAMIC, 29, 1, 1446, 30, 1, 1446}, {ISLAMIC, 29, 12, -15, 1, 1, -14},
				{HEBREW, 29, 12, 5784, 30, 12, 5784}, {HEBREW, 29, 6, 5784, 1, 7, 5785}};
		LocationPars loc = p.place("Israel", "Jerusalem", "Temple Mount");
		loc.setDstAuto(false);
		for (int[] c : cases) {
			DatePars d = new DatePars(c[0], 0.0, c[1], c[2], c[3] > 0 ? c[3] : 1 - c[3], c[3] > 0, m, p.options);
			int day = d.toRadixDayInteger(p.options);
			// The day ends at local midnight (UT+2), or at sunset, where the zone offset makes the clock read hh:mm:59.8.
			double end = day + 1 - 2 / 24.0;
			loc.setTz(2);
			if (d.startsAtSunset()) {
				end = p.sun.riseSet(day, true, true, 0, true, 90, p.sun, loc, p.weather).getRiseSetTime();
				loc.setTz(2 + (59.8 - (end * 1440 - Math.floor(end * 1440)) * 60) / 3600);
			}
			int minutes = Math.floorMod((int) Math.floor((end + loc.getTz() / 24) * 1440 - 0.5 / 60), 1440);
			DateTime dt = new DateTime(time(LOCAL_T, minutes / 60, minutes % 60, 59.6, true, false), d, loc, p.weather,
					p.sun, false, p.options);
			DatePars next = dt.getDate();
			String what = c[1] + "/" + c[2] + "/" + c[3] + " -> " + dt.toString(loc, p.weather, p.sun, true);
			assertArrayEquals(new int[] {c[4], c[5], c[6]},
					new int[] {next.getDateOfMonth(), next.getMonth(), next.getSignedYear()}, what);
			assertEquals(day + 1, next.toRadixDayInteger(p.options), what);
			assertEquals(end, dt.getRadixDayNumber(), 2e-5, what);
		}
		// Shown to the minute, as rise and set times are, 23:59:40 local time is 00:00 of the next day.
		loc.setTz(2);
		int day = date(GREGORIAN, 2, 4, 2025).toRadixDayInteger(p.options);
		DateTime dt = new DateTime(day + 1 - 2 / 24.0 - 20 / 86400.0, LOCAL_T, true, GREGORIAN, loc, p.weather, p.sun, m,
				p.options, false, -1);
		assertEquals(day + 1, dt.getDate().toRadixDayInteger(p.options), dt.toString(loc, p.weather, p.sun, true));
		assertEquals("Thursday, 3rd April 2025 00:00", dt.noRepeatDate(loc, p.weather, p.sun, day, false, false, false));
	}
}
