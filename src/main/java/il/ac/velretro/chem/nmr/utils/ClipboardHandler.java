/*
 * Joins lines with newlines and puts the result on the system clipboard as plain text.
 */
package il.ac.velretro.chem.nmr.utils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;

public class ClipboardHandler {
	
	public static void copyArrayString(ArrayList<String> text){
		String str="";
		int numberOfLines=text.size();
		for (int line=0; line<numberOfLines; line++){
			str+=text.get(line);
			// A newline goes only between lines, so an empty list copies an empty string.
			str+=(line<numberOfLines-1?"\n":"");
		}
        StringSelection stringSelection = new StringSelection(str);
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        clpbrd.setContents(stringSelection, null);
	}
	
}
