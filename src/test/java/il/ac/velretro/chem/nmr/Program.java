package il.ac.velretro.chem.nmr;

import il.ac.velretro.chem.nmr.astronomy.Moon;
import il.ac.velretro.chem.nmr.astronomy.Planet;
import il.ac.velretro.chem.nmr.astronomy.Sun;
import il.ac.velretro.chem.nmr.datetime.DeltaTTables;
import il.ac.velretro.chem.nmr.datetime.Jde;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.location.LocationData;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.weather.Climate;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.awt.Window;
import java.util.ResourceBundle;
import java.util.function.Predicate;

/** The objects as LunaCal5 builds them at start-up, with the default place: Israel, Jerusalem, Temple Mount. */
public class Program {
	public final LocaleSettings locale = new LocaleSettings();
	public final OptionPars options = new OptionPars();
	public final LocationData locationData;
	public final LocationPars location;
	public final WeatherPars weather;
	public final Sun sun;
	public final Moon moon;
	public final Planet earth;

	public Program() throws Exception {
		locale.setCurrentLocaleNo(0);
		DeltaTTables.deltaTTables();
		locationData = new LocationData(locale, options);
		location = place("Israel", "Jerusalem", "Temple Mount");
		weather = new WeatherPars(1, new Climate(), location, locationData, locale, 0, options);
		sun = new Sun(null, null, options);
		moon = new Moon(sun, options);
		earth = new Planet("earth", sun, moon, null, options);
		sun.setMoonEarth(moon, earth);
	}

	/** A named place as readPreferences builds it. */
	public LocationPars place(String country, String city, String neighborhood) {
		return new LocationPars(true, true, locationData.getCountryNameArray(country, 0),
				locationData.getCityNameArray(country, city, 0),
				locationData.getNeighborhoodNameArray(country, city, neighborhood, 0),
				locationData.getPosition(country, city, neighborhood, true), 2, false, true,
				locationData.getTimeZone(country, 0), locationData, 0, locale);
	}

	/** The message bundle of the current language, as every window loads it. */
	public ResourceBundle messages() {
		return ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
	}

	/** Waits for a window that a modal window opened on the event thread shows. */
	public static Window showing(Predicate<Window> which) throws InterruptedException {
		for (int wait = 0; wait < 100; wait++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && which.test(window)) {
					return window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no such window shows");
	}

	/** A window's own component that it keeps in a private field. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object window, String name) {
		try {
			java.lang.reflect.Field field = window.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(window);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The program's day number (UT) of a Julian Ephemeris Day. */
	public double radix(double jde) {
		return Jde.toRadixDayNumber(jde, options);
	}
}
