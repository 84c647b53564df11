/*
 * Drives LocationPars through the Location window and through local-time conversion. The window
 * tests open the window on the Swing thread, reach its private fields through Program.field,
 * change them inside invokeAndWait and close it there, so the place is updated before the
 * assertions run; dialogs are answered by Program.answer on a separate thread. The conversion
 * tests turn a local clock time into an instant with DateTime and read back the UT hour, showing
 * which offset applied on that date. One Program is shared by every test, and each window test
 * takes its place from program.place.
 */
package il.ac.velretro.chem.nmr.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.datetime.DatePars;
import il.ac.velretro.chem.nmr.datetime.DateTime;
import il.ac.velretro.chem.nmr.datetime.TimePars;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.weather.Climate;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LocationTest {
	static Program program;
	static ResourceBundle messages;

	@BeforeAll
	static void start() throws Exception {
		program = new Program();
		messages = program.messages();
	}

	/** The hour of UT of a local time at a place, as the main window computes it from the Time and Date windows. */
	static double utHour(LocationPars place, String isoDate, int hour, int minute) throws Exception {
		// The pm flag is set from the hour so that it matches the 24-hour value given.
		TimePars time = new TimePars(TimePars.LOCAL_T, true, hour >= 12, new DMS(hour, minute, 0, 0, messages), false,
				false, true, messages);
		DatePars date = new DatePars(DatePars.GREGORIAN, isoDate, messages, program.options);
		double radix = new DateTime(time, date, place, program.weather, program.sun, false, program.options)
				.getRadixDayNumber();
		// Only the day fraction is kept, so the date is dropped: a local noon at UT+11 reads 1, an
		// instant of 01:00 UT.
		return (radix - Math.floor(radix)) * 24;
	}

	/** The Location window on the default place, entered by coordinates, as the main window's Change opens it. */
	static LocationWindow open(LocationPars place) throws Exception {
		place.setNameValid(false);
		SwingUtilities.invokeLater(() -> new LocationWindow(null, program.locale, program.locationData, place,
				program.options.getPrecision(), program.weather, program.options));
		// Matching the private location field against this very place keeps a window left over
		// from another test from being taken.
		return (LocationWindow) Program.showing(window -> window instanceof LocationWindow
				&& Program.field(window, "location") == place);
	}

	@Test
	void southAndWestGiveANegativeLatitudeAndLongitude() throws Exception {
		LocationPars place = program.place("Israel", "Jerusalem", "Temple Mount");
		place.setDmsMode(false);
		LocationWindow window = open(place);
		SwingUtilities.invokeAndWait(() -> {
			// Each field is an array of components: the test types into element 0 and clicks
			// element 7 to turn the sign to south or west.
			JComponent[] lat = Program.field(window, "cLat"), lon = Program.field(window, "cLong");
			((JTextField) lat[0]).setText("34.6037");
			((JTextField) lon[0]).setText("58.3816");
			((JRadioButton) lat[7]).doClick();
			((JRadioButton) lon[7]).doClick();
			// Closing inside the same invokeAndWait stores the typed values before the assertions
			// read the place.
			window.closeWindow();
		});
		assertEquals(-34.6037, place.getLatitude(), 1e-9);
		assertEquals(-58.3816, place.getLongitude(), 1e-9);
		// 34°36'13.32" S
		assertEquals(-34, place.getLatitudeDegrees());
		assertEquals(36, place.getLatitudeMinutes());
		assertEquals(13.32, place.getLatitudeSeconds(), 1e-6);
	}

	@Test
	void cancelLeavesThePlaceAsItWas() throws Exception {
		LocationPars place = program.place("Israel", "Jerusalem", "Temple Mount");
		place.setDmsMode(false);
		place.setLatitude(-34.6037);
		place.setLongitude(-58.3816);
		LocationWindow window = open(place);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) Program.<JComponent[]>field(window, "cLat")[0]).setText("10.5");
			((JTextField) Program.<JComponent[]>field(window, "cLong")[0]).setText("20.25");
			Program.<JTextField>field(window, "txtHeight").setText("500");
		});
		// The helper clicks Cancel and then Yes on the confirmation; the 5 s join and the
		// interrupt keep a missing dialog from hanging the test.
		Thread cancel = Program.answer("Cancel", "Yes");
		cancel.join(5000);
		cancel.interrupt();
		SwingUtilities.invokeAndWait(window::dispose);
		// The typed 10.5, 20.25 and 500 are all dropped, leaving the values the place had before
		// the window opened.
		assertEquals(-34.6037, place.getLatitude());
		assertEquals(-58.3816, place.getLongitude());
		assertEquals(744, place.getHeight());
	}

	@Test
	void clickingTheSelectedDecimalButtonKeepsWhatIsTypedAfterwards() throws Exception {
		LocationPars place = program.place("Israel", "Jerusalem", "Temple Mount");
		place.setDmsMode(false);
		LocationWindow window = open(place);
		// Queued with invokeLater, the click runs before the typing below, which waits in
		// invokeAndWait behind it.
		SwingUtilities.invokeLater(() -> Program.<JRadioButton[]>field(window, "btnDecimalMode")[1].doClick());
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) Program.<JComponent[]>field(window, "cLat")[0]).setText("20.5");
			window.closeWindow();
		});
		assertEquals(20.5, place.getLatitude());
	}

	@Test
	void aZoneBehindUtKeepsItsSignInDecimalMode() throws Exception {
		LocationPars place = program.place("Israel", "Jerusalem", "Temple Mount");
		place.setDmsMode(false);
		place.setDstAuto(false);
		place.setTz(-3);
		LocationWindow window = open(place);
		SwingUtilities.invokeAndWait(() -> {
			JRadioButton[] direction = Program.field(window, "btnDirection");
			// Clicking direction button 1 must leave the offset behind UT rather than flip it to
			// +3.
			direction[1].doClick();
			window.closeWindow();
		});
		assertEquals(-3, place.getTz());
	}

	@Test
	void wrongDegreesInDmsModeShowTheirMessage() throws Exception {
		// Not switched to decimal mode, so the degrees fields are checked as whole numbers.
		LocationWindow window = open(program.place("Israel", "Jerusalem", "Temple Mount"));
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) Program.<JComponent[]>field(window, "cLat")[0]).setText("");
			((JTextField) Program.<JComponent[]>field(window, "cLong")[0]).setText("34.5");
		});
		// Closed from the title bar, which checks the fields as OK does and keeps the window open.
		SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		// The error is found as any dialog whose content pane starts with a JOptionPane.
		JDialog error = (JDialog) Program.showing(dialog -> dialog instanceof JDialog
				&& ((JDialog) dialog).getContentPane().getComponent(0) instanceof JOptionPane);
		String message = (String) ((JOptionPane) error.getContentPane().getComponent(0)).getMessage();
		SwingUtilities.invokeAndWait(error::dispose);
		boolean[] open = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			open[0] = window.isShowing();
			window.dispose();
		});
		assertTrue(open[0]);
		// Both faults are reported in one message: an empty latitude and a fractional longitude.
		assertTrue(message.startsWith("Invalid latitude degrees: must be an integer from 0 to 90.")
				&& message.contains("Invalid longitude degrees: must be an integer from 0 to 180."), message);
	}

	@Test
	void namedPlaceResolvesToItsCoordinatesZoneAndClimate() {
		LocationPars place = program.location;
		assertEquals(31.7783, place.getLatitude(), 1e-6);
		assertEquals(35.2356, place.getLongitude(), 1e-6);
		assertEquals(744, place.getHeight());
		// The last zone of the place's list is the one in force now.
		TimeZone today = place.getTzs(place.getNTzs() - 1);
		assertEquals(2, today.getHoursAhead());
		assertEquals(true, today.hasDst());
		assertEquals(true, program.weather.isDefault());
		LocationPars newYork = program.place("United States", "New York", "Central Park");
		assertEquals(-5, newYork.getTzs(newYork.getNTzs() - 1).getHoursAhead());
	}

	@Test
	void localTimeAcrossIsraelsClockChangesOf2025() throws Exception {
		LocationPars jerusalem = program.location;
		// Israel moved to UT+3 on Friday 28 March 2025, so 12:30 reads 10.5 before and 9.5 after;
		// the October pair is the reverse.
		assertEquals(10.5, utHour(jerusalem, "2025-03-27", 12, 30), 1e-6);
		assertEquals(9.5, utHour(jerusalem, "2025-03-28", 12, 30), 1e-6);
		assertEquals(9.5, utHour(jerusalem, "2025-10-25", 12, 30), 1e-6);
		assertEquals(10.5, utHour(jerusalem, "2025-10-26", 12, 30), 1e-6);
		// 02:30 on the morning of the spring change does not exist.
		assertEquals("clockChangeError",
				assertThrows(Exception.class, () -> utHour(jerusalem, "2025-03-28", 2, 30)).getMessage());
		// The Hebrew-calendar rule of 2006: the Friday before 2 April to the Sunday before Yom Kippur.
		assertEquals(9.5, utHour(jerusalem, "2006-03-31", 12, 30), 1e-6);
		// 1 October 2006 is already past the autumn change under that rule, so 12:30 is back at
		// UT+2.
		assertEquals(10.5, utHour(jerusalem, "2006-10-01", 12, 30), 1e-6);
	}

	@Test
	void aBackwardChangeAtMidnightNextMonthIsStillAheadOnTheMonthsLastMorning() throws Exception {
		// Daylight saving ends at 00:00 on the first Sunday of November (2 November 2025).
		ClockChange end = new ClockChange(0, 0, 1, 1, 11, DatePars.GREGORIAN, false, false, messages, program.options);
		// Ten hours into 31 October, two days before the change.
		double morning = new DatePars(DatePars.GREGORIAN, "2025-10-31", messages, program.options)
				.toRadixDayInteger(program.options) + 10 / 24.;
		assertEquals(ClockChange.BEFORE, end.beforeOnAfter(morning, 2, true, false));
	}

	@Test
	void southernHemisphereHasDaylightSavingInItsSummer() throws Exception {
		LocationPars sydney = program.place("Australia", "Sydney", "Sydney Observatory");
		// In January Sydney is at UT+11, so 12:00 local is 01:00 UT; in July, at UT+10, it is
		// 02:00.
		assertEquals(1, utHour(sydney, "2025-01-15", 12, 0), 1e-6);
		assertEquals(2, utHour(sydney, "2025-07-15", 12, 0), 1e-6);
	}

	@Test
	void weatherFollowsTheClimateByDateAndHour() throws Exception {
		LocationPars place = program.location;
		WeatherPars weather = new WeatherPars(1, new Climate(), place, program.locationData, program.locale, 0,
				program.options);
		// Late July at 14:30 local mean time, the warmest hour of the year; late January at 02:30, the coldest.
		weather.calculateWeather(program.radix(2460881.5) + 0.5077, place, program.sun);
		// The expected value adds half of both ranges to 16 at the warmest hour and takes them
		// away at the coldest.
		assertEquals(16 + 8.9 / 2 + 8.6 / 2, weather.getTemperature(), 0.1);
		assertEquals(68.5 - 18.0 / 2 + 20.1 / 2, weather.getHumidity(), 0.3);
		weather.calculateWeather(program.radix(2460700.5) + 0.0077, place, program.sun);
		assertEquals(16 - 8.9 / 2 - 8.6 / 2, weather.getTemperature(), 0.1);
	}
}
