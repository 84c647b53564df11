/*
 * Reads a text resource from a folder chosen by the path separator and cleans it in passes. It
 * strips a leading U+FEFF from the first line, cuts "//" comments, drops empty lines and joins
 * backslash-continued lines. With divideLines, it also splits each line into comma-separated
 * entries, where a backslash before a comma keeps the comma.
 */
package il.ac.velretro.chem.nmr.locale;

import il.ac.velretro.chem.nmr.utils.FileHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceReader {
	final static int BYTE_ORDER_MARK = 0xFEFF;
	final static String CONCATENATE = "\\";
	final static String COMMENT = "//";
	
	public static String[] readResource(String fileName, boolean divideLines) throws IOException {
		String resource = File.separator.equals("/") ? 
				"Desktop/lunaCal/resource/" : "resource\\";
				
		List<String> retVal = FileHandler.readListString(resource + fileName);
		int line;
		if (!retVal.get(0).isEmpty() && retVal.get(0).charAt(0) == BYTE_ORDER_MARK) {
			retVal.set(0, retVal.get(0).substring(1));
		}
		for (line = 0; line < retVal.size(); ) {
			// Any "//" cuts the rest of the line, even inside a value.
			if (retVal.get(line).contains(COMMENT)) {
				retVal.set(line, retVal.get(line).substring(0, retVal.get(line).indexOf(COMMENT)));
			}
			if (retVal.get(line).equals("")) {
				// The index is not advanced, so the line that moves into this slot is checked
				// next.
				retVal.remove(line);
			} else {
				line += 1;
			}
		}
		// A trailing backslash joins the line to the next one, without the backslash; the joined
		// line is looked at again, so a chain of such lines becomes one.
		for (line = 0; line < retVal.size() - 1; line++) {
			if(retVal.get(line).endsWith(CONCATENATE)) {
				retVal.set(line, retVal.get(line).substring(0, retVal.get(line).length() - 1)
						+ retVal.get(line + 1));
				retVal.remove(line + 1);
				line--;
			}
		}
		// After the loop, line is the last index, so a backslash there has nothing to join and is
		// simply dropped.
		if (retVal.get(line).endsWith(CONCATENATE)) { // last line
			retVal.set(line, retVal.get(line).substring(0, retVal.get(line).length() - 1));
		}
		if (divideLines) {
			for (int entry = 0; entry < retVal.size();) {
				// Limit -1 keeps trailing empty entries; "a, b\, c" splits to "a", "b\", "c", and
				// the join below gives "b,c", losing the space.
				List<String> entries = new ArrayList<String>(Arrays.asList(retVal.get(entry).split(",\\s*", -1)));
				int entryNo;
				for (entryNo = 0; entryNo < entries.size() - 1; entryNo++) {
					if(entries.get(entryNo).endsWith(CONCATENATE)) {
						entries.set(entryNo, entries.get(entryNo).substring(0, 
								entries.get(entryNo).length() - 1) + "," + entries.get(entryNo + 1));
						entries.remove(entryNo + 1);
					}
				}
				// A backslash at the end of the last entry becomes a literal trailing comma.
				if (entries.get(entryNo).endsWith(CONCATENATE)) { // last line
					entries.set(entryNo, entries.get(entryNo).substring(0, 
							entries.get(entryNo).length() - 1) + ",");
				}
				retVal.remove(entry);
				for (int i = 0; i < entries.size(); i++) {
					retVal.add(entry + i, entries.get(i));
				}
				// The new entries replace the line in place and are skipped, so they are not split
				// again.
				entry += entries.size();
			}
		}
		return retVal.toArray(new String[retVal.size()]);
	}
}
