package il.ac.velretro.chem.nmr.utils;

public class MathUtil {

    public final static int INVALID_INDEX = -1;
	public final static int FLOOR = 0, CEILING = 1, HALF_EVEN = 2;  // Modes for rounding functions
    public final static double SQRT2 = 1.41421356237310;  // Square root of 2

	public static boolean between(int value, int min, int max, boolean includeMin, boolean includeMax) {

		return (value > min || (value == min && includeMin)) && (value < max || (value == max && includeMax));
	}

    /**
     * A NaN value or bound makes every comparison false, so the result is false.
     */
    public static boolean between(double value, double min, double max, boolean includeMin, boolean includeMax) {

        return (value > min || (value == min && includeMin)) && (value < max || (value == max && includeMax));
    }

    /**
     * Text that does not parse as a double gives false rather than an exception.
     */
    public static boolean between(String value, double min, double max, boolean includeMin, boolean includeMax) {

		if (!isDouble(value))
			return false;
		double d = Double.parseDouble(value);
		return (d > min || (d == min && includeMin)) && (d < max || (d == max && includeMax));
	}


	public static boolean between(String value, long min, long max, boolean includeMin, boolean includeMax) {

		if (!isLong(value))
			return false;
		// The parsed long is widened to double, so values beyond 2^53 are compared after rounding.
		double d = Long.parseLong(value);
		return (d > min || (d == min && includeMin)) && (d < max || (d == max && includeMax));
	}

    public static boolean isInt(String value) {

        try {
            Integer.parseInt(value);
            return true;
        }
        catch (NumberFormatException nfe) {
            return false;
        }
    }

    public static boolean isLong(String value) {

        try {
            Long.parseLong(value);
            return true;
        }
        catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Double.parseDouble accepts surrounding whitespace, "NaN" and "Infinity"; a null string
     * throws NullPointerException, which is not caught here.
     */
    public static boolean isDouble(String value) {

        try {
            Double.parseDouble(value);
            return true;
        }
        catch (NumberFormatException nfe) {
            return false;
        }
    }

	public static double round(final double x, final int precision, final int mode) throws ArithmeticException {
		// Rounds a number to the given precision, according to given mode
		if (mode != FLOOR && mode != CEILING && mode != HALF_EVEN)
			throw new ArithmeticException("MathUtil.round invalid mode: " + mode);
		// HALF_EVEN adds 0.5 before flooring, so halves round up: 2.345 at precision 2 gives
		// floor(235.0) / 100 = 2.35.
		double offset = (mode == HALF_EVEN) ? 0.5 : 0;
		double retVal;
		// Negative precision rounds to tens, hundreds and so on: 123 at precision -1 gives
		// floor(12.3) * 10 = 120.
		if (precision >= 0) { // find minimum unit to round
			// powInt stays within int only for precision magnitudes up to 9.
			int pow10 = powInt(10, precision);
			retVal = (mode == CEILING ? Math.ceil(x * pow10) : Math.floor(x * pow10 + offset)) / pow10; // mul, round, div
		}
		else {
			int pow10 = powInt(10, -precision);
			retVal = (mode == CEILING ? Math.ceil(x / pow10) : Math.floor(x / pow10 + offset)) * pow10; // div, round, mul
		}
		// An exact half that HALF_EVEN took up to an odd whole goes back to the even one: 2.5 gives 2.
		boolean backOne = (mode == HALF_EVEN && x + 0.5 == retVal && retVal % 2 == 1);
		return retVal - (backOne ? 1 : 0);
    }

	public static String strRound2(final double x, final int precision, final int mode) throws ArithmeticException {
		// Like round, but adds a leading zero if the value is below 10
		// and removes ".0" from integers
		double y = round(x, precision, mode);
		// Only the rounded value is tested, so 5 gives "05" and 3.5 gives "03.5".
		String retVal = (y < 10) ? "0" : "";
		if (y % 1 != 0)
			retVal += y;
		else
			retVal += (int) y;
		return retVal;
	}

	public static String strRound(final double x, final int precision, final int mode) throws ArithmeticException {
		// Like strRound2, but without the leading zero
		double y = round(x, precision, mode);
		return (y % 1 != 0 ? String.valueOf(y) : String.valueOf((int) y));
	}

	/**
	 * A negative power returns 0 rather than a fraction. Products wrap silently on int overflow.
	 */
	public static int powInt(final int base, final int power) {
		int retVal = 1;
		if (power < 0)
			return (0);
		for (int j = 0; j < power; j++)
			retVal *= base;
		return (retVal);
	}

	/**
	 * Negative powers divide: powDouble(2, -3) = 1 / 8 = 0.125. Power 0 gives 1.
	 */
	public static double powDouble(final double base, final int power) {
		double retVal = 1;
		for (int j = 0; j < power; j++)
			retVal *= base;
		for (int j = 0; j > power; j--)
			retVal /= base;
		return (retVal);
	}

	public static int maxVal(final int[] x) {

		// An empty array yields 0, which cannot be told apart from a real maximum of 0.
		if (x.length == 0)
			return 0;
		int max = x[0];
		for (int i = 1; i < x.length; i++)
			if (x[i] > max)
				max = x[i];
		return (max);
	}

	public static double square(final double x) {

		return x * x;
	}

	public static double interp(final double[] y, final double x) {
		// perform polynomial interpolation of an array of values (y) according to the parameter x
		// if y.length is 2, 3, or 5, performs linear, quadratic, or fourth-order polynomial interpolation
		// otherwise, retuns NaN
		switch (y.length) {
		case 2:
			// x is in index units: x = 0 gives y[0], x = 1 gives y[1], other values extrapolate.
			return (y[1] - y[0]) * x + y[0];
		case 3:
			// Quadratic through the points at x = 0, 1, 2; each term vanishes at the other two
			// nodes.
			return y[0] * (x - 1.0) * (x - 2.0) / 2.0 - y[1] * x * (x - 2.0) + y[2] * x * (x - 1.0) / 2.0;
		case 5:
			// Expanded around the middle sample, so x = 2 returns y[2] exactly.
			double x2 = x - 2.0;
			return y[2] + x2 / 2.0 * (y[3] - y[1]) + x2 * x2 / 2.0 * (y[3] - 2.0 * y[2] + y[1]) + x2 * (x2 * x2 - 1.0) / 12.0 * (y[4] - 2.0 * y[3] + 2.0 * y[1] - y[0]) + x2 * x2 * ( x2 * x2 - 1.0) / 24.0 * (y[4] - 4.0 * y[3] + 6.0 * y[2] - 4.0 * y[1] + y[0]);
		default:
			return Double.NaN;
		}
	}

	/**
	 * With english true, number must not be negative, since a negative remainder cannot index the
	 * suffix table.
	 */
	public static String ordinal(final int number, boolean english) {
		if (!english)
			return String.valueOf(number);
		final String[] sufixes = new String[] { "th", "st", "nd", "rd", "th", "th",
				"th", "th", "th", "th" };
		// 11, 12 and 13 take "th" in every hundred: 112 gives "112th", while 121 gives "121st".
		switch (number % 100) {
		case 11:
		case 12:
		case 13:
			return (number + "th");
		default:
			return (number + sufixes[number % 10]);
		}
	}

	/**
	 * The heapsort is not stable, so equal strings may land in either order. Null elements fail in
	 * compareTo.
	 */
	public static void sortStrings(String[] original, String[] sorted, int[] order, int[] inverseOrder) throws ArrayIndexOutOfBoundsException {
		// Heapsorts an array of Strings into the sorted array. All arrays must have
		// the same length.
		// The order array is so that sorted[i] = original[order[i]].
		// The inverseOrder array is the inverse permutation: order[inverseOrder[i]] = i.
		String rra;
		int rrb;
		int n = original.length;
		if (sorted.length != n || order.length != n || inverseOrder.length != n)
			throw new ArrayIndexOutOfBoundsException("Arrays of unequal length in sortStrings");
		boolean ready = false;
		// l starts at the last parent; while l > 0 the loop builds the heap, then ir shrinks as
		// the largest item moves to the end.
		int l = n / 2, ir = n - 1;
		int[] sortedOrder = new int[n];
		for (int i = 0; i < n; i++) {
			sorted[i] = original[i];
			order[i] = i;
		}
		if (n <= 1)
			ready = true; // array of length 1 is sorted for sure
		while (!ready) {
			if (l > 0) {
				rra = sorted[--l];
				rrb = order[l];
			} else {
				rra = sorted[ir];
				rrb = order[ir];
				sorted[ir] = sorted[0];
				order[ir] = order[0];
				if (--ir == 0) {
					sorted[0] = rra;
					order[0] = rrb;
					ready = true;
				}
			}
			if (!ready) {
				int i = l;
				// 0-based left child of position l, that is 2l + 1.
				int j = 2 * (l + 1) - 1;
				while (j <= ir) {
					if (j < ir) {
						if (sorted[j].compareTo(sorted[j + 1]) < 0)
							j++;
					}
					if (rra.compareTo(sorted[j]) < 0) {
						sorted[i] = sorted[j];
						order[i] = order[j];
						i = j;
						j = 2 * (j + 1) - 1;
					} else
						j = ir + 1;
					sorted[i] = rra;
					order[i] = rrb;
				}
			}
		}
		// Sorting the permutation back to 0..n-1 records where each index sits, which is the
		// inverse: order {2, 0, 1} gives inverseOrder {1, 2, 0}.
		sortIntegers(order, sortedOrder, inverseOrder);
	}

	private static void sortIntegers(final int[] original, int[] sorted, int[] order) throws ArrayIndexOutOfBoundsException {
		// Heapsorts an array of integers into the sorted array. The arrays must
		// have the same length.
		// The order array is so that sorted[i] = original[order[i]].
		int rra;
		int rrb;
		int n = original.length;
		if (sorted.length != n || order.length != n)
			throw new ArrayIndexOutOfBoundsException("Arrays of unequal length in sortStrings");
		boolean ready = false;
		int l = n / 2, ir = n - 1;
		for (int i = 0; i < n; i++) {
			sorted[i] = original[i];
			order[i] = i;
		}
		if (n <= 1)
			ready = true; // array of length 1 is sorted for sure
		while (!ready) {
			if (l > 0) {
				rra = sorted[--l];
				rrb = order[l];
			} else {
				rra = sorted[ir];
				rrb = order[ir];
				sorted[ir] = sorted[0];
				order[ir] = order[0];
				if (--ir == 0) {
					sorted[0] = rra;
					order[0] = rrb;
					ready = true;
				}
			}
			if (!ready) {
				int i = l;
				int j = 2 * (l + 1) - 1;
				while (j <= ir) {
					if (j < ir) {
						if (sorted[j] < sorted[j + 1])
							j++;
					}
					if (rra < sorted[j]) {
						sorted[i] = sorted[j];
						order[i] = order[j];
						i = j;
						j = 2 * (j + 1) - 1;
					} else
						j = ir + 1;
					sorted[i] = rra;
					order[i] = rrb;
				}
			}
		}
	}

	/**
	 * For positive b the result lies in [0, b): floorMod(-7, 3) = (-1 + 3) % 3 = 2. An int b of 0
	 * throws ArithmeticException.
	 */
	public static int floorMod(int a, int b) {
		return ((a % b) + b) % b;
	}

	public static double floorMod(double a, int b) {
		return ((a % b) + b) % b;
	}

	public static double floorMod(double a, double b) {
		return ((a % b) + b) % b;
	}

	/**
	 * Maps a into [-b/2, b/2): roundMod(350, 360) = (350 + 540) % 360 - 180 = -10. Adding 1.5 b
	 * keeps the dividend positive for any a % b.
	 */
	public static double roundMod(double a, int b) {
		return ((a % b) + 3 * (b / 2.0)) % b - b / 2.0;
	}

	public static double cosD(double x) {
		return Math.cos(Math.toRadians(x));
	}

	public static double sinD(double x) {
		return Math.sin(Math.toRadians(x));
	}

	public static double tanD(double x) {
		return Math.tan(Math.toRadians(x));
	}

	public static double atan2D(double y, double x) {
		return Math.toDegrees(Math.atan2(y, x));
	}

	public static double asinD(double x) {
		return Math.toDegrees(Math.asin(x));
	}

	public static double acosD(double x) {
		return Math.toDegrees(Math.acos(x));
	}

	/**
	 * The forward pass reuses d2y for the elimination factors and workSpace for the right-hand
	 * side; the backward loop substitutes. x must strictly increase, since its differences are
	 * divisors.
	 */
	public static double[] spline(double[] x, double[] y) throws Exception {
		// Computes the second derivatives of a function tabulated as x[0..n-1], y[0..n-1]
		// for cubic spline interpolation, with second derivatives of the extreme points as 0.
		// The returned array d2y[0..n-1] has the second derivatives.
		int n = x.length;
		if (n != y.length) throw new Exception("MathUtil.spline: arrays of unequal length");
		// An empty input returns the x array itself, not a new array.
		if (n == 0) return x;
		double[] d2y = new double[n];
		double[] workSpace = new double[n];
		d2y[0] = 0.0;
		workSpace[0] = 0.0;
		// With one or two points this loop never runs and every second derivative stays 0, giving
		// straight-line interpolation.
		for (int i = 1; i < n - 1; i++) {
			double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
			double p = sig * d2y[i - 1] + 2.0;
			d2y[i] = (sig - 1.0) / p;
			workSpace[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
			workSpace[i] = (6.0 * workSpace[i] / (x[i + 1] - x[i - 1]) - sig * workSpace[i - 1]) / p;
		}
		d2y[n - 1] = 0.0;
		for (int i = n - 2; i >= 0; i--)
			d2y[i] = d2y[i] * d2y[i + 1] + workSpace[i];
		return d2y;
	}

	public static double splint(double[] x, double[] y, double[] d2y, double xGiven) throws Exception {
		// Computes the spline interpolation of the points in arrays x, y, d2y for the value x = xGiven.
		// x[0..n-1] must be in ascending order. After running the spline routine, once can
		// run this routine as many times as needed.
		int n = x.length;
		if (n != y.length || n != d2y.length) throw new Exception("MathUtil.splint: arrays of unequal length");
		// Bisection keeps x[kLo] <= xGiven < x[kHi]; values outside the table extrapolate from the
		// end interval.
		int kLo = 0, kHi = n - 1, k;
		while (kHi - kLo > 1) {
			k = (kHi + kLo) / 2;
			if (x[k] > xGiven)
				kHi = k;
			else
				kLo = k;
		}
		// Only empty arrays reach this, since kHi then starts at -1. A single point gives h = 0
		// and fails below.
		if (kHi < 0 || kLo < 0) throw new Exception("MathUtil.splint: Bad kHi and kLo array.");
		double h = x[kHi] - x[kLo];
		if (h == 0.0) throw new Exception("MathUtil.splint: Bad x array.");
		// a and b are linear weights summing to 1; at xGiven = x[kLo] the result is y[kLo].
		double a = (x[kHi] - xGiven) / h;
		double b = (xGiven - x[kLo]) / h;
		return a * y[kLo] + b * y[kHi] + ((a * a * a - a) * d2y[kLo] + (b * b * b - b) * d2y[kHi]) * h * h / 6.0;
	}

    /**
     * Returns the angular distance in decimal degree units, between two coordinates on Earth
     *
     * @param latitude1
     * @param longitude1
     * @param latitude2
     * @param longitude2
     * @return angular distance
     */
    public static double angularDistance(double latitude1, double longitude1, double latitude2, double longitude2) {

        // acos(0.999995) is about 0.0032 radians, roughly 0.18 degrees.
        final double LARGE_COS = 0.999995; // above this, acos loses precision
        double cosSeparation = sinD(latitude1) * sinD(latitude2) + cosD(latitude1) * cosD(latitude2) * cosD(longitude1 - longitude2);
        if (between(cosSeparation, -1, LARGE_COS, false, true))
            return acosD(cosSeparation);
        if (cosSeparation > LARGE_COS) { // very close positions: use a flat approximation
            double squareDistance = square(longitude2 - longitude1) * square(Math.cos(Math.toRadians(latitude1 + latitude2) / 2.0)) + square(latitude1 - latitude2);
            if (squareDistance < 0)
                return 0;
            return (Math.sqrt(squareDistance));
        }
        // Reached when the cosine is at or below -1, including rounding past -1 where acos would
        // give NaN; NaN input also lands here.
        return 180; // opposite ends of the earth
    }

	public static double polynomial(double parameter, double[] coefficients) {
		// Calculates the value of a polynomial whose coefficients are in coefficients for the given value of the parameter,
		// using Horner's rule.
		// coefficients[0] is the constant coefficient.
		double retVal = 0.0;
		// Coefficients {1, 2, 3} at 2 give (3 * 2 + 2) * 2 + 1 = 17. An empty array gives 0.
		for (int p = coefficients.length - 1; p >= 0; p--)
			retVal = retVal * parameter + coefficients[p];
		return retVal;
	}

	public static double el2(double xx, double qqC, double aa, double bb) throws Exception {
		// computes EL2 (x, qqc, a, b), elliptic integral of the second kind
		// qqC is modulus k[c], not defined when qqC = 0. Other parms: aa, bb
		// (Eye,Kay), adjusted during the run.
        final double CA = 0.0003;
        final double CB = 1.0e9;

		// xx = 0 returns before qqC is checked, so qqC = 0 is accepted there.
		if (xx == 0) return 0;
		if (qqC == 0) throw new Exception("Bad dblQQC in El2.");
		double qc = qqC;
		double a = aa;
		double b = bb;
		double c = xx * xx;
		double d = 1 + c;
		double p = Math.sqrt((1 + c * qc * qc) / d);
		d = xx / d;
		c = d / 2 / p;
        double eye = a;
        // z keeps the original a - b for the final c * z term, since a and b are rewritten in the
        // loop.
        double z = eye - b;
        a = 0.5 * (b + a);
		double y = Math.abs(1 / xx);
		double f = 0;
        double l = 0;
        double em = 1;
		qc = Math.abs(qc);
		boolean done = false;
		while (!done) {
			b += eye * qc;
            double e = em * qc;
            double g = e / p;
			d += f * g;
			f = c;
			eye = a;
			p += g;
			c = 0.5 * (d / p + c);
			g = em;
			em += qc;
			a = 0.5 * (b / em + a);
			y -= e / y;
			if (y == 0)
				y = Math.sqrt(e) * CB;
			if (Math.abs(g - qc) <= CA * g) {
				done = true;
				continue;
			}
			qc = Math.sqrt(e) * 2.0;
			// l counts multiples of PI added to the principal atan; it doubles each pass and gains
			// 1 whenever y is negative.
			l *= 2;
			if (y < 0) l += 1;
		}

		if (y < 0) l += 1;
        double e = (Math.atan((em) / (y)) + Math.PI * l) * a / em;
		// The atan term is built from |1 / xx|, so its sign is restored here for negative xx.
		if (xx < 0) e = -e;
		return (e + c * z);
	}

	public static double norm(double xIn) throws Exception {
		// Computes the approximate value of the cumulative standard normal distribution
		//     p(x) = integral(-infinity to x, e(-x^2/2) dx/sqrt(2*pi))
		// using a rational approximation of the complementary error function.
        double z = Math.abs(xIn) / SQRT2;
        double t = 1 / (1 + z / 2);
		double retVal = -1.13520398 + t * (1.48851587 + t * (-.82215223 + t * .17087277));
		retVal = .09678418 + t * (-.186288608 + t * (.27886807 + t * retVal));
		retVal = -z * z - 1.26551223 + t * (1.00002368 + t * (.37409196 + t * retVal));
		// Exponents below -70 are taken as 0; exp(-70) is about 4e-31.
		if (retVal < -70.) retVal = 0.0;
			else retVal = t * Math.exp(retVal);

		// retVal holds the complementary error function; halving it gives the tail beyond |xIn|,
		// so norm(0) is about 0.5.
		if (xIn >= 0.)
			retVal = 1.0 - retVal/2.0;
		else retVal /= 2.0;
		if (!between(retVal, 0.0, 1.0, true, true))
			throw new Exception("norm out of range: " + retVal);
		return retVal;
	}

	public static double normInv(double x)  throws Exception {
//		must have 0 <= x <= 1
		final double SMALL = 0.01;  // to stop bisection method when within 0.01 of x.
		double tolerance;
		int copyTo;
		if (x < 0 || x > 1)
			throw new Exception("MathUtil.NormInv: x out of range: "+x);
		double[] p = new double[3];
		double[] xx = new double[3];
		p[0] = 0; xx[0] = -8;
		p[1] = 0.5; xx[1] = 0;
		p[2] = 1; xx[2] = 8;
		// The bracket starts 16 wide and about halves each pass, so roughly 11 passes bring it
		// under SMALL; x = 0 or 1 walks toward -8 or 8.
		tolerance = xx[2] - xx[0];

// do a bisection search
		while (tolerance > SMALL) {
			// Moves the midpoint into whichever end keeps x between p[0] and p[2].
			if (x > p[1]) copyTo = 0;  else copyTo = 2;
			p[copyTo] = p[1];  xx[copyTo] = xx[1];
			xx[1] = (xx[0] + xx[2]) / 2;
			p[1] = norm(xx[1]);
			tolerance = xx[2] - xx[0];
		}
		return xx[1];
	}

	public static String hebrewNumber(int n) {
		// Zero and negatives come back as decimal digits, negatives with a trailing "-": -5 gives
		// "5-".
		if (n <= 0)
			return ((-n) + (n < 0 ? "-" : ""));
		String result = "";
		// These remainders use fixed spellings in place of the digit-by-digit build.
		switch (n % 1000) {
		case 298:
			result += "\u05E8\u05D7\u05E6";
			break;
		case 344:
			result += "\u05E9\u05D3\u05DE";
			break;
		case 304:
			result += "\u05D3\u05E9";
			break;
		case 272:
			result += "\u05E2\u05E8\u05D1";
			break;
		case 270:
			result += "\u05E2\u05E8";
			break;
		case 275:
			result += "\u05E2\u05E8\u05D4";
			break;
		case 698:
			result += "\u05EA\u05E8\u05D7\u05E6";
			break;
		case 744:
			result += "\u05EA\u05E9\u05D3\u05DE";
			break;
		case 672:
			result += "\u05EA\u05E2\u05E8\u05D1";
			break;
		case 670:
			result += "\u05EA\u05E2\u05E8";
			break;
		case 675:
			result += "\u05EA\u05E2\u05E8\u05D4";
			break;
		default:
			switch ((n % 1000) / 100) {
			case 9:
				result += "\u05EA\u05EA\u05E7";
				break;
			case 8:
				result += "\u05EA\u05EA";
				break;
			case 7:
				result += "\u05EA\u05E9";
				break;
			case 6:
				result += "\u05EA\u05E8";
				break;
			case 5:
				result += "\u05EA\u05E7";
				break;
			case 4:
				result += "\u05EA";
				break;
			case 3:
				result += "\u05E9";
				break;
			case 2:
				result += "\u05E8";
				break;
			case 1:
				result += "\u05E7";
				break;
			}
			// 15 and 16 use fixed two-letter forms instead of tens plus units.
			switch (n % 100) {
			case 16:
				result += "\u05D8\u05D6";
				break;
			case 15:
				result += "\u05D8\u05D5";
				break;
			default:
				switch ((n / 10) % 10) {
				case 9:
					result += "\u05E6";
					break;
				case 8:
					result += "\u05E4";
					break;
				case 7:
					result += "\u05E2";
					break;
				case 6:
					result += "\u05E1";
					break;
				case 5:
					result += "\u05E0";
					break;
				case 4:
					result += "\u05DE";
					break;
				case 3:
					result += "\u05DC";
					break;
				case 2:
					result += "\u05DB";
					break;
				case 1:
					result += "\u05D9";
					break;
				}
				switch (n % 10) {
				case 9:
					result += "\u05D8";
					break;
				case 8:
					result += "\u05D7";
					break;
				case 7:
					result += "\u05D6";
					break;
				case 6:
					result += "\u05D5";
					break;
				case 5:
					result += "\u05D4";
					break;
				case 4:
					result += "\u05D3";
					break;
				case 3:
					result += "\u05D2";
					break;
				case 2:
					result += "\u05D1";
					break;
				case 1:
					result += "\u05D0";
					break;
				}
				break;
			}
			break;
		}
		// A single letter gets a trailing apostrophe; longer results get a double quote before
		// their last letter.
		int numberLength = result.length();
		if (numberLength == 1)
			result += "'";
		else if (numberLength > 0)
			result = result.substring(0, numberLength - 1) + "\""
					+ result.substring(numberLength - 1, numberLength);
		// Thousands are spelled by recursion and prefixed; an exact multiple of 1000 gets a fixed
		// suffix after a space instead.
		if (n >= 1000) {
			if (n % 1000 == 0)
				return (hebrewNumber(n / 1000) + " \u05D0\u05DC\u05E4\u05D9\u05DD");
			result = hebrewNumber(n / 1000) + result;
		}
		return result;
	}

	/**
	 * a > b yields 0; arraySum(x, -1, -1) sums the whole array.
	 */
	public static double arraySum(double[] x, int a, int b) throws Exception { // sums x[a..b]; -1 means the array's end
		double result = 0;
		int maxI = x.length - 1;
		if (a < -1 || b < -1 || b > maxI)
			throw new Exception("Limits out of range in MathUtil.arraySum");
		a = (a == -1 ? 0 : a);
		b = (b == -1 ? maxI : b);
		for (int i = a; i <= b; i++)
			result += x[i];
		return result;
	}

}
