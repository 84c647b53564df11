/*
 * Fits y = a + b·x to paired lists by least squares in the constructor; the getters only return
 * the stored results.
 */
package il.ac.velretro.chem.nmr.utils;

import java.util.ArrayList;

public class Regression {

	double a, b, sd, r2, cov;

	public Regression(ArrayList<Double> x, ArrayList<Double> y) {

		double sx2 = 0, sx = 0, sxy = 0, sy = 0;
		int n = x.size();
		for (int i = 0; i < n; i++) {
			sx2 += MathUtil.square(x.get(i));
			sx += x.get(i);
			sxy += x.get(i) * y.get(i);
			sy += y.get(i);
		}
		// delta is zero when all x are equal, giving infinite or NaN results instead of an
		// exception.
		double delta = n * sx2 - MathUtil.square(sx);
		a = (sx2 * sy - sx * sxy)/delta;
		b = (n * sxy - sx * sy)/delta;
		sd = 0;
		for (int i = 0; i < n; i++)
			sd += MathUtil.square(y.get(i) - a - b * x.get(i));
		// Divides by n, not n - 1.
		sd = Math.sqrt(sd / n);
		r2 = (MathUtil.square(sx) / n) / sx2;
		cov = -sx/delta;
	}

	public double getA() {
		return a;
	}

	public double getB() {
		return b;
	}

	public double getSd() {
		return sd;
	}

	public double getR2() {
		return r2;
	}

	public double getCov() {
		return cov;
	}
}
