/*
 * Checks LocalizedList's two index maps between a catalogue position and its sorted rank, and
 * ResourceReader's joining of lines that end in a backslash.
 */
package il.ac.velretro.chem.nmr.locale;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LocalizedListTest {

	@Test
	void sortsNamesAndMapsSortedPositionsBackToTheCatalogue() {
		// Vega is catalogue item 0 and rank 3, so getIndex(3) is 0 and getReverseIndex(0) is 3.
		LocalizedList names = new LocalizedList(new String[] { "Vega", "Antares", "Sirius", "Capella" });
		String[] sorted = { "Antares", "Capella", "Sirius", "Vega" };
		for (int rank = 0; rank < sorted.length; rank++) {
			assertEquals(sorted[rank], names.getSortedItem(rank));
			// The body list stores the catalogue index of the chosen position, and back.
			assertEquals(sorted[rank], names.getUnsortedItem(names.getIndex(rank)));
			assertEquals(rank, names.getReverseIndex(names.getIndex(rank)));
		}
	}

	@Test
	void keepsAListAlreadyInOrder() {
		LocalizedList names = new LocalizedList(new String[] { "Altair", "Deneb", "Rigel" });
		for (int item = 0; item < 3; item++) {
			assertEquals(item, names.getIndex(item));
		}
	}

	@Test
	void readsAResourceLineContinuedTwice() throws Exception {
		// Only the file name is passed to readResource, so the file is created in the relative
		// resource folder, which must exist under the working directory.
		File file = File.createTempFile("continued", ".txt", new File("Desktop/lunaCal/resource"));
		try {
			Files.writeString(file.toPath(), "Alpha, \\\nBeta, \\\nGamma\nDelta\n");
			assertArrayEquals(new String[] { "Alpha, Beta, Gamma", "Delta" },
					ResourceReader.readResource(file.getName(), false));
		} finally {
			// Deleted in finally so that a failed check leaves no file behind in the resource
			// folder.
			file.delete();
		}
	}
}
