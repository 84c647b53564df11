/*
 * Draws a finder chart, visibility-probability plot or light curve for a celestial body on one
 * day, and writes a matching description into a text area. setPars stores the bodies and settings
 * and turns off the clear flag; paintComponent then picks drawGraph, drawProb or lightCurve by
 * graph type. Each of these gets sampled points from calcCurve, fits PlotLimits around them, lays
 * out plot and axis boxes with makeBoxes, draws axes with drawScale and the curve with drawLine;
 * drawGraph then calls strVisibility for the text. Much state passes through fields: g and g2 hold
 * the current paint's graphics, and calcCurve for the main body sets step, minuteInterval,
 * startTime and endTime, which secondary curves, TimeTicks and the scales read later, so the main
 * body must be sampled first. Positions and weather are recomputed in place on the shared
 * HeavenlyBody and WeatherPars objects, so each reading must follow its own truePosition call.
 */
package Graph;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.astronomy.HBVisibility;
import il.ac.velretro.chem.nmr.astronomy.HeavenlyBody;
import il.ac.velretro.chem.nmr.astronomy.Moon;
import il.ac.velretro.chem.nmr.astronomy.RiseSet;
import il.ac.velretro.chem.nmr.astronomy.Sky;
import il.ac.velretro.chem.nmr.astronomy.Sun;
import il.ac.velretro.chem.nmr.datetime.DatePars;
import il.ac.velretro.chem.nmr.datetime.DateTime;
import il.ac.velretro.chem.nmr.datetime.TimePars;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.ErrorHandler;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.utils.StringUtils;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * The component draws nothing until setPars has supplied bodies and settings. The constructor
 * fixes the layout size d and scale, but sketch drawing replaces d with a size fitted to the
 * plotted data.
 */
public class DrawGraph extends JComponent {

	private static final long serialVersionUID = 452957690780380738L;

	/**
	 * Values for the graphType field. paintComponent sends FULL, PROPORTIONAL and SKETCH to
	 * drawGraph, PROBABILITY to drawProb and anything else to lightCurve. calcCurve and
	 * strVisibility test graphType >= PROBABILITY, so the numeric order of these constants
	 * matters.
	 */
	public final class GraphType {
		public static final int FULL = 0;
		public static final int PROPORTIONAL = 1;
		public static final int SKETCH = 2;
		public static final int PROBABILITY = 3;
		public static final int LIGHT_CURVE = 4;
	}

	/**
	 * Converts sample times (day numbers) to whole minutes of clock time. It then finds the
	 * fractional sample positions where the clock passes a multiple of minuteInterval, and stores
	 * each position together with an "H:MM" or "HH:MM" label. Positions are fractional so callers
	 * can interpolate between samples p and p+1.
	 */
	private final class TimeTicks {
		public TimeTicks(double[] times, int minuteInterval) throws Exception {
			int nPoints = times.length;
			int[] timeScale = new int[nPoints];
			for (int point = 0; point < nPoints; point++) {
				// For date types at or after GREGORIAN, times use the user's time type and
				// 12/24-hour setting. Otherwise they are read as UTC on a 24-hour Gregorian clock.
				// timeHours() times 60 is truncated to whole minutes.
				if (dateType >= DatePars.GREGORIAN)
					timeScale[point] = (int) (60.0 * (new DateTime(times[point],
							timeType, hour24, dateType, location, weather,
							hBody[0].getSun(), messages, options,
							locale.isRtl(), 0)).timeHours());
				else
					timeScale[point] = (int) (60.0 * (new DateTime(times[point],
							TimePars.UTC, true, DatePars.GREGORIAN,
							location, weather, hBody[0].getSun(), messages,
							options, locale.isRtl(), 0)).timeHours());
			}

			int timeStep = minuteInterval;
			// Seasonal time always wraps on a 12-hour period. hoursInPeriod is the wrap length
			// used when the clock resets between samples, and hours are padded to two digits only
			// in 24-hour mode.
			boolean is24Hour = hour24 && (timeType != TimePars.SEASONAL);
			int hoursInPeriod = is24Hour ? 24 : 12;
			int nHourDigits = is24Hour ? 2 : 1;

			// Visits every sample but the last. The last sample is visited only when it falls
			// exactly on a multiple; in that case both checks of its own minute succeed first, so
			// timeScale[point + 1] is never read past the end.
			for (int point = 0; (point < nPoints - 1)
					|| ((point == nPoints - 1) && (timeScale[point] % timeStep == 0)); point++) {
				// Skips a sample that is off a multiple when the next sample is on one (that
				// sample yields the tick itself), or when both share the same step bucket (no
				// multiple lies between them). With step 10, minutes 723 and 727 both floor to
				// bucket 72 and are skipped, and 727 followed by 730 is skipped because 730 is
				// exact.
				if ((timeScale[point] % timeStep != 0)
						&& ((timeScale[point + 1] % timeStep == 0)
						|| (Math.floor(timeScale[point + 1] / timeStep) == Math
								.floor(timeScale[point] / timeStep))))
					continue;
				int timeMins = 0;
				double index;
				// A sample exactly on a multiple becomes a tick at its own integer index.
				if (timeScale[point] % timeStep == 0) {
					index = point;
					timeMins = timeScale[point];
				} else {
					// Otherwise the tick lies between this sample and the next. nextPoint is the
					// next sample's bucket number, and timeMins is that bucket's first minute.
					int nextPoint = (int) Math.floor(timeScale[point + 1]
							/ timeStep);
					double lastPoint;
					// When the clock wraps between samples (the current minute is larger than the
					// next one), the current minute is moved back one period. With step 10 in
					// 24-hour mode, 1438 followed by 2 gives lastPoint -2, nextPoint 0, timeMins 0
					// and index point + 0.2: the gap to the tick measured in multiples of
					// timeStep.
					if (timeScale[point] > timeScale[point + 1])
						lastPoint = timeScale[point] - hoursInPeriod * 60;
					else
						lastPoint = timeScale[point];
					if (nextPoint < Math.floor(lastPoint / timeStep))
						nextPoint += hoursInPeriod * 60;
					timeMins = nextPoint * timeStep;
					index = point + (nextPoint - lastPoint / timeStep);
				}
				// Ticks at or beyond the last sample are dropped, because callers read samples p
				// and p + 1.
				int p = (int) (Math.floor(index));
				if (p >= nPoints - 1)
					continue;
				indices.add(index);
				// For example, timeMins 545 gives "09:05" in 24-hour mode and "9:05" otherwise.
				String timeText = String
						.format("%0" + nHourDigits + "d",
								timeMins / 60)
						+ ":" + String.format("%02d", timeMins % 60);
				tickLabels.add(timeText);
			}
		}

		/**
		 * Parallel lists of equal length: tickLabels.get(i) is the text for the position
		 * indices.get(i). Both are filled by the constructor above.
		 */
		public ArrayList<String> tickLabels = new ArrayList<String>();
		public ArrayList<Double> indices = new ArrayList<Double>();
	}

	/**
	 * Data-space bounds of all curves in a plot: x is azimuth, time or log sky brightness, and y
	 * is altitude, probability or magnitude, depending on the graph type. Drawing code maps points
	 * into pixel boxes through these bounds.
	 */
	private class PlotLimits {
		double xMin;
		double yMin;
		double xMax;
		double yMax;
		boolean invalid;

		PlotLimits(CurvePoints[] curvePoints, boolean angle) {
			// A missing or empty main curve leaves xMax below xMin and sets invalid. drawProb and
			// lightCurve check isInvalid() before drawing.
			if ((curvePoints == null) || (curvePoints[0] == null)
					|| (curvePoints[0].getAz().length == 0)) {
				xMin = 0.0;
				yMin = 0.0;
				xMax = -1.0;
				yMax = -1.0;
				invalid = true;
				return;
			}
			// Bounds start from curve 0's first point, so the loop below starts curve 0 at index 1
			// and every other curve at 0.
			xMin = curvePoints[0].getAz()[0];
			xMax = xMin;
			yMin = curvePoints[0].getAlt()[0];
			yMax = yMin;
			int nCurves = curvePoints.length;
			double[] azMin = new double[nCurves];
			double[] azMax = new double[nCurves];
			for (int curve = 0; curve < nCurves; curve++) {
				int startPoint = (curve == 0) ? 1 : 0;
				if (curvePoints[curve] != null) {
					// Each curve also keeps its own azimuth range, which the seam test below
					// needs. Null curves leave both entries at 0.
					azMin[curve] = curvePoints[curve].getAz()[0];
					azMax[curve] = azMin[curve];
					// The else-if chains are sufficient because each minimum starts equal to its
					// maximum, so a value cannot be both below one and above the other.
					for (int point = startPoint, afterLastPoint = curvePoints[curve]
							.getAlt().length; point < afterLastPoint; point++) {
						double curX = curvePoints[curve].getAz()[point];
						if (xMin > curX)
							xMin = curX;
						else if (xMax < curX)
							xMax = curX;
						if (azMin[curve] > curX)
							azMin[curve] = curX;
						else if (azMax[curve] < curX)
							azMax[curve] = curX;
						double curY = curvePoints[curve].getAlt()[point];
						if (yMin > curY)
							yMin = curY;
						else if (yMax < curY)
							yMax = curY;

					}
				}
			}
			// With exactly two curves on an angle axis, if curve 1 sits across the 0/360 seam from
			// curve 0, curve 1's azimuths are moved up by 360 in place so the two plot side by
			// side. Example: curve 0 spans 350..355 and curve 1 spans 0..5; then 345 > -355 + 360,
			// curve 1 becomes 360..365, and x spans 350..365.
			if ((angle) && (curvePoints.length == 2) && (curvePoints[1] != null)
					&& (azMin[0] - azMax[1] > (azMin[1] - azMax[0]) + 360.0)) {
				curvePoints[1].addCircleAz();
				xMin = Math.min(azMin[0], (azMin[1] + 360.0));
				xMax = Math.max(azMax[0], (azMax[1] + 360.0));
			}
			invalid = false;
		}

		public boolean isInvalid() {
			return invalid;
		}

		public double getXMin() {
			return xMin;
		}

		public double getYMin() {
			return yMin;
		}

		/**
		 * drawGraph uses this to put the y floor at the horizon's altitude, replacing the lowest
		 * curve altitude.
		 */
		public void setYMin(double yMin) {
			this.yMin = yMin;
		}

		public double getXMax() {
			return xMax;
		}

		public double getYMax() {
			return yMax;
		}

		/**
		 * Widens a range that is narrower than the minimum. x grows evenly about its centre; y
		 * grows about its centre when expandDown is set, and otherwise upward from yMin. With
		 * max100 the window then slides down to end at 100 while keeping its height. Example:
		 * probabilities 95..98 with minimum 10 and expandDown become 91.5..101.5, then 90..100.
		 */
		public void expandToMinRange(double xMinRange, double yMinRange,
				boolean expandDown, boolean max100) {
			if (xMax - xMin < xMinRange) {
				double middle = (xMin + xMax) / 2.0;
				double halfRange = xMinRange / 2.0;
				xMin = middle - halfRange;
				xMax = middle + halfRange;
			}
			if (yMax - yMin < yMinRange) {
				double middle = expandDown ? ((yMin + yMax) / 2.0) : ((yMinRange / 2.0) + yMin);
				double halfRange = yMinRange / 2.0;
				yMin = middle - halfRange;
				yMax = middle + halfRange;
			}
			if ((max100) && (yMax > 100)) {
				yMin -= (yMax - 100);
				yMax = 100;
			}
		}

		/**
		 * Enlarges each range so the data fits the box minus LINE_WIDTH pixels, leaving half a
		 * stroke of room at each edge. Example: range 10 on a 303-pixel box gives 10 × (1/(1 −
		 * 3/303) − 1)/2 ≈ 0.0505 added per side. That is 1.5 pixels at the new scale.
		 */
		public void expandLineWidth(Rectangle2D.Double scaleBox) {
			double xExpand = (xMax - xMin)
					* (1.0 / (1.0 - LINE_WIDTH / scaleBox.getWidth()) - 1.0)
					/ 2.0;
			xMax += xExpand;
			xMin -= xExpand;
			double yExpand = (yMax - yMin)
					* (1.0 / (1.0 - LINE_WIDTH / scaleBox.getHeight()) - 1.0)
					/ 2.0;
			yMax += yExpand;
			yMin -= yExpand;
		}

		/**
		 * Equalises units per pixel on both axes so angles are not distorted. Example: x range 20
		 * over 400 px (0.05/px) and y range 10 over 100 px (0.1/px); x is then widened to 0.1 ×
		 * 400 = 40 about its centre. When x is the coarser axis, yMax is raised instead, keeping
		 * yMin at the horizon.
		 */
		public void proportionate(double plotWidth, double plotHeight,
				double maxLabelLength, double tickLength, double scaleWidth) {
			// Adjust the plot boundaries to meet aspect ratio equality
			double xScaling = (xMax - xMin) / plotWidth;
			double yScaling = (yMax - yMin) / plotHeight;
			if (xScaling < yScaling) {
				double halfXRange = (yScaling * plotWidth) / 2.0;
				double mean = (xMax + xMin) / 2.0;
				xMin = mean - halfXRange;
				xMax = mean + halfXRange;
			}
			else if (xScaling > yScaling) {
				// Raising yMax can lengthen the y tick labels. The label width is therefore
				// measured again; if it grows, the plot width shrinks and yMax is recomputed for
				// the new x scaling.
				double range = xScaling * plotHeight;
				yMax = range + yMin;
				// maxLabelLength might need to be adjusted
				double maxLabelLength2 = maxTickLabelLength(yMin, yMax, step,
						false, true);
				double scaleWidth2 = maxLabelLength2
						+ tickLength + WHITE_SPACE + SCALE_WIDTH;
				if (scaleWidth2 > scaleWidth) {
					scaleWidth = scaleWidth2;
					maxLabelLength = maxLabelLength2;
					plotWidth = width * (1.0 - 2.0 * BORDER_WIDTH)
							- scaleWidth;
					xScaling = (xMax - xMin)
							/ plotWidth;
					range = xScaling * plotHeight;
					yMax = range + yMin;
				}
			}
		}

		/**
		 * Sketch framing: SKETCH_MARGIN (75/15/2 = 2.5 degrees, half a Sun or Moon icon) is added
		 * on both x sides and at the top. yMin is pinned at altitude 0.
		 */
		public void sketchLimits(boolean evening) {
			xMin -= SKETCH_MARGIN;
			xMax += SKETCH_MARGIN;
			yMin = 0.0;
			yMax += SKETCH_MARGIN;

			// Makes sure due east (90, morning) or due west (270, evening) lies inside the x
			// range. HALF_SCALE_WIDTH_MARGIN (1/15 degree) is kept to spare.
			double eastWest = evening ? 270 : 90;
			if (xMin > eastWest - HALF_SCALE_WIDTH_MARGIN) // Expand to include E / W
				xMin = eastWest - HALF_SCALE_WIDTH_MARGIN;
			if (xMax < eastWest + HALF_SCALE_WIDTH_MARGIN)
				xMax = eastWest + HALF_SCALE_WIDTH_MARGIN;
		}
	}

	/**
	 * One sampled curve: times in day numbers plus x and y values in parallel arrays. In
	 * probability and light-curve plots, az and alt hold time/probability and log
	 * brightness/magnitude. The getters return the arrays themselves, so addCircleAz changes what
	 * every holder sees.
	 */
	private class CurvePoints {
		private CurvePoints(double[] t, double[] az, double[] alt) {
			this.t=t;
			this.az=az;
			this.alt=alt;
		}

		private double[] t;
		private double[] az;
		private double[] alt;

		public double[] getT() {
			return t;
		}

		public double[] getAz() {
			return az;
		}

		public double[] getAlt() {
			return alt;
		}

		/**
		 * Moves every x value up a full turn. PlotLimits uses it to place a curve beside curve 0
		 * across the 0/360 seam.
		 */
		public void addCircleAz() {
			for (int point = 0; point < az.length; point++)
				az[point] += 360.0;
		}

	} // End of CurvePoints class

	/**
	 * Computes a planet's and the Moon's positions at one time and turns the planet-minus-Moon
	 * differences in altitude and azimuth into localized degree, finger-width and direction
	 * phrases for accompanyingPlanetString. Weather and both bodies' positions are overwritten as
	 * a side effect.
	 */
	private class PlanetWithMoon {
		PlanetWithMoon(HeavenlyBody moon, HeavenlyBody planet,
				double radixDayNo, boolean rtl) throws Exception {
			// Weather must be computed before each truePosition call, because positions depend on
			// it.
			weather.calculateWeather(radixDayNo, location, moon.getSun());
			planet.truePosition(radixDayNo, location, weather);
			moon.truePosition(radixDayNo, location, weather);
			double dalt;
			// The refracted difference is used only when neither refracted altitude is -90.
			// Otherwise both topocentric altitudes are used, so the two terms are never mixed.
			if ((planet.getAltRefr() != -90.0)
					&& (moon.getAltRefr() != -90.0))
				dalt = planet.getAltRefr() - moon.getAltRefr();
			else
				dalt = planet.getAltTopo() - moon.getAltTopo();
			altDeg = DMS.halfDegree(dalt, rtl);
			altFingers = DMS.fingers(dalt, rtl, messages);
			altFingerNumber = DMS.fingersStartsWithNumber(dalt, rtl);
			altSign = "";
			// A negative dalt means the planet is lower, so the text says the Moon is "above" it.
			// Differences within SIGNIFICANT_ANGLE get no sign word.
			if (dalt <= -SIGNIFICANT_ANGLE)
				altSign = messages.getString("above");
			else if (dalt >= SIGNIFICANT_ANGLE)
				altSign = messages.getString("below");
			// Azimuth difference taken with MathUtil.roundMod over 360. Values within
			// SIGNIFICANT_ANGLE of zero leave the degree and finger texts empty.
			double daz = MathUtil
					.roundMod(planet.getAzTopo() - moon.getAzTopo(), 360);
			boolean smallDaz = Math.abs(daz) <= SIGNIFICANT_ANGLE;
			azDeg = smallDaz ? "" : " (" + DMS.halfDegree(daz, rtl) + ") ";
			azFingers = smallDaz ? "" : DMS.fingers(daz, rtl, messages);
			azSign = "";
			// "In the direction of" is used only when both differences are small. Otherwise a
			// negative azimuth difference maps to "right" and a positive one to "left".
			if (Math.abs(daz) < SIGNIFICANT_ANGLE && altSign.equals(""))
				azSign = messages.getString("intTheDirectionOf");
			else if (daz <= -SIGNIFICANT_ANGLE)
				azSign = messages.getString("right");
			else if (daz >= SIGNIFICANT_ANGLE)
				azSign = messages.getString("left");
		}

		String altDeg;
		String altFingers;
		boolean altFingerNumber;
		String altSign;
		String azDeg;
		String azFingers;
		String azSign;

		public String getAltDeg() {
			return altDeg;
		}

		public String getAltFingers() {
			return altFingers;
		}

		public boolean isAltFingerNumber() {
			return altFingerNumber;
		}

		public String getAltSign() {
			return altSign;
		}

		public String getAzDeg() {
			return azDeg;
		}

		public String getAzFingers() {
			return azFingers;
		}

		public String getAzSign() {
			return azSign;
		}
	} // End of PlanetWithMoon class

	/**
	 * Target upper bound on sample count. calcCurve derives step as period/100 + 1 minutes, and
	 * drawScale uses it as the default number of time-axis samples.
	 */
	private static final int MAX_N_TIMES = 100;
	/**
	 * Angular difference treated as zero in the direction phrases; taken from the finger-width
	 * limits table in DMS.
	 */
	private static final double SIGNIFICANT_ANGLE = DMS.FINGERS_LIMITS[1];
	/**
	 * Ease thresholds for strVisibility. Entries 0 and 1 grade an invisible body (telescope
	 * impossible, telescope, binoculars); entries 3–6 grade a visible one, from very difficult to
	 * very easy.
	 */
	private static final double[] EASE_LIMITS = {
			-0.68, -0.3, 0.0,
			0.333333333333333, 0.666666666666667, 1.0, 1.33333333333333 };
	/**
	 * Compass message keys at 45-degree steps clockwise from north, picked with round(az/45) % 8.
	 * Example: az 250 gives 6 (western), and az 350 rounds to 8, which wraps to 0 (northern).
	 */
	private static final String[] DIRECTIONS = { "northern", "northeastern",
			"eastern", "southeastern", "southern", "southwestern", "western",
			"northwestern" };
	/**
	 * Index 0 is the main body. Index 1 is the Sun when the main body is not the Sun. Indices 2–4
	 * are Mercury, Venus and Jupiter when the main body is the Moon.
	 */
	private HeavenlyBody[] hBody;
	private int graphType;
	private LocaleSettings locale;
	private ResourceBundle messages;
	/**
	 * Graphics of the paint pass in progress. Every drawing helper and font-metric call reads
	 * these, so they are valid only during paintComponent.
	 */
	private Graphics2D g2;
	private int radixDayInt;
	private LocationPars location;
	private WeatherPars weather;
	private JTextArea textOutput;
	private int precision;
	private ObserverPars observer;
	private CriterionPars criterion;
	private int moonCalcMode;
	private int dateType;
	private int timeType;
	private boolean hour24;
	private OptionPars options;
	/**
	 * Set at the start of each drawing method before any calcCurve call. It chooses the sunset or
	 * sunrise wording and which end of a curve a sketch marks.
	 */
	private boolean evening;
	/**
	 * Time window of the main curve, written by calcCurve for the primary body and read when
	 * secondary curves are sampled.
	 */
	private double startTime;
	private double endTime;
	/**
	 * Copy of step from the latest calcCurve. Time labels are spaced minuteInterval × 10 minutes
	 * apart, e.g. step 2 gives labels every 20 minutes.
	 */
	private int minuteInterval;
	/**
	 * Minutes between samples of the main curve (1, 2, 3 or 6). It is also passed as the tick step
	 * to maxTickLabelLength and drawLine.
	 */
	private int step;
	/**
	 * True until setPars runs or after clear(). While true, paintComponent only updates width and
	 * height and draws nothing.
	 */
	private boolean clear = true;
	/**
	 * Per-body visibility results from drawGraph, aligned with hBody. fadesOrSets reads entry 0,
	 * so it relies on drawGraph having filled it.
	 */
	private HBVisibility[] visibility;
	private Font font;
	private Font scaleFont;
	private Graphics g;

	/**
	 * Default canvas is 455 by 303 pixels, since 455/1.5 truncates to 303.
	 */
	public static int DEFAULT_X = 455;
	public static double DEFAULT_RATIO = 1.5;
	public static int DEFAULT_Y = (int) (DEFAULT_X / DEFAULT_RATIO);
	/**
	 * Fraction of the width left blank on each side of the plot. It also sets the default font
	 * size: floor(303 × 0.05/1.2) = 12.
	 */
	private static double BORDER_WIDTH = 0.05;
	private int xOffset;
	private static int TOP_MARGIN = 6;
	private int topMargin;
	private static int WHITE_SPACE = 1;
	/**
	 * Static, so the constructor's recomputation with fontRatio applies to every instance. It
	 * holds the value from the most recent construction.
	 */
	private static int fontSize = (int) Math
			.floor((DEFAULT_Y * BORDER_WIDTH / 1.2));
	private static int SKETCH_FONT_SIZE = 31;
	/**
	 * Half an hour, in days (30/1440 ≈ 0.0208), added before and after the visible window of
	 * non-sketch curves.
	 */
	private static double TIME_MARGIN_MINS = 30.0;
	private static double TIME_MARGIN_DAYS = TIME_MARGIN_MINS / 1440.0;
	/**
	 * A planet is added to a Moon chart only within 40 degrees of the Moon and while the Moon's
	 * phase is below the planet's limit.
	 */
	private static double MAX_SEPARATION_DEG = 40.0;
	private static double MAX_MOON_PHASE_MERCURY = 0.025;
	private static double MAX_MOON_PHASE_VENUS = 0.05;
	private static double MAX_MOON_PHASE_JUPITER = 0.05;
	/**
	 * Sketch scale of 15 pixels per degree. The Sun/Moon icon of 75 pixels spans 5 degrees, hence
	 * SKETCH_MARGIN of 2.5.
	 */
	private static double POINTS_PER_DEGREE = 15.0;
	private static double SUN_MOON_SIZE = 75.0;
	private static double STAR_SIZE = 15.0;
	private static double SKETCH_MARGIN = (SUN_MOON_SIZE / POINTS_PER_DEGREE) / 2.0;
	private static double SCALE_WIDTH = 2.0;
	/**
	 * The axis stroke width of 2 pixels, expressed in degrees and halved: 1/15 degree.
	 */
	private static double HALF_SCALE_WIDTH_MARGIN = (SCALE_WIDTH / POINTS_PER_DEGREE) / 2.0;
	private static double GRID_WIDTH = 1.0;
	private static double LINE_WIDTH = 3.0;
	private static int DASH_LENGTH = 3;
	/**
	 * Canvas size used for layout and returned by getSize(). Sketch drawing replaces it with a
	 * size fitted to the data.
	 */
	private Dimension d;
	public int sizeY;
	/**
	 * How far the requested size overflows the screen, never below 1. When above 1, the unscaled
	 * default size is used.
	 */
	private double scale;
	private double height;
	private double width;
	private double fontRatio;

	/**
	 * Requests the default size times fontRatio. scale becomes the larger overflow ratio against
	 * the screen. Example: fontRatio 2 on an 800×600 screen asks for 910×606, giving ratios 1.1375
	 * and 1.01, so scale is 1.1375 and the preferred size falls back to 455×303. The position
	 * centres whichever size is used.
	 */
	public DrawGraph(LocaleSettings locale, double fontRatio) {

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();

		d = new Dimension((int) (DEFAULT_X * fontRatio), (int) (DEFAULT_Y * fontRatio));
		scale = 1;

		if (d.width > dim.width)
			scale = (double) d.width / dim.width;

		if (((double) d.height / dim.height) > scale)
			scale = (double) d.height / dim.height;

		if (scale > 1)
			setPreferredSize(new Dimension(DEFAULT_X, DEFAULT_Y));
		else {
			setPreferredSize(d);
		}

		int xPos;
		int yPos;
		if (scale > 1) {
			xPos = dim.width / 2 - DEFAULT_X / 2;
			yPos = dim.height / 2 - DEFAULT_Y / 2;
		} else {
			xPos = dim.width / 2 - d.width / 2;
			yPos = dim.height / 2 - d.height / 2;
		}

		setLocation(xPos, yPos);
		this.locale = locale;

		this.fontRatio = fontRatio;
		// Font size, left margin and top margin all scale with fontRatio.
		fontSize = (int) Math.floor((DEFAULT_Y * BORDER_WIDTH / 1.2) * this.fontRatio);
		xOffset = (int) (DEFAULT_X * BORDER_WIDTH * this.fontRatio);
		topMargin =(int) (TOP_MARGIN*this.fontRatio);
		messages = ResourceBundle.getBundle("MessagesBundle",
				locale.getCurrentLocale());

	}// constructor

	/**
	 * Returns the layout size d instead of the component's current bounds.
	 */
	public Dimension getSize() {

		return d;

	}

	/**
	 * Must be called before anything is drawn. It reloads the message bundle for the given locale
	 * and turns off clear, so the next paint draws the chart.
	 */
	public void setPars(HeavenlyBody[] hBody, int radixDayInt, int graphType,
			LocaleSettings locale, LocationPars location, WeatherPars weather,
			JTextArea textOutput, int precision, ObserverPars observer,
			CriterionPars criterion, int moonCalcMode, int dateType,
			int timeType, boolean hour24, OptionPars options) {
		this.locale = locale;
		messages = ResourceBundle.getBundle("MessagesBundle",
				locale.getCurrentLocale());
		this.hBody = hBody;
		this.graphType = graphType;
		this.location = location;
		this.weather = weather;
		this.radixDayInt = radixDayInt;
		this.textOutput = textOutput;
		this.precision = precision;
		this.observer = observer;
		this.criterion = criterion;
		this.moonCalcMode = moonCalcMode;
		this.dateType = dateType;
		this.timeType = timeType;
		this.hour24 = hour24;
		clear = false;
		this.options = options;
	}

	public void clear() {
		clear = true;
	}

	/**
	 * Switches on antialiasing, sizes the drawing area (d minus the top margin), fills it white
	 * and dispatches on graphType. Exceptions from the drawing methods are reported through
	 * ErrorHandler instead of escaping the paint call.
	 */
	public void paintComponent(Graphics g) {

		super.paintComponent(g);
		this.g = g;
		g2 = (Graphics2D) g;
		RenderingHints rh = new RenderingHints(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		rh.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHints(rh);

		// Non-sketch graphs reset d to the scaled default each paint. A sketch keeps the size its
		// previous drawing computed.
		if (graphType != GraphType.SKETCH)
			d = new Dimension((int) (DEFAULT_X * fontRatio), (int) (DEFAULT_Y * fontRatio));
		// With no parameters set, only width and height are refreshed.
		if (isClear()) {

			width = d.width;
			height= (d.height-topMargin);

			return;
		}
		width = d.width;
		height=(d.height-topMargin);
		font = new Font("Arial", Font.PLAIN, fontSize);
		scaleFont = new Font("Arial", Font.PLAIN, graphType == GraphType.SKETCH ? SKETCH_FONT_SIZE
				: fontSize);
		g2.setFont(font);
		if (scale < 1) {
			return;
		}

		try {
			// Fill canvas with a white background
			g2.setColor(Color.WHITE);
			g2.fill(new Rectangle2D.Double(0, 0, width, height));

			// FULL, PROPORTIONAL and SKETCH share drawGraph, which draws altitude against azimuth;
			// any value above PROBABILITY falls to the light curve.
			switch (graphType) {
			case GraphType.FULL:
			case GraphType.PROPORTIONAL:
			case GraphType.SKETCH:
				drawGraph(true);
				break;
			case GraphType.PROBABILITY:
				drawProb();
				break;
			default:
				lightCurve();
				break;
			}
		} catch (Exception e) {
			// On failure d falls back to the unscaled default and the error goes to the text area.
			// clear is still set false below.
			d = new Dimension(DEFAULT_X, DEFAULT_Y);
			ErrorHandler.printError(e, messages, locale, location, weather,
					observer, options, criterion, textOutput);
		}
		clear = false;
		return;

	}// paintComponent

	/**
	 * Finder chart of altitude against azimuth. It samples the main body and the Sun, plus planets
	 * for the Moon; fits limits with the horizon as the floor; lays out title, footer and axes;
	 * draws each curve; and then writes the description.
	 */
	private void drawGraph(boolean clear) throws Exception {
		boolean sketch = graphType == GraphType.SKETCH;

		String mainHBodyName = hBody[0].getName();
		boolean isMoon = mainHBodyName.equals("Moon");
		boolean isSun = mainHBodyName.equals("Sun");
		int nCurves = hBody.length;
		visibility = new HBVisibility[nCurves];

		// Determine whether main body is an evening sight:
		evening = hBody[0].isEveningSight(radixDayInt, location, weather);

		CurvePoints[] curvePoints = new CurvePoints[nCurves];
		// If calcCurve returns null for the main body, it has already written the reason to the
		// text area, so drawing stops.
		visibility[0] = hBody[0].visibility(radixDayInt, evening, textOutput,
				locale, location, weather, precision, observer, criterion,
				moonCalcMode, false, true);
		curvePoints[0] = calcCurve(hBody[0], true, visibility[0]);
		if (curvePoints[0] == null)
			return;

		// Every non-Sun main body also gets the Sun's curve in slot 1. In a sketch that curve is a
		// single point.
		if (!isSun) {
			visibility[1] = hBody[1].visibility(radixDayInt, evening,
					textOutput, locale, location, weather, precision, observer,
					criterion, moonCalcMode, false, !sketch);
			curvePoints[1] = calcCurve(hBody[1], false, visibility[1]);
		}
		// Planets are tested at the Moon's best time. Mercury and Jupiter must be at least as high
		// as the Moon, and each planet needs a Moon phase under its limit and at most 40 degrees
		// of separation. A failed test leaves the curve slot null, and the planet is then skipped
		// everywhere below.
		if (isMoon) { // Calculate Mercury, Venus, Jupiter

			double bestTime = visibility[0].getBestTime();

			// Calculate whether Mercury may be visible
			weather.calculateWeather(bestTime, location, hBody[2].getSun());
			hBody[2].truePosition(bestTime, location, weather);
			hBody[0].truePosition(bestTime, location, weather);
			if ((hBody[2].getAltRefr() < hBody[0].getAltRefr())
					|| (hBody[0].getPhase() >= MAX_MOON_PHASE_MERCURY)
					|| (MathUtil.angularDistance(hBody[2].getAltRefr(),
							hBody[2].getAzTopo(), hBody[0].getAltRefr(),
							hBody[0].getAzTopo()) > MAX_SEPARATION_DEG))
				curvePoints[2] = null;
			else {
				visibility[2] = hBody[2].visibility(radixDayInt, evening,
						textOutput, locale, location, weather, precision,
						observer, criterion, moonCalcMode, false, true);
				curvePoints[2] = calcCurve(hBody[2], false, visibility[2]);
			}

			// Calculate whether Venus may be visible:
			hBody[3].truePosition(bestTime, location, weather);
			// Venus is tested on phase and separation only, without the altitude condition.
			if ((hBody[0].getPhase() >= MAX_MOON_PHASE_VENUS)
					|| (MathUtil.angularDistance(hBody[3].getAltRefr(),
							hBody[3].getAzTopo(), hBody[0].getAltRefr(),
							hBody[0].getAzTopo()) > MAX_SEPARATION_DEG))
				curvePoints[3] = null;
			else {
				visibility[3] = hBody[3].visibility(radixDayInt, evening,
						textOutput, locale, location, weather, precision,
						observer, criterion, moonCalcMode, false, true);
				curvePoints[3] = calcCurve(hBody[3], false, visibility[3]);
			}

			// Calculate whether Jupiter may be visible:
			hBody[4].truePosition(bestTime, location, weather);
			if ((hBody[4].getAltRefr() < hBody[0].getAltRefr())
					|| (hBody[0].getPhase() >= MAX_MOON_PHASE_JUPITER)
					|| (MathUtil.angularDistance(hBody[4].getAltRefr(),
							hBody[4].getAzTopo(), hBody[0].getAltRefr(),
							hBody[0].getAzTopo()) > MAX_SEPARATION_DEG))
				curvePoints[4] = null;
			else {
				visibility[4] = hBody[4].visibility(radixDayInt, evening,
						textOutput, locale, location, weather, precision,
						observer, criterion, moonCalcMode, false, true);
				curvePoints[4] = calcCurve(hBody[4], false, visibility[4]);
			}
		}

		// Calculate plot limits
		PlotLimits limits = new PlotLimits(curvePoints, true);
		// Weather is computed at the curve end nearer sunset (the last sample in the evening, the
		// first in the morning). The sea-level horizon altitude for that moment then becomes the y
		// floor.
		weather.calculateWeather(curvePoints[0].getT()[evening ? curvePoints[0]
				.getT().length - 1 : 0], location, hBody[0].getSun());
		limits.setYMin(hBody[0].seaLevelHorizon(weather, location)); // Y limits
																// must include
																// horizon
		FontMetrics metrics = g.getFontMetrics(scaleFont);
		int scaleTextDescent = metrics.getMaxDescent();
		int scaleTextAscent = metrics.getMaxAscent();
		int scaleTextHeight = scaleTextDescent + scaleTextAscent;
		metrics = g.getFontMetrics(font);
		int textDescent = metrics.getMaxDescent();
		int textAscent = metrics.getMaxAscent();
		int textHeight = textDescent + textAscent;

		String xLabel = StringUtils.messagesCapFirst("azimuth", messages)
				+ "(\u00b0)";
		String yLabel = StringUtils.messagesCapFirst("altitude", messages)
				+ "(\u00b0)";

		// Tick length is half a scale-text height. The x band holds 1.5 text lines plus a stroke
		// (half a stroke in a sketch). Sketches have no y axis, so their y band is 0 wide.
		double tickLength = scaleTextHeight / 2;
		double scaleHeight = (1.5 * scaleTextHeight) + WHITE_SPACE
				+ (sketch ? (SCALE_WIDTH / 2.0) : SCALE_WIDTH);
		double maxLabelLength = (sketch ? 1 : maxTickLabelLength(limits.getYMin(),limits.getYMax(),step,false,true));
		double scaleWidth = sketch ? 0 : maxLabelLength + tickLength
				+ WHITE_SPACE + SCALE_WIDTH;

		// Keeps at least one degree in each direction, so that a single-sample curve does not give
		// a zero range to the divisions in xConvert and yConvert.
		limits.expandToMinRange(1.0, 1.0, false, false);
		g2.setColor(Color.BLACK);
		// Title at the top left, with its baseline one ascent down.
		g2.drawString(
				StringUtils.messagesCapFirst("finderChart", messages) + " "
						+ messages.getString("for") + " "
						+ hBody[0].definitiveName(locale, true), xOffset, textAscent);
		String lowerLabel = messages.getString(sketch ? "sketchLabel"
				: "graphLabel");

		// The footer font shrinks one point at a time until the label fits the canvas width. It is
		// then centred on the bottom line.
		int lowerFontSize = fontSize;
		Font lowerFont = new Font("Arial", Font.PLAIN, lowerFontSize);
		FontMetrics lowerMetrics = g.getFontMetrics(lowerFont);
		while (lowerMetrics.stringWidth(lowerLabel) > d.width) {
			lowerFontSize--;
			lowerFont = new Font("Arial", Font.PLAIN, lowerFontSize);
			lowerMetrics = g.getFontMetrics(lowerFont);
		}
		g2.setFont(lowerFont);
		textDescent = lowerMetrics.getMaxDescent();
		g2.drawString(
				lowerLabel,
				(float) (width - lowerMetrics.stringWidth(lowerLabel)) / 2.0f,
				(float) (height - textDescent));

		// The plot area lies between the title line and the footer line, each followed by one
		// pixel of white space.
		double graphTop = textHeight + WHITE_SPACE;

		double graphBottom = height - textHeight - WHITE_SPACE;

		double graphHeight = graphBottom - graphTop;

		// Adjust scales to fit plot
		if (graphType == GraphType.PROPORTIONAL) {
			// Same plot width and height that makeBoxes will give box 0, so the proportions match
			// the box actually drawn.
			double plotWidth = width * (1.0 - 2.0 * BORDER_WIDTH)
					- scaleWidth;
			double plotHeight = graphHeight - scaleHeight;

			limits.proportionate(plotWidth, plotHeight, maxLabelLength,
					tickLength, scaleWidth);
			
		} else if (sketch) {
			// Pads the range and forces the horizon and the east or west point into view.
			limits.sketchLimits(evening);
			// Sizes the canvas from the data at 15 pixels per degree, dividing the width by 0.9
			// for the two borders. Example: 20 by 10 degrees gives width 300/0.9 = 333 and height
			// 150 plus the x band and two text lines.
			d = new Dimension(
					(int) ((limits.getXMax() - limits.getXMin()) * POINTS_PER_DEGREE / (1.0 - 2.0 * BORDER_WIDTH)),
					(int) ((limits.getYMax() - limits.getYMin()) * POINTS_PER_DEGREE
							+ scaleHeight + 2 * (textHeight + WHITE_SPACE)));
			width=d.width;
			height=(d.getHeight()-topMargin);
		}

		// Calculate the line plot box and scale box
		Rectangle2D.Double[] boxes = makeBoxes(graphTop, graphBottom,
				graphHeight, scaleWidth, scaleHeight, !sketch);

		// Adjust plot bounds to account for line width, which is defined to
		// stick out from the apparent plot box
		if (!sketch) {
			// Widening the limits can lengthen y labels, so their width is measured again and the
			// boxes are rebuilt if the labels grew.
			limits.expandLineWidth(boxes[0]);

			int maxLabelLength2 = maxTickLabelLength(limits.getYMin(),
					limits.getYMax(), step, false, false);
			if (maxLabelLength2 > maxLabelLength) {
				maxLabelLength = maxLabelLength2;
				scaleWidth = maxLabelLength + tickLength + WHITE_SPACE
						+ SCALE_WIDTH;
				boxes = makeBoxes(graphTop, graphBottom, graphHeight,
						scaleWidth, scaleHeight, true);
			}
		}
		// Draw the axes, accounting for horizon
		double otherHeight = limits.getYMax() > 90 ? ((90.0 - limits.getYMin()) / (limits
				.getYMax() - limits.getYMin()))
				: 1.0;
		// Vertical grid lines stop at altitude 90. Example: y from -1 to 100 gives 91/101 ≈ 0.90
		// of the plot height; when yMax ≤ 90 the full height is used.
		otherHeight *= graphHeight - scaleHeight;
		// Sketches use fixed 10-degree x ticks and other graphs an automatic step. The y axis is
		// drawn only outside sketches, with grid lines across the full plot width.
		drawScale(limits.getXMin(), limits.getXMax(), boxes[1], tickLength,
				xLabel, true, false, graphType == GraphType.SKETCH ? 10.0
						: 0.0, otherHeight, 1.0, graphType != GraphType.SKETCH);
		if (!sketch)
			drawScale(limits.getYMin(), limits.getYMax(), boxes[2], tickLength,
					yLabel, true, false,
					graphType == GraphType.SKETCH ? 10.0 : 0.0, d.width
							* (1.0 - 2.0 * BORDER_WIDTH) - scaleWidth,
					maxLabelLength, true);

		// Draw the lines
		for (int body = 0; body < hBody.length; body++) {
			if (curvePoints[body] != null) {
				// In a sketch the Moon icon is drawn at the curve's high end (first sample in the
				// evening, last in the morning). Its lit limb is computed for that same moment so
				// the crescent faces the right way.
				boolean passMoon = isMoon && sketch && (body == 0);
				if (passMoon) {
					int highPoint = evening ? 0
							: curvePoints[0].getT().length - 1;
					double highTime = curvePoints[0].getT()[highPoint];
					weather.calculateWeather(highTime, location,
							hBody[0].getSun());
					hBody[0].truePosition(highTime, location, weather);
					((Moon) hBody[0]).brightLimb(highTime, true, location,
							weather);
				}

				// Only body 0 is drawn as primary. The Sun icon is used for body 1, or for every
				// body when the main body is the Sun.
				drawLine(curvePoints[body], visibility[body], limits,
						boxes[0], tickLength, step, (body == 0), passMoon ? (Moon) hBody[0]
								: null, isSun || (body == 1), false,
						hBody[body].localizedName(locale));

			}
		}

		// Writes the description using the visibility and curves gathered above.
		strVisibility(radixDayInt, visibility, hBody, curvePoints);

		return;

	} // end of drawGraph

	/**
	 * Box 0 is the plot area, to the right of the y band and above the x band. Box 1 is the x band
	 * under it with the same horizontal span. Box 2, only when vertical, is the y band at the left
	 * border. Example: width 455 and scaleWidth 30 give a plot starting at 22.75 + 30 = 52.75 and
	 * 379.5 wide. The width field must already hold the canvas width.
	 */
	private Rectangle2D.Double[] makeBoxes(double graphTop, double graphBottom,
			double graphHeight, double scaleWidth, double scaleHeight,
			boolean vertical) {
		Rectangle2D.Double[] retVal = new Rectangle2D.Double[vertical ? 3 : 2];
		retVal[0] = new Rectangle2D.Double(width * BORDER_WIDTH
				+ scaleWidth, graphTop, width * (1.0 - 2.0 * BORDER_WIDTH)
				- scaleWidth, graphHeight - scaleHeight);
		retVal[1] = new Rectangle2D.Double(width * BORDER_WIDTH
				+ scaleWidth, graphBottom - scaleHeight,
				width * (1.0 - 2.0 * BORDER_WIDTH)
						- scaleWidth, scaleHeight);
		if (vertical) {
			retVal[2] = new Rectangle2D.Double(width * BORDER_WIDTH, graphTop,
					scaleWidth, graphHeight - scaleHeight);
		}
		return retVal;
	}

	/**
	 * Builds the description in the text area from visibility[0]: event times, direction relative
	 * to the sun at rise or set, accompanying planets, an ease grade, lag, illumination and
	 * probabilities. Sketches produce paragraph text to go with the drawing, while other graph
	 * types get a single summary.
	 */
	public void strVisibility(int radixDayInteger, HBVisibility[] visibility,
			HeavenlyBody[] hBody, CurvePoints[] curvePoints) throws Exception {
		// Slot 0 serves as the Sun when the main body is the Sun, otherwise slot 1. Every time
		// conversion below casts that slot to Sun.
		int sun = (hBody[0].isSun() ? 0 : 1);
		boolean rtl = locale.isRtl();
		String rtlSpace = rtl ? "" : " ";
		String rtlDash = rtl ? "-" : " ";
		boolean sketch = graphType == GraphType.SKETCH;
		// Sketches set the date type from the locale number (0 gives Gregorian, anything else
		// Hebrew). This assigns the field, so later paints keep it.
		if (sketch)
			dateType = (locale.getCurrentLocaleNo() == 0) ? DatePars.GREGORIAN : DatePars.HEBREW;
		String strDate = (DatePars.toDatePars(radixDayInteger, dateType, messages,
				options).toString(precision, false, false, rtl, false, false,
				true));
		// Locale 1 sketches add the Gregorian date in brackets after the main date.
		if (sketch && (locale.getCurrentLocaleNo() == 1))
			strDate += " ("
					+ DatePars.toDatePars(radixDayInteger, DatePars.GREGORIAN,
							messages, options).toDdmmyyyy() + ")";
		// A body that never rises gets a single sentence, and nothing else is written.
		if (visibility[0].isNeverRises()) {
			textOutput.setText(hBody[0].definitiveName(locale, true)
					+ " "
					+ messages.getString(hBody[0].isMale() ? "doesNot"
							: "doesNotF")
					+ messages.getString(hBody[0].isMale() ? "riseV"
							: "riseF")
					+ messages.getString("on") + rtlSpace + strDate + ".");
			return;
		}
		// Probability and light-curve graphs get no description.
		if (graphType >= GraphType.PROBABILITY) { // PROBABILITY or LIGHT_CURVE
			textOutput.setText("");
			return;
		}

		String result;
		// Sketch text opens with the body and date. Other text opens with the new or old Moon for
		// a lunar chart, or with the body's name.
		if (sketch) {
			result = hBody[0].definitiveName(locale, true)
					+ " "
					+ messages.getString("on")
					+ (rtl ? "" : " ");
			result += strDate + "\n\n";
		} else if (hBody[0].isMoon())
			result = StringUtils.messagesCapFirst(evening ? "theNewMoon"
					: "theOldMoon", messages)
					+ " ";
		else
			result = hBody[0].definitiveName(locale, true) + " ";

		// calculate times, if they exist:
		int lastDayInt = radixDayInt;
		// Each event time is formatted with the day of the previous event and then advances
		// lastDayInt. The order of these blocks (first possible, first certain, best, last
		// certain, last possible) therefore matters.
		String strFirstPossible = null;
		if (!Double.isNaN(visibility[0].getFirstPossible())) {
			DateTime eventTime = new DateTime(visibility[0].getFirstPossible(),
					timeType, hour24, dateType, location, weather,
					(Sun) hBody[sun], messages, options, rtl, -1);
			strFirstPossible = eventTime.noRepeatDate(location, weather,
					(Sun) hBody[sun], lastDayInt, false, rtl, true);
			lastDayInt = eventTime.getDayInteger();
		}
		String strFirstCertain = null;
		if (!Double.isNaN(visibility[0].getFirstCertain())) {
			DateTime eventTime = new DateTime(visibility[0].getFirstCertain(),
					timeType, hour24, dateType, location, weather,
					(Sun) hBody[sun], messages, options, rtl, -1);
			strFirstCertain = eventTime.noRepeatDate(location, weather,
					(Sun) hBody[sun], lastDayInt, false, rtl, true);
			lastDayInt = eventTime.getDayInteger();
		}
		String strBestTime = null;
		// The best time is formatted only when there is no first possible time, i.e. the body is
		// not visible.
		if (Double.isNaN(visibility[0].getFirstPossible())
				&& !Double.isNaN(visibility[0].getBestTime())) {
			DateTime eventTime = new DateTime(visibility[0].getBestTime(),
					timeType, hour24, dateType, location, weather,
					(Sun) hBody[sun], messages, options, rtl, -1);
			strBestTime = eventTime.noRepeatDate(location, weather,
					(Sun) hBody[sun], lastDayInt, false, rtl, true);
			lastDayInt = eventTime.getDayInteger();
		}
		String strLastCertain = null;
		if (!Double.isNaN(visibility[0].getLastCertain())) {
			DateTime eventTime = new DateTime(visibility[0].getLastCertain(),
					timeType, hour24, dateType, location, weather,
					(Sun) hBody[sun], messages, options, rtl, -1);
			strLastCertain = eventTime.noRepeatDate(location, weather,
					(Sun) hBody[sun], lastDayInt, false, rtl, true);
			lastDayInt = eventTime.getDayInteger();
		}
		String strLastPossible = null;
		if (!Double.isNaN(visibility[0].getLastPossible())) {
			DateTime eventTime = new DateTime(visibility[0].getLastPossible(),
					timeType, hour24, dateType, location, weather,
					(Sun) hBody[sun], messages, options, rtl, -1);
			strLastPossible = eventTime.noRepeatDate(location, weather,
					(Sun) hBody[sun], lastDayInt, false, rtl, true);
			lastDayInt = eventTime.getDayInteger();
		}

		// Get direction data
		String firstAltFingers = null;
		String bestAltFingers = null;
		String bestAltDegs = null;
		double firstAz = Double.NaN;
		String firstAltDegs = null;
		// At most one of these two blocks runs, since strBestTime exists only when
		// strFirstPossible does not. firstAz therefore holds the azimuth of whichever moment
		// describes the body. Altitudes below 0 read "slightly below", those below 0.25 degree
		// read "on the horizon", and higher ones are given in finger widths.
		if (strFirstPossible != null) {
			weather.calculateWeather(visibility[0].getFirstPossible(),
					location, (Sun) hBody[sun]);
			hBody[0].truePosition(visibility[0].getFirstPossible(), location,
					weather);
			firstAz = hBody[0].getAzTopo();
			firstAltDegs = DMS.halfDegree(hBody[0].getAltRefr(), rtl);
			if (hBody[0].getAltRefr() < 0.0)
				firstAltFingers = messages.getString("slightlyBelow");
			else if (hBody[0].getAltRefr() < 0.25)
				firstAltFingers = messages.getString("onTheHorizontal");
			else
				firstAltFingers = DMS.fingers(hBody[0].getAltRefr(), rtl,
						messages);
		}
		if (strBestTime != null) {
			weather.calculateWeather(visibility[0].getBestTime(), location,
					(Sun) hBody[sun]);
			hBody[0].truePosition(visibility[0].getBestTime(), location,
					weather);
			firstAz = hBody[0].getAzTopo();
			bestAltDegs = DMS.halfDegree(hBody[0].getAltRefr(), rtl);
			if (hBody[0].getAltRefr() < 0.0)
				bestAltFingers = messages.getString("slightlyBelow");
			else if (hBody[0].getAltRefr() < 0.25)
				bestAltFingers = messages.getString("onTheHorizontal");
			else
				bestAltFingers = DMS.fingers(hBody[0].getAltRefr(), rtl,
						messages);
		}
		// Recomputes weather and position at the last possible time, leaving both at that moment
		// for the calls that follow.
		if (strLastPossible != null) {
			weather.calculateWeather(visibility[0].getLastPossible(), location,
					(Sun) hBody[sun]);
			hBody[0].truePosition(visibility[0].getLastPossible(), location,
					weather);
		}

		// Direction relative to the sun at sunrise / sunset:
		RiseSet sunRiseSet = hBody[sun].riseSet(radixDayInteger, evening,
				true, 0.0, true, (evening ? 90 : -90), (Sun) hBody[sun],
				location, weather);
		String azDeg = "";
		String azFingers = "";
		String azSign = "";
		// Sun-relative direction applies only to non-Sun bodies on days when the Sun both rises
		// and sets. Otherwise the azimuth strings stay empty.
		if (!hBody[0].isSun() && !sunRiseSet.isNeverRises()
				&& !sunRiseSet.isNeverSets()) {
			double riseSetTime = sunRiseSet.getRiseSetTime();
			weather.calculateWeather(riseSetTime, location, (Sun) hBody[sun]);
			hBody[sun].truePosition(riseSetTime, location, weather);
			// A negative difference means the body lies at a smaller azimuth than the Sun, worded
			// "leftOf". Differences within SIGNIFICANT_ANGLE are worded "directlyAbove".
			double daz = MathUtil.roundMod(firstAz - hBody[sun].getAzTopo(), 360);
			boolean smallDaz = Math.abs(daz) <= SIGNIFICANT_ANGLE;
			if (!smallDaz) {
				azDeg = DMS.halfDegree(Math.abs(daz), rtl);
				azFingers = DMS.fingers(Math.abs(daz), rtl, messages);
			}
			azSign = messages.getString(smallDaz ? "directlyAbove"
					: (daz < 0.0 ? "leftOf" : "rightOf"))
					+ (rtl && smallDaz ? " " : "");
		}
		PlanetWithMoon mercury = null;
		PlanetWithMoon venus = null;
		PlanetWithMoon jupiter = null;
		double ease;
		if (hBody[0].isMoon()) {
			// Planet comparisons use the first possible time, or the best time when the body is
			// not visible.
			double referenceTime = Double.isNaN(visibility[0]
					.getFirstPossible()) ? visibility[0].getBestTime()
					: visibility[0].getFirstPossible();
			if ((curvePoints.length > 2) && (curvePoints[2] != null))
				mercury = new PlanetWithMoon(hBody[0], hBody[2], referenceTime,
						rtl);
			if ((curvePoints.length > 3) && (curvePoints[3] != null))
				venus = new PlanetWithMoon(hBody[0], hBody[3], referenceTime,
						rtl);
			if ((curvePoints.length > 4) && (curvePoints[4] != null))
				jupiter = new PlanetWithMoon(hBody[0], hBody[4], referenceTime,
						rtl);
		}
		// Lunar charts outside photometric mode take the Moon's q as ease. Otherwise the peak
		// probability is mapped through the inverse normal as (z + 1.96)/1.96/2, so p = 0.5 gives
		// 0.5, p = 0.975 gives 1.0 and p = 0.025 gives 0.
		if (hBody[0].isMoon() && moonCalcMode != OptionPars.PHOTOMETRIC) {
			ease = ((Moon) hBody[0]).getQ();
		} else {
			// Map the maximum visibility probability to an ease value
			ease = ((MathUtil.normInv(visibility[0].getMaxProbabililty()) + 1.95996398454005)
					/ 1.95996398454005 / 2.0);
		}
		String strEase = "";
		boolean isNotVisible = Double.isNaN(visibility[0].getFirstPossible());
		// Invisible bodies are graded with EASE_LIMITS[0..1], visible ones with EASE_LIMITS[3..6].
		// Example: a visible body with ease 0.5 lies between 0.333 and 0.667 and reads
		// "difficultToSee".
		if (isNotVisible) {
			if (ease < EASE_LIMITS[0])
				strEase = messages.getString("impossibleTelescope");
			else if (ease < EASE_LIMITS[1])
				strEase = messages.getString("possibleTelescope");
			else
				strEase = messages.getString("possibleBinoculars");
		} else if (ease < EASE_LIMITS[3]) {
			strEase = messages.getString("veryDifficult");
		} else if (ease < EASE_LIMITS[4]) {
			strEase = messages.getString("difficultToSee");
		} else if (ease < EASE_LIMITS[5]) {
			strEase = messages.getString("notDifficult");
		} else if (ease < EASE_LIMITS[6]) {
			strEase = messages.getString("easy");
		} else {
			strEase = messages.getString("veryEasy");
		}

		// Lag in minutes between the body's and the Sun's horizon crossings: body minus Sun in the
		// evening, Sun minus body in the morning. Example: setting 0.03 day after sunset gives
		// 43.2, printed as 43. It is NaN if either body fails to rise or set that day.
		double lag = 0.0;
		RiseSet riseSet = hBody[0].riseSet(radixDayInteger, evening, true, 0.0,
				true, 0.0, (Sun) hBody[sun], location, weather);
		if (!hBody[0].isSun()) {
			if (riseSet.isNeverRises() || riseSet.isNeverSets()
					|| sunRiseSet.isNeverRises() || sunRiseSet.isNeverSets())
				lag = Double.NaN;
			else
				lag = (evening ? 1 : -1)
						* 1440
						* (riseSet.getRiseSetTime() - sunRiseSet
								.getRiseSetTime());
		}
		String illumLag = "";
		DecimalFormat df = new DecimalFormat("##0.00");
		// For the Moon, illumination is computed at the Sun rise/set time returned by this riseSet
		// call.
		if (hBody[0].isMoon()) {
			RiseSet sunRiseSetGeo = hBody[1].riseSet(radixDayInteger, evening,
					false, 0.0, false, 0.0, (Sun) hBody[1], location, weather);
			weather.calculateWeather(sunRiseSetGeo.getRiseSetTime(), location,
					(Sun) hBody[1]);
			hBody[0].truePosition(sunRiseSetGeo.getRiseSetTime(), location,
					weather);
			// Two percentages are printed. The first is 50 × topocentric width / radius. The
			// second, in brackets, is 50 × (1 − cos elongation): 12 degrees of elongation gives
			// about 1.09.
			String apparent = df.format(50.0 * hBody[0].getWidthTopo()
					/ hBody[0].getRadius());
			String simple = "("
					+ df.format(50.0 * (1.0 - MathUtil.cosD(hBody[0]
							.getElongationGeo()))) + ")";
			// Right-to-left text puts the percent sign first and the two values in reverse order.
			illumLag = StringUtils.messagesCapFirst("illum", messages)
					+ " "
					+ (rtl ? ("%" + simple + " " + apparent + " ") : apparent
							+ " " + simple + "% ");
		}
		// The lag is added only when it exists, rounded half-even to whole minutes.
		if (!hBody[0].isSun() && !Double.isNaN(lag))
			illumLag += StringUtils.messagesCapFirst("lag", messages) + " "
					+ (int) MathUtil.round(lag, 0, MathUtil.HALF_EVEN) + " "
					+ messages.getString("minutesAbbrev");
		illumLag += ".";

		double probVis = visibility[0].getMaxProbabililty();
		// The number format is chosen from the probability's size before the value is printed as a
		// percentage.
		df = StringUtils.probFormat(probVis);
		String strProbVis = messages.getString("probVis")+": "+df.format(probVis*100)+"%";
		if (hBody[0].isMoon()){	
		// Worked through: 100000 people with women counted and 2 required witnesses gives 1/(4.6 −
		// 2 + 1) ≈ 0.278. Without women the population term halves.
		double prob=1/ (4.6e-05 * (options.isIncludeWomen() ? 1.0 : 0.5) * options.getPopulation() - options.getRequiredWitnesses() + 1);
			double pWitness;
			// A non-positive prob sets the witness probability to 0 instead of using the inverse
			// normal of it.
			if (prob<=0)
				pWitness = 0;
			else 
				pWitness=MathUtil.norm(MathUtil.normInv(probVis) - 0.51*MathUtil.normInv(prob)/0.86);
			df = StringUtils.probFormat(pWitness);
			
			strProbVis+=" "+messages.getString("probTest")+": "+df.format(pWitness*100)+"%";
			}

		// Sketch text comes in paragraphs. A non-visible body gets a grade and its best time. A
		// visible one gets the appearance window, direction and fade time; labels for each drawn
		// body and planet follow.
		if (sketch) {
			if (isNotVisible) {
				result += hBody[0].definitiveName(locale, true)
						+ " "
						+ (riseSet.isNeverRises() ? (messages
								.getString(hBody[0].isMale() ? "doesNotM"
										: "doesNotF")
								+ " " + messages.getString(hBody[0].isMale() ? "riseV"
								: "riseF"))
								: (rtl ? "" : (messages
										.getString(hBody[0].isMale() ? "isM"
												: "isF")) + " ")
										+ strEase) + " " + messages.getString("on") + (rtl ? "" : " ") + strDate
						+ ". ";
				result += accompanyingPlanets(visibility) + " ";
				// Times in sketch paragraphs are formatted against the radix day, with -1 -
				// precision passed as the last argument.
				String bestTimeString = (new DateTime(visibility[0]
						.getBestTime(), timeType, hour24, dateType, location,
						weather, (Sun) hBody[sun], messages, options, rtl, -1-options.getPrecision())).noRepeatDate(
						location, weather, (Sun) hBody[sun], radixDayInt, false,
						rtl, true);
				
				result += StringUtils.messagesCapFirst("bestChanceSeeing",
						messages)
						+ " "
						+ hBody[0].definitiveName(locale, false)
						+ " "
						+ messages.getString("isM")
						+ " "
						+ messages.getString("at")
						+ rtlDash
						+ bestTimeString;
				
				// The azimuth printed is the absolute value of firstAz.
				result += ", " + messages.getString("at")
						+ rtlSpace + messages.getString("azimuth") + " "
						+ DMS.halfDegree(Math.abs(firstAz), rtl) + ". ";
				
				result += illumLag + "\n\n";
				result += hBodySketchLabel(rtl, bestTimeString, azDeg,
						bestAltDegs, azFingers, azSign, bestAltFingers);
				// Planet paragraphs appear only for planets whose curves were drawn (non-null
				// visibility).
				if ((visibility.length > 2) && (visibility[2] != null))
					result += accompanyingPlanetString(mercury, hBody[2]
							.definitiveName(locale, true), rtl, bestTimeString);
				if ((visibility.length > 3) && (visibility[3] != null))
					result += accompanyingPlanetString(venus, hBody[3]
							.definitiveName(locale, true), rtl, bestTimeString);
				if ((visibility.length > 4) && (visibility[4] != null))
					result += accompanyingPlanetString(jupiter, hBody[4]
							.definitiveName(locale, true), rtl, bestTimeString);
				// The closing Sun paragraph uses the Sun's set end in the evening and its rise
				// beginning in the morning.
				if ((visibility.length > 1) && (visibility[1] != null)) {
					result += hBody[1].definitiveName(locale, true) + " ";
					result += messages.getString(evening ? "setsF" : "risesF")
							+ " " + messages.getString("here") + " "
							+ messages.getString("at") + rtlDash
							+ (new DateTime(evening ? visibility[1]
									.getSetEnd() : visibility[1]
									.getRiseBeginning(), timeType, hour24,
									dateType, location, weather, (Sun) hBody[sun],
									messages, options, rtl, -1-options.getPrecision())).noRepeatDate(
									location, weather, (Sun) hBody[sun],
									radixDayInt, false, rtl, true);
				}

			} else {
				// Bodies graded below EASE_LIMITS[3] "might" appear; easier ones are "likely to".
				String likeliness = ease < EASE_LIMITS[3] ? "might"
						: "isLikelyTo";
				result += (rtl ? (messages.getString(likeliness) + hBody[0]
						.definitiveName(locale, false)) : hBody[0]
						.definitiveName(locale, true)
						+ " "
						+ messages.getString(likeliness));
				// The horizon direction comes from firstAz through DIRECTIONS. Right-to-left text
				// places the horizon words before the direction.
				result += " "
						+ (messages.getString(hBody[0].isMale() ? "appearM"
								: "appearF")) + " " + messages.getString("over")
						+ " " + (rtl ? (messages.getString("the") + messages.getString("horizon") + " ") : "")
						+ messages.getString("the") + rtlSpace
						+ messages.getString(DIRECTIONS[(int) Math.round(firstAz / 45) % 8])
						+ " " + (rtl ? "" : (messages.getString("horizon") + " "));
				String firstVisibleString = (new DateTime(visibility[0]
						.getFirstPossible(), timeType, hour24, dateType,
						location, weather, (Sun) hBody[sun], messages, options, rtl, -1-options.getPrecision())).noRepeatDate(
						location, weather, (Sun) hBody[sun], radixDayInt,
						false, rtl, true);
				result += messages.getString("between") + " "
						+ strFirstPossible + " "
						+ messages.getString("and") + rtlDash;
				// The appearance window ends at the first certain time. If there is no certain
				// period, it runs to the last possible time.
				result += strFirstCertain == null ? strLastPossible
						: strFirstCertain;
				result += " " + messages.getString("on") + rtlSpace + strDate;
				result += ", " + messages.getString("at") + rtlSpace
						+ messages.getString("azimuth") + " "
						+ DMS.halfDegree(Math.abs(firstAz), rtl);
				result += ", " + azFingers + " " + azSign + rtlSpace
						+ (rtl ? "" : "the") + rtlSpace
						+ messages.getString(evening ? "sunset" : "sunrise")
						+ ", ";
				// Altitude in finger widths at arm's length, with "high" before it in
				// right-to-left text and after it otherwise.
				result += (rtl ? (messages.getString("high") + " ") : "")
						+ firstAltFingers + " "
						+ ("(" + messages.getString("atArmsLength") + ")")
						+ (rtl ? "" : (" " + messages.getString("high")))
						+ ". ";
				String planets = accompanyingPlanets(visibility);
				if (!planets.equals(""))
					result += accompanyingPlanets(visibility) + " ";
				result += hBody[0].definitiveName(locale, true)
						+ " "
						+ (rtl ? ""
								: (messages.getString(hBody[0].isMale() ? "isM"
										: "isF")) + " ") + strEase;
				// The fade or set window is added only when a certain period exists.
				if (strFirstCertain != null)
					result += " "
							+ messages.getString("untilIt")
							+ " "
							+ fadesOrSets(radixDayInt, riseSet
									.isNeverSets()) + messages.getString("between") + " "
							+ strLastCertain + " " + messages.getString("and") + rtlDash
							+ strLastPossible;
				result += ". " + illumLag;
				result += "\n\n";
				result += hBodySketchLabel(rtl, firstVisibleString, azDeg,
						firstAltDegs, azFingers, azSign, firstAltFingers);
				if ((visibility.length > 2) && (visibility[2] != null))
					result += accompanyingPlanetString(mercury, hBody[2]
							.definitiveName(locale, true), rtl,
							firstVisibleString);
				if ((visibility.length > 3) && (visibility[3] != null))
					result += accompanyingPlanetString(venus, hBody[3]
							.definitiveName(locale, true), rtl,
							firstVisibleString);
				if ((visibility.length > 4) && (visibility[4] != null)
						&& !Double.isNaN(visibility[4].getBestTime()))
					result += accompanyingPlanetString(jupiter, hBody[4]
							.definitiveName(locale, true), rtl,
							firstVisibleString);

				// "At" is used when the last certain time is at or after the set end, meaning the
				// body is still certain when it sets; otherwise "by".
				result += hBody[0].definitiveName(locale, true) + " "
						+ fadesOrSets(radixDayInt, riseSet.isNeverSets())
						+ messages.getString("here") + " "
						+ ((!Double.isNaN(visibility[0].getLastCertain()))
								&& (visibility[0].getLastCertain() >= visibility[0]
										.getSetEnd()) ? (messages.getString("at") + rtlDash) : (messages
								.getString("by")) + " ");
				// Formatted against lastDayInt from the event chain, unlike the radix-day times
				// above.
				result += (new DateTime(visibility[0].getLastPossible(),
						timeType, hour24, dateType, location, weather,
						(Sun) hBody[sun], messages, options, rtl, -1-options.getPrecision())).noRepeatDate(
						location, weather, (Sun) hBody[sun], lastDayInt,
						false, rtl, true);
				result += "\n\n";
				// Same Sun paragraph as in the non-visible branch.
				if ((visibility.length > 1) && (visibility[1] != null)) {
					result += hBody[1].definitiveName(locale, true) + " ";
					result += messages.getString(evening ? "setsF" : "risesF")
							+ " " + messages.getString("here") + " "
							+ messages.getString("at") + rtlDash
							+ (new DateTime(evening ? visibility[1]
									.getSetEnd() : visibility[1]
									.getRiseBeginning(), timeType, hour24,
									dateType, location, weather, (Sun) hBody[sun],
									messages, options, rtl, -1-options.getPrecision())).noRepeatDate(
									location, weather, (Sun) hBody[sun],
									radixDayInt, false, rtl, true);
				}
			}
		} else {
			// Text
			if (riseSet.isNeverRises()) {
				// Never rises
				result += (messages.getString(hBody[0].isMale() ? "doesNotM"
						: "doesNotF"))
						+ " "
						+ (messages.getString(hBody[0].isMale() ? "riseV"
								: "riseF"));
			} else if (isNotVisible) {
				// Not visible
				result += (rtl ? "" : messages
						.getString(hBody[0].isMale() ? "isM" : "isF")
						+ " ")
						+ strEase + ". ";
				// A closest-visibility time is offered unless ease is below EASE_LIMITS[0].
				if (ease >= EASE_LIMITS[0])
					result += StringUtils.messagesCapFirst("closestVis",
							messages)
							+ rtlDash + strBestTime + ". ";
			} else {
				// Normal visibility
				result += messages.getString(hBody[0].isMale() ? "appearsM"
						: "appearsF")
						+ " "
						+ messages.getString("on")
						+ rtlSpace
						+ strDate;
				// Same window rule as in the sketch: it ends at the first certain time, or at the
				// last possible time when nothing is certain.
				result += " " + messages.getString("between")
						+ " " + strFirstPossible + " "
						+ messages.getString("and") + rtlDash;
				result += strFirstCertain == null ? strLastPossible
						: strFirstCertain;
				if (strFirstCertain != null) {
					result += " " + messages.getString("and") + " "
							+ fadesOrSets(radixDayInt, riseSet.isNeverSets())
							+ messages.getString("between")
							+ " " + strLastCertain + " "
							+ messages.getString("and") + rtlDash
							+ strLastPossible;
				}
				result += " " + messages.getString("ifNotCloudy") + ". ";
				// Lunar charts also print the ease value rounded to precision + 1 digits, followed
				// by the probability sentence.
				result += StringUtils.messagesCapFirst("itM", messages)
						+ " "
						+ (rtl ? "" : messages.getString(hBody[0].isMale() ? "isM"
								: "isF")
								+ " ") + strEase;
				if (hBody[0].isMoon())
					result += ", "
							+ (messages.getString("easeVis") + " " + MathUtil
									.strRound(ease,
											precision + 1, MathUtil.HALF_EVEN));
				result += ". " + StringUtils.capFirst(strProbVis) + ".";
			}
		}

		// Replaces the whole text area content in one call.
		textOutput.setText(result);

	}

	/**
	 * One paragraph placing the main body at a given time relative to sunset or sunrise, with the
	 * horizontal offset and then the height.
	 */
	private String hBodySketchLabel(boolean rtl, String timeString,
			String azDegs, String altDegs, String azFingers, String azSign,
			String altFingers) {
		String rtlSpace = rtl ? "" : " ";
		String rtlDash = rtl ? "-" : " ";

		String retVal = hBody[0].definitiveName(locale, true)
				+ " "
				+ messages.getString("at")
				+ rtlDash
				+ timeString + ", ";
		String zeroString = rtl ? "\ufffd0" : "0\ufffd";
		// Counts as the Sun's direction when the azimuth string is empty or matches the zero-angle
		// string and the altitude also matches it. Only then is the short "in the direction of"
		// wording used.
		boolean sameDirection = ((azDegs.equals("") || azDegs
				.equals(zeroString)) && altDegs.equals(zeroString));
		String sunString = (rtl ? "" : messages.getString("the"))
				+ rtlSpace
				+ messages.getString(evening ? "sunset" : "sunrise");
		if (sameDirection) {
			retVal += messages.getString("inTheDirectionOf") + sunString;
		} else {
			retVal += azFingers + azDegs + azSign + rtlSpace + sunString;
			// The height clause is omitted when the altitude string is the zero-angle string.
			if (!altDegs.equals(zeroString))
				retVal += ", "
						+ (rtl ? (messages.getString("high") + " ") : "")
						+ altFingers + " (" + altDegs + ") " + (rtl ? "" : (messages.getString("high") + " "));
		}
		retVal += "\n\n";
		return retVal;

	} // end of hBodySketchLabel

	/**
	 * Names the planets whose best time exists as aids for finding the main body, in Mercury,
	 * Venus, Jupiter order joined with commas and "and". Returns "" when there are none.
	 */
	private String accompanyingPlanets(HBVisibility[] visibility) {
		boolean rtl = locale.isRtl();
		String rtlSpace = rtl ? "" : " ";
		// With more than two entries, indices 2–4 are read, so the array then needs at least five
		// entries. drawGraph gives it one per body.
		boolean mayBePlanets = visibility.length > 2;
		boolean mercury = mayBePlanets && (visibility[2] != null)
				&& !Double.isNaN(visibility[2].getBestTime());
		boolean venus = mayBePlanets && (visibility[3] != null)
				&& !Double.isNaN(visibility[3].getBestTime());
		boolean jupiter = mayBePlanets && (visibility[4] != null)
				&& !Double.isNaN(visibility[4].getBestTime());
		if (!(mercury || venus || jupiter))
			return "";
		String retVal = (StringUtils.messagesCapFirst("thisMonth", messages))
				+ " ";
		// Right-to-left wording puts "can be used" before the planet list, the other order after
		// it.
		if (rtl)
			retVal += messages.getString("canBeUsed");
		// The combinations are tested one by one; the final else covers Jupiter alone, the only
		// case left.
		if (mercury && !venus && !jupiter)
			retVal += messages.getString("mercury");
		else if (mercury && venus && !jupiter)
			retVal += messages.getString("mercury") + " "
					+ messages.getString("and") + rtlSpace + messages.getString("venus");
		else if (mercury && venus && jupiter)
			retVal += messages.getString("mercury") + ", " + messages.getString("venus")
					+ " " + messages.getString("and") + rtlSpace
					+ messages.getString("jupiter");
		else if (mercury && !venus && jupiter)
			retVal += messages.getString("mercury") + " "
					+ messages.getString("and") + rtlSpace + messages.getString("jupiter");
		else if (!mercury && venus && !jupiter)
			retVal += messages.getString("venus");
		else if (!mercury && venus && jupiter)
			retVal += messages.getString("venus") + " "
					+ messages.getString("and") + rtlSpace + messages.getString("jupiter");
		else
			// only jupiter
			retVal += messages.getString("jupiter");
		if (!rtl)
			retVal += " " + messages.getString("canBeUsed");
		// Ends with the main body's name, without the article flag (false).
		retVal += " " + messages.getString("toFind") + " "
				+ hBody[0].definitiveName(locale, false) + ".";
		return retVal;
	} // end of accompanyingPlanets

	/**
	 * One paragraph giving the Moon's position relative to a planet at the given time, using the
	 * phrases precomputed in PlanetWithMoon.
	 */
	private String accompanyingPlanetString(PlanetWithMoon planet,
			String definitiveName, boolean rtl, String bestTimeString) {
		String rtlSpace = rtl ? "" : " ";
		String rtlDash = rtl ? "-" : " ";
		String zeroString = rtl ? "\u00b00" : "0\u00b0";
		String retVal = definitiveName + " " + messages.getString("at") + rtlDash
				+ bestTimeString + ". ";
		retVal += hBody[0].definitiveName(locale, true)
				+ (rtl ? "" : (" " + messages.getString("isM"))) + " ";
		// An empty azimuth phrase or one matching the zero-angle string counts as no horizontal
		// offset.
		boolean smallDaz = (planet.getAzDeg().equals("") || planet.getAzDeg()
				.equals(zeroString));
		boolean sameDirection = smallDaz && planet.getAltDeg().equals(zeroString);
		if (sameDirection)
			retVal += messages.getString("inTheDirectionOf")
					+ hBody[0].definitiveName(locale, false)
					+ (rtl ? "\u00b0" : " it");
		else {
			if (!smallDaz)
				retVal += planet.getAzFingers() + planet.getAzDeg() + planet.getAzSign();
			// The vertical clause is joined with "and" only after a horizontal clause. A phrase
			// starting with a number takes the dash spacing.
			if (!planet.getAltDeg().equals(zeroString)) {
				if (!smallDaz)
					retVal += messages.getString("and")
							+ (planet.isAltFingerNumber() ? rtlDash : rtlSpace); 
				retVal += planet.getAltFingers() + " (" + planet.getAltDeg()
						+ ") " + planet.getAltSign();
				retVal += " " + (rtl ? messages.getString("ofIt") : "it");
			} else
				retVal += " " + messages.getString("ofIt");
		}
		retVal += "\n\n";
		return retVal;

	} // end of accompanyingPlanetsString

	/**
	 * Chooses how the body leaves sight: "fades or end of day" if it never sets; "sets" if it is
	 * still certain at its set end; otherwise "fades", plus "or sets" when the last possible time
	 * reaches its set time. It reads the visibility field, so drawGraph must have filled it.
	 */
	private String fadesOrSets(int radixDayInteger, boolean neverSets)
			throws Exception {
		String retVal = "";
		if (neverSets) {
			retVal += (messages.getString(hBody[0].isMale() ? "fadesM"
					: "fadesF")) + " " + messages.getString("or") + " " + messages.getString("endOfDay") + " ";
			return retVal;
		} else if ((!Double.isNaN(visibility[0].getLastCertain()))
				&& !(visibility[0].getLastCertain() < visibility[0].getSetEnd())) {
			retVal += (messages
					.getString(hBody[0].isMale() ? "setsM" : "setsF"))
					+ " ";
		} else {
			retVal += (messages
					.getString(hBody[0].isMale() ? "fadesM" : "fadesF"))
					+ " ";
			// The set time uses -0.35 as the altitude argument for the Moon or Sun and 0 for other
			// bodies.
			double setTime = hBody[0].riseSet(radixDayInteger, true, false,
					hBody[0].isMoon() || hBody[0].isSun() ? -0.35 : 0.0,
					false, 90.0, hBody[0].getSun(), location, weather)
					.getRiseSetTime();
			if (visibility[0].getLastPossible() >= setTime)
				retVal += messages.getString("or")
						+ " "
						+ (messages.getString(hBody[0].isMale() ? "setsM"
								: "setsF")) + " ";
		}
		return retVal;

	} // end of fadesOrSets

	/**
	 * Plots visibility probability (percent) against time for the main body only, with a
	 * time-of-day x axis.
	 */
	private void drawProb() throws Exception {
		evening = hBody[0].isEveningSight(radixDayInt, location, weather);
		HBVisibility visibility = hBody[0].visibility(radixDayInt, evening,
				textOutput, locale, location, weather, precision, observer,
				criterion, moonCalcMode, false, true);
		CurvePoints[] curvePoints = new CurvePoints[] { calcCurve(hBody[0],
				true, visibility) };
		PlotLimits limits = new PlotLimits(curvePoints, false);
		// Otherwise x is widened to at least 0.0069444 day (10/1440, ten minutes) and y to at
		// least 10 points, centred and kept at or below 100.
		if (limits.isInvalid())
			return;

		// Adjust plot for minimum size
		limits.expandToMinRange(0.0069444444444444, 10.0, true, true);

		FontMetrics metrics = g.getFontMetrics(scaleFont);
		String xLabel = StringUtils.messagesCapFirst("time", messages);
		String yLabel = StringUtils.messagesCapFirst("probability", messages)
				+ "(%)";
		// This plot sizes its text from the scale font's line height, not from ascent plus descent
		// as drawGraph does.
		int textHeight = metrics.getHeight();
		double tickLength = textHeight / 2;
		double scaleHeight = 1.5 * textHeight;
		int maxLabelLength = maxTickLabelLength(limits.getYMin(), limits
				.getYMax(), step, false, false);
		double graphTop = textHeight + WHITE_SPACE;
		double graphBottom = height - textHeight - WHITE_SPACE;
		double graphHeight = graphBottom - graphTop;
		double scaleWidth = maxLabelLength + tickLength + WHITE_SPACE
				+ SCALE_WIDTH;

		Rectangle2D.Double[] boxes = makeBoxes(graphTop, graphBottom,
				graphHeight, scaleWidth, scaleHeight, true);

		// This step cannot happen before because the proportionality depends on
		// the actual plot box
		limits.expandLineWidth(boxes[0]);

		// Same label check and box rebuild as in drawGraph, after the line-width expansion.
		int maxLabelLength2 = maxTickLabelLength(limits.getYMin(),
				limits.getYMax(), step, false, false);
		if (maxLabelLength2 > maxLabelLength) {
			maxLabelLength = maxLabelLength2;
			scaleWidth = maxLabelLength + tickLength + WHITE_SPACE
					+ SCALE_WIDTH;
			boxes = makeBoxes(graphTop, graphBottom, graphHeight,
					scaleWidth, scaleHeight, true);
		}

		// A time scale with a one-sample step. Its grid lines run the full plot height.
		drawScale(limits.getXMin(), limits.getXMax(), boxes[1], tickLength,
				xLabel, false, true, graphType == GraphType.SKETCH ? 10.0
						: 0.0, graphHeight - scaleHeight, 1.0, true);
		drawScale(limits.getYMin(), limits.getYMax(), boxes[2], tickLength,
				yLabel, false, false,
				graphType == GraphType.SKETCH ? 10.0 : 0.0, d.width
						* (1.0 - 2.0 * BORDER_WIDTH) - scaleWidth, maxLabelLength,
				true);

		// The curve is coloured by the visible window. drawLine returns after the segments for
		// PROBABILITY, so no time ticks or name are drawn.
		drawLine(curvePoints[0], visibility, limits, boxes[0], tickLength,
				step, true, null, false, false,
				hBody[0].localizedName(locale));

		return;

	} // end of drawProb

	/**
	 * Plots magnitude against log10 sky brightness for the main body. Samples fainter than
	 * magnitude 6 at either end are cropped in calcCurve.
	 */
	private void lightCurve() throws Exception {
		evening = hBody[0].isEveningSight(radixDayInt, location, weather);
		HBVisibility visibility = hBody[0].visibility(radixDayInt, evening,
				textOutput, locale, location, weather, precision, observer,
				criterion, moonCalcMode, true, true);
		CurvePoints[] curvePoints = new CurvePoints[] { calcCurve(hBody[0],
				true, visibility) };
		// Unlike drawProb, a null curve is checked before the limits are built.
		if (curvePoints[0] == null)
			return;
		PlotLimits limits = new PlotLimits(curvePoints, false);
		if (limits.isInvalid())
			return;
		FontMetrics metrics = g.getFontMetrics(scaleFont);
		String xLabel = StringUtils.messagesCapFirst("logB", messages);
		// Drops the message's last character and appends a units suffix.
		xLabel = xLabel.substring(0, xLabel.length() - 1) + "(cd/m2))";
		String yLabel = StringUtils.messagesCapFirst("magnitude", messages);
		int textHeight = metrics.getHeight();
		double tickLength = textHeight / 2;
		double scaleHeight = 1.5 * textHeight;
		int maxLabelLength = maxTickLabelLength(limits.getYMin(), limits
				.getYMax(), step, false, false);
		double scaleWidth = maxLabelLength + tickLength + WHITE_SPACE
				+ SCALE_WIDTH;
		// Expanded to at least 1 in x and 0.1 in y, after the label width was measured on the
		// unexpanded range.
		limits.expandToMinRange(1.0, 0.1, false, false);
		double graphTop = textHeight + WHITE_SPACE;
		double graphBottom = height - textHeight - WHITE_SPACE;
		double graphHeight = graphBottom - graphTop;

		Rectangle2D.Double[] boxes = makeBoxes(graphTop, graphBottom,
				graphHeight, scaleWidth, scaleHeight, true);

		// This step cannot happen before because the proportionality depends on
		// the actual plot box
		limits.expandLineWidth(boxes[0]);

		int maxLabelLength2 = maxTickLabelLength(limits.getYMin(),
				limits.getYMax(), step, false, false);
		if (maxLabelLength2 > maxLabelLength) {
			maxLabelLength = maxLabelLength2;
			scaleWidth = maxLabelLength + tickLength + WHITE_SPACE
					+ SCALE_WIDTH;
			boxes = makeBoxes(graphTop, graphBottom, graphHeight,
					scaleWidth, scaleHeight, true);
		}

		// Neither axis is a time or angle scale here.
		drawScale(limits.getXMin(), limits.getXMax(), boxes[1], tickLength,
				xLabel, false, false,
				graphType == GraphType.SKETCH ? 10.0 : 0.0, graphHeight - scaleHeight,
				maxLabelLength, true);
		drawScale(limits.getYMin(), limits.getYMax(), boxes[2], tickLength,
				yLabel, false, false,
				graphType == GraphType.SKETCH ? 10.0 : 0.0, d.width
						* (1.0 - 2.0 * BORDER_WIDTH) - scaleWidth, maxLabelLength,
				true);

		// Time ticks are drawn along the curve, but no name letters, since drawLine returns early
		// for LIGHT_CURVE.
		drawLine(curvePoints[0], visibility, limits, boxes[0], tickLength,
				step, true, null, false, false,
				hBody[0].localizedName(locale));

		return;

	} // end of lightCurve

	/**
	 * Samples a body's track over a time window and returns parallel time/x/y arrays. It returns
	 * null when the body is too faint to plot. For the primary body it also fixes the window, step
	 * and minuteInterval that secondary curves and the axes reuse. Positional graphs get unwrapped
	 * azimuths and, when stepping coarsely, spline-interpolated samples.
	 */
	private CurvePoints calcCurve(HeavenlyBody hBody, boolean primary,
			HBVisibility visibility) throws Exception {
		boolean isMoon = hBody.getName().equals("Moon");
		boolean sketch = graphType == GraphType.SKETCH;
		boolean sketchSun = hBody.getName().equals("Sun") && sketch
				&& !primary;

		// Special case for Moon too dark to see:
		if (isMoon && (visibility.getQ() <= -0.7)) {
			// A Moon with q at or below -0.7 gets a fixed "impossible even with telescope" message
			// and no curve.
			textOutput.setText(StringUtils.messagesCapFirst(evening ? "theNewMoon"
					: "theOldMoon", messages)
					+ " "
					+ messages.getString("impossibleTelescope"));
			return null;
		}

		// Special case for things that aren't visible
		if (primary && !isMoon && (visibility.getQ() < 0.025)) {
			// A non-Moon primary body with q below 0.025 is reported invisible and not plotted.
			textOutput.setText(hBody.definitiveName(locale, true) + " "
					+ messages.getString("isInvisible") + ".");
			return null;
		}

		textOutput.setText("");
		// Secondary bodies below the same q limit are dropped silently, after the text area has
		// been cleared.
		if (!primary && (visibility.getQ() < 0.025))
			return null;

		// Set start time and end time
		double startTime;
		double endTime;
		// The primary window runs from the first possible time minus 30 minutes to the last
		// possible time plus 30, falling back to the best time when these are NaN. It is clipped
		// to the rise beginning and set end; sketches use no margin.
		if (primary) {
			double firstPossible = Double.isNaN(visibility.getFirstPossible()) ? visibility
					.getBestTime()
					: visibility.getFirstPossible();
			double lastPossible = Double.isNaN(visibility.getLastPossible()) ? visibility
					.getBestTime()
					: visibility.getLastPossible();
			double timeMargin = sketch ? 0.0 : TIME_MARGIN_DAYS;
			this.startTime = Math.max(firstPossible - timeMargin, visibility
					.getRiseBeginning());
			this.endTime = Math.min(lastPossible + timeMargin, visibility
					.getSetEnd());
			startTime = this.startTime;
			endTime = this.endTime;
		} else if (sketchSun) {
			// In a sketch the Sun is one point at its rise/set time for the day of the primary
			// window.
			startTime = hBody.riseSet((int) Math.floor(this.startTime), evening, true, 0.0, true, 180.0, (Sun)hBody, location, weather).clone().getRiseSetTime();
			endTime = startTime;
		} else {
			// Other sketch secondaries are one point at the primary start time.
			if (sketch) {
				startTime = this.startTime;
				endTime = startTime;
			} else {
				// Follows the primary window but always keeps at least 30 minutes of the body's
				// own span, clipped to its rise and set. Example: the Sun's set end at 18:00 and a
				// primary start at 18:20 give a start of min(17:30, 18:20) = 17:30.
				startTime = Math.max(Math.min(visibility.getSetEnd()
						- TIME_MARGIN_DAYS, this.startTime), visibility
						.getRiseBeginning());
				endTime = Math.min(Math.max(visibility.getRiseBeginning()
						+ TIME_MARGIN_DAYS, this.endTime),
						visibility.getSetEnd());
			}
		}
		// Whole minutes in the window, truncated.
		int period = (int) ((endTime - startTime) * 1440.0);
		// A window under one minute becomes a single point. It is taken at the best time for the
		// primary body, and step is set to 1.
		if (period == 0) {
			double t[] = new double[1];
			t[0] = primary ? visibility.getBestTime() : startTime;
			weather.calculateWeather(t[0], location, hBody.getSun());
			hBody.truePosition(t[0], location, weather);
			double alt[] = new double[1];
			double az[] = new double[1];
			if (isMoon) {
				((Moon) hBody).brightLimb(visibility.getBestTime(), true,
						location, weather);
				alt[0] = ((Moon) hBody).getAltLit();
				az[0] = ((Moon) hBody).getAzLit();
			} else {
				alt[0] = hBody.getAltRefr();
				az[0] = hBody.getAzTopo();
			}
			if (primary)
				step = 1;
			return new CurvePoints(t, az, alt);
		}

		// Set time increment in minutes
		if (primary) {
			// Sketches sample every 3 minutes.
			if (sketch)
				step = 3;
			else {
				// Bucketed so that step divides 1440 and samples fall on round minutes. Example: a
				// period of 150 gives 2, 250 and 350 give 3, and 450 gives 6.
				step = period / MAX_N_TIMES + 1;
				switch (step) {
				case 1:
				case 2:
					break;
				case 3:
				case 4:
					step = 3;
					break;
				default:
					step = 6;
					break;
				}
			}
		}

		// Interpolate if period contains at least 20 intervals and
		// precision < 0
		int nPoints = period / step;
		// Secondary curves keep the primary step, since only the primary branch above sets it.
		minuteInterval = step;
		// Coarse sampling (one computed sample in ten, filled in by a spline later) is used only
		// for positional graphs with precision below 0 and at least 20 steps.
		boolean smallSteps = precision >= 0 || graphType >= GraphType.PROBABILITY
				|| nPoints < 20;
		int interp = smallSteps ? 1 : 10;
		// Example: a 120-minute window with step 2 has 60 steps. Coarsely, 6 positions are
		// computed (steps 1, 11, …, 51) and later splined back to 60. A negative count means the
		// window ends before it starts, and null is returned.
		int nJumps = (nPoints + 1) / interp;
		if (nJumps < 0)
			return null;
		double t[] = new double[nJumps];
		double alt[] = new double[nJumps];
		double az[] = new double[nJumps];

		// The Moon's probability uses hbProbVis unless moonCalcMode is BY_CRITERION and q is 5.0 or
		// less. In that case the empirical formula below is used.
		boolean photometric = !isMoon || (moonCalcMode == OptionPars.PHOTOMETRIC)
				|| (((Moon) hBody).getQ() > Moon.MAX_Q);
		for (int point = 0; point < nJumps; point++) {
			// The window start is rounded down to a multiple of step minutes, then moved (point ×
			// interp + 1) steps on. Example: a start 1087 minutes into a day with step 3 rounds to
			// 1086, so the first sample is at 1089.
			double tMin = (Math.floor(startTime * 1440.0 / step) * step + (point
					* interp + 1)
					* step)
					/ 1440.0; // choose round date
			t[point] = tMin;

			switch (graphType) {
			case GraphType.FULL:
			case GraphType.PROPORTIONAL:
			case GraphType.SKETCH:
				// Fine samples take refracted altitude with weather at each time. Coarse samples
				// take topocentric altitude; refraction is added after interpolation.
				if (smallSteps) {
					weather.calculateWeather(tMin, location, hBody.getSun());
					hBody.truePosition(tMin, location, weather);
					alt[point] = hBody.getAltRefr();
				} else {
					hBody.truePosition(tMin, location, weather);
					alt[point] = hBody.getAltTopo();
				}
				az[point] = hBody.getAzTopo();
				// For the Moon, the lit limb's position replaces the body's position.
				if (isMoon) {
					((Moon) hBody).brightLimb(tMin, true, location, weather);
					alt[point] = ((Moon) hBody).getAltLit();
					az[point] = ((Moon) hBody).getAzLit();
				}
				break;
			case GraphType.PROBABILITY:
				// Photometric mode uses hbProbVis as a percentage. Otherwise an empirical formula
				// in the Moon's q, topocentric altitude and width, and the Sun's altitude is used.
				if (photometric) {
					weather.calculateWeather(t[point], location, hBody.getSun());
					hBody.truePosition(t[point], location, weather);
					alt[point] = 100.0
							* hBody
									.hbProbVis(t[point], location, weather,
											precision, observer);
				} else {
					hBody.truePosition(t[point], location, weather);
					double pLow = (Math
							.log(hBody.getAltTopo()
									+ 2.5
									- 4.076
									* Math.exp(-4.2566
											* hBody.getWidthTopo() * 60.0)) - 1.461) / .4146;
					// The logarithm yields NaN when its argument is not positive, and such samples
					// count as 0 percent.
					if (Double.isNaN(pLow))
						alt[point] = 0.0;
					else
						alt[point] = 100.0
								* MathUtil.norm((-5.84 + 1.86
										* ((Moon) hBody).getQ()
										- hBody.getSun().getAltTopo()) / 1.772)
								* MathUtil.norm(pLow);
				}
				// The x value of a probability curve is the sample time.
				az[point] = t[point];
				break;
			default: // LIGHT_CURVE
				weather.calculateWeather(t[point], location, hBody.getSun());
				hBody.truePosition(t[point], location, weather);
				double altitude, azimuth;
				if (isMoon) {
					((Moon) hBody).brightLimb(tMin, true, location, weather);
					altitude = ((Moon) hBody).getAltLit();
					azimuth = ((Moon) hBody).getAzLit();
				} else {
					altitude = hBody.getAltRefr();
					azimuth = hBody.getAzTopo();
				}
				// Magnitude plus Sky.deltaM at the sample's altitude. Larger values are fainter.
				alt[point] = hBody.magnitude(t[point], location, weather)[0]
						+ Sky.deltaM(t[point], altitude,
								altitude, hBody.getAzTopo(), Sky.R,
								hBody.getSun(), location, weather);
				// x is log10 of the sky brightness at the body's (or lit limb's) altitude and
				// azimuth.
				az[point] = Math.log10(Sky.brightness(t[point], altitude,
						azimuth, Sky.R, false, 0.0, hBody.getSun(),
						hBody.getMoon(), location, weather));
				break;
			}
		}

		if (graphType == GraphType.LIGHT_CURVE) {
			// Crop to magnitude < 6.0
			final double MAX_MAGNITUDE = 6.0;
			int firstPoint;
			// Skips leading samples fainter than magnitude 6.
			for (firstPoint = 0; (firstPoint < alt.length)
					&& (alt[firstPoint] > MAX_MAGNITUDE); firstPoint++)
				;
			int lastPoint;
			// Trims trailing faint samples. If every sample is faint the arrays become empty, and
			// PlotLimits then reports invalid.
			for (lastPoint = alt.length; (lastPoint > firstPoint)
					&& (alt[lastPoint - 1] > MAX_MAGNITUDE); lastPoint--)
				;

			// Copies the kept middle. Faint samples inside it stay.
			double[] alt2 = new double[lastPoint - firstPoint];
			double[] az2 = new double[lastPoint - firstPoint];
			double[] t2 = new double[lastPoint - firstPoint];
			for (int i = 0; i < (lastPoint - firstPoint); i++) {
				alt2[i] = alt[i + firstPoint];
				az2[i] = az[i + firstPoint];
				t2[i] = t[i + firstPoint];
			}
			alt = alt2;
			az = az2;
			t = t2;
		}

		// Positional graphs: unwrap azimuth and interpolate when stepping coarsely
		if (graphType < GraphType.PROBABILITY) {
			// Handle azimuth jumps
			for (int point = 1; point < nJumps; point++) {

				// Removes 360-degree jumps by shifting every later sample. Example: 359 followed
				// by 1 differs by 358 going backward, so the 1 and all following azimuths get +360
				// and become 361 onward.
				if ((az[point] - az[point - 1]) > 180.0) {
					for (int point2 = point; point2 < nJumps; point2++) {

						az[point2] = az[point2] - 360.0;
					}
				} else if ((az[point - 1] - az[point]) > 180.0) {
					for (int point2 = point; point2 < nJumps; point2++) {

						az[point2] = az[point2] + 360.0;
					}
				}
			}

			if (!smallSteps) {
				// Cubic spline coefficients are computed once per series, then evaluated at every
				// step from the same rounded start.
				double d2Az[] = MathUtil.spline(t, az);
				double d2Alt[] = MathUtil.spline(t, alt);
				double tInterp[] = new double[nPoints];
				double azInterp[] = new double[nPoints];
				double altInterp[] = new double[nPoints];

				for (int point = 0; point < nPoints; point++) {
					tInterp[point] = (Math.floor(startTime * 1440.0 / step)
							* step + (point + 1) * step)
							/ 1440.0;
					azInterp[point] = MathUtil.splint(t, az, d2Az,
							tInterp[point]);
					altInterp[point] = MathUtil.splint(t, alt, d2Alt,
							tInterp[point]);

					// Correct interpolated topocentric altitude for refraction
					if (graphType < GraphType.PROBABILITY) {
						// Interpolated altitudes are topocentric, so hBody.refract's correction is
						// added using weather at each interpolated time.
						weather.calculateWeather(tInterp[point], location,
								hBody.getSun());
						altInterp[point] += hBody.refract(altInterp[point],
								true, weather, location);
					}
				}
				t = tInterp;
				az = azInterp;
				alt = altInterp;
			}
		}

		return new CurvePoints(t, az, alt);
	} // end of calcCurve

	/**
	 * Draws one axis line, ticks with labels, the axis title and (outside sketches) grid lines
	 * across the plot. The band's shape decides the orientation: taller than wide means vertical.
	 */
	private void drawScale(double minVal, double maxVal,
			Rectangle2D.Double scaleBox, double tickLength, String label,
			boolean angle, boolean timeScale, double fixStep, double otherSize,
			double maxLabelLength, boolean other) throws Exception {
		boolean vertical = scaleBox.height > scaleBox.width;
		double range;
		double myMinVal;
		double myMaxVal;
		// Time axes work in minutes from the start of minVal's day. Example: minVal at day
		// fraction 0.75 gives myMinVal 1080.
		if (timeScale) {
			range = (maxVal - minVal) * 1440.0;
			myMinVal = (minVal - Math.floor(minVal)) * 1440.0;
			myMaxVal = myMinVal + range;
		} else {
			range = maxVal - minVal;
			myMinVal = minVal;
			myMaxVal = maxVal;
			// An angle range that wraps past 360 (max below min) is lifted by a full turn.
			if (angle && (maxVal < minVal)) {
				myMaxVal += 360.0;
				range += 360.0;
			}
		}
		double step = fixStep;
		int divs = 5;
		// Picks a 1, 2 or 5 × 10^n step near range/2.5, with 5 grid divisions (4 for a 2 step).
		// Example: range 37 gives 14.8, so step 10 with grid every 2; range 12 gives 4.8, so step
		// 2 with grid every 0.5; range 0.1 gives step 0.02.
		if (step == 0.0) {
			int exponent = (int) Math.floor(Math.log10(range / 2.5));
			double mantissa = range / 2.5 / MathUtil.powDouble(10.0, exponent);
			if (mantissa < 2.0)
				mantissa = 1.0;
			else if (mantissa < 5.0) {
				mantissa = 2.0;
				divs = 4;
			} else
				mantissa = 5.0;
			step = mantissa * MathUtil.powDouble(10.0, exponent);
		}
		g2.setStroke(new BasicStroke((float) SCALE_WIDTH, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_ROUND));
		g2.setColor(Color.BLACK);
		// The vertical axis runs along the band's right edge, inset by the stroke width. The
		// horizontal axis runs along the band's top.
		if (vertical)
			g2.draw(new Line2D.Double(scaleBox.x + scaleBox.width
					- SCALE_WIDTH, scaleBox.y, scaleBox.x
					+ scaleBox.width - SCALE_WIDTH, scaleBox.y
					+ scaleBox.height + SCALE_WIDTH));
		else {
			// When another axis meets it, the line is pulled left and down by the stroke width to
			// close the corner.
			double scaleAdjust = other ? SCALE_WIDTH : 0.0;
			g2.draw(new Line2D.Double(scaleBox.x - scaleAdjust, scaleBox.y
					+ scaleAdjust, scaleBox.x + scaleBox.width, scaleBox.y
					+ scaleAdjust));
		}

		FontMetrics metrics = g.getFontMetrics(scaleFont);
		g2.setFont(scaleFont);
		int labelLength = metrics.stringWidth(label);
	
		int descent = metrics.getMaxDescent();
		int ascent = metrics.getMaxAscent();

		// Offset that puts a label's visual centre on the tick.
		double midHeight = (metrics.getAscent() + metrics.getDescent()) / 2.0
				- metrics.getDescent();
		int height = descent + ascent;

		// Construct ticks
		boolean sketch = graphType == GraphType.SKETCH;

		int nTimes = MAX_N_TIMES;
		// In integer arithmetic 100/1440 is 0, so for any positive range nTimes becomes the number
		// of whole minutes spanned.
		if (timeScale && (nTimes / 1440 < (maxVal - minVal)))
			nTimes = (int) Math.floor((maxVal - minVal) * 1440.0);
		double[] times = new double[nTimes];
		TimeTicks timeTicks = null;
		if (timeScale) {
			// Evenly spaced times from minVal to maxVal inclusive. TimeTicks then labels every
			// minuteInterval × 10 minutes.
			for (int point = 0; point < nTimes; point++)
				times[point] = point * (maxVal - minVal) / (nTimes - 1)
						+ minVal;
			timeTicks = new TimeTicks(times, minuteInterval * 10);
		}
		// Numeric ticks are the multiples of step inside the range. Time ticks are the positions
		// found by TimeTicks.
		int firstVal = timeScale ? 0 : (int) Math.ceil(myMinVal / step);
		int lastVal = timeScale ? timeTicks.indices.size() - 1 : (int) Math
				.floor(myMaxVal / step);

		for (int tick = firstVal; tick <= lastVal; tick++)
			if (!((vertical && angle && ((tick * step) > 90)))) {
				// A time tick's fractional sample position is scaled back to minutes.
				double tickVal = timeScale ? ((timeTicks.indices.get(tick) / (nTimes - 1))
						* (myMaxVal - myMinVal) + myMinVal)
						: (tick * step);
				double position;
				// Vertical positions grow upward from the band's bottom, matching yConvert.
				if (vertical) {
					position = scaleBox.y
							+ scaleBox.height
							- (((tickVal - myMinVal) * scaleBox.height) / (myMaxVal - myMinVal));
					g2.draw(new Line2D.Double(scaleBox.x + scaleBox.width
							- tickLength - SCALE_WIDTH, position,
							scaleBox.x + scaleBox.width - SCALE_WIDTH, position));
				} else {
					position = scaleBox.x
							+ (tickVal - myMinVal) * scaleBox.width
							/ (myMaxVal - myMinVal);
					// Ticks hang below the axis line, offset by a full stroke (half in sketches).
					double widthAdjust = sketch ? SCALE_WIDTH / 2.0
							: SCALE_WIDTH;
					g2.draw(new Line2D.Double(position, scaleBox.y
							+ tickLength + widthAdjust, position, scaleBox.y
							+ widthAdjust));
				}
				String tickString = timeScale ? timeTicks.tickLabels.get(tick)
						: tickToString(tickVal, step, timeScale, angle);
				int stringLength = metrics.stringWidth(tickString);

				if (vertical) 
					{
						// The rotated axis title occupies the top labelLength pixels of the band.
						// Tick labels are drawn only below it.
						if (position - ascent + midHeight > scaleBox.y + labelLength)
						g2.drawString(tickString, (float) (scaleBox.x + maxLabelLength
								- stringLength - SCALE_WIDTH), (float) (position + midHeight));
					
					
					}
				else if (position + stringLength / 2 < scaleBox.x + scaleBox.width
							- labelLength) 
					{
						// Labels that would cross the canvas's left edge are shifted right to
						// start one pixel in. Labels reaching the title at the right end are not
						// drawn.
						if (position<stringLength /2+WHITE_SPACE)
						position=stringLength / 2+WHITE_SPACE;
						g2.drawString(tickString,
								(float) (position - stringLength / 2.0),
								(float) (scaleBox.y + tickLength + ascent + WHITE_SPACE + SCALE_WIDTH));
					}	

			}

		// Write the label
		if (vertical)
			{AffineTransform orig = g2.getTransform();
			// Text is drawn at -90 degrees. In the rotated frame, x = -(scaleBox.y + labelLength)
			// places the title's end at the band's top.
			g2.rotate(-Math.PI / 2);
			g2.drawString(label,  (float) (-scaleBox.y - labelLength), (float) (scaleBox.x + height - tickLength
					+ WHITE_SPACE + SCALE_WIDTH));
			g2.setTransform(orig);
			}
		else
			
			g2.drawString(label, (float) (scaleBox.x + scaleBox.width
					- labelLength), (float) (scaleBox.y + tickLength + ascent
					+ WHITE_SPACE + SCALE_WIDTH));

		// Draw grid lines:
		if (sketch) {
			// Sketches have no grid.
			return;
		}

		// Grid spacing is a fifth (or quarter) of a labelled step. On time axes it is
		// minuteInterval × 10 divided the same way, e.g. every 4 minutes when minuteInterval is 2
		// and divs is 5.
		double smallStep = (timeScale ? minuteInterval * 10 : step) / divs;
		int tickModAdd=0;
		if (timeScale) {
			double firstTick = timeTicks.indices.get(0);
			timeTicks = new TimeTicks(times, (int)smallStep);
			// Steps back until the fine tick at the expected major position no longer comes after
			// the first labelled tick. tickModAdd then shifts the colour test so darker lines land
			// on labelled ticks.
			while (timeTicks.indices.get((int)(minuteInterval * 10/smallStep)-tickModAdd) > firstTick)
				tickModAdd=tickModAdd+1;
			firstVal = 0;
			lastVal = timeTicks.indices.size() - 1;	
			
		} else {
			
			// Grid lines at every smallStep multiple strictly above myMinVal.
			firstVal = (int) Math.floor(myMinVal / smallStep) + 1;
			lastVal = (int) Math.floor(myMaxVal / smallStep);
		}
		g2.setStroke(new BasicStroke((float) GRID_WIDTH, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER));
		for (int tick=firstVal; tick <= lastVal; tick++) 
		{
			// Lines at multiples of the labelled step are gray, the rest light gray. The double
			// modulo keeps the remainder non-negative.
			g2.setColor(Math.round((((tick+divs+tickModAdd)*smallStep)%step+step)%step) == 0 ? Color.GRAY
					: Color.LIGHT_GRAY);
			double tickVal=timeScale?(((timeTicks.indices.get(tick)/ (nTimes - 1)) * (myMaxVal - myMinVal)+ myMinVal)):(tick*smallStep);

			if (vertical) {
				// On altitude axes, grid lines above 90 degrees are skipped.
				if (!angle || (tickVal <= 90.0)) {
					double position = scaleBox.y
							+ scaleBox.height
							- ((tickVal - myMinVal) * scaleBox.height)
							/ (myMaxVal - myMinVal);

					// Horizontal grid lines start at the y band's right edge and run otherSize to
					// the right, across the plot.
					g2.draw((new Line2D.Double(scaleBox.x + scaleBox.width,
							position, scaleBox.x + scaleBox.width + otherSize
									- 1.0, position)));
				}

			} else {
				double position = scaleBox.x + ((tickVal - myMinVal) * scaleBox.width)
						/ (myMaxVal - myMinVal);
				// Vertical grid lines rise otherSize from the x band's top edge.
				g2.draw(new Line2D.Double(position, scaleBox.y, position,
						scaleBox.y - otherSize));
			}

		}

	} // end of drawScale

	/**
	 * Draws one curve: in sketches a body icon at one end; otherwise dashed segments coloured by
	 * visibility, rotated time ticks and labels, and the body's name written letter by letter
	 * along the curve. Secondary sketch bodies get only the icon.
	 */
	private void drawLine(CurvePoints curvePoints, HBVisibility visibility,
			PlotLimits limits, Rectangle2D.Double graphBox, double tickLength,
			double step, boolean primary, Moon moon, boolean isSun,
			boolean probability, String label) throws Exception {
		boolean sketch = graphType == GraphType.SKETCH;
		g2.setStroke(new BasicStroke((float) LINE_WIDTH, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_ROUND));

		if (sketch) {
			// The primary body's icon sits on its first sample in the evening and its last in the
			// morning. Secondary icons use their single sample.
			int index = evening || !primary ? 0 : curvePoints.getAz().length - 1;
			double x = xConvert(curvePoints.getAz()[index], limits,
					graphBox.width, graphBox.x);
			// A secondary Sun icon is drawn on the horizon (altitude 0).
			double y = yConvert(isSun && !primary ? 0.0 : curvePoints
					.getAlt()[index], limits, graphBox.height, graphBox.y);
			drawBody(x, y, moon, isSun, primary);
		}

		if (!primary && sketch)
			return;
		int nPoints = curvePoints.getT().length;
		for (int point = 1; point < nPoints; point++) {
			double theTime = curvePoints.getT()[point];
			// A segment is classed by its end sample's time: outside the possible window (or no
			// window at all) is invisible, and strictly inside the certain window is certain.
			boolean invisible = Double.isNaN(visibility.getFirstPossible())
					|| (theTime < visibility.getFirstPossible())
					|| (theTime > visibility.getLastPossible());
			boolean certain = !Double.isNaN(visibility.getFirstCertain())
					&& ((theTime > visibility.getFirstCertain()) && (theTime < visibility
							.getLastCertain()));
			int dashParts;
			// Certain, sketch and probability segments are black; otherwise red for invisible and
			// blue for possible. dashParts is how many of every 3 segments are drawn: 3 gives a
			// solid line, 2 a dash, 1 a sparse dash.
			if (certain || sketch || probability) {
				g2.setColor(Color.BLACK);
				dashParts = (probability || certain) ? DASH_LENGTH : 2;
			} else {
				if (invisible) {
					g2.setColor(Color.RED);
					dashParts = 1;
				} else {
					g2.setColor(Color.BLUE);
					dashParts = 2;
				}
			}
			double x1 = xConvert(curvePoints.getAz()[point - 1], limits,
					graphBox.width, graphBox.x);
			double y1 = yConvert(curvePoints.getAlt()[point - 1], limits,
					graphBox.height, graphBox.y);
			double x2 = xConvert(curvePoints.getAz()[point], limits,
					graphBox.width, graphBox.x);
			double y2 = yConvert(curvePoints.getAlt()[point], limits,
					graphBox.height, graphBox.y);
			// Example with dashParts 2: segments 0 and 1 are drawn, 2 is skipped, and the pattern
			// repeats.
			if (((point - 1) % DASH_LENGTH) < dashParts)
				g2.draw(new Line2D.Double(x1, y1, x2, y2));
		}
		// Sketches and probability plots stop after the segments.
		if (sketch || (graphType == GraphType.PROBABILITY)) // don't need
															// time points in
															// sketch
			return;
		FontMetrics metrics = g.getFontMetrics(font);
		int textHeight = metrics.getHeight();
		// Ticks every minuteInterval × 10 minutes, located by fractional sample position along
		// this curve.
		TimeTicks timeTicks = new TimeTicks(curvePoints.getT(),
				minuteInterval * 10);
		int nTicks = timeTicks.indices.size();
		double midHeight = (metrics.getAscent() + metrics.getDescent()) / 2.0
				- metrics.getDescent();
		for (int tick = 0; tick < nTicks; tick++) {
			double index = timeTicks.indices.get(tick);
			// The tick point is interpolated between samples p and p + 1.
			int p = (int) Math.floor(timeTicks.indices.get(tick));
			double frac = index - p;
			double x1 = (float) xConvert(curvePoints.getAz()[p] * (1.0 - frac)
					+ curvePoints.getAz()[p + 1] * frac, limits, graphBox.width,
					graphBox.x);
			double y1 = (float) yConvert(curvePoints.getAlt()[p]
					* (1.0 - frac) + curvePoints.getAlt()[p + 1] * frac, limits,
					graphBox.height, graphBox.y);
			// Segment direction in pixels. Screen y grows downward, hence the negated dy.
			double dx = (curvePoints.getAz()[p + 1] - curvePoints.getAz()[p])
					/ (limits.getXMax() - limits.getXMin()) * graphBox.width;
			double dy = -(curvePoints.getAlt()[p + 1] - curvePoints.getAlt()[p])
					/ (limits.getYMax() - limits.getYMin()) * graphBox.height;
			double r = Math.sqrt(dy * dy + dx * dx);
			// The tick runs tickLength along the normal (dy, −dx) of the segment.
			double x2 = x1 + tickLength * dy / r;
			double y2 = y1 - tickLength * dx / r;

			double theTime = curvePoints.getT()[p];
			boolean invisible = Double.isNaN(visibility.getFirstPossible())
					|| (theTime < visibility.getFirstPossible())
					|| (theTime > visibility.getLastPossible());
			boolean certain = !Double.isNaN(visibility.getFirstCertain())
					&& (theTime > visibility.getFirstCertain())
					&& (theTime < visibility.getLastCertain());
			if (certain)
				g2.setColor(Color.BLACK);
			else if (invisible)
				g2.setColor(Color.RED);
			else
				g2.setColor(Color.BLUE);
			g2.draw(new Line2D.Double(x1, y1, x2, y2));

			// Rotate and write time string
			double xText = x2;
			double yText = y2;
			
			AffineTransform orig = g2.getTransform();
			String timeText = timeTicks.tickLabels.get(tick);
			// Text runs outward along the tick. Past −90 degrees it would be upside down, so it is
			// turned half a turn and shifted back by its width to end at the tick.
			double rotation = Math.atan2(-dx, dy);
			double textShift = midHeight;
			
			if (rotation < -Math.PI / 2) {
				rotation += Math.PI;
				textShift = -midHeight - metrics.stringWidth(timeText);
			}
			double sin = Math.sin(rotation);
			double cos = Math.cos(rotation);
			g2.rotate(rotation);
			// The tick end is mapped into the rotated frame so the text starts there. It is nudged
			// down a quarter of a text height.
			g2.drawString(timeText, (float) (xText * cos + yText * sin
					+ textShift), (float) (-xText * sin + yText * cos + textHeight
					/ 4.0));
			g2.setTransform(orig);
		}
	
		// Light curves get time ticks but no name letters.
		if (graphType == GraphType.LIGHT_CURVE)
			return;
		int nLetters = label.length();
		g2.setColor(Color.BLACK);
		for (int letter = 0; letter < nLetters; letter++) {
			// Letters sit at evenly spaced fractional sample positions, reversed for right-to-left
			// text. Example: 60 samples and a 4-letter name give positions 12, 24, 36 and 48.
			double position = (nPoints / (nLetters + 1.0))
					* (locale.isRtl() ? (nLetters - letter) : (letter + 1));
			int p = (int) Math.floor(position);
			double frac = position - p;
			float x = (float) xConvert(curvePoints.getAz()[p] * (1.0 - frac)
					+ curvePoints.getAz()[p + 1] * frac, limits, graphBox.width,
					graphBox.x);
			float y = (float) yConvert(curvePoints.getAlt()[p]
					* (1.0 - frac) + curvePoints.getAlt()[p + 1] * frac, limits,
					graphBox.height, graphBox.y);
			double dx = (curvePoints.getAz()[p + 1] - curvePoints.getAz()[p])
					/ (limits.getXMax() - limits.getXMin()) * graphBox.width;
			double dy = -(curvePoints.getAlt()[p + 1] - curvePoints.getAlt()[p])
					/ (limits.getYMax() - limits.getYMin()) * graphBox.height;
			double r = Math.sqrt(dy * dy + dx * dx);
			// Letters are moved one text height along (−dy, dx), the side of the curve opposite
			// the time ticks.
			x -= textHeight * dy / r;
			y += textHeight * (dx / r);
			AffineTransform orig = g2.getTransform();
			// Each letter is rotated to follow the segment's direction.
			double rotation = Math.atan2(dy, dx);
			double sin = Math.sin(rotation);
			double cos = Math.cos(rotation);
			g2.rotate(rotation);
			g2.drawString(label.substring(letter, letter + 1), (float) (x * cos
					+ y * sin), (float) (-x * sin + y * cos));
			g2.setTransform(orig);
		}

		return;
	} // end of drawLine

	/**
	 * Linear map from data x to pixels: xMin lands on offset and xMax on offset + width.
	 */
	double xConvert(double x, PlotLimits limits, double width, double offset) {
		return ((x - limits.getXMin()) / (limits.getXMax() - limits.getXMin()))
				* width + offset;
	}

	/**
	 * Same map for y, flipped so yMin lands at the box's bottom edge.
	 */
	double yConvert(double y, PlotLimits limits, double height, double offset) {
		return offset
				+ height
				- ((y - limits.getYMin()) / (limits.getYMax() - limits.getYMin()))
				* height;
	}

	/**
	 * Draws sketch icons centred on (x, y): a full Sun for the primary body, a half Sun on the
	 * horizon for a secondary Sun, a crescent for the Moon, and a filled dot for anything else.
	 */
	private void drawBody(double x, double y, Moon moon, boolean isSun,
			boolean primary) {
		if (isSun && primary) {
			g2.draw(new Ellipse2D.Double(x - SUN_MOON_SIZE / 4.0, y
					- SUN_MOON_SIZE / 4.0, SUN_MOON_SIZE / 2.0, SUN_MOON_SIZE
					/ 2.0));
			// Twelve rays at 30-degree steps, from 37.5 down to 26.25 pixels from the centre,
			// around a circle of radius 18.75.
			for (int ray = 0; ray < 12; ray++) {
				double x1 = x + (SUN_MOON_SIZE / 2.0)
						* Math.cos(ray * Math.PI / 6.0);
				double y1 = y - (SUN_MOON_SIZE / 2.0)
						* Math.sin(ray * Math.PI / 6.0);
				double x2 = x + (SUN_MOON_SIZE * 0.35)
						* Math.cos(ray * Math.PI / 6.0);
				double y2 = y - (SUN_MOON_SIZE * 0.35)
						* Math.sin(ray * Math.PI / 6.0);
				g2.draw(new Line2D.Double(x1, y1, x2, y2));
			}
			return;
		}
		// A secondary Sun shows the upper semicircle and five rays, from 30 to 150 degrees.
		if (isSun) {
			g2.draw(new Arc2D.Double(x - SUN_MOON_SIZE / 4.0, y
					- SUN_MOON_SIZE / 4.0, SUN_MOON_SIZE / 2.0, SUN_MOON_SIZE
					/ 2.0, 0.0, 180.0, Arc2D.OPEN));
			for (int ray = 1; ray < 6; ray++) {
				double x1 = x + (SUN_MOON_SIZE / 2.0)
						* Math.cos(ray * Math.PI / 6.0);
				double y1 = y - (SUN_MOON_SIZE / 2.0)
						* Math.sin(ray * Math.PI / 6.0);
				double x2 = x + (SUN_MOON_SIZE * 0.35)
						* Math.cos(ray * Math.PI / 6.0);
				double y2 = y - (SUN_MOON_SIZE * 0.35)
						* Math.sin(ray * Math.PI / 6.0);
				g2.draw(new Line2D.Double(x1, y1, x2, y2));
			}
			return;
		}
		if (moon != null) {
			// Diameter is 37.5 pixels scaled by the Moon's radius over its mean, minus 1, then
			// truncated.
			int size = (int) ((SUN_MOON_SIZE / 2.0 * (moon.getRadius() / Moon.MEAN_RADIUS)) - 1);
			double angle = moon.getAngle();
			double subtend = moon.getSubtend();
			// The circle's centre sits half a diameter from (x, y) along (−sin, −cos) of the limb
			// angle, so (x, y) lies on its edge. The arc spans subtend degrees centred on angle −
			// 90.
			double startAngle = angle - 90.0 - subtend / 2.0;
			double x1 = x - size * (MathUtil.sinD(angle) / 2.0 + 0.5);
			double y1 = y - size * (MathUtil.cosD(angle) / 2.0 + 0.5);
			g2.draw(new Arc2D.Double(x1, y1, size, size, startAngle, subtend,
					Arc2D.OPEN));
			return;
		}
		// stars and planet:
		g2.fill(new Ellipse2D.Double(x - STAR_SIZE / 2.0,
				y - STAR_SIZE / 2.0, STAR_SIZE, STAR_SIZE));
		return;
	} // end of drawBody

	/**
	 * Width in the base font of the first and last tick labels inside the range. The longer one is
	 * taken as the widest label.
	 */
	private int maxTickLabelLength(double minVal, double maxVal, double step,
			boolean timeScale, boolean angle) {
		FontMetrics metrics = g.getFontMetrics(font);
		String firstVal = tickToString(Math.ceil(minVal / step) * step, step,
				timeScale, angle);
		String lastVal = tickToString(Math.floor(maxVal / step) * step, step,
				timeScale, angle);

		return Math.max(metrics.stringWidth(firstVal), metrics
				.stringWidth(lastVal));
	}

	/**
	 * Time scales return the fixed label "00:00".
	 */
	private String tickToString(double tickVal, double step, boolean timeScale,
			boolean angle) {
		if (timeScale) {
			return "00:00";
		}
		// Whole-number steps print integers; angles are brought into 0..359, e.g. −10 gives 350
		// and 370 gives 10. Finer steps print −floor(log10 step) decimals, e.g. step 0.02 gives 2.
		if (step >= 1.0)
			return String.format("%d", angle ? ((int) (tickVal) % 360 + 360)
					% 360 : (int) tickVal);
		else
			return String.format("%." + (-(int) Math.floor(Math.log10(step))) + "f",
					tickVal % 360.0);
	}

	/**
	 * Reports whether the component is waiting for parameters. paintComponent draws nothing while
	 * this is true.
	 */
	public boolean isClear() {
		return clear;
	}

} // end of DrawGraph class
