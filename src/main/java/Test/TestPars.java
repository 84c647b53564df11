/*
 * Holds one set of test settings: an evening-or-morning flag plus three integer codes for
 * database, criterion and apparition, each from the constant groups below. Both constructors route
 * through setPars, which replaces any code outside its group's range with that group's default.
 * setRandomPars draws every field within the same ranges. The isDefault overloads compare settings
 * with the defaults, isChanged compares given values with the current ones, and toString prints
 * the raw codes.
 */
package Test;

import il.ac.velretro.chem.nmr.utils.MathUtil;

public class TestPars {

	public static final boolean DEFAULT_EVENING = true;

	public static final String EVENING_KEY = "evening";

	public static final int NEW_MOON_SOC = 0;
	public static final int SAAO = 1;
	public static final int BOTH_DATABASES = 2;
	public static final int DEFAULT_DATABASE = NEW_MOON_SOC;

	public static final String DATABASE_KEY = "database";

	public static final int NONE = 0;
	public static final int PHOTOMETRIC = 1;
	public static final int BY_CRITERION = 2;
	public static final int DEFAULT_CRITERION = BY_CRITERION;

	public static final String CRITERION_KEY = "criterion";

	/**
	 * Apparition codes run from HIGHER to INCLUDE_BAD. setPars and setRandomPars take INCLUDE_BAD
	 * as the top of the range, so a new code placed above it would be rejected or never drawn
	 * unless both are updated.
	 */
	public static final int HIGHER = 0;
	public static final int LOWER = 1;
	public static final int BOTH_APPEARANCES = 2;
	public static final int EITHER = 3;
	public static final int SEEN = 4;
	public static final int NOT_SEEN = 5;
	public static final int ALL = 6;
	public static final int BINOCULARS = 7;
	public static final int NOT_BINOCULARS = 8;
	public static final int DIFFICULT = 9;
	public static final int INCLUDE_BAD = 10;

	public static final int DEFAULT_APPARITION = HIGHER;

	public static final String APPARITION_KEY = "apparition";

	boolean evening;
	int dataBase;
	int criterion;
	int apparition;

	// set default testPars
	public TestPars() {
		setPars(DEFAULT_EVENING, DEFAULT_DATABASE, DEFAULT_CRITERION, DEFAULT_APPARITION);
	}

	// set given testPars
	public TestPars(boolean evening, int dataBase, int criterion, int apparition) {

		setPars(evening, dataBase, criterion, apparition);
	}

	// set given testPars
	public void setPars(boolean evening, int dataBase, int criterion, int apparition) {

		this.evening = evening;
		// Out-of-range codes are not an error. For example, a database of 5, above BOTH_DATABASES,
		// is stored as DEFAULT_DATABASE.
		this.dataBase =
				MathUtil.between(dataBase, NEW_MOON_SOC, BOTH_DATABASES, true, true) ? dataBase
						: DEFAULT_DATABASE;
		this.criterion =
				MathUtil.between(criterion, NONE, BY_CRITERION, true, true) ? criterion : DEFAULT_CRITERION;
		this.apparition =
				MathUtil.between(apparition, HIGHER, INCLUDE_BAD, true, true) ? apparition
						: DEFAULT_APPARITION;
	}

	// set a random testPars
	public void setRandomPars() {

		this.evening = Math.random() >= 0.5;
		// Math.random() lies in [0,1). Times 3 this gives [0,3), and the cast truncates it to 0, 1
		// or 2, each with equal chance.
		this.dataBase = (int) (Math.random() * (BOTH_DATABASES + 1));
		this.criterion = (int) (Math.random() * (BY_CRITERION + 1));
		// Multiplying by 11 covers the codes 0 through 10, so INCLUDE_BAD can be drawn.
		this.apparition = (int) (Math.random() * (INCLUDE_BAD + 1));
	}

	// check if the current testPars is the default one
	public boolean isDefault() {

		if (this.evening == DEFAULT_EVENING && this.dataBase == DEFAULT_DATABASE
				&& this.criterion == DEFAULT_CRITERION && this.apparition == DEFAULT_APPARITION)
			return true;
		else
			return false;
	}

	// check if the given testPars is the default one
	public boolean isDefault(boolean evening, int dataBase, int criterion, int apparition) {

		// Ignores this object's fields and tests only the given values.
		if (evening == DEFAULT_EVENING && dataBase == DEFAULT_DATABASE && criterion == DEFAULT_CRITERION
				&& apparition == DEFAULT_APPARITION)
			return true;
		else
			return false;
	}

	// check if the given testPars is different from the current one
	public boolean isChanged(boolean evening, int dataBase, int criterion, int apparition) {

		// Returns true if any one of the four values differs. Passing back the current getter
		// values yields false.
		if (evening != this.evening || dataBase != this.dataBase || criterion != this.criterion
				|| apparition != this.apparition)
			return true;
		else
			return false;
	}

	// methods to provide the values of the fields
	public boolean isEvening() {
		return evening;
	}

	public int getDataBase() {
		return dataBase;
	}

	public int getCriterion() {
		return criterion;
	}

	public int getApparition() {
		return apparition;
	}

	/**
	 * Get a printable representation of this TestPars object
	 * 
	 * @return - the printable string
	 */
	@Override
	public String toString() {

		// Database, criterion and apparition are printed as their numeric codes, not their
		// constant names.
		return
				(this.evening ? "New/evening" : "Old/morning") + ", Database: " + this.dataBase
						+ ", Crtierion: " + this.criterion + ", Apparition: " + this.apparition;
	}

}
