package il.ac.velretro.chem.nmr.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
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

	@Test
	void copyPutsTheLinesOnTheClipboard() throws Exception {
		ClipboardHandler.copyArrayString(TEXT);
		assertEquals(String.join("\n", TEXT),
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}
}
