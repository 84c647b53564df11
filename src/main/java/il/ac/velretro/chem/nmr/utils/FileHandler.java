package il.ac.velretro.chem.nmr.utils;

import il.ac.velretro.chem.nmr.locale.LocaleSettings;

import java.awt.ComponentOrientation;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Handles reading and writing to files
 *
 */
public class FileHandler {
	
	// Reads the file into a list, adding a new item for each line.
	// Tries UTF-8 first, then the default charset
	public static List<String> readListString(String fileName) throws FileNotFoundException, IOException {
		
		BufferedReader reader = null;
		List<String> inputData = new LinkedList<String>();
		
		try {
			// Checking first makes a missing or unreadable file raise FileNotFoundException rather
			// than the wrapped IOException below.
			if (! Files.isReadable(Paths.get(fileName))) {
				throw new FileNotFoundException("Cannot open " + fileName);
			}
			
			try {
				// Decoding with an explicit UTF-8 charset throws an IOException on malformed
				// bytes, which triggers the default-charset pass.
				reader = Files.newBufferedReader(Paths.get(fileName), Charset.forName("UTF-8"));
				String lineIn = null;
				while ((lineIn = reader.readLine()) != null) {
					inputData.add(lineIn);
				}
			}
			catch (IOException utf8Ex) {
				
				// Tries the default charset in case reading as UTF-8 fails the first time, from an empty list
				inputData.clear();
				closeReadFile(reader, fileName);
				reader = Files.newBufferedReader(Paths.get(fileName), Charset.defaultCharset());
				String lineIn = null;
				while ((lineIn = reader.readLine()) != null) {
					inputData.add(lineIn);
				}
			}
		} catch (IOException ex) {
			// The number of lines collected so far by the failing attempt is reported as the
			// failing line.
			int lineNumber = inputData.size();
			// A close failure here produces the same message, so the read error takes precedence
			// over the close error.
			try {
				closeReadFile(reader, fileName);
			} catch (IOException closeEx) {
				throw new IOException("Error while reading " + fileName + " not readable at line " + lineNumber+" With error: "+ ex.getMessage());					
			}
			throw new IOException("Error while reading " + fileName + " not readable at line " + lineNumber+" With error: "+ ex.getMessage());					
		}
		
		try {
			// After a successful read, a close failure still propagates, carrying the file name.
			closeReadFile(reader, fileName);
		} catch (IOException ex) {
			throw ex;
		} 
		return inputData;
	}
	
	// Closes reading of a file, throwing an IOException in case of an error
	private static void closeReadFile(BufferedReader reader, String fileName) throws IOException {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException ex) {
				throw new IOException("Error while closing " + fileName + ", " + ex.getMessage());
			}
		}
	}
	
	// Returns the file contents as a String array
	public static String[] readStringArray(String fileName) throws FileNotFoundException, IOException {
		List<String> inputData = readListString(fileName);
		return inputData.toArray(new String[inputData.size()]);
	}

	// Opens a dialog to select a file for reading or writing; returns filename or null
	public static String selectFile(JFrame frame, boolean write, LocaleSettings locale) {
		
		JFileChooser fileChooser = new JFileChooser("");
		File defaultDirectory = fileChooser.getFileSystemView().getDefaultDirectory();
		fileChooser.setCurrentDirectory(defaultDirectory);
		
		String suffix = ".txt";
		// The extension filter takes the suffix without its dot, for example "txt".
		fileChooser.setFileFilter(new FileNameExtensionFilter("*" + suffix, suffix.substring(1)));
		fileChooser.setSelectedFile(new File("lunacalOutput" + suffix));

		// Asks for the file name
		int result = fileChooser.showOpenDialog(frame);
		
		if (fileChooser.getSelectedFile() == null || result == JFileChooser.CANCEL_OPTION) {
			return null;
		}
		String filename = fileChooser.getSelectedFile().getPath();
		// Appends the suffix unless it is already there; "data" becomes "data.txt" and "data.csv"
		// becomes "data.csv.txt".
		if (filename.length() < suffix.length() ||
				! filename.endsWith(suffix)) {
			filename += suffix;
		}
		
		boolean fileExists = new File(filename).exists();
		if (fileExists && write) {
			
			// If overwriting an existing file, asks for confirmation
			ResourceBundle messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
			boolean rtl = locale.isRtl();
			String[] textMessages = StringUtils.messagesCapFirstArray(new String[] {"ok", "cancel"}, messages);
			JFrame dummy = new JFrame();
			dummy.applyComponentOrientation(rtl ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
			// Only the first option ("ok") continues; cancel is the default, and closing the
			// dialog returns -1, which also gives null.
			if (JOptionPane.showOptionDialog(dummy, StringUtils.messagesCapFirst("overwrite", messages) + ".\n" +
					StringUtils.messagesCapFirst("continue", messages),
					StringUtils.messagesCapFirst("confirmSelection", messages),
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
					null, textMessages, textMessages[1]) != 0) {
				return null;					
			}
		}
		else if (! fileExists && ! write) {
			return null;
		}
		return filename;
	}
	
	// Writes the arraylist contents to the file 
	public static void writeStringArrayList(String filename, ArrayList<String> text) throws IOException {
		
		PrintWriter textOutput = createFile(filename); 
		for (int line = 0; line < text.size(); line++) {
			textOutput.println(text.get(line));
		}
		textOutput.close();
	}
	     
	// Creates the file for writing
	private static PrintWriter createFile(String fileName) throws IOException {
	
		File outputFile = new File(fileName);
		// FileWriter truncates an existing file and writes in the platform default charset.
		return new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
	}
}
