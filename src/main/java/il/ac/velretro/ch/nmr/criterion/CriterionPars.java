package il.ac.velretro.ch.nmr.criterion;

import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

/**
 * A visibility criterion is either a predefined type, which fixes all six measure fields, or
 * USER_DEFINED, where the caller supplies them. The saved fields keep the caller's custom values
 * while a predefined type is set.
 */
public class CriterionPars {

	// custom criterion values, kept while a predefined criterion is set
	int savedDarkness;
	int savedMeasTo;
	int savedBrightness;
	int savedMeasFrom;
	double savedWhenProportion;
	int savedWhenUnit;

	// criterion types
	int criterionType;
	public static final int USER_DEFINED = 0;
	public static final int PHOTOMETRIC = 1;
	public static final int DALT_WIDTH = 2;
	public static final int MAIMONIDES = 3;
	public static final int ILYAS = 4;
	public static final int YALLOP = 5;
	public static final int SAAO = 6;
	public static final int KARAITE = 7;

	// darkness measures
	int darkness;
	public static final int LAG_TIME = 0;
	public static final int KESHET_REIYAH = 1;
	public static final int DALT = 2;
	public static final int SKY_BRIGHTNESS = 3;

	// measured to
	int measTo;
	public static final int CENTER = 0;
	public static final int LIMB = 1;
	public static final int MID_CRESCENT = 2;

	// moon brightness measures
	int brightness;
	public static final int AGE = 0;
	public static final int OREKH_RISHON = 1;
	public static final int ELONGATION = 2;
	public static final int CRESCENT_WIDTH = 3;
	public static final int ILLUMINATION = 4;
	public static final int ILLUMINATION_PER_SQUARE_DISTANCE = 5;
	public static final int MAGNITUDE = 6;

	// measured from
	int measFrom;
	public static final int GEOCENTRIC = 0;
	public static final int TOPOCENTRIC = 1;
	public static final int YALLOP_TOPOCENTRIC = 2;
	public static final int APPARENT = 3;

	// indices into the last dimension of PARAMETERS
	public static final int FACTOR = 0;
	public static final int LOW_LIMIT = 1;
	public static final int RANGE = 2;
	public static final int OFFSET = 3;
	public static final int SLOPE = 4;

	/**
	 * Shape is 6 x 3 x 4 x 5. The last dimension is read through FACTOR, LOW_LIMIT, RANGE, OFFSET
	 * and SLOPE.
	 */
	public static final double[][][][] PARAMETERS = {
			{
					{ { -0.1751, 19.9617, 51.3921, -4.8527, 2.0791 }, { -0.1721, 20.035, 51.3921, -4.8397, 2.0737 },
							{ -0.1721, 20.035, 51.3921, -4.8397, 2.0737 }, { -0.1721, 20.035, 51.3921, -4.8397, 2.0737 } },
					{ { -0.04385, 4.9992, 12.8706, -4.8527, 2.0791 }, { -0.0431, 5.0173, 12.9287, -4.8397, 2.0737 },
							{ -0.0431, 5.0173, 12.9287, -4.8397, 2.0737 }, { -0.0431, 5.0173, 12.9287, -4.8397, 2.0737 } },
					{ { 0.1436, 10.6946, 8.133, -5.4364, 2.0459 }, { 0.1432, 9.487, 8.2196, -5.5467, 2.0763 },
							{ 0.1436, 10.6946, 8.133, -5.4634, 2.0459 }, { 0.1415, 9.5611, 8.1545, -5.5467, 2.0685 } } },
			{
					{ { -0.3335, 21.0094, 50.5128, -4.7902, 2.013 }, { -0.3237, 21.3435, 50.6118, -4.7932, 2.0167 },
							{ -0.3237, 21.3435, 50.6118, -4.7932, 2.0167 }, { -0.3237, 21.3435, 50.6118, -4.7932, 2.0167 } },
					{ { -0.08338, 5.2524, 12.6282, -4.7902, 2.013 }, { -0.08328, 5.2418, 12.6261, -4.8232, 2.0421 },
							{ -0.08328, 5.2418, 12.6261, -4.7898, 2.0127 }, { -0.08328, 5.2418, 12.6261, -4.7898, 2.0127 } },
					{ { 0.2731, 11.1014, 7.6907, -5.4085, 1.5898 }, { 0.2689, 9.8243, 7.7402, -5.4325, 2.0018 },
							{ 0.2731, 11.1014, 7.6907, -5.4085, 1.9858 }, { 0.2657, 9.8944, 7.6807, -5.4233, 1.9944 } } },
			{
					{ { -0.3161, 21.2028, 50.5746, -4.8119, 2.0455 }, { -0.3058, 21.4855, 50.7178, -4.8169, 2.0498 },
							{ -0.3058, 21.4855, 50.7178, -4.8169, 2.0498 }, { -0.3058, 21.4855, 50.7178, -4.8169, 2.0498 } },
					{ { -0.07903, 5.3007, 12.6437, -4.8119, 2.0455 }, { -0.07646, 5.3714, 12.6795, -4.8169, 2.0498 },
							{ -0.07646, 5.3714, 12.6795, -4.8169, 2.0498 }, { -0.07646, 5.3714, 12.6795, -4.8169, 2.0498 } },
					{ { 0.2589, 11.0899, 7.4932, -5.3697, 1.9135 }, { 0.254, 9.9643, 7.3943, -5.3515, 1.8925 },
							{ 0.2589, 11.0899, 7.4932, -5.3697, 1.9135 }, { 0.251, 10.0328, 7.3388, -5.3248, 1.8858 } } },
			{
					{ { -6.4786, 21.417, 50.3741, -4.7996, 2.0324 }, { -6.2728, 21.6802, 50.5218, -4.8047, 2.0372 },
							{ -6.2728, 21.6802, 50.5218, -4.8047, 2.0372 }, { -6.2728, 21.6802, 50.5218, -4.8047, 2.0372 } },
					{ { -1.6196, 5.3542, 12.5935, -4.7996, 2.0324 }, { -1.5682, 5.4201, 12.6305, -4.8047, 2.372 },
							{ -1.5682, 5.4201, 12.6305, -4.8047, 2.372 }, { -1.5682, 5.4201, 12.6305, -4.8047, 2.372 } },
					{ { 5.3052, 10.9145, 7.6574, -5.4159, 1.9598 }, { 5.2101, 9.8723, 7.4873, -5.3795, 1.9196 },
							{ 3.9432, 9.6435, 7.5234, -5.5242, 2.1235 }, { 4.8954, 10.1044, 7.1972, -5.3524, 1.8293 } } },
			{
					{ { -3.6701, 21.1516, 50.5769, -4.8452, 2.0747 }, { -3.5479, 21.4404, 50.7203, -4.817, 2.0499 },
							{ -3.5479, 21.4404, 50.7203, -4.817, 2.0499 }, { -3.5479, 21.4404, 50.7203, -4.817, 2.0499 } },
					{ { -0.9175, 11.1318, 12.6442, -4.8121, 2.0455 }, { -0.876, 5.3601, 12.6795, -4.817, 2.0499 },
							{ -0.876, 5.3601, 12.6795, -4.817, 2.0499 }, { -0.876, 5.3601, 12.6795, -4.817, 2.0499 } },
					{ { 3.0054, 11.0899, 7.4913, -5.3707, 1.915 }, { 2.9468, 9.9994, 7.3945, -5.3529, 1.8943 },
							{ 3.0044, 11.1339, 7.4959, -5.3704, 1.9144 }, { 2.9041, 9.9969, 7.3437, -5.3452, 1.8884 } } },
			{
					{ { -3.5577, 21.6668, 50.1825, -4.7871, 2.0195 }, { -3.4498, 21.907, 50.3334, -4.7924, 2.0267 },
							{ -3.4498, 21.907, 50.3334, -4.7924, 2.0267 }, { -3.4498, 21.907, 50.3334, -4.7924, 2.0267 } },
					{ { -0.8894, 5.4167, 12.5456, -4.7871, 2.0195 }, { -0.8624, 5.4767, 12.5833, -4.7924, 2.0267 },
							{ -0.8624, 5.4767, 12.5833, -4.7924, 2.0267 }, { -0.8624, 5.4767, 12.5833, -4.7924, 2.0267 } },
					{ { 2.9134, 10.71, 7.8143, -5.4558, 1.9994 }, { 2.8653, 9.6839, 7.6438, -5.4196, 1.9584 },
							{ 2.9123, 10.7117, 7.8189, -5.4554, 1.9987 }, { 2.8259, 9.7071, 7.572, -5.4071, 1.9476 } } } };

	public static final double[] LAG_ADJUSTMENT = { 0.7889, 0.3039, -0.0387, -0.0448, -0.1771 };
	public static final double MIN_TO_LAG = 0.0155;
	public static final double DEG_TO_LAG = 0.232;
	public static final double APPARENT_SHIFT = 0.17;

	// when to measure visibility
	double whenProportion;
	int whenUnit;
	public static final int SUN_DEGREES = 0;
	public static final int MINUTES = 1;
	public static final int FRACTION_OF_LAG_GEO = 2;
	public static final int FRACTION_OF_LAG_APP = 3;

	public static final double MIN_SUN_BELOW = -5.0;
	public static final double MAX_SUN_BELOW = 10.0;
	public static final double MIN_MINUTES = -15.0;
	public static final double MAX_MINUTES = 45.0;
	public static final double MIN_FRACTION = -0.5;
	public static final double MAX_FRACTION = 1.5;
	public static final double BEST_WHEN = 0.64;
	public static final double MAIMONIDES_WHEN = 20.0;
	public static final double YALLOP_WHEN = 0.444444444444444;
	public static final double OTHER_WHEN = 0.0;

	public static final String CRITERION_TYPE_KEY = "criterionType";
	public static final String DARKNESS_KEY = "darkness";
	public static final String MEAS_TO_KEY = "measTo";
	public static final String BRIGHTNESS_KEY = "brightness";
	public static final String MEAS_FROM_KEY = "measFrom";
	public static final String WHEN_PROPORTION_KEY = "whenProportion";
	public static final String WHEN_UNIT_KEY = "whenUnit";

	public static final double MAIMONIDES_MIN_LAT = 29.0;
	public static final double MAIMONIDES_MAX_LAT = 35.0;

	/**
	 * Constructor with parameters. Sets the criterion to custom from given parameters
	 * 
	 * @param darkness
	 *            - type of time measure of visibility
	 * @param measTo
	 *            - angle to measure visibility
	 * @param brightness
	 *            - type of Moon illumination measure
	 * @param measFrom
	 *            - equation of time or coordinates for moon calculations
	 * @param whenProportion
	 *            - proportion of sun fall to measure visibility
	 * @param whenUnit
	 *            - units to measure sun fall
	 */
	public CriterionPars(int darkness, int measTo, int brightness, int measFrom,
			double whenProportion, int whenUnit) {

		setPars(darkness, measTo, brightness, measFrom, whenProportion, whenUnit);
	}

	/**
	 * Constructor with parameters. Sets the criterion is one of predefined types
	 * 
	 * @param criterionType
	 *            - the criterion type
	 * @throws Exception
	 *             - if criterionType is not a predefined type
	 */
	public CriterionPars(int criterionType) throws Exception {

		setPars(criterionType);
	}

	/**
	 * Constructor with parameters. Sets the given values and then the given criterion type
	 * 
	 * @param criterionType
	 *            - the criterion type. Set to 0 for custom criterion
	 * @param darkness
	 *            - type of time measure of visibility
	 * @param measTo
	 *            - angle to measure visibility
	 * @param brightness
	 *            - type of Moon illumination measure
	 * @param measFrom
	 *            - equation of time or coordinates for moon calculations
	 * @param whenProportion
	 *            - proportion of sun fall to measure visibility
	 * @param whenUnit
	 *            - units to measure sun fall
	 */
	public CriterionPars(int criterionType, int darkness, int measTo, int brightness, int measFrom,
			double whenProportion, int whenUnit) {

		// The given values become both current and saved values. criterionType is then overwritten
		// without applying its preset or checking it, so the fields keep the given values under
		// that type.
		setPars(darkness, measTo, brightness, measFrom, whenProportion, whenUnit);
		this.criterionType = criterionType;
	}

	/**
	 * Constructor without parameters. Sets the criterion to default parameter values
	 * 
	 * @throws Exception
	 */
	public CriterionPars() throws Exception {

		// Seven arguments go through the type-first setPars. DALT_WIDTH applies its preset, and
		// the same values are stored as the saved custom ones, so the custom view starts equal to
		// the preset.
		setPars(DALT_WIDTH, DALT, MID_CRESCENT, CRESCENT_WIDTH, APPARENT, BEST_WHEN, FRACTION_OF_LAG_GEO);
	}

	/**
	 * Method to check if the current criterion is default
	 * 
	 * @return - true: criterion is default, false otherwise
	 */
	public boolean isDefault() {

		// Reads the saved custom values rather than the current ones, matching what the
		// no-argument constructor stores. The double compare is exact.
		if (criterionType == DALT_WIDTH && savedDarkness == DALT && savedMeasTo == MID_CRESCENT
				&& savedBrightness == CRESCENT_WIDTH && savedMeasFrom == APPARENT
				&& savedWhenProportion == BEST_WHEN && savedWhenUnit == FRACTION_OF_LAG_GEO)
			return true;
		else
			return false;
	}

	/**
	 * Method to set random criterion
	 * 
	 * @throws Exception
	 */
	public void setRandomPars() throws Exception {

		// Half of the draws are USER_DEFINED.
		boolean userDefined = Math.random() >= 0.5;

		// Since r < 1, this yields 1 to TYPE_MODEL.length - 1, so USER_DEFINED is never drawn on
		// this branch.
		int criterionType =
				userDefined ? USER_DEFINED : (int) (Math.random() * (CriterionWindow.TYPE_MODEL.length - 1)) + 1;

		// Indices drawn as (int) (r * (length - 1)) fall in 0 to length - 2 of each model, here
		// and for the four measures below.
		int whenUnit = (int) (Math.random() * (CriterionWindow.WHEN_MODEL.length - 1));

		// whenProportion is drawn uniformly from limits[0] up to, but not including, limits[1] for
		// the chosen unit.
		double[] limits = CriterionWindow.whenLimits(whenUnit);

		setPars(criterionType, (int) (Math.random() * (CriterionWindow.DARKNESS_MODEL.length - 1)),
				(int) (Math.random() * (CriterionWindow.MEASURED_TO_MODEL.length - 1)),
				(int) (Math.random() * (CriterionWindow.BRIGHTNESS_MODEL.length - 1)),
				(int) (Math.random() * (CriterionWindow.MEASURED_FROM_MODEL.length - 1)),
				Math.random() * (limits[1] - limits[0]) + limits[0], whenUnit);
	}

	// methods to provide values of the fields
	public int getCriterionType() {
		return criterionType;
	}

	public int getDarkness() {
		return darkness;
	}

	public String getDarknessKey() {
		// darkness is used directly as an index, so it must lie inside DARKNESS_MODEL or this
		// throws ArrayIndexOutOfBoundsException.
		return CriterionWindow.DARKNESS_MODEL[darkness];
	}

	public int getMeasTo() {
		return measTo;
	}

	public int getBrightness() {
		return brightness;
	}

	public String getBrightnessKey() {
		// brightness must likewise be a valid index into BRIGHTNESS_MODEL.
		return CriterionWindow.BRIGHTNESS_MODEL[brightness];
	}

	public int getMeasFrom() {
		return measFrom;
	}

	public double getWhenProportion() {
		return whenProportion;
	}

	public int getWhenUnit() {
		return whenUnit;
	}

	// methods to provide saved values of some fields (custom values kept while a predefined criterion is set)
	public int getSavedDarkness() {
		return savedDarkness;
	}

	public int getSavedMeasTo() {
		return savedMeasTo;
	}

	public int getSavedBrightness() {
		return savedBrightness;
	}

	public int getSavedMeasFrom() {
		return savedMeasFrom;
	}

	public double getSavedWhenProportion() {
		return savedWhenProportion;
	}

	public int getSavedWhenUnit() {
		return savedWhenUnit;
	}

	/**
	 * Set given criterion
	 * 
	 * @param criterionType
	 *            - the criterion type. Set to 0 for custom criterion
	 * @param darkness
	 *            - type of time measure of visibility
	 * @param measTo
	 *            - angle to measure visibility
	 * @param brightness
	 *            - type of Moon illumination measure
	 * @param measFrom
	 *            - equation of time or coordinates for moon calculations
	 * @param whenProportion
	 *            - proportion of sun fall to measure visibility
	 * @param whenUnit
	 *            - units to measure sun fall
	 * @throws Exception
	 */
	public void setPars(int criterionType, int darkness, int measTo, int brightness, int measFrom,
			double whenProportion, int whenUnit) throws Exception {

		// USER_DEFINED copies the arguments into both current and saved fields. Any other type
		// takes its preset values, and the arguments are kept only as saved values.
		if (criterionType == USER_DEFINED) {
			setPars(darkness, measTo, brightness, measFrom, whenProportion, whenUnit);
		} else {
			// Runs before the saved fields are written, so an unknown type throws before they
			// change.
			setPars(criterionType);

			// keep saved values
			savedDarkness = darkness;
			savedMeasTo = measTo;
			savedBrightness = brightness;
			savedMeasFrom = measFrom;
			savedWhenProportion = whenProportion;
			savedWhenUnit = whenUnit;
		}
	}

	/**
	 * Set given criterion and keep custom criterion values
	 * 
	 * @param darkness
	 *            - type of time measure of visibility
	 * @param measTo
	 *            - angle to measure visibility
	 * @param brightness
	 *            - type of Moon illumination measure
	 * @param measFrom
	 *            - equation of time or coordinates for moon calculations
	 * @param whenProportion
	 *            - proportion of sun fall to measure visibility
	 * @param whenUnit
	 *            - units to measure sun fall
	 */
	public void setPars(int darkness, int measTo, int brightness, int measFrom,
			double whenProportion, int whenUnit) {

		// Any call here turns the criterion into USER_DEFINED, even if a predefined type was set
		// before.
		criterionType = USER_DEFINED;

		this.darkness = darkness;
		this.measTo = measTo;
		this.brightness = brightness;
		this.measFrom = measFrom;
		this.whenProportion = whenProportion;
		this.whenUnit = whenUnit;

		// also keep custom criterion values
		savedDarkness = darkness;
		savedMeasTo = measTo;
		savedBrightness = brightness;
		savedMeasFrom = measFrom;
		savedWhenProportion = whenProportion;
		savedWhenUnit = whenUnit;

		return;
	}

	/**
	 * Set one of the predefined criteria
	 * 
	 * @param criterionType
	 *            - the criterion type
	 * 
	 * @throws Exception
	 *             - if criterionType is not a predefined type
	 */
	public void setPars(int criterionType) throws Exception {

		// set the criterion type
		this.criterionType = criterionType;

		// The type is stored before this switch. An unknown value therefore throws with
		// criterionType already changed, while the measure fields keep their earlier values. Saved
		// values are never touched here.
		switch (criterionType) {
		case PHOTOMETRIC:
			this.darkness = SKY_BRIGHTNESS;
			this.measTo = CENTER;
			this.brightness = MAGNITUDE;
			this.measFrom = APPARENT;
			this.whenProportion = BEST_WHEN;
			this.whenUnit = FRACTION_OF_LAG_GEO;
			break;
		case DALT_WIDTH:
			this.darkness = DALT;
			this.measTo = MID_CRESCENT;
			this.brightness = CRESCENT_WIDTH;
			this.measFrom = APPARENT;
			this.whenProportion = BEST_WHEN;
			this.whenUnit = FRACTION_OF_LAG_GEO;
			break;
		case MAIMONIDES:
			this.darkness = KESHET_REIYAH;
			this.measTo = CENTER;
			this.brightness = OREKH_RISHON;
			this.measFrom = GEOCENTRIC;
			this.whenProportion = MAIMONIDES_WHEN;
			this.whenUnit = MINUTES;
			break;
		case ILYAS:
			this.darkness = DALT;
			this.measTo = CENTER;
			this.brightness = ELONGATION;
			this.measFrom = GEOCENTRIC;
			this.whenProportion = OTHER_WHEN;
			this.whenUnit = SUN_DEGREES;
			break;
		case YALLOP:
			this.darkness = DALT;
			this.measTo = CENTER;
			this.brightness = CRESCENT_WIDTH;
			this.measFrom = YALLOP_TOPOCENTRIC;
			this.whenProportion = YALLOP_WHEN;
			this.whenUnit = FRACTION_OF_LAG_GEO;
			break;
		// Uses the same measures as ILYAS. Only whenUnit differs, so the 0.0 proportion counts as
		// a lag fraction instead of sun degrees.
		case SAAO:
			this.darkness = DALT;
			this.measTo = CENTER;
			this.brightness = ELONGATION;
			this.measFrom = GEOCENTRIC;
			this.whenProportion = OTHER_WHEN;
			this.whenUnit = FRACTION_OF_LAG_GEO;
			break;
		case KARAITE:
			this.darkness = LAG_TIME;
			this.measTo = CENTER;
			this.brightness = ILLUMINATION;
			this.measFrom = GEOCENTRIC;
			this.whenProportion = OTHER_WHEN;
			this.whenUnit = FRACTION_OF_LAG_GEO;
			break;
		default:
			throw new Exception("Invalid criterionType in CriterionPars");
		}

		return;
	}

	/**
	 * Get extra precision of input before $when$ parameter, depending on the units used
	 * 
	 * @param whenUnit
	 *            - units of the parameter
	 * @return - the added precision
	 */
	public int extraWhenPrecision(int whenUnit) {

		int extraPrecision = 0;

		// the precision follows the saved units
		switch (savedWhenUnit) {
		// Sun degrees add one digit, minutes none, and both lag fractions two. Any other saved
		// unit adds none.
		case SUN_DEGREES:
			extraPrecision = 1;
			break;
		case MINUTES:
			extraPrecision = 0;
			break;
		case FRACTION_OF_LAG_GEO:
		case FRACTION_OF_LAG_APP:
			extraPrecision = 2;
			break;
		}

		return extraPrecision;
	}

	/**
	 * Get a printable representation of this criterionPars object
	 * 
	 * @return - the printable string
	 */
	public String toString(int precision, ResourceBundle messages) {

		// An unknown criterionType leaves this empty. Inside USER_DEFINED, an unknown measure code
		// adds only its label. Every key must exist in messages, since ResourceBundle.getString
		// throws MissingResourceException otherwise.
		String result = "";

		// Predefined types print only their name; the measure fields are spelled out only for
		// USER_DEFINED.
		switch (criterionType) {
		case USER_DEFINED:

			// criterion type
			result += messages.getString("userDefined") + ", ";

			// darkness
			result += messages.getString("darkness") + " ";

			switch (darkness) {
				case LAG_TIME:
					result += messages.getString("lagTime");
					break;
				case KESHET_REIYAH:
					result += messages.getString("keshetReiyah");
					break;
				case DALT:
					result += messages.getString("dalt");
					break;
				case SKY_BRIGHTNESS:
					result += messages.getString("skyBrightness");
					break;
			}

			// measured to
			result += ", " + messages.getString("measuredTo") + " ";

			switch (measTo) {
				case CENTER:
					result += messages.getString("center");
					break;
				case LIMB:
					result += messages.getString("limb");
					break;
				case MID_CRESCENT:
					result += messages.getString("midCrescent");
					break;
			}

			// moon brightness
			result += ", " + messages.getString("moonBrightness") + " ";

			switch (brightness) {

				case AGE:
					result += messages.getString("age");
					break;
				case OREKH_RISHON:
					result += messages.getString("orekhRishon");
					break;
				case ELONGATION:
					result += messages.getString("elongation");
					break;
				case CRESCENT_WIDTH:
					result += messages.getString("crescentWidth");
					break;
				case ILLUMINATION:
					result += messages.getString("illumination");
					break;
				case ILLUMINATION_PER_SQUARE_DISTANCE:
					result += messages.getString("illuminationSqD");
					break;
				case MAGNITUDE:
					result += messages.getString("magnitude");
					break;
			}

			// measured from
			result += ", " + messages.getString("measuredFrom") + " ";

			switch (measFrom) {
				case GEOCENTRIC:
					result += messages.getString("geocentric");
					break;
				case TOPOCENTRIC:
					result += messages.getString("topocentric");
					break;
				case YALLOP_TOPOCENTRIC:
					result += messages.getString("yallop") + " " + messages.getString("topocentric");
					break;
				case APPARENT:
					result += messages.getString("apparent");
					break;
			}

			// when
			String whenNo = MathUtil.strRound(whenProportion, precision + extraWhenPrecision(whenUnit), MathUtil.HALF_EVEN);

			// The rounding precision is precision plus the unit's extra digits, for example 1 + 2
			// = 3 for a lag fraction.
			result += ", " + messages.getString("when") + " ";

			switch (whenUnit) {
				case SUN_DEGREES:
					// The number sits between two message parts, so a translation can place text
					// on both sides.
					result += messages.getString("degBelow1") + whenNo + messages.getString("degBelow2");
					break;
				case MINUTES:
					result += whenNo + " " + messages.getString("minAfter");
					break;
				case FRACTION_OF_LAG_GEO:
					result += whenNo + " " + messages.getString("fractionLagGeo");
					break;
				case FRACTION_OF_LAG_APP:
					result += whenNo + " " + messages.getString("fractionLagApp");
					break;
			}

			break;

		case PHOTOMETRIC:
			result += messages.getString("photometric");
			break;

		case DALT_WIDTH:
			result += messages.getString("daltWidth");
			break;

		case MAIMONIDES:
			result += messages.getString("maimonides");
			break;

		case ILYAS:
			result += messages.getString("ilyas");
			break;

		case YALLOP:
			result += messages.getString("yallop");
			break;

		case SAAO:
			result += messages.getString("saao");
			break;

		case KARAITE:
			result += messages.getString("karaite");
			break;
		}

		return result;
	}
}
