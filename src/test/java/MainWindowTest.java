import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.astronomy.Moon;
import il.ac.velretro.chem.nmr.datetime.DatePars;
import il.ac.velretro.chem.nmr.datetime.DateTime;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The main window as main() opens it (the preferences live under target/, so it starts from the defaults). */
class MainWindowTest {

	static <T> List<T> find(Component component, Class<T> type, List<T> found) {
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				find(child, type, found);
			}
		}
		return found;
	}

	/** The combo box that lists the given item. */
	static JComboBox<?> combo(LunaCal5 window, String item) {
		for (JComboBox<?> combo : find(window, JComboBox.class, new ArrayList<JComboBox>())) {
			for (int index = 0; index < combo.getItemCount(); index++) {
				if (item.equals(combo.getItemAt(index))) {
					return combo;
				}
			}
		}
		throw new AssertionError("no combo box lists " + item);
	}

	static String texts(LunaCal5 window) {
		String all = "";
		for (JTextArea area : find(window, JTextArea.class, new ArrayList<JTextArea>())) {
			all += area.getText() + "\n";
		}
		return all;
	}

	/** The main window as main() opens it. */
	static LunaCal5 open() throws Exception {
		LunaCal5[] window = new LunaCal5[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new LunaCal5();
			window[0].setVisible(true);
		});
		return window[0];
	}

	@Test
	void opensOnTheMoonAtTempleMountAndShowsAStarChosenInHebrew() throws Exception {
		LunaCal5[] window = {open()};
		assertEquals("LunaCal 5.0", window[0].getTitle());
		assertEquals("Moon", combo(window[0], "Sirius").getSelectedItem());
		assertEquals("Finder chart", combo(window[0], "Light curve").getSelectedItem());
		assertTrue(texts(window[0]).contains("Temple Mount, Jerusalem, Israel"), texts(window[0]));
		SwingUtilities.invokeAndWait(() -> {
			combo(window[0], "English").setSelectedItem("Hebrew");
			combo(window[0], "סיריוס").setSelectedItem("סיריוס");
			combo(window[0], "קואורדינטות אופקיות").setSelectedItem("קואורדינטות אופקיות");
		});
		String output = texts(window[0]);
		assertTrue(output.contains("אופק סיריוס"), output);
		SwingUtilities.invokeAndWait(() -> window[0].dispose());
	}

	/** Options hand the precision to the weather at once; Restore all brings the bodies back to the default ΔT. */
	@Test
	void optionsReachTheWeatherAndRestoreAllTheBodies() throws Exception {
		LunaCal5 window = open();
		Program.answer("Options", "Extra precision", "2000", "OK").join();
		SwingUtilities.invokeAndWait(() -> {});
		Program fresh = new Program();
		// The weather as extra precision (1) prints it for the window's time; a value whose second decimal is 0 prints one.
		fresh.weather.setPrecision(1);
		String weather = fresh.weather.toString(((DateTime) Program.field(window, "dateTime")).getRadixDayNumber(), fresh.sun);
		assertTrue(texts(window).contains("Weather: " + weather), texts(window) + "\n" + weather);
		Program.answer("Restore all", "Yes").join();
		SwingUtilities.invokeAndWait(() -> {});
		Moon moon = Program.field(window, "moon");
		double r = new DatePars(5, 0.0, 17, 12, 1000, false, fresh.messages(), fresh.options).toRadixDayInteger(fresh.options) + 0.75;
		// On the event thread, where the window's drawing also moves its Moon.
		FutureTask<String> shown = new FutureTask<>(() -> moon.equatorialCoordinates(r, fresh.location, fresh.weather, fresh.locale, 2));
		SwingUtilities.invokeAndWait(shown);
		assertEquals(fresh.moon.equatorialCoordinates(r, fresh.location, fresh.weather, fresh.locale, 2), shown.get());
		SwingUtilities.invokeAndWait(() -> window.dispose());
	}

	/** main lays out the shown window by giving it its size at once: never nothing (a pack) on the way. */
	@Test
	void mainGivesTheShownWindowOneSize() throws Exception {
		List<Dimension> sizes = new ArrayList<>();
		LunaCal5[] window = new LunaCal5[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new LunaCal5() {
				@Override public void setBounds(int x, int y, int width, int height) {
					if (isShowing()) {
						sizes.add(new Dimension(width, height));
					}
					super.setBounds(x, y, width, height);
				}
			};
			window[0].setVisible(true);
			window[0].resizeWindows();
		});
		assertEquals(1, sizes.stream().distinct().count(), sizes.toString());
		SwingUtilities.invokeAndWait(() -> window[0].dispose());
	}

	/** A language switch rebuilds the window: the sketch keeps the room it had before. */
	@Test
	void aSketchKeepsItsRoomAfterALanguageSwitch() throws Exception {
		LunaCal5 window = open();
		Program.answer("Options", "Sketch", "OK").join();
		SwingUtilities.invokeAndWait(() -> combo(window, "Mercury").setSelectedItem("Mercury"));
		Dimension sketch = ((JPanel) Program.field(window, "pnlGraph")).getSize();
		SwingUtilities.invokeAndWait(() -> combo(window, "English").setSelectedItem("Hebrew"));
		assertEquals(sketch, ((JPanel) Program.field(window, "pnlGraph")).getSize());
		SwingUtilities.invokeAndWait(() -> window.dispose());
	}
}
