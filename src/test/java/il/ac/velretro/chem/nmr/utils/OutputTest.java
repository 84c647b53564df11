package il.ac.velretro.chem.nmr.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Save to file and Copy, with the output text as the main window gathers it. */
class OutputTest {
	static final ArrayList<String> TEXT = new ArrayList<>(Arrays.asList("LunaCal 5.0", "", "Next new crescent Tuesday, 9th April 2024"));

	@Test
	void saveWritesTheOutputLines(@TempDir File folder) throws Exception {
		String file = new File(folder, "output.txt").getPath();
		FileHandler.writeStringArrayList(file, TEXT);
		assertEquals(TEXT, FileHandler.readListString(file));
	}

	/** The output's angles and times, as the result text shows them at each precision. */
	@Test
	void anglesAndTimesAreShownRoundedWithTheirSign() {
		assertEquals("11:00:00", new DMS(10, 59, 59.7, DMS.TIME_24, null).toString(0, false, false));
		assertEquals("-13°00'", new DMS(-12.995, DMS.UNLABELLED_ANGLE, null).toString(-1, false, false));
		assertEquals("-0°30'00\"", new DMS(-0.5, DMS.UNLABELLED_ANGLE, null).toString(0, false, false));
		assertEquals(2.4, MathUtil.round(2.34, 1, MathUtil.CEILING));
		assertEquals(3, MathUtil.round(3, 0, MathUtil.CEILING));
		assertEquals("3", new DMS(3, 0, 0, DMS.TIME_12, null).toString(-2, false, false));
		assertEquals("-27°", new DMS(-26.6, DMS.UNLABELLED_ANGLE, null).toString(-2, false, false));
		assertEquals("09:30", new DMS(9, 30, 30, DMS.TIME_24, null).toString(-1, false, false));
		assertEquals(-1.5, new DMS(-1.5, DMS.UNLABELLED_ANGLE, null).toDouble());
	}

	@Test
	void closePointsAreApartByTheirArc() {
		// 0.1° of longitude at latitude 31° spans 0.1 cos 31° = 0.085717°
		assertEquals(0.085717, MathUtil.angularDistance(31, 35, 31, 35.1), 1e-6);
	}

	/** A file not in UTF-8 past the first read buffer, as a data file in the local charset may be. */
	@Test
	void readKeepsEachLineOnceWhenUtf8FailsPartWay(@TempDir File folder) throws Exception {
		String file = new File(folder, "data.txt").getPath();
		Files.write(Paths.get(file), ("line\n".repeat(2000) + "\u00e9\n").getBytes(StandardCharsets.ISO_8859_1));
		try {
			assertEquals(2001, FileHandler.readListString(file).size());
		} catch (IOException e) {
			// where the default charset is UTF-8 too, the read fails on a line of the file
			assertTrue(Integer.parseInt(e.getMessage().replaceAll(".* at line (\\d+) .*", "$1")) <= 2000, e.getMessage());
		}
	}

	@Test
	void copyPutsTheLinesOnTheClipboard() throws Exception {
		ClipboardHandler.copyArrayString(TEXT);
		assertEquals(String.join("\n", TEXT),
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	static final PageFormat PAGE = new PageFormat();

	/** The page that Print draws for the text. */
	static BufferedImage printed(ArrayList<String> text) throws Exception {
		BufferedImage image = new BufferedImage((int) PAGE.getWidth(), (int) PAGE.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new TextPrinter(text).print(g, PAGE, 0));
		return image;
	}

	@Test
	void printPutsEveryLineInsideTheMargins() throws Exception {
		BufferedImage image = printed(new ArrayList<>(Arrays.asList("Location: location: Temple Mount, Jerusalem, Israel, 31°46'42\"N, 35°14'08\"E, 744m, time zone: 2h ahead of UT",
				"מיקום: הר הבית, ירושלים, ישראל, 31°46'42\"N, 35°14'08\"E, 744 מטר, אזור זמן: שעתיים לפני UT", "word " + "x".repeat(120), "x".repeat(120))));
		int left = image.getWidth(), right = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if ((image.getRGB(x, y) & 0xff) < 128) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		assertTrue(left >= PAGE.getImageableX() && left < PAGE.getImageableX() + 5, "left " + left);
		assertTrue(right < PAGE.getImageableX() + PAGE.getImageableWidth(), "right " + right);
	}

	/** The result text comes as one element of several lines, as the main window adds it. */
	@Test
	void printPutsEachOutputLineUnderTheLastAndKeepsBlankLines() throws Exception {
		ArrayList<String> text = new ArrayList<>(TEXT);
		text.add("Horizon coordinates\nazimuth 56°42'07\"\n\naltitude 31°20'05\"");
		BufferedImage image = printed(text);
		int lineHeight = image.createGraphics().getFontMetrics(new Font("Serif", Font.PLAIN, 12)).getHeight();
		String inked = "";
		for (int line = 0; line < 8; line++) {
			int baseline = (int) PAGE.getImageableY() + 10 + line * lineHeight;
			boolean ink = false;
			for (int y = baseline - 5; y < baseline; y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					ink |= (image.getRGB(x, y) & 0xff) < 128;
				}
			}
			inked += ink ? "x" : "-";
		}
		// title, blank, text, result lines with the result's blank one, then nothing
		assertEquals("x-xxx-x-", inked);
	}
}
