package il.ac.velretro.chem.nmr.utils;

import Test.TestPars;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.astronomy.Sun;
import il.ac.velretro.chem.nmr.datetime.DateTime;
import il.ac.velretro.chem.nmr.datetime.TimePars;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// Writes a report in case of an error
public class ErrorHandler {

	private static final int TEXT_AREA_WIDTH = 15;
	
	// Prints details of the error, the parameter lists and, if given, the GUI selections to the text output.
	// If no GUI selection button is given, the report is shown in a separate simple output window.
	public static void printError(Exception e, ResourceBundle messages, LocaleSettings locale, DateTime dateTime, LocationPars location,
			WeatherPars weather, Sun sun, TimePars time, ObserverPars observer, OptionPars options, CriterionPars criterion,
			TestPars testPars, JRadioButton btnSunMoonPlanets, int bodyIndex, int sunParamIndex, int moonParamIndex,
			int starParamIndex, int dateIndex, int timeIndex, JTextArea textOutput) {
		
		// Prints the stack trace as a string
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String sStackTrace = sw.toString();
		
		// Writes the report header and the parameter lists
		String report = (messages == null ? "Error report" : messages.getString("errorReport")) + "\n";			
		// The locale must not be null, since it is printed without a check.
		report += "Locale: " + locale.toString() + "\n";	
		if (dateTime != null) {
			// A failure while formatting the date is caught, so the rest of the report is still
			// written.
			try {
				report += "Date and time: " + 
						dateTime.toString(location, weather, sun, true) + "\n";
			} catch (Exception ex) {
				report += "Cannot report date and time due to error.\n";
			}
		}
		// The location text depends on the radix day number, so it prints "null" unless both
		// location and dateTime are given.
		report += "Location: " + ((location == null || dateTime == null) ? "null" : location.toString(dateTime.getRadixDayNumber())) + "\n";
		// A null weather or dateTime throws here and produces the fallback line instead of ending
		// the report.
		try {
			report += "Weather: " + weather.toString(dateTime.getRadixDayNumber(), sun) + "\n";
		} catch (Exception ex) {
			report += "Cannot report weather parameters due to error.\n";
		}
		// Options must be non-null whenever observer or criterion is non-null, because their
		// precision comes from it.
		report += "Observer: " + (observer == null ? "null" : observer.toString(options.getPrecision(), messages)) + "\n";
		report += "Criterion: " + (criterion == null ? "null" : criterion.toString(options.getPrecision(), messages)) + "\n";
		report += "Options: " + (options == null ? "null" : options.toString()) + "\n";	
		if (testPars != null) {
			report += "TestOptions: " + (testPars == null ? "null" : testPars.toString()) + "\n";	
		}
		// The short overload always passes a null button, so its reports always open a separate
		// window.
		if (btnSunMoonPlanets == null) {
			report += sStackTrace;	
			makeSimpleTextOutput(report, messages, textOutput);			
		}
		else {
			report += (btnSunMoonPlanets.isSelected() ? "Sun Moon Planets" : "Convert date") + "\n";
			report += "Body: " + bodyIndex + "\n";
			report += "Sun parameter: " + sunParamIndex + "\n";
			report += "Moon parameter: " + moonParamIndex + "\n";
			report += "Star parameter: " + starParamIndex + "\n";
			report += "Date tyoe: " + dateIndex + "\n";
			report += "Time type: " + timeIndex + "\n";
			report += sStackTrace;
			// This replaces any earlier text; textOutput must be non-null on this path.
			textOutput.setText(report);	
		}
	}
	
	// Overload: same as above, only without the date, time and GUI selection parameters
	public static void printError(Exception e, ResourceBundle messages, LocaleSettings locale, LocationPars location,
			WeatherPars weather, ObserverPars observer, OptionPars options,
			CriterionPars criterion, JTextArea textOutput) {
		// The zero indices are never printed, because they are only reported when a button is
		// given.
		printError(e, messages, locale, null, location, weather, null, null, observer, options, criterion, null, null, 
		0, 0, 0, 0, 0, 0, textOutput);
	}
	
	// Creates a simple output window showing the message
	public static void makeSimpleTextOutput(String message, ResourceBundle messages, JTextArea textOutput) {
		
		JFrame frmError = new JFrame();
		frmError.setBounds(100, 100, 518, 504);
		// The parameter is reassigned to a new area, so the caller's text area is left unchanged.
		textOutput = new JTextArea(10, 30);
		textOutput.setEditable(false);
		textOutput.setLineWrap(true);
		textOutput.setWrapStyleWord(true);
		
		// The text area is contained in a scroll pane which allows scrolling
		JScrollPane textPane = new JScrollPane(textOutput);
		frmError.getContentPane().add(textPane);
		
		textOutput.setText(message);
		frmError.setVisible(true); 
	}

}
