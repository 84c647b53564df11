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

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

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

	/**
	 * Answers, one after another on another thread, the windows a job opens: each text clicks the
	 * showing button of that text, selects that item of the showing combo box that lists it, or
	 * (a path) is chosen in the showing file chooser.
	 */
	public static Thread answer(String... texts) {
		Thread thread = new Thread(() -> {
			for (String text : texts) {
				Component[] found = new Component[1];
				while (found[0] == null) {
					for (Window window : Window.getWindows()) {
						found[0] = found[0] != null ? found[0] : showing(window, text);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				SwingUtilities.invokeLater(() -> {
					if (found[0] instanceof JFileChooser) {
						((JFileChooser) found[0]).setSelectedFile(new File(text));
						((JFileChooser) found[0]).approveSelection();
					} else if (found[0] instanceof JComboBox) {
						((JComboBox<?>) found[0]).setSelectedItem(text);
					} else {
						((AbstractButton) found[0]).doClick();
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	static Component showing(Component component, String text) {
		if (component.isShowing() && (component instanceof JFileChooser && text.startsWith(File.separator)
				|| component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())
				|| component instanceof JComboBox && ((JComboBox<?>) component).getModel() instanceof DefaultComboBoxModel
						&& ((DefaultComboBoxModel<?>) ((JComboBox<?>) component).getModel()).getIndexOf(text) >= 0)) {
			return component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				Component found = showing(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
