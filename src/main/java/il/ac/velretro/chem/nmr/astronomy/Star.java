/*
 * Models a fixed star from catalogue data and works out where it appears on a given day, then
 * hands that position to the shared formatting, rise/set and visibility routines inherited from
 * HeavenlyBody. truePosition moves the J2000 catalogue position forward by proper motion and
 * radial velocity, adds annual aberration using the Sun's right ascension, applies precession,
 * derives ecliptic coordinates and then converts them to topocentric ones. Its results are kept in
 * inherited fields such as raGeo, declGeo and distanceGeo, which magnitude reads, so truePosition
 * must run before magnitude. Each public report method computes the weather first, then the
 * position, then formats text in the locale's language.
 */
package il.ac.velretro.chem.nmr.astronomy;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.datetime.DateTime;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.util.ResourceBundle;

import javax.swing.JTextArea;

public class Star extends HeavenlyBody {
    /**
     * Names indexed by the locale number from LocaleSettings; the constructor passes element 0 to
     * the superclass, so the array must hold at least one entry.
     */
    String[] name;
    double ra;
    double declination;
    /**
     * Catalogue distance in parsecs; truePosition divides by it, so a zero distance gives
     * non-finite results.
     */
    double distance;
    /**
     * Proper motions are in arcseconds per year and the radial velocity in kilometres per second,
     * as the divisors used in truePosition imply.
     */
    double deltaRa;
    double deltaDec;
    double deltaDistance;
    double magnitude;
    double diameter;
    private OptionPars options;
    /**
     * 977792 km/s is about one parsec per year, so dividing a radial velocity by it gives parsecs
     * per year, the unit of the Cartesian vector in truePosition.
     */
    private static final double PARSECS_PER_YEAR_IN_KM_PER_S = 977792.0;
    /**
     * Dividing a rate in arcseconds per year by this gives radians per year.
     */
    private static final double ARCSECS_PER_RADIAN = 206265;
    /**
     * Converts parsecs to kilometres for distanceGeo, and back again inside magnitude.
     */
    private static final double KM_PER_PARSEC = 3.08568E13;

    /**
     * -0.00569 degrees is about -20.5 arcseconds, the amplitude used in both aberration terms of
     * truePosition.
     */
    protected static final double ABERRATION = -0.00569;
    // - Annual aberration, degrees.

    private static final double[] ZETA = { 2306.2181, 0.30188, 0.017998 }; // Precession
    // angles in arcseconds, J2000.0, t = 0.
    private static final double[] Z3 = { 2306.2181, 1.09468, 0.018203 }; // Precession
                                                                         // angles
                                                                         // in
                                                                         // arcseconds,
                                                                         // J2000.0,
                                                                         // t
                                                                         // =
                                                                         // 0.
    private static final double[] THETA = { 2004.3109, -0.42665, -0.041833 }; // Precession
    // angles in arcseconds, J2000.0, t = 0.

    public Star(String[] name, double ra, double declination,
            double distance, double deltaRa, double deltaDec,
            double deltaDistance, double magnitude, double diameter, Sun sun,
            Moon moon, OptionPars options) throws Exception {
        super(name[0], sun, moon);
        this.name = name;
        this.ra = ra;
        this.declination = declination;
        this.distance = distance;
        this.deltaRa = deltaRa;
        this.deltaDec = deltaDec;
        this.deltaDistance = deltaDistance;
        this.magnitude = magnitude;
        this.diameter = diameter;
        this.options = options;
    }

    public boolean isMoon() {
        return false;
    }

    public boolean isSun() {
        return false;
    }

    /**
     * Picks the name for the current locale number; an index outside the array throws.
     */
    public String localizedName(LocaleSettings locale) {
        return name[locale.getCurrentLocaleNo()];
    }

    /**
     * Returns the same value as localizedName; firstCap has no effect here.
     */
    public String definitiveName(LocaleSettings locale, boolean firstCap) {
        return name[locale.getCurrentLocaleNo()];
    }

    public String posessiveName(LocaleSettings locale,
            boolean firstCap) {
        boolean rtl = locale.isRtl();
        // In a right-to-left locale a fixed prefix word forms the possessive, and no suffix is
        // added.
        String retVal = (rtl ? ("של ") : "") + definitiveName(locale, firstCap);
        if (!rtl) {
            // English-style possessive: "Sirius" becomes "Sirius'" and "Vega" becomes "Vega's".
            retVal += (retVal.endsWith("s") ? "'" : "'s");
        }
        return retVal;
    }

    public void truePosition(double radixDayNo, LocationPars location,
            WeatherPars weather) throws Exception {
        // Time from J2000 as returned by toJ2000; it feeds precession and obliquity directly, and
        // the factor t * 100 below turns it into years for the per-year motion rates.
        double t = toJ2000(radixDayNo, options);

        // Catalogue place as a Cartesian vector in parsecs, with x toward RA 0 and z toward the
        // celestial pole.
        double x = distance * MathUtil.cosD(declination) * MathUtil.cosD(ra);
        double y = distance * MathUtil.cosD(declination) * MathUtil.sinD(ra);
        double z = distance * MathUtil.sinD(declination);

        // Linear motion over the elapsed years: the radial term stretches the vector along itself,
        // the declination term moves it along the meridian, and the RA term rotates it about the z
        // axis.
        double x2 = x
                + (x / distance * deltaDistance / PARSECS_PER_YEAR_IN_KM_PER_S
                        - z * deltaDec * MathUtil.cosD(ra) / ARCSECS_PER_RADIAN - y
                        * deltaRa / ARCSECS_PER_RADIAN)
                * t * 100 /* cy */;
        double y2 = y
                + (y / distance * deltaDistance / PARSECS_PER_YEAR_IN_KM_PER_S
                        - z * deltaDec * MathUtil.sinD(ra) / ARCSECS_PER_RADIAN + x
                        * deltaRa / ARCSECS_PER_RADIAN)
                * t * 100 /* cy */;
        double z2 = z
                + (z / distance * deltaDistance / PARSECS_PER_YEAR_IN_KM_PER_S + distance
                        * deltaDec * MathUtil.cosD(declination) / ARCSECS_PER_RADIAN)
                * t * 100 /* cy */;

        double zeta = 0, z3 = 0, theta = 0;
        // - Horner evaluation of the precession polynomials
        for (int f = 2; f >= 0; f--) {
            // Horner's form yields P[0]t + P[1]t² + P[2]t³ with no constant term; for t = 1, zeta
            // = 2306.537978 arcsec, which becomes 0.640705 degrees after the division by 3600.
            zeta = (zeta + ZETA[f]) * t;
            z3 = (z3 + Z3[f]) * t;
            theta = (theta + THETA[f]) * t;
        }
        zeta /= 3600.;
        z3 /= 3600.;
        theta /= 3600.;
        // - Precession angles in degrees.

        raGeo = MathUtil.atan2D(y2, x2);
        // The second atan2 argument is never negative, so the declination stays within ±90
        // degrees.
        declGeo = MathUtil.atan2D(z2, (Math.sqrt(MathUtil.square(x2) + MathUtil.square(y2))));
        // The vector length in parsecs times KM_PER_PARSEC gives kilometres.
        distanceGeo = Math.sqrt(MathUtil.square(x2) + MathUtil.square(y2) + MathUtil.square(z2))
                * KM_PER_PARSEC;

        // sun.truePosition() must be executed before aberration correction
        sun.truePosition(radixDayNo, location, weather);
        // Aberration needs the Sun's right ascension for this same moment, which is why
        // sun.truePosition runs just before; dividing by cos(declination) enlarges the RA shift
        // near the poles.
        raGeo += ABERRATION * MathUtil.cosD(sun.raGeo - raGeo) / MathUtil.cosD(declGeo);
        raGeo = MathUtil.floorMod(raGeo, 360);
        declGeo += ABERRATION * MathUtil.sinD(declGeo) * MathUtil.sinD(sun.raGeo - raGeo);

        if (eclDecl < -90) {
            eclDecl = -180 + eclDecl;
            eclLong = MathUtil.floorMod(eclLong + 180, 360);
        }
        else if (eclDecl > 90) {
            // A latitude of 100 folds to 80 and the longitude turns by 180 degrees, so the
            // direction stays the same.
            eclDecl = 180 - eclDecl;
            eclLong = MathUtil.floorMod(eclLong + 180, 360);
        }

        // a, b and c are the components after the precession rotation built from zeta and theta; c
        // is the sine of the new declination, and z3 is then added to the rotated right ascension.
        double a = MathUtil.cosD(declGeo) * MathUtil.sinD(raGeo + zeta);
        double b = MathUtil.cosD(theta) * MathUtil.cosD(declGeo) * MathUtil.cosD(raGeo + zeta)
                - MathUtil.sinD(theta) * MathUtil.sinD(declGeo);
        double c = MathUtil.sinD(theta) * MathUtil.cosD(declGeo) * MathUtil.cosD(raGeo + zeta) + MathUtil.cosD(theta)
                * MathUtil.sinD(declGeo);
        declGeo = MathUtil.asinD(c);
        raGeo = MathUtil.floorMod(MathUtil.atan2D(a, b) + z3, 360);
        // The angle from epsCalc tilts the equatorial frame about the x axis to give ecliptic
        // longitude and latitude.
        double eps = epsCalc(t);
        eclLong = MathUtil.floorMod(MathUtil.atan2D(
                MathUtil.sinD(raGeo) * MathUtil.cosD(eps) + MathUtil.tanD(declGeo) * MathUtil.sinD(eps),
                MathUtil.cosD(raGeo)), 360);

        eclDecl = MathUtil.asinD(MathUtil.sinD(declGeo) * MathUtil.cosD(eps) - MathUtil.cosD(declGeo) * MathUtil.sinD(eps)
                * MathUtil.sinD(raGeo));

        // Calculating RA-Decl. corrected for Earth rotation and refraction.
        double ut2000Centuries = toUt2000(radixDayNo);

        // Takes the ecliptic coordinates just set, together with the UT-based time and
        // STAR_PARALLAX, and fills the topocentric fields read below.
        convertFromEclipticCoords(radixDayNo, t, ut2000Centuries, location, STAR_PARALLAX,
                weather);

        // Difference in ecliptic longitude from the Sun, geocentric and topocentric, reduced with
        // roundMod over 360.
        eclElong = MathUtil.roundMod(eclLong - sun.getEclLong(), 360);
        eclElongTopo = MathUtil.roundMod(eclLongTopo - sun.getEclLongTopo(), 360);

        // Great-circle separation from the Sun, measured in equatorial coordinates.
        elongationGeo = MathUtil.angularDistance(declGeo, raGeo, sun.getDeclGeo(), sun.getRaGeo());
        elongationTopo = MathUtil.angularDistance(declTopo, raTopo, sun.getDeclTopo(), sun.getRaTopo());

        // asinD of half the diameter over the distance, so diameter must be in the same unit as
        // the distance fields and the ratio must lie within asin's domain.
        radius = MathUtil.asinD(diameter / 2 / distanceTopo);
        radiusGeo = MathUtil.asinD(diameter / 2 / distanceGeo);

        // A star is always treated as fully lit.
        phase = 1;

        widthTopo = 2 * radius;
    }

    public String horizonCoordinates(double radixDayNo, LocationPars location,
            WeatherPars weather, LocaleSettings locale, int precision) throws Exception {
        // Weather is computed before truePosition because truePosition passes it on to the Sun and
        // the topocentric conversion; every report method uses this order.
        weather.calculateWeather(radixDayNo, location, sun);
        truePosition(radixDayNo, location, weather);
        return horizonCoordinatesCommon(locale, precision, name[locale.getCurrentLocaleNo()]);
    }

    public String distSize(double radixDayNo, LocationPars location,
            WeatherPars weather, LocaleSettings locale, int precision) throws Exception {
        weather.calculateWeather(radixDayNo, location, sun);
        truePosition(radixDayNo, location, weather);
        return distanceCommon(locale, precision, name[locale.getCurrentLocaleNo()], false);
    }

    public String rise(double radixDayNo, LocaleSettings locale,
            OptionPars options, LocationPars location, WeatherPars weather, int timeType, boolean hour24,
            int dateType) throws Exception {
        boolean rtl = locale.isRtl();
        final ResourceBundle messages = ResourceBundle.getBundle(
                "MessagesBundle", locale.getCurrentLocale());
        // The plain localized name also fills the possessive-name argument.
        String posessiveName = name[locale.getCurrentLocaleNo()];
        // A DateTime built for the request supplies the whole day number passed to riseSetCommon.
        final int radixDayInt = new DateTime(radixDayNo, timeType, hour24,
                dateType, location, weather, sun, messages, options, rtl, 0)
                .getDayInteger();
        // rise passes false as the last argument where set passes true; otherwise the two calls
        // match.
        return riseSetCommon(locale, options, name[locale.getCurrentLocaleNo()], posessiveName, 0,
                radixDayInt, location, weather, timeType, hour24, dateType, false);
    }

    public String set(double radixDayNo, LocaleSettings locale,
            OptionPars options, LocationPars location, WeatherPars weather, int timeType, boolean hour24,
            int dateType) throws Exception {
        boolean rtl = locale.isRtl();
        final ResourceBundle messages = ResourceBundle.getBundle(
                "MessagesBundle", locale.getCurrentLocale());
        String posessiveName = name[locale.getCurrentLocaleNo()];
        final int radixDayInt = new DateTime(radixDayNo, timeType, hour24,
                dateType, location, weather, sun, messages, options, rtl, 0)
                .getDayInteger();

        return riseSetCommon(locale, options, name[locale.getCurrentLocaleNo()], posessiveName, 0,
                radixDayInt, location, weather, timeType, hour24, dateType, true);
    }

    public double[] magnitude(double radixDayNo, LocationPars location,
            WeatherPars weather) {
        double[] retVal = new double[3];
        // Corrects the catalogue magnitude for distance: at an unchanged distance the ratio is 1
        // and the log is 0, while twice as far adds 5·log10(2) ≈ 1.505. distanceGeo must already
        // have been set by truePosition.
        retVal[0] = magnitude + 5 * Math.log10(distanceGeo / distance / KM_PER_PARSEC);
        retVal[1] = retVal[0];
        // Both first slots hold the same value; the third is the MAG_NEGLIGIBLE marker.
        retVal[2] = MAG_NEGLIGIBLE;
        return retVal;
    }

    public String strMagnitude(double radixDayNo, LocationPars location,
            WeatherPars weather, LocaleSettings locale,
            int precision, ObserverPars observer) throws Exception {
        weather.calculateWeather(radixDayNo, location, sun);
        truePosition(radixDayNo, location, weather);
        // Sun and Moon positions are computed for the same moment before magnitudeCommon uses
        // them.
        sun.truePosition(radixDayNo, location, weather);
        moon.truePosition(radixDayNo, location, weather);
        String posessiveName = name[locale.getCurrentLocaleNo()];

        final double[] mag = magnitude(radixDayNo, location, weather);
        return magnitudeCommon(locale, precision, posessiveName, mag, radixDayNo,
                location, weather, observer);
    }

    public String eclipticCoordinates(double radixDayNo, LocationPars location,
            WeatherPars weather, LocaleSettings locale, int precision) throws Exception {
        weather.calculateWeather(radixDayNo, location, sun);
        truePosition(radixDayNo, location, weather);
        return eclipticCoordinatesCommon(locale, precision, name[locale.getCurrentLocaleNo()], true, false);
    }

    public String equatorialCoordinates(double radixDayNo,
            LocationPars location, WeatherPars weather, LocaleSettings locale, int precision)
            throws Exception {
        weather.calculateWeather(radixDayNo, location, sun);
        truePosition(radixDayNo, location, weather);
        return equatorialCoordinatesCommon(locale, precision, name[locale.getCurrentLocaleNo()]);
    }

    public double hbProbVis(double radixDayNo, LocationPars location,
            WeatherPars weather, int precision, ObserverPars observer) throws Exception {
        return hbProbVisPoint(radixDayNo, location, weather, precision, observer);
    }

    public HBVisibility visibility(int radixDayInt, boolean eveningSight,
            JTextArea textOutput, LocaleSettings locale,
            LocationPars location, WeatherPars weather, int precision, ObserverPars observer,
            CriterionPars criterion, int moonCalcMode, boolean geometric,
            boolean seaLevelHorizon
            )
            throws Exception {
        return visibilityCommon(radixDayInt, eveningSight, textOutput,
                locale, location, weather, precision, observer, false, geometric, seaLevelHorizon);
    }

    public boolean isVisible(int radixDayInteger, boolean eveningSight,
            JTextArea textOutput, LocaleSettings locale,
            LocationPars location, WeatherPars weather, int precision, ObserverPars observer,
            CriterionPars criterion, int moonCalcMode, boolean telescopic) throws Exception {
        // Visible only when the highest probability from visibilityCommon exceeds MIN_PROB; here
        // the geometric flag is fixed at false and the sea-level horizon flag at true.
        if (visibilityCommon(radixDayInteger, eveningSight, textOutput,
                locale, location, weather, precision, observer, false, false, true)
                .getMaxProbabililty() > MIN_PROB) {
            return true;
        }
        else {
            return false;
        }
    }

}
