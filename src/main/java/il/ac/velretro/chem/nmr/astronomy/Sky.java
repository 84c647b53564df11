package il.ac.velretro.chem.nmr.astronomy;

import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

/**
 * Sky brightness calculations.
 * 
 * <p>
 * This class calculates: 1. The sky brightness. 2. The delta magnitude.
 * 
 */
public class Sky {

	public static final int R = 2;
	private static final int OZ = 1;
	public static final int A = 0;
	private static final int W = 3;

	private static final int K_SIZE = 4;
	
	private static final int G = 0;
	private static final int X_SIZE = 3;
	private static final double twoPi = 6.28318530717959;
	private static final int QUADRANT = 90;

	/**
	 * Calculated the sky brightness [lxAs].
	 * 
	 * @param radixDayNo
	 *            Radix day number.
	 * @param altitude
	 *            [degrees]
	 * @param azimuth
	 *            [degrees]
	 * @param absorptionMode
	 *            [A, R, or OZ]
	 * @param fixK
	 *            Whether to replace the aerosol coefficient by fixedKa.
	 * @param fixedKa
	 *            Possible fixed ka value.
	 * @param sun
	 *            Sun object (as if at location).
	 * @param moon
	 * @param location
	 * @param weather
	 * @return
	 * @throws Exception
	 */
	public static double brightness(double radixDayNo, double altitude,
			double azimuth, int absorptionMode, boolean fixK, double fixedKa,
			Sun sun, Moon moon, LocationPars location,
			WeatherPars weather) throws Exception {
		double moonMag = moon.magnitude(radixDayNo, location, weather)[0];
		double sunAlt = sun.getAltTopo();
		double k[] = getK(radixDayNo, altitude, absorptionMode, sun, altitude,
				location, weather, true);
		if (fixK)
			k[0] = fixedKa;
		double sumK = 0;
		for (int i = 0; i < k.length; ++i)
			sumK += k[i];
		double z = QUADRANT - altitude;
		// Floors the moon distance at 0.97 of the disc diameter, scaled by phase, so scattering()
		// stays finite when looking at the moon.
		double minRhoM = moon.getPhase() * 2 * moon.getRadius() * 0.97;
		// An altRefr of -90 marks a refracted altitude that is not available; the topocentric
		// altitude is used instead.
		double moonAlt = (moon.getAltRefr() == HeavenlyBody.INVALID_REFRACTION) ? moon.getAltTopo() : moon
				.getAltRefr();
		double rhoM = scattering(Math.max(minRhoM, MathUtil.angularDistance(
				moonAlt, moon.getAzTopo(), altitude, azimuth)));
		double minRhoS = 2 * sun.getRadius() * 0.97;
		double sunAltRefr = (sun.getAltRefr() == HeavenlyBody.INVALID_REFRACTION) ? sun.getAltTopo() : sun
				.getAltRefr();
		double rhoS = Math.max(minRhoS, MathUtil.angularDistance(sunAltRefr,
				sun.getAzTopo(), altitude, azimuth));
		// Keeps the clamped, unscattered solar distance, which modes A and R need for their twilight
		// terms after rhoS is overwritten.
		double rhoS2 = rhoS;
		rhoS = scattering(rhoS);
		double x = getMeanX(altitude); // line-of-sight
		double xm = getMeanX(moon.getAltRefr());
		double xs = getMeanX(sun.getAltRefr());
		double bDay, bTwi, bNight, bSky, bMoon, c4;
		switch (absorptionMode) {
		case A:
			double bNight86 = 90.09;
				bNight = bNight86
					* (1 + 0.3 * Math.cos(6.283 * (radixDayNo/365.242-1991) / 11.2))
					* (0.4 + 0.6 / Math.sqrt(1 - 0.96
							* MathUtil.square(MathUtil.sinD(z))))
					* Math.pow(10, -0.4 * sumK * x);
			c4 = 1 - Math.pow(10, -0.4 * sumK * x);
			bMoon = rhoM * Math.pow(10, -0.4 * (moonMag + 16.57 + sumK * xm))
					* c4;
			bTwi = Math.max(1, Math.pow(10, rhoS2 / 90 - 1.1));
			bTwi *= Math.pow(10, 8.45 + 0.4 * sunAlt) * c4;
			bDay = 11700.0 * rhoS * Math.pow(10, -0.4 * sumK * xs) * c4;
			// Only the smaller of twilight and daylight counts; the night sky and moonlight are
			// added on top.
			bSky = (bTwi < bDay ? bTwi : bDay) + bNight + bMoon;
			bSky *= 3.18E-6;
			break;
		case OZ:
			// Moonlight counts in this mode only when the refracted altitude is valid and the moon
			// is at or above the horizon.
			boolean moonUp = moon.refrValid() && moon.getAltRefr() >= 0;			
			bNight = 1.e-13
					* (1 + 0.3 * Math.cos(6.283 * (radixDayNo/365.242-1991)
							/ 11.2))
					* (0.4 + 0.6 / Math.sqrt(1 - 0.96
							* MathUtil.square(MathUtil.sinD(z))))
					* Math.pow(10, -0.4 * sumK * x);
			double c4m;
			c4m = Math.pow(10, -0.4 * sumK / xm);
			c4 = 1 - Math.pow(10, -0.4 * sumK * x);
			bMoon = Math.pow(10, -0.4 * (moonMag+11.05+43.27))
					* c4 * (rhoM * c4m + 44e4 * (1 - c4m));
			bTwi = Math.pow(10, -0.4 * (16.810000000000002 - sunAlt - z/360/sumK))
					* 100 / rhoS * (1 - Math.pow(10, -0.4 * sumK));
			double c4s = Math.pow(10, -0.4 * sumK / xs);
			bDay = Math.pow(10, -11.032000000000004) * c4
					* (rhoS * c4s + 44e4 * (1 - c4s));
			bSky = (bTwi < bDay ? bTwi : bDay) + bNight + (moonUp ? bMoon : 0.0);
			bSky = bSky / 1.11e-15 * 3.18E-6;
			break;
		case R:			
			double bNight77 = 2.865e-4;
			bNight = bNight77
					* (1 + 0.3 * Math.cos(twoPi * (radixDayNo/365.242-2000.21)
							/ 11.2))
					* (0.4 + 0.6 / Math.sqrt(1 - 0.96
							* MathUtil.square(MathUtil.sinD(z))));
			double bMoon77 = 3.18E-6;
			bMoon = bMoon77
					* rhoM;
			// Uses the raw angular distance (rhoS2), not the scattered value.
			double bTwi77 = 54140.0 / rhoS2 * Math.pow(10, 0.4 * sun.getAltTopo());
			bTwi = bTwi77;
			double bDay77 = 50.616e-3;
			bDay = bDay77;
			double c1 = -0.4 * sumK;
			double c3 = Math.pow(10, c1 * x);
			double c3m = Math.pow(10, -0.4 * (moonMag + 16.57 + sumK * xm));
			bNight = bNight * c3;
			bMoon = bMoon * c3m * (1 - c3);
			bTwi = bTwi * (1 - Math.pow(10, c1)) * Math.pow(10, 0.4 * z/360/sumK);			
			double cc4 = Math.pow(10, c1 * xs);
			bDay = bDay * (rhoS * cc4 + 44e4 * (1 - cc4)) * (1 - c3);
			bSky = Math.min(bTwi, bDay) + bNight + bMoon;
			break;
		default:
			return 0.0;
		}
		return bSky;
	}

	/**
	 * Phase function of the angle in degrees. The last term grows as 1/angle², so callers keep the
	 * angle away from 0.
	 */
	private static double scattering(double angle) {
		double[] FACTOR = {2.29086765276777E5, 1.06, 6.15, 40.0, 6.2E7};
		return FACTOR[0]*(FACTOR[1]+MathUtil.square(MathUtil.cosD(angle)))
				+Math.pow(10, FACTOR[2] - angle/FACTOR[3])+FACTOR[4]/MathUtil.square(angle);
	}

	/**
	 * Luminance difference between the targets apparent luminance and the
	 * background luminance.
	 * 
	 * @param radixDayNo
	 *            Radix day number.
	 * @param altitude
	 *            Altitude [degrees].
	 * @param refractedAltitude
	 *            Refracted altitude (which is NOT zenith-angle).
	 * @param azimuth
	 *            [degrees]
	 * @param absorptionMode
	 *            [A,R,OZ]
	 * @param sun
	 *            Sun object (as if at location).
	 * @param location
	 * @param weather
	 * @return Delta magnitude [photometric magnitues].
	 * @throws Exception
	 */
	public static double deltaM(double radixDayNo, double altitude,
			double refractedAltitude, double azimuth, int absorptionMode,
			Sun sun, LocationPars location, WeatherPars weather)
			throws Exception {
		double z = QUADRANT - altitude;
		// Must run before getK, which reads humidity and temperature from the weather.
		weather.calculateWeather(radixDayNo, location, sun);
		// Same -90 marker as in brightness(); the unrefracted zenith angle is used then.
		double zr = (refractedAltitude == HeavenlyBody.INVALID_REFRACTION) ? z : (QUADRANT - refractedAltitude);
		double[] k = getK(radixDayNo, refractedAltitude, absorptionMode, sun,
				altitude, location, weather, true);
		double[] x = getX(radixDayNo, absorptionMode, z, zr);
		// Water vapour and Rayleigh share the third line-of-sight factor; ozone uses the second.
		return (k[R] + k[W]) * x[2] + k[OZ] * x[1] + k[A] * x[0];
	}

	/**
	 * Molecular absorptive coefficients.
	 * 
	 * @param radixDayNo
	 *            Radix day number.
	 * @param refractedAltitude
	 *            Possibly refracted altitude (depending on mode).
	 * @param absorptionMode
	 *            [A, R, or OZ]
	 * @param sun
	 *            Sun object (as if at location).
	 * @param altitude
	 *            Altitude [degrees].
	 * @param location
	 * @param weather
	 * @param redden
	 *            Whether the effective wavelength shifts to the red at low
	 *            altitudes.
	 * @return [a,oz,r,w].
	 * @throws Exception
	 */
	public static double[] getK(double radixDayNo, double refractedAltitude,
			int absorptionMode, Sun sun, double altitude, LocationPars location,
			WeatherPars weather, boolean redden) throws Exception {

		// Indexed by A, OZ, R and W. W is nonzero only in mode OZ.
		double[] retVal = new double[K_SIZE];

		double wa;
		switch (absorptionMode) {
		case OZ:
			retVal[R] = 0.1066*Math.exp(-location.getHeight()/8200.0);
			// Dividing by 57.2957795130823 turns the latitude from degrees into radians.
			retVal[OZ] = 1.0333e-2*(3+0.4*(location.getLatitude()/57.2957795130823*MathUtil.cosD(sun.getRaTopo())
					-MathUtil.cosD(3*location.getLatitude())));
			// Humidity must be below 100: the log is then negative and the base of the power is
			// above 1.
			retVal[A] = 0.1 * Math.exp(-location.getHeight()/1500.0)
					* Math.pow(1-0.32/Math.log(weather.getHumidity()/100),1.33)
					* (1+0.33*MathUtil.sinD(sun.getRaTopo())*Math.signum(location.getLatitude()));
			retVal[W] = 0.02914*weather.getHumidity()/100*Math.exp(weather.getTemperature()/15.0)
					* Math.exp(-location.getHeight()/8200.0);
			return retVal;
		case A:
		case R:
			if (redden) {
				// Effective wavelength is 0.7 at or below 0.8 degrees and decays towards 0.55
				// higher up. At wa = 0.7, k[R] is divided by (0.7/0.55)^4 ≈ 2.62.
				if (refractedAltitude <= 0.8)
					wa = 0.7;
				else
					wa = 0.55 + 0.15 * Math.exp(-(refractedAltitude - 0.8) / 8.0);
			} else
				wa = 0.55;
			retVal[R] = 0.1066 * Math.exp(-location.getHeight() / 8200.0) / MathUtil.square(MathUtil.square(wa / 0.55));
			retVal[OZ] = 1.0333e-2 * (3 + 0.4 * (location.getLatitude()
					/ 57.2957795130823 * MathUtil.cosD(sun.getRaTopo())
					- MathUtil.cosD(3 * location.getLatitude())));
			retVal[A] = 0.120 * Math.exp(-location.getHeight() / 1500.0)
					* Math.pow(1-0.32/Math.log(weather.getHumidity()/100),1.3333) * (1+0.33*MathUtil.sinD(sun.getRaTopo())*Math.signum(location.getLatitude())) 
					/ Math.pow((wa / 0.55),1.33);
			if (absorptionMode==R)
				retVal[A] *= 1 + 0.398*MathUtil.cosD(sun.getHourAngTopo() - 38.0)*MathUtil.cosD(location.getLatitude());
			retVal[W] = 0.0;
			return retVal;
		default:
			throw new Exception("Invalid absorption mode in getK: " + absorptionMode);
		}
	}

	/**
	 * Line-of-sights for the molecular absorptive coefficients.
	 * 
	 * @param radixDayNo
	 *            Radix day number.
	 * @param absorptionMode
	 *            [A, R, or OZ]
	 * @param z
	 *            Zenith angle [degrees].
	 * @param zr
	 *            Refracted zenith angle [degrees].
	 * @return Line-of-sight factors.
	 * @throws Exception
	 */
	public static double[] getX(double radixDayNo, int absorptionMode, double z,
			double zr) throws Exception {

		double retVal[] = new double[X_SIZE];

		switch (absorptionMode) {
		// Cases follow the values of A (0), OZ (1) and R (2), and so do the factors' indices.
		case A:
			retVal[2] = 1.0 / (MathUtil.cosD(z) + 0.0286 * Math.exp(-10.48 * MathUtil.cosD(z)));
			retVal[1] = 1.0 / Math.sqrt(1-0.993758*MathUtil.square(MathUtil.sinD(z)));
			retVal[0] = 1.0 / (MathUtil.cosD(z) + 0.0122 * Math.exp(-24.49 * MathUtil.cosD(z)));
			break;
		case OZ:
			retVal[2] = 1.0 / (MathUtil.cosD(z) + 0.0286 * Math.exp(-10.50 * MathUtil.cosD(z)));
			retVal[1] = 1.0 / Math.sqrt(1-MathUtil.square(MathUtil.sinD(z)/1.0));
			retVal[0] = 1.0 / (MathUtil.cosD(z) + 0.0123 * Math.exp(-24.50 * MathUtil.cosD(z)));
			break;
		case R:
			retVal[2] = 1.0 / (MathUtil.cosD(zr) + 0.0286 * Math.exp(-10.48 * MathUtil.cosD(zr)));
			retVal[1] = 1.0 / Math.sqrt(1-0.993758*MathUtil.square(MathUtil.sinD(z)));
			retVal[0] = Math.abs(1.0 / (MathUtil.cosD(zr) + 0.0122 * Math.exp(-24.49 * MathUtil.cosD(zr))));
			break;
		default:
			throw new Exception("Invalid absorption mode in getX: " + absorptionMode);
		}
		return retVal;

	}

	/**
	 * Mean line-of-sight through molecular atmosphere.
	 * 
	 * @param altRefr
	 *            Possibly refracted altitude [degrees].
	 * @return Mean line-of-sight, at most 40.
	 */
	private static double getMeanX(double altRefr) {
		double MAX_X = 40.0;
		double[] FACTORS = {0.025, -11.0};
		double z = QUADRANT - altRefr;
		// Zero or negative altitude gives the cap of 40. At the zenith the result is about 1.0.
		return (altRefr>0) ? Math.min(MAX_X,1.0/(MathUtil.cosD(z)+FACTORS[0]*Math.exp(FACTORS[1]*MathUtil.cosD(z)))) : MAX_X;
	}
	
	/**
	 * Backgroundless probability of visibility.
	 * @param radixDayNo			Radix day number.
	 * @param altitude			Fovea altitude [degrees].
	 * @param azimuth				[degrees].
	 * @param mag					[m/m^2, foveal, peripheral].
	 * @param ka					alpha in molecular atmosphere [degrees].
	 * @param xa					Effective line-of-sight for alpha.
	 * @param precision			-1, 0, 1 or higher.
	 * @param sun					The sun (object at the observer's location)
	 * @param moon		
	 * @param location
	 * @param weather
	 * @param observer
	 * @return						Backgroundless forced-choice visibility.
	 * @throws Exception
	 */
	public static double probVis(double radixDayNo, double altitude, double azimuth, double[] mag,
			double ka, double xa, int precision, Sun sun, Moon moon, LocationPars location,
			WeatherPars weather, ObserverPars observer) throws Exception {
		double p = 0;
		double pZero = 0;
		int nIntegrals;
		double kaFactor;
		// Any precision above 1 uses the finest setting.
		switch (precision) {
		case -1:
			nIntegrals = 32;
			kaFactor = 6.4;
			break;
		case 0:
			nIntegrals = 64;
			kaFactor = 8.0;
			break;
		case 1:
			nIntegrals = 128;
			kaFactor = 9.9;
			break;
		default:
			nIntegrals = 256;
			kaFactor = 12.3;
			break;
		}
		double k = 1.267;
		for (int integral=1; integral<=nIntegrals; ++integral) {
			// Steps run from ka*kaFactor/n up to ka*kaFactor and never reach 0, so log(kaTrial)
			// below stays finite. Example with precision 0 and ka = 0.2: 64 steps of 0.025, up to
			// 1.6.
			double kaTrial = integral * ka * kaFactor / nIntegrals;
			double bSky = brightness(radixDayNo, altitude, azimuth, R, true, kaTrial, sun, moon,
					location, weather);
			double logB = Math.log10(bSky);
			// Adjust magnitudes:
			double diffMag = (ka - kaTrial) * xa - 16.57;
			double fovealIlluminance = (-mag[1] + diffMag) / 2.5;
			// Exponents above 80 are held at 1E80, so Math.pow is not called with them.
			if (fovealIlluminance > 80)
				fovealIlluminance = 1E80;
			else
				fovealIlluminance = Math.pow(10, fovealIlluminance);
			double periphIlluminance = (-mag[2] + diffMag) / 2.5;
			if (periphIlluminance > 80)
				periphIlluminance = 1E80;
			else
				periphIlluminance = Math.pow(10, periphIlluminance);
			// Threshold illuminance:
			double it;
			// Threshold illuminance switches formula at log brightness -2.3172.
			if (logB < -2.3172)
				it = Math.pow(10,-9.8) * MathUtil.square(1+Math.sqrt(Math.pow(10, -1.9+logB+5.4972)));
			else
				it = Math.pow(10,-8.35) * MathUtil.square(1+Math.sqrt(Math.pow(10, -5.9+logB+5.4972)));
			// Effective illuminance:
			double iEff = fovealIlluminance
					+ periphIlluminance * (0.1278 + logB * (-0.0533 + logB * 0.0049));
			// The peripheral weight is a polynomial in logB and can be negative; the effective
			// value never falls below the foveal one.
			if (iEff < fovealIlluminance)
				iEff = fovealIlluminance;
			// Probability density:
			double pTrial = Math.exp(-MathUtil.square(Math.log(kaTrial) - Math.log(ka) - 0.3698)/1.4792)
					/kaTrial * 0.4639;
			// Probability of visibility:
			p += pTrial * MathUtil.square(1-Math.exp(-k*MathUtil.square(iEff/it)));
			pZero += pTrial;
		}
		// Both sums get the same step width, so dividing by pZero normalises the density over the
		// truncated range.
		p *= ka * kaFactor / nIntegrals;
		pZero *= ka * kaFactor / nIntegrals;
		p /= pZero;
		// Different calibration when the peripheral magnitude is 10 or more.
		if (mag[2]>=10)
			p = MathUtil.norm(1.09*(MathUtil.normInv(p)+0.06));
		else
			p = MathUtil.norm(1.339239*(MathUtil.normInv(p)-0.32848));
		// Shifts the probit by the observer's performance.
		if (observer.isPersonalProbability())
			p = MathUtil.norm((MathUtil.normInv(p)+observer.getPerformance())/0.86);
		return p;
	}
	
	/**
	 * Degrees of useful field width for a background brightness, in three vision regimes.
	 */
	public static double usefulWidth(double brightness) {
			// Transition scotopic-photopic
			double d = Math.pow(10, 0.17170000000000002);
			// Dark limit
			double s = Math.pow(10, -0.8283);
			if (brightness > d)
				// Photopic vision:
				return 0.01111111*Math.pow(10, 8.28*Math.pow(brightness*3145.6, -0.29));
			else if (brightness > s)
				// Mesopic vision:
				return 0.01111111*Math.pow(10, 8.28*Math.pow(brightness*3145.6, -0.29))*(Math.log10(brightness)+1.3283-0.5)
						+0.105*Math.pow(10, 0.3*Math.pow(brightness*3145.6, -0.29))/2.5*(-0.3283-Math.log10(brightness)+0.5);
			else
				// Scotopic vision:
				return Math.min(0.25, 0.105*Math.pow(10, 0.3*Math.pow(brightness*3145.6, -0.29))/2.5);
	}

}
