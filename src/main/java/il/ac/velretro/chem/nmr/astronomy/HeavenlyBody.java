package il.ac.velretro.chem.nmr.astronomy;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.datetime.DateTime;
import il.ac.velretro.chem.nmr.datetime.Jde;
import il.ac.velretro.chem.nmr.datetime.Lst;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.utils.StringUtils;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.util.ResourceBundle;

import javax.swing.JTextArea;

/**
 * Heavenly Body class.
 * Base class for the heavenly bodies.
 */
public abstract class HeavenlyBody {
	public static final double INVALID_REFRACTION=-90;

	// length of parsec in km
	public static final double PARSEC_IN_KM = 3.08567756702866e13;
	// length of au in km
	public static final double AU = 149597870;

	public static final int MAG_PRECISION = 1;
	/**
	 * Indexes into the array returned by magnitude().
	 */
	public static final int MAG_TOTAL = 0;
	public static final int MAG_FOVEAL = 1;
	public static final int MAG_PERIPHERAL = 2;

	protected static final double MAG_NEGLIGIBLE = 30;

	//parameters for calculation of epsilon
	private static final double[] EPS_PARAMETERS_NEAR_PRESENT = {
		23.4392911111111,
		-1.3002583333333335, -0.000430555555555556, 0.555347222222222,
		-0.0142722222222222, -0.0693527777777778,
		-0.0108472222222222, 0.00197777777777778,
		0.00774166666666667, 0.00160833333333333,
		0.000680555555555556};
	/**
	 * Equals sin(23.4392911°), the constant term of EPS_PARAMETERS_NEAR_PRESENT.
	 */
	public static  final double SIN_MEAN_EPS=0.397777155931914;
											 
	public static final double MIN_PROB=.025;
	/**
	 * The two-sided 95% normal quantile; it pairs with MIN_PROB, which leaves 2.5% in each tail.
	 */
	public static final double SD_MAX_PROB=1.95996398454005;

	public static final double MEAN_EARTH_RADIUS=6371.0088d;

	//heavenly body name
	private String name;
	//Geocentic coordinates, Ecliptic ascension, declination and elongation
	protected double eclLong, eclDecl, eclElong;
	//Topocentic coordinates, Ecliptic ascension, declination and elongation
	protected double eclLongTopo, eclDeclTopo, eclElongTopo;
	//Geocentic and topocentric distance
	protected double distanceGeo, distanceTopo;
	//Geocentic coordinates, Equatorial ascension, declination and hour angle
	protected double raGeo, declGeo, hourAngGeo;
	//Topocentic coordinates, Equatorial ascension, declination and hour angle
	protected double raTopo, declTopo, hourAngTopo;
	//Altitude and azimuth, including refraction
	protected double altGeo, azGeo, altTopo, azTopo,altRefr; //number, not time.
	//Angular radius
	protected double radius;
	//Geocentric radius
	protected double radiusGeo;
	//Illuminated fraction
	protected double phase;
	//Apparent width
	protected double widthTopo;
	//Geocentric and topocentric elongation
	protected double elongationGeo, elongationTopo;
	//Whether the last call to refract() calculated refraction.
	//It doesn't if the altitude is too far below the horizon
	private boolean refractionCalculated=true;

	//We use a single instance of each of the body and associate all these with it.
	protected Sun sun;
	protected Moon moon;
	
	//Constants

	//Aberration
	protected static final double ABERRATION=-0.00569;
	//Maximum effect of Nutation on longitude
	protected static final double NUTATION_PSI_MAX=0.00478;
	//Type of parallax: 0=Moon, 1=planet, 2=star
	protected static final int MOON_PARALLAX=0;
	protected static final int PLANET_PARALLAX=1;
	protected static final int STAR_PARALLAX=2;
	//Speed of light in km/second
	protected static final double D_KM_PER_SECOND=299792.458;
	//Speed of light in km/day
	protected static final double C_KM_PER_DAY=D_KM_PER_SECOND*24*60*60;
	//Days in Julian Century
	protected static final double DAYS_IN_JULIAN_CENTURY=36525;
	/** Average parallax for phase observations.
	**/
	protected static final double REPRESENTATIVE_PARALLAX_FOR_PHASE=1-1/Math.sqrt(Math.PI);

	/**
	 * REF_A and REF_R must have the same length, and REF_A must increase, for the spline built in
	 * the constructor and read by refract().
	 */
	private static final double[] REF_A={-4.1366, -3.960055556, -3.773366667, -3.572888889, -3.357177778, -3.121744444, -2.8605,
										  -2.561588889,-2.207055556,-1.741977778,-0.612777778,0.575833333,1.682222222,
										  2.750277778,3.796388889,4.829444444};
	private static final double[] REF_R={3.683011233,3.194074339,2.773366487,2.407152961,2.087893617,1.80697654,1.557433841,
										  1.331548858,1.123964185,0.919821126,0.612777778,0.424166667,0.317777778,0.249722222,
										  0.203611111,0.170555556};
	private double[] refR2;	//Second derivatives of the refraction spline, calculated by constructor
	//Maximum effect of Nutation
	protected final double NUTATION_MAX=0.00256;


	private final double ZERO_C_IN_K=273.15;

	// The distance at which objects are considered stellar
	private static final double STELLAR_DISTANCE=1e10;

	//Conversion factor for logarithm
	protected static final double NAT_LOG_TO_MAG=0.921034037197618;
	// 360 degrees in a circle, 180 degrees in a semicircle
	protected static final int CIRCLE=360;
	protected static final int SEMICIRCLE=CIRCLE/2;


	/**
	 * Constructor for base class of heavenly objects
	 * @param name Name of body
	 * @param sun The @link{Sun}
	 * @param moon The @link{Moon}
	 */
	HeavenlyBody(String name,Sun sun,Moon moon) throws Exception {
		this.name=name;
		this.sun=sun;
		this.moon=moon;
		//Helper for refraction splines
		this.refR2=MathUtil.spline(REF_A,REF_R);
	}

	/*
	 * Getters and setters
	 */
	public double getHourAngTopo() {return hourAngTopo;}
	public double getAltRefr() {return altRefr;}
	public double getAltTopo() {return altTopo;}
	public double getAltGeo() {return altGeo;}
	public double getAzGeo() {return azGeo;}
	public double getAzTopo() {return azTopo;}
	public double getDistanceGeo() {return distanceGeo;}
	public double getElongationGeo() {return elongationGeo;}
	public double getElongationTopo() {return elongationTopo;}
	public String getName() {return name;}
	public double getPhase() {return phase;}
	public double getRadius() {return radius;}
	public double getRadiusGeo() {return radiusGeo;}
	public Sun getSun() {return sun;}
	public Moon getMoon() {return moon;}
	public double getRaTopo() {return raTopo;}
	public double getWidthTopo() {return widthTopo;}

	/**
	 * Was refraction value successfully calculated
	 * @return true if was
	 */
	public boolean refrValid() {
		// Compares exactly with the sentinel stored by convertFromEclipticCoords().
		if(altRefr!=INVALID_REFRACTION)
			return true;
		else
			return false;
	}

	//Allows for later changing the moon
	protected void setMoon(Moon value) {moon=value;}

	/**
	 * Return the heavenly body type
	 * @return
	 */
	public boolean isMale() {return !isSun();}
	/**
	 * Is this heavenly body the sun
	 * @return
	 */
	public abstract boolean isSun();

	/**
	 * Is the body the moon
	 * @return
	 */
	public abstract boolean isMoon();
	
	/*****************************************************************************
	 * All the main functions - from the Strings to the actual calculations
	 ****************************************************************************/
	/**
	 * True Position of @link{heavenly body} at @param radixDayNo point in time
	 * @param radixDayNo Integer days and day fraction
	 * @throws Exception 
	 */
	public abstract void truePosition(double radixDayNo,
									  LocationPars location,
									  WeatherPars weather) throws Exception;

	/**
	 * Return horizon coordinates of heavenly body
	 * @param precision
	 * @return
	 * @throws Exception
	 */
	public abstract String horizonCoordinates(double radix,
										      LocationPars location,
										      WeatherPars weather,
											  LocaleSettings locale,
											  int precision) throws Exception;

	/**
	 * Distance from earth and apparent size of Heavenly Body
	 * @return Longer String with Distance from earth and apparent size
	 */
	public abstract String distSize(double radix,
									LocationPars location,
									WeatherPars weather,
									LocaleSettings locale,
									int precision) throws Exception;
	
	/**
	 * Celestial Coordinates in Ecliptic projection
	 * @return
	 * @throws Exception
	 */
	public abstract String eclipticCoordinates(double radix,
											   LocationPars location,
											   WeatherPars weather,
											   LocaleSettings locale,
											   int precision) throws Exception;

	/**
	 * Celestial Coordinates in Equatorial projection
	 * @return
	 * @throws Exception
	 */
	public abstract String equatorialCoordinates(double radix,
												 LocationPars location,
												 WeatherPars weather,
												 LocaleSettings locale,
												 int precision) throws Exception;

	//String of rise time and date for geometric and apparent, topocentric and geocentric, for body
	public abstract String rise(double radix,
								LocaleSettings locale,
								OptionPars options,
								LocationPars location,
								WeatherPars weather,
								int timeType,
								boolean hour24,
								int dateType) throws Exception;

	//String of set time and date for geometric and apparent, topocentric and geocentric, for body
	public abstract String set(double radix,
							   LocaleSettings locale,
							   OptionPars options,
							   LocationPars location,
							   WeatherPars weather,
							   int timeType,
							   boolean hour24,
							   int dateType) throws Exception;

	/**
	 * Return String to print the magnitude
	 * @param radixDayNo
	 * @param precision
	 * @return
	 * @throws Exception
	 */
	public abstract String strMagnitude(double radixDayNo,
										LocationPars location,
										WeatherPars weather,
										LocaleSettings locale,
										int precision,
										ObserverPars me) throws Exception;

	/**
	 * Calculate magnitude of heavenly body.
	 * The values are 1. Total 2. Foveal 3. Peripheral.
	 * @param radixDayNo   Integer days and day fraction
	 * @return
	 */
	public abstract double[] magnitude(double radixDayNo,
								LocationPars location,
								WeatherPars weather) throws Exception;

	/**
	 * Return probability of visibility
	 * @param radixDayNo Integer days and day fraction
	 * @param precision
	 * @return
	 * @throws Exception
	 */
	public abstract double hbProbVis(double radixDayNo,
							LocationPars location,
							WeatherPars weather,
							int precision,
							ObserverPars me) throws Exception;

	
	/**
	 * Determine if the bodies is  visible at the point in time
	 * @return 
	 * @throws Exception
	 */
	public abstract boolean isVisible(int radix,
							boolean eveningSight,
							JTextArea textOutput,
							LocaleSettings locale,
							LocationPars location,
							WeatherPars weather,
							int precision,
						 	ObserverPars me,
						 	CriterionPars criterion,
						 	int output,
	  					 	boolean geometric) throws Exception;
	//Calculate visibility and return details - possible and certain visibility, best and rise, set dates
	public abstract HBVisibility visibility(int radix,
											boolean eveningSight,
											JTextArea textOutput,
											LocaleSettings locale,
											LocationPars location,
											WeatherPars weather,
											int precision,
											ObserverPars me,
											CriterionPars criterion,
											int output,
											boolean geometric,
											boolean seaLevelHorizon) throws Exception;

	/**
	 * Full localized Name of class. For Sun: Sun, for Moon: Moon, for Planet its localized name
	 * @return Localized name
	 */
	public abstract String localizedName(LocaleSettings locale);
	
	/**
	 * Full definitive (always male) Name
	 * @return definitive localized name (like "the Sun" or "the Moon"
	 */
	public abstract String definitiveName(LocaleSettings locale,boolean showSign);
	
	/**
	 * Full posessive name (like "Sun's" or "Moon's")
	 * @return posessive localized name
	 */
	public abstract String posessiveName(LocaleSettings locale,boolean showSign);

	//distSize() for Sun and Moon
	protected String distanceCommon(LocaleSettings locale,
							int precision,
							String name,
							boolean showPhase) {
		boolean rtl=locale.isRtl();
		ResourceBundle messages=ResourceBundle.getBundle("MessagesBundle",
				locale.getCurrentLocale());

		// Beyond 1e10 km (about 66.8 AU) a body is shown as stellar: in parsecs with one more
		// digit, and without topocentric lines.
		boolean stellar=(distanceGeo>STELLAR_DISTANCE);

		String retVal=rtl?
				messages.getString("distSize")+" "+name:
				name+" "+messages.getString("distSize");

		retVal+="\n";
		retVal+=rtl?
			messages.getString("distance")
				+ " " + messages.getString("geocentric")
				+" ":
			messages.getString("geocentric")
				+" "+messages.getString("distance")+" ";

		double converter=stellar?PARSEC_IN_KM:1;
		String unit2=messages.getString(stellar?"parsec":"km");

		// If displaying parsecs, use one more digit of precision
		int distancePrecision=precision+(stellar?1:0);

		retVal+=MathUtil.strRound(
				distanceGeo/converter,
				distancePrecision,
				MathUtil.HALF_EVEN)
				+" "+unit2;

		retVal+="\n";

		retVal+=rtl?
				messages.getString("elongation")
				+ " " + messages.getString("geocentric")
				+" ":
			messages.getString("geocentric")
				+" "+messages.getString("elongation")+" ";

		retVal+=new DMS(elongationGeo,
				  7,
				  messages
				 ).toString(precision,rtl,false);

		if(stellar==false) {
			// The heavenly body is near enough
			// So display also the topocentric distance and elongation

			retVal+="\n";
			retVal+=rtl?
					messages.getString("distance")
					+ " " + messages.getString("topocentric")
					+" ":
				messages.getString("topocentric")
					+" "+messages.getString("distance")+" ";

			retVal+=MathUtil.strRound(
					distanceTopo/converter,
					distancePrecision,
					MathUtil.HALF_EVEN)
					+" "+unit2;
			retVal+="\n";

			retVal+=rtl?
					messages.getString("elongation")
					+ " " + messages.getString("topocentric")
					+" ":
				messages.getString("topocentric")
					+" "+messages.getString("elongation")+" ";

			retVal+=new DMS(elongationTopo, 7, messages).
					toString(precision, rtl, false);
		}

		if(showPhase) {
			retVal+="\n";
			retVal+=messages.getString("illumination")+" ";
			retVal+=MathUtil.strRound(phase*100,
									 2+precision,
									 MathUtil.HALF_EVEN)+"% (";
			// acos(1-2k) turns the illuminated fraction into an angle. Example: k = 0.5 gives 90
			// degrees and k = 1 gives 180.
			retVal+=new DMS(MathUtil.acosD(1-2*phase),
						  7,
						  messages
						 ).toString(precision,rtl,false) +
				    ")";
		}

		//Size added for Sun and Moon
		retVal+="\n";
		retVal+=messages.getString("radius")+" ";
		//Small sizes given with higher precision
		int radiusPrecision=precision+(radius<1/60.0?
									   (stellar?5:2)
									   : 0);
		retVal+=new DMS(radius,
					  6,
					  messages)
			.toString(radiusPrecision,rtl,false);
		
		return retVal;
	}
	
	/**
	 * Equatorial Coordinates of celestial body - for equatorialCoordinatesCommon()
	 * @param messages
	 * @param topocentric
	 * @param rtl
	 * @param name
	 * @param precision
	 * @return Equatorial coordinates for topocentric or geocentric
	 */
	protected String equatorialSet(ResourceBundle messages,boolean topocentric,boolean rtl,String name,int precision) {
		String geoTopo=topocentric?"topocentric":"geocentric";
		String retVal=rtl?
				messages.getString("coordinates")+" "+
				messages.getString(geoTopo)+" "
				+messages.getString("equatorial")+" "+name:
			name+" "+messages.getString(geoTopo)+" "
			+messages.getString("equatorial")+" "+messages.getString("coordinates");

		retVal+="\n";
		retVal+= messages.getString("rightAscension")+" ";
		// RA divided by 15 gives hours, shown with one more digit. Example: 180 degrees is 12 h.
		retVal += new DMS((topocentric?raTopo:raGeo)/15,
						3,
						messages).toString(precision+1,rtl,false);
		retVal +=" ("+new DMS((topocentric?raTopo:raGeo),
						7,
						messages).toString(precision,rtl,false)+")";
		retVal+="\n";
		retVal += messages.getString("declination")+" ";
		retVal += new DMS((topocentric?declTopo:declGeo),
						7,
						messages).toString(precision,rtl,false);
		
		return retVal;
	}

	/**
	 * Equatorial Coordinates
	 * @param locale
	 * @param precision
	 * @return
	 */
	protected String equatorialCoordinatesCommon(LocaleSettings locale,
										  int precision,
										  String name)  {
		boolean stellar=distanceGeo>STELLAR_DISTANCE;
		boolean rtl=locale.isRtl();
		ResourceBundle messages=ResourceBundle.getBundle("MessagesBundle",
				locale.getCurrentLocale());

		String retVal=equatorialSet(messages,false/*topocentric*/,rtl,name,precision);
		
		if(!stellar) {
			retVal+="\n"+equatorialSet(messages,true/*topocentric*/,rtl,name,precision);
		}
		
		return retVal;
	}

	/**
	 * Magnitude of Heavenly Body - used by @link{Sun} and @link{Moon}
	 * @param locale
	 * @param precision
	 * @param name
	 * @param magnitude
	 * @param radixDayNo
	 * @param location
	 * @param weather
	 * @param me
	 * @return
	 * @throws Exception
	 */
	protected String magnitudeCommon(LocaleSettings locale,
			int precision,
			String name,
			double[] magnitude,
			double radixDayNo,
			LocationPars location,
			WeatherPars weather,
			ObserverPars me) throws Exception {
		boolean rtl=locale.isRtl();
		ResourceBundle messages=ResourceBundle.getBundle("MessagesBundle",
				locale.getCurrentLocale());

		String retVal=rtl?
				StringUtils.messagesCapFirst("magnitude",messages)+
				" "+name:
			name+" "+messages.getString("magnitude");

		//Magnitude
		retVal+=" "+MathUtil.strRound(magnitude[0],precision+1,MathUtil.HALF_EVEN);

		if(altRefr==INVALID_REFRACTION) {
			//Object well below horizon
			retVal+="\n";
			retVal+=StringUtils.messagesCapFirst("toFarForApp",messages);
			return retVal;
		}
			
		//Apparent (topocentric) magnitude
		double deltaM=Sky.deltaM(radixDayNo,
							 altTopo,
							 altRefr,
							 azTopo,
							 Sky.R,
							 sun,
							 location,
							 weather);
		
		double[] dblAppMagnitude=new double[magnitude.length];
		// The same extinction deltaM is added to every magnitude kind: total, foveal and
		// peripheral.
		for(int indx=0;indx<magnitude.length;indx++)
			dblAppMagnitude[indx]=magnitude[indx]+deltaM;

		retVal+="\n";
		retVal+=rtl?
				messages.getString("magnitude")+" "+ messages.getString("apparent")
				:
				StringUtils.messagesCapFirst("apparent",messages)+
				" "+messages.getString("magnitude");

		retVal+=" "+MathUtil.strRound(dblAppMagnitude[0],precision+1,MathUtil.HALF_EVEN);

		int nBSkyPrecision;

		//Sky brightness
		double dblBSky=Sky.brightness(radixDayNo,
								altRefr,
								azTopo,
								Sky.R,
								false,
								0,
								sun,
								moon,
								location,
								weather);
		
		//Sky brightness in cd.p.m2 (candela per square meter)
		nBSkyPrecision=Math.max(0,precision+1-(int)Math.floor(Math.log10(dblBSky)));
		retVal+="\n";
		retVal+=StringUtils.messagesCapFirst("skyBrightness",messages);
		retVal+=" "+MathUtil.strRound(dblBSky,nBSkyPrecision,MathUtil.HALF_EVEN)+" "+messages.getString("cdpm2");

		//Log of Sky brightness
		retVal+="\n";
		retVal+=StringUtils.messagesCapFirst("log10",messages)+" "+messages.getString("skyBrightness")+
			" "+MathUtil.strRound(Math.log10(dblBSky),precision+1,MathUtil.HALF_EVEN);

		//Visibility probability
		//Attenuation co-efficient
		double rxa=Sky.getX(radixDayNo,
					   Sky.R,
					   (90-altTopo),
					   (90-altRefr))[0];
		double[] rk=Sky.getK(radixDayNo,
					altRefr,
					Sky.R,
					sun,
					altTopo,
					location,
					weather,
					true/*trueToday*/);

		double rVis1=Sky.probVis(radixDayNo,
						   altRefr,
						   azTopo,
						   dblAppMagnitude,
						   rk[0],
						   rxa,
						   precision,sun,moon,location,weather,me);
		
		retVal+="\n";

		retVal+=StringUtils.messagesCapFirst("probVis",messages)+" "+MathUtil.strRound(100*rVis1,precision,MathUtil.HALF_EVEN)+"%";
		
		return retVal;
	}

	//riseSet() for Sun and Moon
	public String riseSetCommon(LocaleSettings locale,
						 OptionPars options,
						 String name,
						 String posessiveName,
						 double dayPhase,
						 int radixDayInt,
						 LocationPars location,
						 WeatherPars weather,
						 int timeType,
						 boolean hour24,
						 int dateType,
						 boolean set) throws Exception {
		boolean rtl=locale.isRtl();
		ResourceBundle messages=ResourceBundle.getBundle("MessagesBundle",
				locale.getCurrentLocale());

		// Tracks the day of the last printed date, so noRepeatDate() can leave out a repeated
		// date. MIN_VALUE means no date has been printed yet.
		int nLastDayInteger=Integer.MIN_VALUE; //Align Moon string to last
		String retVal="";
		String setOrRise=set?"set":"rise";
		//Geometric rise/set
		RiseSet rs=riseSet(radixDayInt,
						 set,	//riseSet
						 false,//fApparent
						 0,	//Not needed for geometric
						 false,	//seaLevelHorizon
						 dayPhase,
						 sun,
						 location,
						 weather);
		if(rs.isNeverSets()) {
			String[] words = {"geometrically", "set"};
			retVal+=name +
					" " + messages.getString("doesNot") + " " +
					StringUtils.concatenateRtlOrder(words, rtl ,messages);
		} else if (rs.isNeverRises()) {
			String[] words = {"geometrically", "rise"};
			retVal+=name +
					" " + messages.getString("doesNot") + " " +
					StringUtils.concatenateRtlOrder(words, rtl ,messages);
		}
		else { //If rises and sets
			DateTime dt=new DateTime(rs.getRiseSetTime(),
									 timeType,
									 hour24,
									 dateType,
									 location,
									 weather,
									 sun,
									 messages,
									 options,
									 rtl,
									 0);
			nLastDayInteger=dt.getDayInteger();
			String preGeoStr;
			preGeoStr=rtl ? messages.getString(setOrRise)
					+ " " + posessiveName
					+ " " + messages.getString("the")
					+ messages.getString("geometric")
					:
				messages.getString("geometric") + " "
					+ name.toLowerCase()
					+ messages.getString(setOrRise).toLowerCase();
			retVal+=preGeoStr;
			retVal+=" ";
			retVal+=dt.toString(location,weather,sun,false);
		}

		retVal+="\n";
		//Apparent rise/set (with refraction & radius compensation)
		rs=riseSet(radixDayInt,
				set,	//riseSet
				true,	//fApparent
				0,	    //no need for altitude
				false,	//seaLevelHorizon
				dayPhase,
				sun,
				location,
				weather);

		if(rs.isNeverSets()) {
			String[] words = {"apparently", "set"};
			retVal+=name +
					" " + messages.getString("doesNot") + " " +
					StringUtils.concatenateRtlOrder(words, rtl ,messages);
		} else if (rs.isNeverRises()) {
			String[] words = {"apparently", "rise"};
			retVal+=name +
					" " + messages.getString("doesNot") + " " +
					StringUtils.concatenateRtlOrder(words, rtl ,messages);
		}
		else {
			DateTime dt=new DateTime(rs.getRiseSetTime(),
										 timeType,
										 hour24,
										 dateType,
										 location,
										 weather,
										 sun,
										 messages,
										 options,
										 rtl,
										 -1);
			String strApp;
			strApp=rtl ?
					messages.getString(setOrRise)
					+ " " + posessiveName
					+ " " + messages.getString("the")
					+ messages.getString("apparent")
					:
				messages.getString("apparent")+ " "
				+ name.toLowerCase() + messages.getString(setOrRise).toLowerCase();
			retVal+=strApp+" "+
				dt.noRepeatDate(location, weather,sun,nLastDayInteger,false,rtl,false);
			nLastDayInteger=dt.getDayInteger(); //Align Moon string to last
		}

		// A sea-level rise/set line is added only for observers above sea level.
		if(location.getHeight()>0) {
			retVal+="\n";

			rs=riseSet(radixDayInt,
					set,//riseSet
					true,//fApparent
					0,//no need for altitude
					true,//seaLevelHorizon
					dayPhase,
					sun,
					location,
					weather);

			if(rs.isNeverSets()) {
				String[] words = {"apparently", "set"};
				retVal+= posessiveName +
						" " + messages.getString("doesNot") + " " +
						StringUtils.concatenateRtlOrder(words, rtl ,messages)
						+ " " + messages.getString("seaLevel");
			} else if (rs.isNeverRises()) {
				String[] words = {"apparently", "rise"};
				retVal+= posessiveName +
						" " + messages.getString("doesNot") + " " +
						StringUtils.concatenateRtlOrder(words, rtl ,messages)
						+ " " + messages.getString("seaLevel");
			}
			else {
				DateTime dt=new DateTime(rs.getRiseSetTime(),
										 timeType,
										 hour24,
										 dateType,
										 location,
										 weather,
										 sun,
										 messages,
										 options,
										 rtl,
										 -1);
				String strApp;
				strApp=rtl ? messages.getString(setOrRise)
						+ " "+ posessiveName
						+ " " + messages.getString("the")
						+ messages.getString("apparent")
						:
					messages.getString("apparent")
						+ " " +
						name.toLowerCase()
						+ messages.getString(setOrRise).toLowerCase();
				strApp+=" " + messages.getString("seaLevel");
				retVal+=strApp + " "
						+ dt.noRepeatDate(location,
											weather,
											sun,
											nLastDayInteger,
											false,
											rtl,
											false);
				nLastDayInteger=dt.getDayInteger(); //Align Moon string to last
			}
		}

		return retVal;
	}

	/**
	 * Ecliptic coordinates for celestial object
	 * @param messages
	 * @param topocentric
	 * @param rtl
	 * @param name
	 * @param precision
	 * @param showElongation
	 * @return Ecliptic Coordinates
	 */
	protected String eclipticSet(ResourceBundle messages,boolean topocentric,boolean rtl,String name,int precision,boolean showElongation) {

		String geoTopo=topocentric?"topocentric":"geocentric";
		String retVal=rtl?
				messages.getString("coordinates")+" "+
				messages.getString(geoTopo)+" "
				+messages.getString("ecliptic")+" "+name:
			name+" "+messages.getString(geoTopo)+" "
			+messages.getString("ecliptic")+" "+messages.getString("coordinates");

		retVal+="\n";
		retVal+= messages.getString("longitude")+" ";
		retVal += new DMS((topocentric?eclLongTopo:eclLong),
						7,
						messages).toString(precision,rtl,false);
		retVal+="\n";
		retVal += messages.getString("declination")+" ";
		retVal += new DMS((topocentric?eclDeclTopo:eclDecl),
						7,
						messages).toString(precision,rtl,false);
		
		if(showElongation) {
			retVal+="\n";

			retVal+=rtl?
					messages.getString("coordinates")+" "+
					messages.getString(geoTopo)+" "
					+messages.getString("ecliptic")+" "+name
					:name+" "+messages.getString(geoTopo)
					+" "+messages.getString("ecliptic")+" "+
					messages.getString("elongation");
					
			retVal+=" ";
	
			retVal+=new DMS((topocentric?eclElongTopo:eclElong),
						  7,
						  messages
						  ).toString(precision,rtl,false);
		}
		
		return retVal;

	}
	
	/**
	 * Full Ecliptic coordinates for planet and asteroid
	 * @param locale
	 * @param precision
	 * @param name
	 * @param showElongation
	 * @param showSimpleIllumination
	 * @return
	 */
	protected String eclipticCoordinatesCommon(LocaleSettings locale,
							   int precision,
							   String name,
							   boolean showElongation,
							   boolean showSimpleIllumination) {
		boolean stellar=distanceGeo>STELLAR_DISTANCE;
		boolean rtl=locale.isRtl();
		ResourceBundle messages=ResourceBundle.getBundle("MessagesBundle",locale.getCurrentLocale());

		//Display simple ecliptic coordinates for planet and asteroid.
		String retVal=eclipticSet(messages,false/*topocentric*/,rtl,name,precision,showElongation);
		if(!stellar) {
			retVal+="\n";
			retVal+=eclipticSet(messages,true/*topocentric*/,rtl,name,precision,showElongation);
			if(showSimpleIllumination) {
				retVal+="\n";
				
				retVal+=rtl?
						messages.getString("illumination")+" "+
						messages.getString("geocentric")+" "+messages.getString("simple"):
					messages.getString("simple")+" " +
					messages.getString("geocentric")+" "+messages.getString("illumination");
				
				// Simple illumination is 50·(1 - cos elongation) percent. Example: elongation 90
				// gives 50%, and 180 gives 100%.
				retVal+=" "+MathUtil.strRound(50* (1 - (MathUtil.cosD(elongationGeo))),
						2+precision,
						MathUtil.HALF_EVEN) +"%" +
						" ("+new DMS(elongationGeo,
						  7,
						  messages
						 ).toString(precision, rtl, false)+")";
			}
				
			retVal+="\n";
			retVal+=rtl?
					messages.getString("illumination")+" "+
					messages.getString("topocentric"):
						messages.getString("topocentric")+" "+
						messages.getString("illumination");

			retVal+=" "+ MathUtil.strRound(100*phase,
									 precision+2,
									 MathUtil.HALF_EVEN)+"% (";
			retVal+=new DMS(MathUtil.acosD(1-2*phase),
						  7,
						  messages
						 ).toString(precision,rtl,false) +
				    ")";
		}
		else { //Stellar - show only elongation
			retVal+="\n";
			retVal+=rtl?
					messages.getString("elongation")+" "+
					messages.getString("ecliptic")+" "+messages.getString("topocentric"):
						messages.getString("topocentric")+" "+
						messages.getString("ecliptic")+" "+messages.getString("elongation");
			retVal+=" ";

			retVal+=new DMS((eclElongTopo),
						  7,
						  messages
						  ).toString(precision,rtl,false);
			
		}
		return retVal;
	}
	
	/**
	 * Full horizon coordinates of heavenly body
	 * @param locale
	 * @param name
	 * @param precision
	 * @return
	 * @throws Exception
	 */
	protected String horizonCoordinatesCommon(LocaleSettings locale,
											  int precision,
											  String name) throws Exception {

		boolean fStellar=distanceGeo>STELLAR_DISTANCE;
		boolean rtl=locale.isRtl();
		ResourceBundle messages=ResourceBundle.getBundle("MessagesBundle",
				locale.getCurrentLocale());

		//Geocentric azimuth and altitude
		String retVal=rtl?
			messages.getString("coordinates")+" "+
			messages.getString("geocentric")+" "
			+messages.getString("horizon")+" "+name:
			name+" "+messages.getString("geocentric")+" "
			+messages.getString("horizon")+" "+messages.getString("coordinates");

		retVal+="\n";
		retVal+=messages.getString("azimuth")+" ";
		retVal+=new DMS(azGeo,7,messages).toString(precision,rtl,false);
		retVal+="\n";
		retVal+=messages.getString("altitude")+" ";
		retVal+=new DMS(altGeo,7,messages).toString(precision,rtl,false);

		if(fStellar==false) {
			retVal+="\n";
			retVal+=rtl?
				messages.getString("coordinates")+" "+
				messages.getString("topocentric")+" "
				+messages.getString("horizon")+" "+name:
				name+" "+messages.getString("topocentric")+" "
				+messages.getString("horizon")+" "+messages.getString("coordinates");
			retVal+="\n";
			retVal+=messages.getString("azimuth")+" ";
			retVal+=new DMS(azTopo,7,messages).toString(precision,rtl,false);
			retVal+="\n";
			retVal+=messages.getString("altitude")+" ";
			retVal+=new DMS(altTopo,7,messages).toString(precision,rtl,false);
		}

		if(altRefr!=INVALID_REFRACTION) {
			retVal+="\n";
			retVal+=messages.getString("afterRefraction"); //"After refraction"
			retVal+="\n";
			retVal+=messages.getString("apparentAltitude")+" ";
			// Apparent altitudes below 1 degree are shown with one digit less.
			retVal+=new DMS(altRefr,
					7,
					messages
				).toString(altRefr>=1?precision:precision-1,rtl,false);
		}
		else {//Too far below horizon for refraction
			retVal+="\n";
			retVal+=messages.getString("toFarForRefraction");
		}
		return retVal;
	}
	
	/**
	 * Epsilon (obliquity of the ecliptic)
	 * @param dblCenturiesJ2000 Julian centuries from epoch J2000
	 * @return
	 */
	public double epsCalc(double dblCenturiesJ2000) throws Exception {
		final double[] EPS_PARAMETERS_FAR =
		{23.4392911111111, -0.013004166666666666, -1.638888888888889e-07, 5.036111111111111e-07};

		double dblEpsilon=0;

		// Within ±100 centuries (±10000 years) an 11-term polynomial in myriads is used; beyond
		// that, a cubic in centuries. Both are evaluated by Horner's rule. Example: 1 century
		// gives 23.43929 - 1.30026·0.01 ≈ 23.42629 degrees.
		if(Math.abs(dblCenturiesJ2000)<=100) {
			//Polynomial expressed in units of 10000 years
			double dblMyriads=dblCenturiesJ2000/100;
			//Compute for near present
			for(int indx=EPS_PARAMETERS_NEAR_PRESENT.length-1;indx>=0;indx--) {
				dblEpsilon=dblEpsilon*dblMyriads+EPS_PARAMETERS_NEAR_PRESENT[indx];
			}
		}
		else { //Far into past or into future
			for(int indx=EPS_PARAMETERS_FAR.length-1;indx>=0;indx--) {
				dblEpsilon=dblEpsilon*dblCenturiesJ2000+EPS_PARAMETERS_FAR[indx];
			}
		}

		// Both polynomials are unbounded far from the epoch; a result outside [0,90] degrees
		// throws.
		if(dblEpsilon<0 || dblEpsilon > 90){
			throw new Exception("HBody.epsCalc: eps out of range: "
											   +dblEpsilon);
		}

		return dblEpsilon;
	}

	/**
	 * Omega (ascending Lunar Node)
	 * @param dblJulianCenturiesJ2000
	 * @return
	 */
	public double omegaCalc(double dblJulianCenturiesJ2000) { 
		final double[] NUTATION_OMEGA={125.04452,-1934.136261,0.0020708,2.222222222222222e-06};
		double dblOmega=0;

		// Horner's rule for a cubic in centuries; at 0 centuries the result is 125.04452. The
		// result is not reduced to [0,360), and here it is used only through cosD.
		for(int indx=NUTATION_OMEGA.length-1;indx>=0;indx--) {
			dblOmega=dblOmega * dblJulianCenturiesJ2000 + NUTATION_OMEGA[indx];
		}

		return dblOmega;
	}

	/**
	 * Epsilon nutated by Omega, sun and moon
	 *
	 * @param dblCenturies
	 * @return
	 */
	public double nutatedEps(double dblCenturies) throws Exception{
		final double EPSILON_MAX=0.002556;
		final double DOUBLE_OMEGA_EFFECT=-0.000025;
		final double EFFECT_OF_SUN=0.000158;
		final double EFFECT_OF_MOON=0.000028;

		double dblSunMean=Sun.meanPosition(dblCenturies,false);
		double dblMoonMean=Moon.meanPosition(dblCenturies,false);
		double dblOmega=omegaCalc(dblCenturies);
		
		// Adds periodic terms driven by the node, the doubled mean Sun and Moon, and the doubled
		// node to the mean obliquity. Example: at 0 centuries the node term alone is
		// 0.002556·cos(125.04452°) ≈ -0.00147 degrees.
		return epsCalc(dblCenturies)+
			EPSILON_MAX*MathUtil.cosD(dblOmega)
			+EFFECT_OF_SUN*MathUtil.cosD(2*dblSunMean)
			+EFFECT_OF_MOON*MathUtil.cosD(2*dblMoonMean)
			+DOUBLE_OMEGA_EFFECT*MathUtil.cosD(2*dblOmega);
		
	}

	/**
	 * Convert radixDayNo to Julian centuries since J2000
	 * @param dblJDE		Radix day number
	 * @param options
	 * @return 		Centuries since J2000
	 */
	public static double toJ2000(double dblJDE,
								OptionPars options) {
		final double JULIAN_EPOCH_J2000=2451545.0;
		// Julian centuries of 36525 days from JDE 2451545.0. Example: JDE 2488070.0 gives 1.0.
		return (Jde.toJde(dblJDE,options)-JULIAN_EPOCH_J2000)/DAYS_IN_JULIAN_CENTURY;
	}

	/**
	 * Convert radixDayNo to centuries since UT2000 epoch
	 * @param dblRadix		Radix day number
	 * @return 		Centuries since 2000
	 */
	public static double toUt2000(double dblRadix) {
		final double EPOCH_UT2000=730120.5;

		// Radix day 730120.5 maps to 0 and 766645.5 to 1 century.
		return (dblRadix-EPOCH_UT2000)/DAYS_IN_JULIAN_CENTURY;
	}

	/**
	 *	This functions converts ecliptic coord. to equatorial and horizon coord.,
	 *	geocentric and topocentric.
	 *	Distance is assumed set and only the topocentric distance is calculated.
	 *	Apparent altitude (with refraction) also calculated
	 * @param radixDayNo
	 * @param centuries Julian centuries since J2000
	 * @param dblCenturiesFromUt2000 Centuries since UT2000
	 * @param type Parallax type
	*/
	public void convertFromEclipticCoords(double radixDayNo,
										  double centuries,
										  double dblCenturiesFromUt2000,
										  LocationPars location,
										  int type,
										  WeatherPars weather) throws Exception {

		final double EQUATORIAL_EARTH_RADIUS=6378.137d;
		final double EARTH_OBLATENESS=0.003352813d;
		//Above this cosine a small-angle approximation is used
		final double COS_SMALL_THETA=0.999995;

		double dblEps=nutatedEps(centuries);

		//Conversion to geocentric RA, Dec, and h
		raGeo=MathUtil.floorMod(
			MathUtil.atan2D(MathUtil.cosD(dblEps)*MathUtil.sinD(eclLong)
						 -MathUtil.tanD(eclDecl)*MathUtil.sinD(dblEps),
			MathUtil.cosD(eclLong)),
			CIRCLE);

		declGeo=MathUtil.asinD(MathUtil.sinD(eclDecl)*MathUtil.cosD(dblEps)
						+MathUtil.cosD(eclDecl)*MathUtil.sinD(dblEps)
						*MathUtil.sinD(eclLong));

		/**********************************************************************
		 *  Take care of hourangle
		 *********************************************************************/
		hourAngGeo = MathUtil.floorMod(
						Lst.radixToLstDegrees(dblCenturiesFromUt2000,
											  location.getLongitude())-raGeo+SEMICIRCLE,
						CIRCLE)
						-SEMICIRCLE;

		// The atan2 gives azimuth measured from the south; adding SEMICIRCLE turns it into a value
		// in [0,360) measured from the north.
		azGeo=MathUtil.floorMod(MathUtil.atan2D(MathUtil.sinD(hourAngGeo),
								  (MathUtil.cosD(hourAngGeo)*
									MathUtil.sinD(location.getLatitude()))
									-(MathUtil.tanD(declGeo)*
									  MathUtil.cosD(location.getLatitude())
									 ))+SEMICIRCLE,
								CIRCLE);

		altGeo=MathUtil.asinD((MathUtil.sinD(location.getLatitude())*MathUtil.sinD(declGeo))
							  +(MathUtil.cosD(location.getLatitude())*MathUtil.cosD(declGeo)*
								MathUtil.cosD(hourAngGeo)));

		/**********************************************************************
		 * Take care of Topocentric coordinates
		 **********************************************************************/
		if(type==STAR_PARALLAX) {		//No parallax/star
			hourAngTopo=hourAngGeo;
			declTopo=declGeo;
			raTopo=raGeo;
			azTopo=azGeo;
			altTopo=altGeo;
			eclLongTopo=eclLong;
			eclDeclTopo=eclDecl;
			distanceTopo=distanceGeo;
		}
		else { //Not star
			double dblLatGeo,dblRhoR,dblSinParallax;
			//For planet: sphere (use location latitude)
			//For Moon: ellipsoid (use geocentric latitude and height of location)
			if(type==PLANET_PARALLAX) {
				// For planets the Earth is treated as a sphere of mean radius at the given
				// latitude, and height is ignored.
				dblLatGeo = location.getLatitude();
				dblRhoR= 1;
				// Sine of the horizontal parallax, with distanceGeo in km; the ratio itself is
				// taken as the angle in radians.
				dblSinParallax=Math.sin(MEAN_EARTH_RADIUS/distanceGeo); //Horizontal parallax angle
			} else if (type==MOON_PARALLAX) {
				//Square of polar to equatorial radius ratio (1-EARTH_OBLATENESS)
				dblLatGeo = MathUtil.atan2D(
						  MathUtil.square(0.996647187) *
						  MathUtil.tanD(location.getLatitude()),1);
			
				//Distance from earth center relative to equatorial radius
				dblRhoR=(EQUATORIAL_EARTH_RADIUS+(location.getHeight()/1000))
						/EQUATORIAL_EARTH_RADIUS;
				// Example: Moon at 384400 km gives sin(0.016592) ≈ 0.01659, about 0.95 degrees.
				dblSinParallax=Math.sin(EQUATORIAL_EARTH_RADIUS/distanceGeo); //Horizontal parallax angle
			}
			else {
				// Any type other than the three parallax constants throws.
				throw new Exception("convertFromEclipticCoords: invalid parallaxMode: "+type);
			}

			//RA of parallax
			double dblRaParallax=MathUtil.floorMod(MathUtil.atan2D(dblRhoR*MathUtil.cosD(dblLatGeo) *
											   dblSinParallax*MathUtil.sinD(hourAngGeo),
							   (MathUtil.cosD(declGeo)-dblRhoR*MathUtil.cosD(dblLatGeo) *
								 dblSinParallax*MathUtil.cosD(hourAngGeo)))
								 +SEMICIRCLE,
							CIRCLE)
							-SEMICIRCLE;
			//Decl, corection for parallax
			declTopo=MathUtil.atan2D((MathUtil.sinD(declGeo)-dblRhoR*MathUtil.sinD(dblLatGeo)*dblSinParallax)*
								MathUtil.cosD(dblRaParallax),
								(MathUtil.cosD(declGeo)-
								 dblRhoR*MathUtil.cosD(dblLatGeo)*
								 dblSinParallax*MathUtil.cosD(hourAngGeo)));

			// The topocentric RA decreases by the parallax shift, and the hour angle grows by the
			// same amount, wrapped to [-180,180).
			raTopo=MathUtil.floorMod(raGeo-dblRaParallax,CIRCLE);

			//Hourangle
			hourAngTopo=MathUtil.floorMod(hourAngGeo+dblRaParallax+SEMICIRCLE,
										  CIRCLE)-SEMICIRCLE;
			//Azimuth: near the equator the geocentric one is used
			if(Math.abs(location.getLatitude())<0.5) {
				azTopo=azGeo;
			}
			else {
				azTopo =	MathUtil.floorMod(SEMICIRCLE+
										  MathUtil.atan2D(MathUtil.sinD(hourAngTopo),
							  (MathUtil.cosD(hourAngTopo)*MathUtil.sinD(location.getLatitude()))
								- (MathUtil.tanD(declTopo)*MathUtil.cosD(location.getLatitude()))
							   ),
										  CIRCLE);
			}
			altTopo =	MathUtil.asinD((MathUtil.sinD(location.getLatitude())*MathUtil.sinD(declTopo))
							+(MathUtil.cosD(location.getLatitude())*MathUtil.cosD(declTopo)*MathUtil.cosD(hourAngTopo)));
			/********************************************************************
			  Topocentric ecliptic longitude and latitude
			*********************************************************************/

			eclLongTopo=MathUtil.floorMod(
							MathUtil.atan2D(MathUtil.cosD(dblEps)*
											MathUtil.sinD(raTopo)+
											(MathUtil.tanD(declTopo)*MathUtil.sinD(dblEps)),
											MathUtil.cosD(raTopo)),
							CIRCLE);
			eclDeclTopo=MathUtil.asinD(MathUtil.sinD(declTopo)*MathUtil.cosD(dblEps)-
										   (MathUtil.cosD(declTopo)*MathUtil.sinD(dblEps)*
											MathUtil.sinD(raTopo))
											);

			//Angle between observer and body, seen from earth center
			double dblCosTheta=(MathUtil.sinD(dblLatGeo)*MathUtil.sinD(declTopo))+
						(MathUtil.cosD(dblLatGeo)*MathUtil.cosD(declTopo)*MathUtil.cosD(hourAngGeo));
			double dblTheta;

			// acos of a cosine near 1 loses precision. Above 0.999995 (about 0.18 degrees) θ is
			// taken from an approximation built on the hour angle and the latitude-declination
			// difference.
			if(MathUtil.between(dblCosTheta,-1,COS_SMALL_THETA,false,true)) {
				dblTheta = MathUtil.acosD(dblCosTheta);
			} else if (dblCosTheta <= -1) { //Opposite pole
				dblTheta = SEMICIRCLE;
			} else { //Small angle approximation
				dblTheta = Math.sqrt(MathUtil.square(hourAngGeo)*MathUtil.cosD((dblLatGeo+declTopo)/2)+
										MathUtil.square(dblLatGeo-declTopo));
			}
			
			// Law of cosines: d² = D² + (ρR)² - 2·D·ρR·cos θ, in km.
			distanceTopo=Math.sqrt(MathUtil.square(distanceGeo)+MathUtil.square(dblRhoR*EQUATORIAL_EARTH_RADIUS)
			 	- 2*distanceGeo*dblRhoR*EQUATORIAL_EARTH_RADIUS*(MathUtil.cosD(dblTheta)));
		}

		double refr=refract(altTopo,
							true,
							weather,
							location);

		// INVALID_REFRACTION (-90) marks a body too far below the horizon for refraction.
		// refrValid(), the magnitude text and hbProbVisPoint() all test for this exact value.
		if((altTopo <=0 && refr==0)) {
			//Object well below horizon
			altRefr=INVALID_REFRACTION;
		}
		else {
			altRefr=altTopo+refr;
		}
	}

	/**
	 * Refraction calculation
	 * 2 calculations:
	 * 1. From Geometric/Airless to Apparent altitudes
	 * 2. From Apparent to Geometric (iterating the first)
	 * @param altitude	Geometric if toApparent, else apparent
	 * @param toApparent	Convert to apparent alt
	 * @return Refraction in degrees
	 */
	public double refract(double altitude,
						  boolean toApparent,
						  WeatherPars weather,
						  LocationPars location) throws Exception {

		final double ZERO_C_RELATIVE_TO_TEN = 0.9646830301960092;
		final double[] NEAR_HORIZON_COEFS = {1.02,10.3,5.11};
		final double[] EXTREME_REFRACTION_COEFS = {4.08,0.8166};
		final double[] SPLINE_LIMITS = {-4.3166,-3.5,4.0,4.82944444444444};
		final double[] LIMIT_RANGE={SPLINE_LIMITS[1]-SPLINE_LIMITS[0],SPLINE_LIMITS[3]-SPLINE_LIMITS[2]};
		final double SIXTY=60;
		final double ATM_MBARS=1013.25;
		final double PREC=1e-5;

		double dblAngle=0;

		/****************************************************************
		* Geometric Altitude to Apparent Altitude
		****************************************************************/
		if(toApparent) { //Geometric to apparent
			// No refraction is computed below -1.626 - 1.1·sqrt(|height| km), and never below -6.
			// Example: at height 1000 m the cutoff is -2.726 degrees; at 0 m it is -1.626. At
			// 16000 m the formula gives -6.026, so -6 applies.
			if((altitude < -1.626 - 1.1 * Math.sqrt(Math.abs(location.getHeight())/1000))
			  || (altitude < -6)) { //Too far below horizon: no refraction
				refractionCalculated=false;
				return 0;
			}
			else {
				refractionCalculated=true;
			}

			// For altitude ≥ 4, this is 1.02/tan(h + 10.3/(h+5.11)) arcminutes, converted to
			// degrees. Multiplying by 273.15/283.15 moves the formula's 10 °C reference to the 0
			// °C base used by the scaling at the end. Example: h = 10 gives 5.4066' = 0.09011°,
			// times 0.96468 = 0.08693°. At 10 °C and 1013.25 mbar the final scaling restores
			// 0.09011°.
			if(altitude >= SPLINE_LIMITS[2]) {
				/* Refraction formula used for most of the sky */
				dblAngle=((NEAR_HORIZON_COEFS[0])
								/ MathUtil.tanD((altitude
								  + (NEAR_HORIZON_COEFS[1]/(altitude+NEAR_HORIZON_COEFS[2])))
								)
								/SIXTY)*ZERO_C_RELATIVE_TO_TEN;
			}
			else if(altitude <=  SPLINE_LIMITS[1]) { //Well below horizon
				// At -3.5 or below, a quadratic in altitude is used. Between the cutoff and
				// -4.3166 it is the only term.
				dblAngle=(EXTREME_REFRACTION_COEFS[0]*altitude+
									EXTREME_REFRACTION_COEFS[1]*MathUtil.square(altitude));
			}

			if(MathUtil.between(altitude,
			   						 SPLINE_LIMITS[0],
			   						 SPLINE_LIMITS[3],
									 false,
									 false)) {
				double dblSpline=MathUtil.splint(REF_A,REF_R,refR2,altitude);

				//Use cubic spline, blended linearly with the formulas near the limits
				if(altitude <  SPLINE_LIMITS[1]) {
					// Between -4.3166 and -3.5 the spline is blended linearly with the quadratic.
					// The quadratic has full weight at -4.3166 and the spline at -3.5. Example: h
					// = -3.9 gives spline weight 0.4166/0.8166 ≈ 0.51.
					dblAngle = ((dblSpline*(altitude-SPLINE_LIMITS[0])) +
							(dblAngle*(SPLINE_LIMITS[1]-altitude))) / LIMIT_RANGE[0];
				}
				else if(altitude< SPLINE_LIMITS[2]) {
					//Mid range handled in Spline
					dblAngle=dblSpline;
				}
				else {
					// Between 4.0 and 4.8294 the spline (full weight at 4.0) is blended with the
					// upper formula (full weight at 4.8294). Example: h = 4.4 gives spline weight
					// 0.4294/0.8294 ≈ 0.52.
					dblAngle=(dblSpline*(SPLINE_LIMITS[3]-altitude)
								  +dblAngle*(altitude-SPLINE_LIMITS[2])) /
								  LIMIT_RANGE[1];
				}
			}

			//Calculate effect of air temperature and pressure
			return dblAngle*weather.getPressure()/ATM_MBARS*ZERO_C_IN_K/(ZERO_C_IN_K+weather.getTemperature());

		}
		else { //Apparent to Geometric
			dblAngle=0;
			double dblLastAngle=-1;

			// The first pass always runs, because dblDiff starts at 1 and dblLastAngle at -1. Each
			// pass refracts the current geometric guess (apparent minus refraction) until
			// successive refractions differ by at most 1e-5 degrees.
			for(double dblDiff=1;
				dblDiff>PREC && (altitude >	0|| dblLastAngle!=0);
				dblDiff=Math.abs(dblAngle-dblLastAngle), dblLastAngle=dblAngle) {
				dblAngle=refract(altitude-dblAngle,//Input as apparent
									 true,
									 weather,
									 location);
				// Below the horizon, a zero refraction means the guess has passed the cutoff, and
				// 0 is returned.
				if(altitude<=0 && dblAngle==0)//Object below horizon
					return 0;
			}

		}
		return dblAngle;
	}

	/**
	 * Meridian Transit time
	 * @param radixDayInteger (day side of radixDayNo)
	 * @param phase Hour angle (degrees) of the transit sought
	 * @param dayPhase (radixDayNo day phase in degrees)
	 * @param location
	 * @return Transit time in radix days
	 */
	public double meridian(int radixDayInteger,double phase, double dayPhase, LocationPars location,WeatherPars weather) throws Exception {

		//Tolerance is max interval range permitted by cubic interpolation
		final double DISCREPANCY_MAX=0.49;
		//First get the time of local noon
 		double nearestTime=0.5-location.getLongitude()/360;
 		double dblMeridianTime;
 		//Shift by the day phase
		nearestTime+=dayPhase/360;
		//Nearest approximation of day
		final double midDayDate=radixDayInteger+nearestTime;
		//Sidereal time
		final double dblCenturies=toUt2000(midDayDate);
 		double theta0=Lst.radixToLstDegrees(dblCenturies,location.getLongitude());

 		truePosition(midDayDate,location,weather);

 		dblMeridianTime=MathUtil.floorMod(
 				((raTopo-theta0+phase)/CIRCLE),1)+nearestTime;

 		// Saved because every later truePosition() call overwrites raTopo. On return, the position
 		// fields hold the last date computed, not the transit.
 		double raSave=raTopo;
 		// 0 when the transit lies less than half a day after nearestTime, -1 otherwise. Example:
 		// raTopo-theta0+phase = -90 gives a transit at nearestTime+0.75, so the shift is -1.
 		int nDayIntegerShift=-(int)Math.floor(
 				(0.5+dblMeridianTime-(nearestTime)));

 		//Gather the ra's needed for interpolation
 		double[] x = new double[3];

 		for(int indx=0;indx<2;indx++) {
			int nDayChange= nDayIntegerShift-1+indx;
			if(nDayChange==0) { //Radix day, already calculated
				x[indx]=raSave;
				break;
			}
			else {
				truePosition(midDayDate+nDayChange,location,weather);
				x[indx]=raTopo;
			}
 		}

 		double dblMeridianTime2=trialMeridian(x,
 			     				dblMeridianTime,
 			     				dblMeridianTime-nearestTime+nDayIntegerShift,
 			     				0,
								location,
								phase);

 		// A result more than 0.49 day from nearestTime is past the span the three-point
 		// interpolation covers. The window is then moved by two days (later by three), and
 		// whichever trial lies nearer nearestTime is kept.
 		boolean previousDay=(dblMeridianTime2-nearestTime>DISCREPANCY_MAX);
 		boolean nextDay=(nearestTime-dblMeridianTime<-DISCREPANCY_MAX);

 		if(previousDay || nextDay) {
 			double dblNextMidDate = midDayDate+nDayIntegerShift;
 			int nShift=nextDay?2:-2;
 			truePosition(dblNextMidDate+nShift,location,weather);

 			if(nextDay) {
 				x[0]=x[1];
 				x[1]=x[2];
 				x[2]=raTopo;
 			}
 			else {
 				x[2]=x[1];
 				x[1]=x[0];
 				x[0]=raTopo;
 			}

 			dblMeridianTime=trialMeridian(x,
 				    			  dblMeridianTime,
 				    			  dblMeridianTime-nearestTime+nDayIntegerShift,
 				    			  nextDay?1:-1,
 				    			  location,
								  phase);

 			if(Math.abs(dblMeridianTime2-nearestTime) < Math.abs(nearestTime-dblMeridianTime)) {
				dblMeridianTime=dblMeridianTime2;
 			}
 		}

 		//Check again
 		dblMeridianTime2=trialMeridian(x,
 				dblMeridianTime,
 				dblMeridianTime-nearestTime+nDayIntegerShift,
 				0,
				location,
				phase);

 		previousDay=dblMeridianTime2-nearestTime>DISCREPANCY_MAX;
 		nextDay=nearestTime-dblMeridianTime < -DISCREPANCY_MAX;

 		if(previousDay || nextDay) {
 			double dblNextMidDate = midDayDate+nDayIntegerShift;
 			int nShift=nextDay?3:-3;
 			truePosition(dblNextMidDate+nShift,location,weather);

 			if(nextDay) {
 				x[0]=x[1];
 				x[1]=x[2];
 				x[2]=raTopo;
 			}
 			else {
 				x[2]=x[1];
 				x[1]=x[0];
 				x[0]=raTopo;
 			}

 			dblMeridianTime=trialMeridian(x,
 					dblMeridianTime,
 					dblMeridianTime-nearestTime+nDayIntegerShift,
 					nextDay?2:-2,
					location,
					phase);

 			if(Math.abs(dblMeridianTime2-nearestTime) < Math.abs(nearestTime-dblMeridianTime)) {
				dblMeridianTime=dblMeridianTime2;
 			}
 		}

		// Until here the time is a fraction relative to radixDayInteger; adding it gives radix
		// days.
		dblMeridianTime+=radixDayInteger;

		return dblMeridianTime;
	}

	/**
	 * Interpolates the right ascensions and returns a corrected meridian time.
	 * @param x		right ascensions of 3 consecutive days (modified for continuity)
	 * @param meridianTime		Meridian time estimate
	 * @param subJDBase		Day offset for interpolation
	 * @param countOffset	Day offset for sidereal time
	 * @param location
	 * @param dayPhase	Hour angle sought
	 * @return		Corrected meridian time
	 */
	private double trialMeridian(double[]  x,
								 double meridianTime,
								 double subJDBase,
								 int countOffset,
								 LocationPars location,
								 double dayPhase) {
 		// Shifts x[0] and x[2] by a value in [0,360) taken from their difference to x[1]. The
 		// caller's array is changed in place, and meridian() keeps reusing the same array across
 		// its trial calls, so the shifts build up.
 		x[0] += MathUtil.floorMod((x[1] - x[0]) + SEMICIRCLE,CIRCLE);
 		x[2] += MathUtil.floorMod((x[1] - x[2]) + SEMICIRCLE,CIRCLE);

		double jca=MathUtil.interp(x,subJDBase + 1);
		// jc is the local sidereal time at subJDBase+countOffset, minus the sought hour angle,
		// reduced to [0,360).
		double jc=MathUtil.floorMod(Lst.radixToLstDegrees(toUt2000(subJDBase+countOffset),location.getLongitude())
								 -dayPhase,CIRCLE);

		jc+=MathUtil.floorMod((jca-jc)+SEMICIRCLE,CIRCLE)-SEMICIRCLE;

 		return meridianTime-((jc-jca)/CIRCLE)-1;
 	}

	/**********************************************************
	* Calculate rise/set (apparent or geometric, local or sea level horizon) of object
	* @param radixDayInteger Day of rise/set
	* @param set		Is this set (False is rise)
	* @param apparent	Is this apparent (uses refraction and radius of body)
	* @param altitude	Used to allow for altitudes different from normal
	* @param seaLevelHorizon	If calculating wrt sea level rather than local horizon
	* @param dayPhase	Phase of day to employ
	* @return Rise or set
	*********************************************************/
	public RiseSet riseSet(int radixDayInteger,
							boolean set,
							boolean apparent,
							double altitude,
							boolean seaLevelHorizon,
							double dayPhase,
							Sun pSun,
							LocationPars location,
							WeatherPars weather) throws Exception {

		final double NEAR_LIMIT=0.007;
		final double OUT_OF_RANGE=0.05;

		// Sun.meridian() calls the Sun's truePosition(), so when this body is the Sun its position
		// fields are overwritten by each meridian call. riseSet2() recomputes the position before
		// using it.
		final double midDay = pSun.meridian(radixDayInteger,dayPhase,dayPhase,location,weather);

		truePosition(midDay,location,weather);

		//Now determine start and end times of the local day
		final double startDay = pSun.meridian(
			radixDayInteger-1,(180+dayPhase),(180+dayPhase),location,weather);
		final double endDay = pSun.meridian(
			radixDayInteger,(180+dayPhase),(180+dayPhase),location,weather);

		// The local day runs from the previous antitransit (startDay) to the next one (endDay).
		// Each must lie 0.3 to 0.7 day (7.2 to 16.8 hours) from midDay; otherwise the meridian
		// search has landed on the wrong day, and an exception is thrown.
		if(endDay < midDay + 0.300) { //Outside day bounds
			throw new Exception("cHBody.RiseSet: endDay out of range ("
									+ endDay + ")" +
									"midDay (" + midDay + ")");
		}

		if(endDay > midDay + 0.700) { //Outside day bounds
			throw new Exception("cHBody.RiseSet: endDay out of range ("
									+ endDay + ")" +
									"midDay (" + midDay + ")");
		}

		if(startDay > midDay - 0.300) { //Outside day bounds
			throw new Exception("cHBody.RiseSet: startDay out of range ("
									+ startDay + ")" +
									"midDay (" + midDay + ")");
		}

		if(startDay < midDay - 0.700) { //Outside day bounds
			throw new Exception("cHBody.RiseSet: startDay out of range ("
									+ startDay + ")" +
									"midDay (" + midDay + ")");
		}

		double dblRiseSetTime = midDay;

		//Initial estimation of dblRise/Set.
		RiseSet objRiseSet;
		int nDayAdjustment=0;

		objRiseSet=riseSet2(0,
							dblRiseSetTime,
							set,
							apparent,
							seaLevelHorizon,
							altitude,
							location,
							weather);

		dblRiseSetTime=objRiseSet.getRiseSetTime();

		//Bring into the day
		if(dblRiseSetTime > endDay
			 && dblRiseSetTime - endDay >	//if closer to the day before, bring into that day
								startDay - dblRiseSetTime + 1) {
			// A negative adjustment makes riseSet2() evaluate the body at time+1, the unshifted
			// time. The position stays that of the day the estimate came from, while the returned
			// time moves back a day.
			nDayAdjustment=-1;
			dblRiseSetTime -= 1;
		}
		else if(dblRiseSetTime < startDay) {//Bring into this day from next
			// Any estimate before startDay is moved forward one day without a distance test.
			// riseSet2() then evaluates the position at time-1.
			nDayAdjustment=1;
			dblRiseSetTime += 1;
		}
		objRiseSet.setRiseSetTime(dblRiseSetTime);

		objRiseSet=iterateRiseSet(objRiseSet,
								    nDayAdjustment,
								    set,
								    apparent,
								    seaLevelHorizon,
								    altitude,
								    location,
								    weather);

		dblRiseSetTime=objRiseSet.getRiseSetTime();
		// NEAR_LIMIT is 0.007 day, about 10 minutes. An event this close to either edge of the
		// local day may belong to the neighbouring day, so both candidates are iterated and the
		// one nearer midDay wins.
		if(dblRiseSetTime > endDay - NEAR_LIMIT
		   || dblRiseSetTime < startDay + NEAR_LIMIT) {
			// We are at beginning or end of day - need to search adjacent days
			double riseSetTime2 = dblRiseSetTime;
			if(dblRiseSetTime > endDay - NEAR_LIMIT)
				riseSetTime2 = dblRiseSetTime - 1;
			else if(dblRiseSetTime < startDay + NEAR_LIMIT)
				riseSetTime2 = dblRiseSetTime + 1;

			RiseSet newObjRiseSet2;
			newObjRiseSet2=objRiseSet.clone();
			newObjRiseSet2.setRiseSetTime(riseSetTime2);
			newObjRiseSet2=iterateRiseSet(newObjRiseSet2,
				  	nDayAdjustment+(dblRiseSetTime>riseSetTime2?1:-1),
				  	set,
				  	apparent,
				  	seaLevelHorizon,
				  	altitude,
				  	location,
					weather);

			//If the new value is closer to midDay, use it
			if (Math.abs(newObjRiseSet2.getRiseSetTime() - midDay) <
				Math.abs(dblRiseSetTime - midDay)) {
				objRiseSet=newObjRiseSet2;
				dblRiseSetTime=objRiseSet.getRiseSetTime();
			}
		}

		// OUT_OF_RANGE allows 0.05 day (72 minutes) outside the local day before giving up with an
		// exception.
		if(dblRiseSetTime>endDay+OUT_OF_RANGE || dblRiseSetTime < startDay - OUT_OF_RANGE) {
			throw new Exception("cHBody.RiseSet: dblRiseSetTime ("
					+ dblRiseSetTime + ") out of range (" + startDay
					+ " - " + endDay + ")");
		}

		return objRiseSet;
	}

	/**
	 * Iterates riseSet2() until the rise/set time converges
	 * @param initialRiseSetTime Initial estimate
	 * @param riseSetDayIntegerAdjust Day shift
	 * @param fRiseSet Set (else rise)
	 * @param fApparent
	 * @param bSeaLevel
	 * @param fAltitudeDegrees
	 * @return rise or set
	 */
	private RiseSet iterateRiseSet(RiseSet initialRiseSetTime,
								 int riseSetDayIntegerAdjust,
								 boolean fRiseSet,
								 boolean fApparent,
								 boolean bSeaLevel,
								 final double fAltitudeDegrees,
								 LocationPars location,
								 WeatherPars weather) throws Exception {
		final int MAX_ITER=10;
		// CRITERION is half a second in days: 1/(24*60*60*2) ≈ 5.79e-6.
		double CRITERION=1d/(24*60*60*2);

		int i = 0;
		double ors=0, oors = 0;
		RiseSet newObjRiseSet=initialRiseSetTime;
		double dblRiseSetTime=initialRiseSetTime.getRiseSetTime();

		// The loop always runs at least twice, so a step can be compared with the one before it.
		// It stops when the squared latest step is below CRITERION times the previous step, or
		// after MAX_ITER passes.
		while (i < MAX_ITER &&
			  (i < 2 || //First two values calculated and compared
			   MathUtil.square(dblRiseSetTime - ors) >= CRITERION*Math.abs(ors-oors))) {
			i++;
			oors = ors;
			ors = dblRiseSetTime;
			
			newObjRiseSet=riseSet2(riseSetDayIntegerAdjust,
								   dblRiseSetTime,
					 			   fRiseSet,
					 			   fApparent,
					 			   bSeaLevel,
								   fAltitudeDegrees,
								   location,
								   weather);
			dblRiseSetTime=newObjRiseSet.getRiseSetTime();
		}

		// If the loop ended on MAX_ITER without meeting the test, the midpoint of the last two
		// estimates is returned instead.
		if(MathUtil.square(dblRiseSetTime - ors) >= CRITERION*Math.abs(ors - oors)) {
			//Not converging - use the mean of the last two values
			newObjRiseSet.setRiseSetTime((dblRiseSetTime + ors) / 2);
		}
		return newObjRiseSet;
	}

	/*
	  Single step of the rise/set calculation

		 @param riseSetDayIntegerAdjust Day shift
		 @param radixDayNo is a time on the correct day
		 @param fRiseSet Set (else rise)
		 @param fAppearance Apparent
		 @param bSeaLevel Relative to sea level horizon
		 @param fAltitudeDegrees

		 @return Rise or set time radix days
	*/
	private RiseSet riseSet2(int riseSetDayIntegerAdjust,
							double radixDayNo,
							boolean fRiseSet,
							boolean fAppearance,
							boolean bSeaLevel,
							final double fAltitudeDegrees,
							LocationPars location,
							WeatherPars weather) throws Exception {
		double dblRetVal;
		boolean fNeverRises,fNeverSets;

		// Sidereal time, weather and position are all taken at radixDayNo minus the day
		// adjustment. The shifted time that the caller passes is thus evaluated at the body's
		// position on the original day.
		final double theta0 = Lst.radixToLstDegrees(
								toUt2000(radixDayNo-riseSetDayIntegerAdjust),location.getLongitude());

		// When the sun field is null, this object must itself be a Sun, or the cast throws.
		weather.calculateWeather(radixDayNo-riseSetDayIntegerAdjust,
			location, sun == null ? (Sun)this : sun);

		truePosition(radixDayNo-riseSetDayIntegerAdjust,
					 location,
					 weather);

		double fAlt;

		if(fAppearance) {
			if(bSeaLevel) {
				// Relative to the sea-level horizon, the target altitude is the dip (which already
				// includes horizontal refraction) lowered by the angular radius. fAltitudeDegrees
				// is ignored in this case.
				fAlt = -this.radius + seaLevelHorizon(weather,location);
			}
			else {
				// For the local horizon, the target is the requested altitude, lowered by the
				// radius and by the refraction at apparent altitude 0.
				fAlt = -this.radius - refract(0,false,weather,location) + fAltitudeDegrees;
			}
		}
		else {
			fAlt = fAltitudeDegrees;
		}

		//Cosine of hour angle of rise/set
		dblRetVal=(MathUtil.sinD(fAlt)
				   -MathUtil.sinD(location.getLatitude())*
				   	MathUtil.sinD(declTopo))/
				 MathUtil.cosD(location.getLatitude())/
				 MathUtil.cosD(declTopo);

		//Now check if the object rises or sets
		if(Math.abs(dblRetVal)>1000000) {
			// refractionCalculated holds whatever the most recent toApparent call of refract()
			// left there. That includes the nested calls made by refract(0,false) just above.
			fNeverRises=altRefr<fAlt||!refractionCalculated;
			fNeverSets=!fNeverRises;
		}
		else {
			fNeverRises=(dblRetVal>1);
			fNeverSets=(dblRetVal < -1);
		}

		// The clamp keeps acosD defined. For a body that never rises or never sets, a time is
		// still returned, computed from hour angle 180 or 0.
		dblRetVal=(dblRetVal<-1?-1:
					 (dblRetVal>1?1:
					 dblRetVal));

		if(fRiseSet) {
			// Treats 360 degrees of hour angle as one day and places the event within half a day
			// of radixDayNo. Example: raTopo-theta0 = 30 and acos = 60 give (90/360+0.5) mod 1 -
			// 0.5 = 0.25, so the set comes 0.25 day after radixDayNo.
			dblRetVal = MathUtil.floorMod(
						   (raTopo-theta0+MathUtil.acosD(dblRetVal))
						   / CIRCLE + 0.5, 1) - 0.5 + radixDayNo;
		}
		else {
			dblRetVal = MathUtil.floorMod(
							(raTopo-theta0-MathUtil.acosD(dblRetVal))
							/ CIRCLE + 0.5, 1) - 0.5 + radixDayNo;
		}

		return new RiseSet(dblRetVal, fNeverRises, fNeverSets);

	}

	/**
	 * Dip of the sea level horizon (including horizontal refraction)
	 * @param weather
	 * @param location
	 * @return Altitude of sea level horizon in degrees
	 */
	public double seaLevelHorizon(WeatherPars weather,
								  LocationPars location) {
		final double AIR_REFRACTION_AT_STP=1.00029329;
		final double HORIZONTAL_REFRACTION = -0.604;
		//(AIR_REFRACTION_AT_STP-1) times 0C in Kelvin
		final double REFRACTIVITY_AT_ZERO_C=0.08011216349997011;
		//Temperature gradient per meter of height
		final double TEMPERATURE_GRADIENT=0.005688;
		//Mean earth radius in meters
		final double EARTH_RADIUS_M=6.3710088e6;
		final double ATM_MBARS=1013.25;

		double dblSeaLevelHorizon,dblEffHeight;
		double relativePressure,relativeTemperature,refractionAtObserver,refractionAtSeaLevel;
		
		// A sea-level pressure above 1550 mbar falls back to standard air at zero effective
		// height, which gives a dip of exactly -0.604 degrees.
		if(weather.seaLevelPressure(location.getHeight())>1550) {
			dblEffHeight = 0;
			relativePressure=1;
			relativeTemperature=1;
			refractionAtObserver=AIR_REFRACTION_AT_STP;
			refractionAtSeaLevel=AIR_REFRACTION_AT_STP;
		}
		else {
			relativePressure=weather.seaLevelPressure(location.getHeight())/ATM_MBARS;
			relativeTemperature=(weather.getTemperature()-TEMPERATURE_GRADIENT*location.getHeight()+ZERO_C_IN_K)/ZERO_C_IN_K;
	
			refractionAtObserver=1.0+REFRACTIVITY_AT_ZERO_C/(ZERO_C_IN_K+weather.getTemperature())
					*weather.getPressure()/ATM_MBARS;
			refractionAtSeaLevel=1.0+REFRACTIVITY_AT_ZERO_C
					/(ZERO_C_IN_K+weather.getTemperature()+TEMPERATURE_GRADIENT*location.getHeight())
					*weather.seaLevelPressure(location.getHeight())/ATM_MBARS;
			// Negative heights count as sea level.
			dblEffHeight = location.getHeight() < 0 ? 0 : location.getHeight();
		}
		
		// Geometric dip, corrected for the refractive index at sea level versus the observer.
		// Example: at 100 m, ignoring the index difference, acos(6371008.8/6371108.8) ≈ 0.32
		// degrees.
		double z = MathUtil.acosD(EARTH_RADIUS_M*refractionAtSeaLevel/
								  refractionAtObserver/(EARTH_RADIUS_M+dblEffHeight));
				  
		dblSeaLevelHorizon = HORIZONTAL_REFRACTION*relativePressure/relativeTemperature
											- z;
		// The horizon is capped at 0. A dip below -45 degrees is replaced by 0.
		if(dblSeaLevelHorizon>0) {
			dblSeaLevelHorizon=0;
		}
		else if(dblSeaLevelHorizon <-45) {
			dblSeaLevelHorizon=0; //That would make no sense
		}

		return dblSeaLevelHorizon; //In degrees
	}


	/*****************************************************************************
	 * Probability of visibility
	 ****************************************************************************/

	/**
	 * Is the body seen in the evening (east of the sun at solar noon)
	 * @param nRadixDayInteger
	 * @return
	 *	Return: (yes/no)
	 */
	public boolean isEveningSight(int nRadixDayInteger, LocationPars location, WeatherPars weather) throws Exception {
		final double dblMeridian = sun.meridian(nRadixDayInteger,0,0,location,weather);
		truePosition(dblMeridian,location,weather);
		// East of the sun at solar transit means evening sight; zero elongation also counts as
		// evening. This overwrites the body's position fields.
		if(eclElongTopo >=0)
			return true;
		else
			return false;
	}

	protected HBVisibility visibilityCommon(int radixDayInt,
								  boolean eveningSight,
								  JTextArea textOutput,
								  LocaleSettings locale,
								  LocationPars location,
								  WeatherPars weather,
								  int precision,
								  ObserverPars me,
								  boolean isSun,
								  boolean geometric,
								  boolean seaLevelHorizon) throws Exception {
		final double TOO_LONG=1.8d;
		final double[] PRECISION_DELTAS={.01,.005,.001,.0005};
		// precision must be -1 to 2, or the index falls outside PRECISION_DELTAS. Example:
		// precision 0 gives a limit of 0.005.
		final double LIMIT=PRECISION_DELTAS[precision+1];
		//Probability at which visibility is certain
		final double CERTAIN_PROB=0.975;
		ResourceBundle messages=ResourceBundle.getBundle("MessagesBundle",
				locale.getCurrentLocale());

		textOutput.setText(StringUtils.messagesCapFirst("calculating",messages)+" "+name+" 0%");
		// Paints the progress text at once, because the rest of this method blocks the event
		// thread.
		textOutput.update(textOutput.getGraphics());

		//riseSet requires good approximation to true meridian
		double meridian=meridian(radixDayInt,0,0,location,weather);
		//Approximation of first clue from longitude
		int nDayFirstClueIncrementDays = (int)Math.floor(radixDayInt-location.getLongitude()/
														   CIRCLE-meridian)+1;

		RiseSet rise = riseSet(radixDayInt+nDayFirstClueIncrementDays,
				false,//set
				!geometric,//apparent
				0,//altitude
				seaLevelHorizon,
				0,//dayPhase
				sun,
				location,
				weather);
		RiseSet set = riseSet(radixDayInt+nDayFirstClueIncrementDays,
				true,//set
				!geometric,//apparent
				0,//altitude
				seaLevelHorizon,
				0,//dayPhase
				sun,
				location,
				weather);

		// Equal rise and set times with "never sets" mean a circumpolar result. The missing event
		// is fetched from the day before or after, depending on which side of the transit the rise
		// falls.
		if(set.isNeverSets() && set.getRiseSetTime()==rise.getRiseSetTime()) {
			if(rise.getRiseSetTime() > meridian) {
				rise=riseSet(radixDayInt+nDayFirstClueIncrementDays-1,
						 false,
						 !geometric,
						 0,
						 seaLevelHorizon,
						 0,
						 sun,
						 location,
						 weather);
			}
			else {
				set=riseSet(radixDayInt+nDayFirstClueIncrementDays+1,
						true,
						!geometric,
						0,
						seaLevelHorizon,
						0,
						sun,
						location,
						weather);
			}
		}

		double dblWnStart,dblWnEnd,dblBestTime,maxProbability;
		double dblFirstPossible,dblFirstCertain,dblLastCertain,dblLastPossible;

		if(rise.isNeverRises()) {
			maxProbability = 0.0;
			dblWnStart=rise.getRiseSetTime();
			dblWnEnd=dblWnStart;
			// A body that never rises gets probability 0, NaN for all times, and -10 as the last
			// argument.
			return new HBVisibility(maxProbability,
									dblWnStart,
									dblWnEnd,
									Double.NaN,
									Double.NaN,
									Double.NaN,
									Double.NaN,
									Double.NaN,
									-10);
		}

		else {
			if(rise.isNeverSets()) {
				if(isSun) {
					//Window is about midday
					dblWnStart=meridian(radixDayInt,-180,0,location,weather);
					dblWnEnd=meridian(radixDayInt,180,0,location,weather);
				}
				else {
					//Between the sun's transits
					dblWnStart=sun.meridian(radixDayInt+(eveningSight?0:-1),0,0,location,weather);
					dblWnEnd=sun.meridian(radixDayInt+(eveningSight?1:0),0,0,location,weather);
				}
			}
			else {
				dblWnStart = rise.getRiseSetTime();

				dblWnEnd = set.getRiseSetTime();

				// The set must follow the rise. The set is refetched for the next day when the
				// window's centre lies before the transit, or the rise for the previous day
				// otherwise. TOO_LONG (1.8 days) triggers one more refetch.
				if(dblWnEnd<=dblWnStart) {
					//Set should be later than rise - move to the adjacent day
					boolean fToday = (dblWnStart + dblWnEnd)/2<=meridian;

					nDayFirstClueIncrementDays += (fToday?1:-1);

					if(fToday) {
						set=riseSet(radixDayInt+nDayFirstClueIncrementDays, //Next day
									 true,
									 true,
									 0,
									 true,
									 0,
									 sun,
									 location,
									 weather);
	
						dblWnEnd=set.getRiseSetTime();
						
						// TOO_LONG (1.8 days) rejects a refetched rise-to-set window that spans
						// nearly two days.
						if(dblWnEnd-dblWnStart > TOO_LONG) {
							set=riseSet(radixDayInt+nDayFirstClueIncrementDays,
									 	 false,
									 	 true,
									 	 0,
									 	 true,
									 	 0,
									 	 sun,
									 	 location,
									 	 weather);
	
							dblWnEnd=set.getRiseSetTime();
						}
					}
					else {
						rise=riseSet(radixDayInt+nDayFirstClueIncrementDays,
								false,
								true,
								0,
								true,
								0,
								sun,
								location,
								weather);

						dblWnStart=rise.getRiseSetTime();

						if(dblWnEnd-dblWnStart > TOO_LONG) {
							rise=riseSet(radixDayInt+nDayFirstClueIncrementDays,
								 true,
								 true,
								 0,
								 true,
								 0,
								 sun,
								 location,
								 weather);

							dblWnStart=rise.getRiseSetTime();
						}
					}
				}
			}

		} //else neverRises

		double[] bestVis = findBestVisibility(radixDayInt,
											dblWnStart,
											dblWnEnd,
											LIMIT,
											isSun,
											eveningSight,
											precision,
											location,
											weather,
											me);

		maxProbability=bestVis[0];
		dblBestTime=bestVis[1];

		textOutput.setText(StringUtils.messagesCapFirst("calculating",messages)+" "+name+" 20%");
		textOutput.update(textOutput.getGraphics());

		// Below MIN_PROB the body is treated as not visible, and all four window times are NaN.
		if(maxProbability<MIN_PROB) {
			dblFirstPossible = Double.NaN;
			dblFirstCertain = Double.NaN;
			dblLastCertain = Double.NaN;
			dblLastPossible = Double.NaN;
		}

		else {
			weather.calculateWeather(dblWnStart,location,sun);
			truePosition(dblWnStart,location,weather);
			double riseProbVis = hbProbVis(dblWnStart,
								  location,
								  weather,
								  precision,
								  me);
			if(riseProbVis < MIN_PROB) {
				dblFirstPossible = findT(radixDayInt,
						dblWnStart,
						dblBestTime,
						MIN_PROB,
						LIMIT,
						false,
						eveningSight,
						precision,
						location,
						weather,
						me);
			}
			else {
				dblFirstPossible = dblWnStart;
			}

			textOutput.setText(StringUtils.messagesCapFirst("calculating",messages)+" "+name+" 40%");
			textOutput.update(textOutput.getGraphics());

			weather.calculateWeather(dblWnEnd,location,sun);
			truePosition(dblWnEnd,location,weather);
			double setProbVis = hbProbVis(dblWnEnd,
					  location,
					  weather,
					  precision,
					  me);
			if(setProbVis < MIN_PROB) {
				dblLastPossible = findT(radixDayInt,
						dblBestTime,
						dblWnEnd,
						MIN_PROB,
						LIMIT,
						false,
						eveningSight,
						precision,
						location,
						weather,
						me);
			}
			else {
				dblLastPossible = dblWnEnd;
			}

			textOutput.setText(StringUtils.messagesCapFirst("calculating",messages)+" "+name+" 60%");
			textOutput.update(textOutput.getGraphics());

			// The certain times are searched for only when the best probability reaches
			// CERTAIN_PROB (0.975).
			if(maxProbability < CERTAIN_PROB) {
				dblFirstCertain = Double.NaN;
				dblLastCertain = Double.NaN;
			}
			else {
				//First certain
				if(riseProbVis >= CERTAIN_PROB) {
					dblFirstCertain = dblWnStart;
				}
				else {
					dblFirstCertain = findT(radixDayInt,
							dblFirstPossible,
							dblBestTime,
							CERTAIN_PROB,
							LIMIT,
							false,
							eveningSight,
							precision,
							location,
							weather,
							me);
				}

				textOutput.setText(StringUtils.messagesCapFirst("calculating",messages)+" "+name+" 80%");
				textOutput.update(textOutput.getGraphics());

				//Last certain
				if(setProbVis >= CERTAIN_PROB) {
					dblLastCertain = dblWnEnd;
				}
				else {
					dblLastCertain = findT(radixDayInt,
							dblBestTime,
							dblLastPossible,
							CERTAIN_PROB,
							LIMIT,
							false,
							eveningSight,
							precision,
							location,
							weather,
							me);

				}

				textOutput.setText(StringUtils.messagesCapFirst("calculating",messages)+" "+name+" 100%");
				textOutput.update(textOutput.getGraphics());

			} //maxProb high enough
		}

		return new HBVisibility(maxProbability,
									dblWnStart,
									dblWnEnd,
									dblFirstPossible,
									dblFirstCertain,
									dblBestTime,
									dblLastPossible,
									dblLastCertain,
									maxProbability);
	} //visibilityCommon

	/**
	 * Finds the most probable visibility and its time, in the time range tMin to tMax
	 * @throws Exception 
	 */
	protected double[] findBestVisibility(int radixDayInt,
										  double tMin,
										  double tMax,
										  double limit,
										  boolean isSun,
										  boolean eveningSight,
										  int precision,
										  LocationPars location,
										  WeatherPars weather,
										  ObserverPars me) throws Exception {
		final int N_POINTS=5;
		final int MAX_ITER=100;

		//Get first, third, fifth points
		double[] t={tMin,0,0,0,tMax};

		if(!isSun) { //Start the search between the sun's rise/set and the window's end

			double sunRiseSet=sun.riseSet(radixDayInt,
								   eveningSight,
								   false,
								   0,
								   false,
								   0,
								   sun,
								   location,
								   weather).getRiseSetTime();

			int nDayShift=0;
			//Bring set near the window
			while(sunRiseSet >(tMin+tMax+1)/2) {
				nDayShift--;
				sunRiseSet=sun.riseSet(radixDayInt+nDayShift,
						   eveningSight,
						   false,
						   0,
						   false,
						   0,
						   sun,
						   location,
						   weather)
						   .getRiseSetTime();
			}
			while(sunRiseSet <(tMin+tMax-1)/2) {
				nDayShift++;
				sunRiseSet=sun.riseSet(radixDayInt+nDayShift,
						   eveningSight,
						   false,
						   0,
						   false,
						   0,
						   sun,
						   location,
						   weather)
						   .getRiseSetTime();
			}

			// Starts the search three fifths of the way toward the window's far edge (tMax in the
			// evening, tMin in the morning) and two fifths toward the sun event. Example: tMax
			// 10.9 and sunRiseSet 10.7 give 10.82.
			t[2]=(3*(eveningSight?(tMax):tMin)+2*sunRiseSet)/5;

			//The opposite sun event
			double oppositeSunRiseSet=sun.riseSet(radixDayInt,
								   !eveningSight,
								   false,
								   0,
								   false,
								   0,
								   sun,
								   location,
								   weather)
								   .getRiseSetTime();

			nDayShift=0;

			// The opposite sun event must come after sunRiseSet in the evening and before it in the
			// morning. The start point is then kept on the sun's side of their midpoint.
			while(!eveningSight && oppositeSunRiseSet > sunRiseSet) {
				nDayShift--;
				oppositeSunRiseSet=sun.riseSet(radixDayInt+nDayShift,
								   !eveningSight,
								   false,
								   0,
								   false,
								   0,
								   sun,
								   location,
								   weather)
								   .getRiseSetTime();

			}

			while(eveningSight && oppositeSunRiseSet < sunRiseSet) {
				nDayShift++;
				oppositeSunRiseSet=sun.riseSet(radixDayInt+nDayShift,
								   !eveningSight,
								   false,
								   0,
								   false,
								   0,
								   sun,
								   location,
								   weather)
								   .getRiseSetTime();

			}

			//Keep the start point on the sun's side of the midpoint
			if((eveningSight && (t[2] > (oppositeSunRiseSet+sunRiseSet)/2))
			|| (!eveningSight && (t[2] < (oppositeSunRiseSet+sunRiseSet)/2)))
				t[2]=(sunRiseSet+oppositeSunRiseSet)/2;
		}
		else { //Sun
			t[2]=(tMax+tMin)/2;
		}

		double[] p=new double[N_POINTS];

		// Weather must be computed before truePosition(), and both before hbProbVis(), because
		// refraction and the probability read the fields these set.
		weather.calculateWeather(t[0],location,sun);
		truePosition(t[0],location,weather);
		p[0]=hbProbVis(tMin,
					   location,
					   weather,
					   precision,
					   me);

		weather.calculateWeather(t[2],location,sun);
		truePosition(t[2],location,weather);
		p[2]=hbProbVis(t[2],
					   location,
					   weather,
					   precision,
					   me);

		weather.calculateWeather(t[4],location,sun);
		truePosition(t[4],location,weather);
		p[4]=hbProbVis(tMax,
					   location,
					   weather,
					   precision,
					   me);
		int iter = 0;

		// Runs only while the middle probability beats an end by more than limit. If probability
		// rises steadily toward one end, the first check stops the search and the starting middle
		// point is returned. MAX_ITER caps the halvings at 100.
		while((p[2]-p[0]>limit || p[2]-p[4]>limit) && iter < MAX_ITER) {
			iter++;

			t[1]=(t[0] + t[2])/2;
			weather.calculateWeather(t[1],location,sun);
			truePosition(t[1],location,weather);
			p[1]=hbProbVis(t[1],
						   location,
						   weather,
						   precision,
						   me);

			t[3]=(t[2] + t[4])/2;
			weather.calculateWeather(t[3],location,sun);
			truePosition(t[3],location,weather);
			p[3]=hbProbVis(t[3],
						   location,
						   weather,
						   precision,
						   me);

			int maxIndex=0;
			for(int index=1;index<N_POINTS;index++) {
				if(p[index]>p[maxIndex]) {
					maxIndex=index;
				}
			}

			//Narrow the interval around the maximum
			int firstCopyFrom=maxIndex==2?1:2;
			int firstCopyTo=maxIndex<2?4:0;
			int lastCopyFrom=maxIndex<2?1:3;
			int lastCopyTo=maxIndex==2?4:2;

			t[firstCopyTo]=t[firstCopyFrom];
			p[firstCopyTo]=p[firstCopyFrom];

			t[lastCopyTo]=t[lastCopyFrom];
			p[lastCopyTo]=p[lastCopyFrom];
		}

		//Best is the middle point
		return new double[] {p[2],t[2]};
	}

	/**
	 * Find the time between tMin and tMax for which visibility probability
	 * equals @param p
	 * Assumes that there's only one such time
	 * @param radixDayInt
	 * @param tMin
	 * @param tMax
	 * @param p
	 * @param precision
	 * @return
	 */
	protected double findT(int radixDayInt,
						 double tMin,
						 double tMax,
						 double p,
						 double limit,
						 boolean isSun,
						 boolean eveningSight,
						 int precision,
						 LocationPars location,
						 WeatherPars weather,
						 ObserverPars me) throws Exception {
		final int N_POINTS=3;
		//Bisection
		double[] t=new double[N_POINTS];
		double[] pr=new double[N_POINTS];

		t[0]=tMin;
		t[2]=tMax;

		weather.calculateWeather(t[0],location,sun);
		truePosition(t[0],location,weather);
		pr[0]=hbProbVis(t[0],
					    location,
					    weather,
					    precision,
					    me);

		weather.calculateWeather(t[2],location,sun);
		truePosition(t[2],location,weather);
		pr[2]=hbProbVis(t[2],
				  			location,
				  			weather,
				  			precision,
				  			me);

		// Bisection assumes exactly one crossing of p between tMin and tMax. If both ends lie on
		// the same side, it returns the end whose probability is nearer p, without iterating.
		if((pr[0]>=p && pr[2]>=p) || (pr[0]<=p && pr[2]<=p)) {
			//If both above or both below
			return t[Math.abs(pr[0]-p) < Math.abs(pr[2]-p)?0:2];
		}

		final double INSIGNIFICANT=0.0000001;

		t[1]=(t[0] + t[2])/2;

		weather.calculateWeather(t[1],location,sun);
		truePosition(t[1],location,weather);
		pr[1]=hbProbVis(t[1],
					    location,
					    weather,
					    precision,
					    me);

		// Stops once the midpoint probability is within limit of p, or the interval shrinks to
		// 1e-7 day (about 0.009 s). The midpoint is returned.
		while(Math.abs(pr[1]-p)>limit
			  && t[2]-t[0]>INSIGNIFICANT) {

			if((pr[1]>=p && pr[0]<p) || (pr[1]<=p && pr[0]>p)) {
				// Target between first and middle points
				t[2]=t[1];
				pr[2]=pr[1];
			}
			else {
				t[0]=t[1];
				pr[0]=pr[1];
			}

			t[1]=(t[0]+t[2])/2;
			weather.calculateWeather(t[1],location,sun);
			truePosition(t[1],location,weather);
			pr[1]=hbProbVis(t[1],
							location,
							weather,
							precision,
							me);

		}

		return t[1];
	}


	/**
	 * Probability of visibility at a point in time
	 * @param radixDayNo
	 * @return
	 * @throws Exception 
	 */
	protected double hbProbVisPoint(double radixDayNo,
									LocationPars location,
									WeatherPars weather,
									int precision,
									ObserverPars me) throws Exception {
		// A body too far below the horizon for refraction counts as invisible.
		if(altRefr==INVALID_REFRACTION) {
			return 0;
		}

		double[] dblMagnitude=magnitude(radixDayNo,
										location,
										weather);

		// The Sun and Moon are repositioned to the same instant, because the sky model reads their
		// positions.
		sun.truePosition(radixDayNo,
								 location,
								 weather);
		moon.truePosition(radixDayNo,
								  location,
								  weather);

		double[] rk=Sky.getK(radixDayNo,
									 altRefr,
									 Sky.R,
									 sun,
									 altRefr,
									 location,
									 weather,
									 true/*trueToday*/);

		double[] rx=Sky.getX(radixDayNo,
									 Sky.R,
									 (90-altTopo),
									 (90-altRefr));

		// Dimmed by the atmosphere, as in magnitudeCommon
		double deltaM=Sky.deltaM(radixDayNo,altTopo,altRefr,azTopo,Sky.R,sun,location,weather);
		for(int indx=0;indx<dblMagnitude.length;indx++)
			dblMagnitude[indx]+=deltaM;

		return Sky.probVis(radixDayNo,
								   altRefr,
								   azTopo,
								   dblMagnitude,
								   rk[0],
								   rx[0],
								   precision,sun,moon,location,weather,me);

	}

}
