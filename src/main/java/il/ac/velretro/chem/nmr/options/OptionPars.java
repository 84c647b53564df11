/*
 * Holds program-wide settings: display precision, Moon calculation mode, plot mode, delta T
 * version, required witnesses, inclusion of women, population, table year range and calendar,
 * startup and random-test flags, and font size. Both constructors compute maxFontSize from the
 * screen height before filling the fields. setFontSize rebuilds the plain and bold fonts, so font
 * size should change only through it to keep the fonts in step. setDefault and isDefault work on
 * the same fields and defaults, setRandom fills them with random values, and toString lists most
 * of them as text.
 */
package il.ac.velretro.chem.nmr.options;

import Graph.DrawGraph;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

/**
 * Options that are not related to specific GUI module
 */
public class OptionPars {
	/**
	 * Each *_KEY string names a setting, and each DEFAULT_* constant is the value that setDefault
	 * assigns and isDefault checks for.
	 */
	public static final String PRECISION_KEY = "precision"; 
	public static final int DEFAULT_PRECISION = 0;
	
	public static final String MOON_CALC_MODE_KEY = "moonCalcMode";
	public static final int DEFAULT_MOON_CALC_MODE = 1;
	
	/**
	 * Values for moonCalcMode. The default Moon calculation mode is BY_CRITERION (1).
	 */
	public static final int PHOTOMETRIC = 0;
	public static final int BY_CRITERION = 1;
	
	public static final String PLOT_MODE_KEY = "plotMode";
	public static final int DEFAULT_PLOT_MODE = DrawGraph.GraphType.PROPORTIONAL;
	
	public static final String FONT_SIZE_KEY = "fontSize";
	public static final int DEFAULT_FONT_SIZE = 12;

	public static final String DELTAT_VERSION_KEY = "deltaTVersion";
	public static final int DEFAULT_DELTAT_VERSION = 1;
	
	public static final String REQUIRED_WITNESSES_KEY = "requiredWitnesses";
	public static final int DEFAULT_REQUIRED_WITNESSES = 2;
	
	public static final String WOMEN_KEY = "women";
	public static final boolean DEFAULT_WOMEN = false;
	
	public static final String POPULATION_KEY = "polulation";
	public static final long DEFAULT_POPULATION = 700000;
	
	/** Start and end years of the table */
	public static final String TABLE_START_KEY = "tableStart";
	public static final int DEFAULT_TABLE_START = 2000;
	public static final String TABLE_END_KEY = "tableEnd";
	public static final int DEFAULT_TABLE_END = 2100;
	
	public static final String TABLE_GREGORIAN_KEY = "tableGregorian";
	public static final boolean DEFAULT_TABLE_GREGORIAN = true;
	
	public static final String DEFAULT_TO_NOW_KEY = "defaultToNow";
	public static final boolean DEFAULT_DEFAULT_TO_NOW = true;
	
	public static final String ALLOW_RANDOM_KEY = "allowRandom";
	public static final boolean DEFAULT_ALLOW_RANDOM = false;
	
	public final static int MIN_FONT_SIZE = 8;
	/**
	 * Largest font size for the current screen, never below MIN_FONT_SIZE. Only setRandom keeps
	 * fontSize within it; setFontSize accepts any value.
	 */
	public int maxFontSize;  // Depends on screen height
	
	private int precision;
	private int moonCalcMode;  
	private int plotMode;   
	private int deltaTVersion;
	private boolean includeWomen;
	private int requiredWitnesses;
	private long population;
	private int tableStart;
	private int tableEnd;
	private boolean tableGregorian;
	private boolean defaultToNow;
	private boolean allowRandom;
	
	/**
	 * font and boldFont are built by setFontSize from fontSize and hold the same size.
	 */
	private int fontSize; 
	private Font font, boldFont;

	/**
	 * Stores each argument as given, with no range checks. It then derives maxFontSize and sets
	 * the font size through setFontSize so that both fonts are built.
	 */
	public OptionPars(int precision, int moonCalcMode, int plotMode, int deltaTVersion, int requiredWitnesses,
			boolean includeWomen, long population, int tableStart, int tableEnd, boolean tableGregorian, boolean defaultToNow,
			boolean allowRandom, int fontSize) {
		super();
		this.precision = precision;
		this.moonCalcMode = moonCalcMode;
		this.plotMode = plotMode;
		this.deltaTVersion = deltaTVersion;
		this.requiredWitnesses = requiredWitnesses;
		this.includeWomen = includeWomen;
		this.population = population;
		this.tableStart = tableStart;
		this.tableEnd = tableEnd;
		this.tableGregorian = tableGregorian;
		this.defaultToNow = defaultToNow;
		this.allowRandom = allowRandom;
		
		// Toolkit.getScreenSize throws HeadlessException when no display is available.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, a 1080-pixel-high screen gives floor(12 * 820 / 522 * 0.9) = floor(16.97) =
		// 16. A screen below about 660 pixels yields less than 8, so the result is raised to
		// MIN_FONT_SIZE.
		this.maxFontSize = ((int) Math.max(Math.floor(DEFAULT_FONT_SIZE * (screenSize.getHeight() - 260.0) / 522.0 * 0.9), MIN_FONT_SIZE));

		this.setFontSize(fontSize);
	}
	
	/**
	 * Builds an object holding every default. maxFontSize is computed first with the same
	 * screen-based formula as the other constructor.
	 */
	public OptionPars() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.maxFontSize = ((int) Math.max(Math.floor(DEFAULT_FONT_SIZE * (screenSize.getHeight() - 260.0) / 522.0 * 0.9), MIN_FONT_SIZE));
		setDefault();
	}

	/**
	 * Sets the default options in this object, which the bodies keep
	 */
	public void setDefault() {
		includeWomen = DEFAULT_WOMEN;
		moonCalcMode = DEFAULT_MOON_CALC_MODE;
		requiredWitnesses = DEFAULT_REQUIRED_WITNESSES;
		plotMode = DEFAULT_PLOT_MODE;
		deltaTVersion = DEFAULT_DELTAT_VERSION;
		population = DEFAULT_POPULATION;
		precision = DEFAULT_PRECISION;
		tableStart = DEFAULT_TABLE_START;
		tableEnd = DEFAULT_TABLE_END;
		tableGregorian = DEFAULT_TABLE_GREGORIAN;
		defaultToNow = DEFAULT_DEFAULT_TO_NOW;
		allowRandom = DEFAULT_ALLOW_RANDOM;

		// Goes through setFontSize so that font and boldFont are rebuilt at 12 points, not just
		// the number.
		this.setFontSize(DEFAULT_FONT_SIZE);
	}
	
	/**
	 * Are the parameters defined by this object default?
	 */
	public boolean isDefault() {
		// Compares 13 fields with their defaults; maxFontSize and the Font objects are not part of
		// the check.
		if ( (includeWomen == DEFAULT_WOMEN) && (moonCalcMode == DEFAULT_MOON_CALC_MODE)
				&& (requiredWitnesses == DEFAULT_REQUIRED_WITNESSES) && (plotMode == DEFAULT_PLOT_MODE)
				&& (deltaTVersion == DEFAULT_DELTAT_VERSION)
				&& (population == DEFAULT_POPULATION) && (precision == DEFAULT_PRECISION)
				&& (tableStart == DEFAULT_TABLE_START) && (tableEnd == DEFAULT_TABLE_END)
				&& (tableGregorian==DEFAULT_TABLE_GREGORIAN) && (defaultToNow==DEFAULT_DEFAULT_TO_NOW)
				&& (allowRandom==DEFAULT_ALLOW_RANDOM) && (fontSize==DEFAULT_FONT_SIZE)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets random properties
	 */
	public void setRandom() {
		includeWomen = Math.random() >= 0.5;
		// Truncating random * 2 yields 0 or 1, that is PHOTOMETRIC or BY_CRITERION.
		moonCalcMode = (int) (Math.random() * 2);
		// Gives a population from 0 to 999,999,999, which fits in an int before widening to long.
		population = (int) (Math.random() * 1e9);
		// Gives 1 to 99 witnesses, or 1 to population when population is below 99. For example,
		// population 5 gives 1 to 5, and population 0 gives exactly 1.
		requiredWitnesses = 1 + ((int) (Math.random() * Math.min(99,  population)));
		// Gives 0, 1 or 2.
		plotMode = (int) (Math.random() * 3);
		deltaTVersion = (int) (Math.random() * 2);
		// random * 4 truncates to 0..3, so precision falls in -1..2.
		precision = (int) (Math.random() * 4.0) - 1;
		// Start year falls in -25000..24999.
		tableStart = (int) (Math.random()*50000.0)-25000;
		// End year falls between tableStart and 24999, so tableEnd is never below tableStart. For
		// example, start 20000 gives 20000 + (int)(r * 5000), that is 20000..24999.
		tableEnd = (int) (Math.random()*(25000-tableStart))+tableStart;
		tableGregorian = Math.random() >= 0.5;
		defaultToNow = Math.random() >= 0.5;
		allowRandom = true;
		// Picks a uniform size in MIN_FONT_SIZE..maxFontSize inclusive; the + 1 lets maxFontSize
		// itself be chosen. With maxFontSize 16, 8 + (int)(r * 9) gives 8..16.
		this.setFontSize(MIN_FONT_SIZE + (int) (Math.random() * (maxFontSize - MIN_FONT_SIZE + 1)));
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getMoonCalcMode() {
		return moonCalcMode;
	}

	public void setMoonCalcMode(int moonCalcMode) {
		this.moonCalcMode = moonCalcMode;
	}

	public int getPlotMode() {
		return plotMode;
	}
	
	public int getDeltaTVersion() {
		return deltaTVersion;
	}
	
	public void setDeltaTVersion(int deltaTVersion) {
		this.deltaTVersion = deltaTVersion;
	}

	public void setPlotMode(int plotMode) {
		this.plotMode = plotMode;
	}
	
	public boolean isIncludeWomen() {
		return includeWomen;
	}

	public void setIncludeWomen(boolean includeWomen) {
		this.includeWomen = includeWomen;
	}
	
	public boolean isDefaultToNow() {
		return defaultToNow;
	}

	public void setDefaultToNow(boolean defaultToNow) {
		this.defaultToNow = defaultToNow;
	}

	public int getRequiredWitnesses() {
		return requiredWitnesses;
	}

	/**
	 * Sets requiredWitnesses, the value read back by getRequiredWitnesses.
	 */
	public void setNumberOfWitnesses(int numberOfWitnesses) {
		this.requiredWitnesses = numberOfWitnesses;
	}
	
	public long getPopulation() {
		return population;
	}

	public void setPopulation(long population) {
		this.population = population;
	}
	
	public int getTableStart(){
		return tableStart;
	}
	
	public void setTableStart(int tableStart){
		this.tableStart=tableStart;
	}
	
	public int getTableEnd() {
		return tableEnd;
	}

	public void setTableEnd(int tableEnd){
		this.tableEnd=tableEnd;
	}
	
	public boolean getTableGregorian() {
		return tableGregorian;
	}

	public void setTableGregorian(boolean tableGregorian){
		this.tableGregorian=tableGregorian;
	}
	
	public void setAllowRandom(boolean allowRandom) {
		this.allowRandom = allowRandom;
	}
	
	public boolean isAllowRandom() {
		return allowRandom;
	}
	
	public String toString() {
		return new StringBuilder("Precision: ").append(precision).append(", Moon calculation mode: ").
				append(moonCalcMode).append(", Plot mode: ").append(plotMode).append(", Number of required witnesses: ").
				append(requiredWitnesses).append(", Include women: ").append(includeWomen).
				append(", Population: ").append(population). append(", Table start: ").append(tableStart).
				append(", Table end: ").append(tableEnd). append(", Gregorian: ").append(tableGregorian).
				append(", Default to now on startup: ").append(defaultToNow).append(", Allow random test: ").append(allowRandom).
				append(", Font size: ").append(fontSize).toString();
	}

	/**
	 * Ratio between current and default font sizes
	 * Used for GUI resizing
	 * @return font size ratio
	 */
	public double fontRatio() {
		// Divides as a double, so 18 points gives 18 / 12 = 1.5 and 8 points gives about 0.67.
		// ObserverWindow passes this ratio to addSprings to scale its layout.
		try {
			return ((double) this.fontSize) / DEFAULT_FONT_SIZE;
		} catch (Exception e) {
			return 1.0;
		}
	}
	
	/**
	 * Sets new font size and correspondingly relevant fonts
	 * @param fontSize
	 */
	public void setFontSize(int fontSize) {
		// Dialog is a Java logical font family that the platform maps to a real font. Both styles
		// are rebuilt together so getFont and getBoldFont always match fontSize.
		this.fontSize = fontSize;
		font = new Font("Dialog", Font.PLAIN, fontSize);
		boldFont = new Font("Dialog", Font.BOLD, fontSize);
	}

	/**
	 * Returns the font size
	 * @return font size
	 */
	public int getFontSize() {
		return fontSize;
	}
	
	/**
	 * Returns the font determined by this object
	 * @return font
	 */
	public Font getFont() {
		return font;
	}
	
	/**
	 * Bold counterpart of getFont, rebuilt alongside it by setFontSize.
	 */
	public Font getBoldFont() {
		return boldFont;
	}
	
}
