/*
 * Drives DrawGraph as the main window would, through setPars then paintComponent, for finder
 * charts, sketches, probability and light-curve graphs of the Sun, Moon, planets and a star. A
 * shared Program, built once before all tests, supplies the locale, location, weather, options and
 * the Sun, Moon and Earth, so bodies and their computed state carry over between draws. Most tests
 * paint onto an off-screen image and check the text the graph writes into its JTextArea; one
 * prints the graph to a PostScript stream and searches the output for a label.
 */
package Graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.astronomy.HeavenlyBody;
import il.ac.velretro.chem.nmr.astronomy.Planet;
import il.ac.velretro.chem.nmr.astronomy.Star;
import il.ac.velretro.chem.nmr.astronomy.StarList;
import il.ac.velretro.chem.nmr.observer.ObserverPars;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.util.HexFormat;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The three graphs, drawn as the main window hands the bodies to DrawGraph. */
class DrawGraphTest {
	/**
	 * Built once in start and shared by every test, so positions left on its bodies by one draw
	 * are still there for the next.
	 */
	static Program program;
	/**
	 * Integer day used by the shorter draw overload; floor turns the radix day number into the
	 * whole day that setPars takes.
	 */
	static int day;

	@BeforeAll
	static void start() throws Exception {
		program = new Program();
		day = (int) Math.floor(program.radix(2460410.5)); // 9 April 2024, the evening's new crescent
	}

	/**
	 * Draws on the shared day, leaving the longer overload to do the work.
	 */
	static String draw(HeavenlyBody[] bodies, int graphType, JTextArea text, int moonCalcMode) throws Exception {
		return draw(bodies, day, graphType, text, moonCalcMode);
	}

	/** Draws the graph; returns the text it writes beside itself and whether it drew anything. */
	static String draw(HeavenlyBody[] bodies, int on, int graphType, JTextArea text, int moonCalcMode) throws Exception {
		DrawGraph graph = new DrawGraph(program.locale, program.options.fontRatio());
		graph.setPars(bodies, on, graphType, program.locale, program.location, program.weather, text, 0,
				new ObserverPars(), new CriterionPars(), moonCalcMode, 4, 1, true, program.options);
		// The graph paints into an off-screen 1000 by 800 image, so no window has to be shown or
		// laid out.
		BufferedImage image = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB);
		graph.paintComponent(image.createGraphics());
		int dark = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// The low byte of an RGB int is its blue component; a pixel counts when that is
				// below 64, and more than 1000 such pixels are required below.
				dark += (image.getRGB(x, y) & 0xff) < 64 ? 1 : 0;
			}
		}
		assertTrue(dark > 1000, "nothing drawn");
		return text.getText();
	}

	@Test
	void finderChartsOfTheSunAndOfTheMoonAmongThePlanets() throws Exception {
		String sun = draw(new HeavenlyBody[] { program.sun, program.sun }, DrawGraph.GraphType.PROPORTIONAL,
				new JTextArea(), 1);
		assertTrue(sun.startsWith("The Sun appears on"), sun);
		// The Sun's own chart needs no second Sun.
		assertEquals(sun, draw(new HeavenlyBody[] { program.sun }, DrawGraph.GraphType.PROPORTIONAL, new JTextArea(), 1));
		HeavenlyBody[] planets = new HeavenlyBody[3];
		String[] names = { "mercury", "venus", "jupiter" };
		for (int planet = 0; planet < planets.length; planet++) {
			// Each planet is tied to the program's own Sun, Moon, Earth and options, like the
			// bodies the main window builds.
			planets[planet] = new Planet(names[planet], program.sun, program.moon, program.earth, program.options);
		}
		HeavenlyBody[] bodies = { program.moon, program.sun, planets[0], planets[1], planets[2] };
		String moon = draw(bodies, DrawGraph.GraphType.FULL, new JTextArea(), 1);
		assertTrue(moon.startsWith("The new Moon appears on Tuesday, 9th April 2024"), moon);
		// In photometric mode the text takes no q that an earlier criterion calculation left.
		String photometric = draw(bodies, DrawGraph.GraphType.FULL, new JTextArea(), 0);
		// A criterion calculation on a day three days earlier runs between two otherwise identical
		// photometric draws; equal texts show that no result it leaves on the shared Moon reaches
		// the text.
		program.moon.strCriterion(day - 3, program.location, program.weather, program.locale, 0, new CriterionPars(), 1, true, 4);
		assertEquals(photometric, draw(bodies, DrawGraph.GraphType.FULL, new JTextArea(), 0));
	}

	@Test
	void sketchOfTheSun() throws Exception {
		String sun = draw(new HeavenlyBody[] { program.sun, program.sun }, DrawGraph.GraphType.SKETCH, new JTextArea(), 1);
		assertTrue(sun.startsWith("The Sun on Tuesday, 9th April 2024"), sun);
		assertEquals(sun, draw(new HeavenlyBody[] { program.sun }, DrawGraph.GraphType.SKETCH, new JTextArea(), 1));
	}

	@Test
	void sketchOfTheOldMoonRightOfVenus() throws Exception {
		// The three null slots are filled by the loop below with planets, in the same order as in
		// the finder chart test.
		HeavenlyBody[] bodies = { program.moon, program.sun, null, null, null };
		String[] names = { "mercury", "venus", "jupiter" };
		for (int planet = 0; planet < names.length; planet++) {
			bodies[planet + 2] = new Planet(names[planet], program.sun, program.moon, program.earth, program.options);
		}
		// On the morning of 7 April 2024 Venus is 6.8° less in azimuth than the Moon and 3.2° lower.
		String text = draw(bodies, (int) Math.floor(program.radix(2460408.5)), DrawGraph.GraphType.SKETCH,
				new JTextArea(), 1);
		assertTrue(text.contains("Venus at 05:30. The Moon is 3½ fingers (7°) right and 1½ fingers (3°) above it"), text);
	}

	@Test
	void finderChartOfJupiterLowInTheDusk() throws Exception {
		// The Magnitude text gives 13 % at best, at 20:10 on 10 June 2025, 3° up.
		Planet jupiter = new Planet("jupiter", program.sun, program.moon, program.earth, program.options);
		String text = draw(new HeavenlyBody[] { jupiter, program.sun }, (int) Math.floor(program.radix(2460837.0)),
				DrawGraph.GraphType.FULL, new JTextArea(), 1);
		assertTrue(text.endsWith("It is very difficult to see. Probability of visibility: 13%."), text);
	}

	@Test
	void probabilityAndLightCurveOfTheMoon() throws Exception {
		draw(new HeavenlyBody[] { program.moon }, DrawGraph.GraphType.PROBABILITY, new JTextArea(), 1);
		draw(new HeavenlyBody[] { program.moon }, DrawGraph.GraphType.LIGHT_CURVE, new JTextArea(), 1);
	}

	@Test
	void lightCurveOfAchernarFainterThanSixAllNight() throws Exception {
		StarList stars = new StarList();
		double[] pars = new double[8];
		for (int par = 0; par < pars.length; par++) {
			// Fields 2 to 9 of entry 1 of the star list are parsed as the eight numbers the Star
			// constructor takes after the names.
			pars[par] = Double.parseDouble(stars.getPar(1, par + 2));
		}
		Star achernar = new Star(stars.getAllNames(1), pars[0], pars[1], pars[2], pars[3], pars[4], pars[5], pars[6],
				pars[7], program.sun, program.moon, program.options);
		// Counted before drawing so that any window opened while drawing, such as an error report,
		// changes the count checked afterwards.
		int windows = Window.getWindows().length;
		// From Jerusalem Achernar climbs 1° at most; on 27 August 2024 it is fainter than magnitude 6 all along.
		draw(new HeavenlyBody[] { achernar, program.sun }, (int) Math.floor(program.radix(2460550.5)),
				DrawGraph.GraphType.LIGHT_CURVE, new JTextArea(), 1);
		assertEquals(windows, Window.getWindows().length, "an error report opened");
	}

	@Test
	void lightCurveTickLabelsOfJupiter() throws Exception {
		// Built here rather than through draw, because this graph is printed instead of painted on
		// an image.
		DrawGraph graph = new DrawGraph(program.locale, program.options.fontRatio());
		Planet jupiter = new Planet("jupiter", program.sun, program.moon, program.earth, program.options);
		graph.setPars(new HeavenlyBody[] { jupiter, program.sun }, (int) Math.floor(program.radix(2461403.5)),
				DrawGraph.GraphType.LIGHT_CURVE, program.locale, program.location, program.weather, new JTextArea(), 0,
				new ObserverPars(), new CriterionPars(), 1, 4, 1, true, program.options);
		// Printed to PostScript, each label drawn is kept as a hex string.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrinterJob job = PrinterJob.getPrinterJob();
		// The first stream print service able to produce PostScript writes the whole job into out.
		job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(out));
		job.setPrintable((g, format, page) -> {
			if (page > 0) {
				return Printable.NO_SUCH_PAGE;
			}
			graph.paintComponent(g);
			return Printable.PAGE_EXISTS;
		});
		// Printing without a dialog sends the single page straight to the stream, where the labels
		// can then be searched.
		job.print();
		// On 29 December 2026 the sky brightness axis has steps of 0.5.
		assertTrue(out.toString().contains("<" + HexFormat.of().formatHex("-2.5".getBytes()) + ">"));
	}
}
