package il.ac.velretro.chem.nmr.utils;

import java.util.ResourceBundle;

public class DMS {
	/**
	 * DMS constants
	 */
	public static final int TIME_24=0;
	public static final int TIME_12=1;
	public static final int TIME_SEASONAL=2;
	public static final int TIME_HMS=3;
	public static final int TIME_MS=4;
	public static final int TIME_ZONE=5;
	public static final int NO_LEADING_ZERO=6;
	public static final int UNLABELLED_ANGLE=7;
	public static final int LATITUDE=8;
	public static final int LONGITUDE=9;
	public static final int BASE=60;
	public static final int BASE_SQUARED=3600;
	public static final int CIRCLE=360;
	public static final int SEMICIRCLE=180;
	public static final int QUADRANT=90;
	public static final int HOURS_IN_DAY=24;
	public static final int HOURS_IN_HALF_DAY=12;
	public static final int HOURS_IN_QUARTER_DAY=6;
	public static final int MINUTES_IN_DAY=HOURS_IN_DAY*BASE;
	public static final double SECONDS_IN_DAY=MINUTES_IN_DAY*BASE;
	public static final double DEGREES_IN_HOUR=CIRCLE/HOURS_IN_DAY;
	public static final double DEGREES_IN_RADIAN=57.2957795130823;
	/**
	 * Ascending upper bounds in degrees for each band of the fingers wording. Past index 19
	 * (47.6), fingers gives the "moreThan" wording, and fingersStartsWithNumber tests the same
	 * indices.
	 */
	public static final double[] FINGERS_LIMITS={0,1.0/4.0,3.0/4.0,3.0/2.0,2.475,3.425,4.4,5.4,6.475,7.625,8.65,
			11.25,13.75,16.25,18.75,25.2,30.8,36.4,42.0,47.6};
	
	/**
	 * private DMS fields
	 */
	private int dmsType;
	/**
	 * Signed whole part. A value between -1 and 0 leaves it 0, so the sign then lives only in
	 * positive.
	 */
	private int hoursDegrees;	
	private int minutes;
	private double seconds;
	private boolean positive;
	private ResourceBundle messages;

	
	/**
	 * Truncates toward zero for the whole part and splits the absolute value for the rest. For
	 * example, -1.5 gives hoursDegrees -1, minutes floor(90)%60 = 30, seconds 5400%60 = 0 and
	 * positive false. A value of -0.5 gives hoursDegrees 0 and relies on positive for the sign.
	 */
	public DMS(double value, int dmsType, ResourceBundle messages) {
		hoursDegrees=(int)(value<0 ? Math.ceil(value) : Math.floor(value));
		double absValue=Math.abs(value);
		minutes = (int)Math.floor(absValue*BASE) % BASE;
		seconds = absValue*BASE_SQUARED % BASE;
		positive=(value>=0);
		setTypeMessages(dmsType, messages);
	}
	
	public DMS(int hoursDegrees, int minutes, double seconds, int dmsType, ResourceBundle messages) {
		this.hoursDegrees=hoursDegrees;
		this.minutes = minutes;
		this.seconds = seconds;
		this.positive=true;
		setTypeMessages(dmsType, messages);
	}
	
	public DMS(int hoursDegrees, int minutes, double seconds, boolean positive, int dmsType, ResourceBundle messages) {
		this.hoursDegrees=hoursDegrees;
		this.minutes = minutes;
		this.seconds = seconds;
		this.positive=positive;
		setTypeMessages(dmsType, messages);
	}
	
	private void setTypeMessages(int dmsType, ResourceBundle messages){
		this.dmsType=dmsType;
		this.messages=messages;
	}
	
	public int getHoursDegrees() {
		return hoursDegrees;
	}

	public void setHoursDegrees(int hoursDegrees) {
		this.hoursDegrees = hoursDegrees;
	}

	public int getMinutes() {
		return minutes;
	}

	public double getSeconds() {
		return seconds;
	}

	public void setSeconds(double seconds) {
		this.seconds = seconds;
	}
	
	public boolean isPositive() {
		return positive;
	}
	
	/**
	 * Rounds twice the absolute value to a whole number with MathUtil.round, so an odd result
	 * means a half. For example, 2.3 gives 4.6, rounded to 5, printed as "2½°"; 0.4 gives 1,
	 * printed as "½°" with the zero dropped. The sign of angle is discarded.
	 */
	public static String halfDegree(double angle, boolean rtl){
		int rounded = (int)MathUtil.round(Math.abs(angle)*2, 0, MathUtil.HALF_EVEN);
		String half = rounded % 2 != 0?"½" : "";
		String degrees = String.valueOf(rounded/2);
		if (degrees.equals("0") && half.equals("½"))
			degrees = "";
		// Right-to-left text with a half puts the degree sign first and the digits last.
		return rtl && half == "½"? 
				"°" + half + "" + degrees : degrees + "" + half + "°";
	}
	
	/**
	 * True when the fingers wording for this angle begins with a digit. That holds for any angle
	 * under FINGERS_LIMITS[19] except, in right-to-left text, the three bands whose single finger,
	 * fist or span is written word first. For example, 1.8° returns true left-to-right and false
	 * right-to-left.
	 */
	public static boolean fingersStartsWithNumber(double angle, boolean rtl){
		double absAngle=Math.abs(angle);
		if (absAngle > SEMICIRCLE)
			return false;
		if(absAngle < FINGERS_LIMITS[19]
				&& !(rtl && ((absAngle>=FINGERS_LIMITS[3] && absAngle<FINGERS_LIMITS[4])
						||(absAngle>=FINGERS_LIMITS[10] && absAngle<FINGERS_LIMITS[11])
						||(absAngle>=FINGERS_LIMITS[14] && absAngle<FINGERS_LIMITS[15]))))
			return true;
		return false;
	}

	/**
	 * Walks the ascending FINGERS_LIMITS and returns the wording of the first band whose upper
	 * bound exceeds the absolute angle. For example, 2.0° lands in [1.5, 2.475) and reads "1"
	 * followed by the "finger" message when left-to-right. Right-to-left wording drops the article
	 * and writes fractions before the whole number. NaN fails every comparison and ends in the
	 * last branch.
	 */
	public static String fingers(double angle,boolean rtl, ResourceBundle messages ){
		double absAngle=Math.abs(angle);
		if (absAngle < FINGERS_LIMITS[0])
			return "";
		//Fingers
		else if(absAngle < FINGERS_LIMITS[1])
			return "0";
		else if(absAngle < FINGERS_LIMITS[2])
			return "¼"+" "+(rtl? "" : "a ")+messages.getString("finger");
		else if(absAngle < FINGERS_LIMITS[3])
			return "½"+" "+(rtl? "" : "a ")+messages.getString("finger");
		else if(absAngle < FINGERS_LIMITS[4])
			return rtl? 
					messages.getString("finger")+" "+"1" : 
						"1"+" "+messages.getString("finger");
		else if(absAngle < FINGERS_LIMITS[5])
			return (rtl?"½"+"1"+" " : "1"+"½"+" ")+messages.getString("fingers");
		else if(absAngle < FINGERS_LIMITS[6])
			return "2"+" "+messages.getString("fingers");
		else if(absAngle < FINGERS_LIMITS[7])
			return (rtl?"½"+"2"+" " : "2"+"½"+" ")+messages.getString("fingers");
		else if(absAngle < FINGERS_LIMITS[8])
			return "3"+" "+messages.getString("fingers");
		else if(absAngle < FINGERS_LIMITS[9])
			return (rtl?"½"+"3"+" " : "3"+"½"+" ")+messages.getString("fingers");
		else if(absAngle < FINGERS_LIMITS[10])
			return "4"+" "+messages.getString("fingers");
		//Fists
		else if(absAngle < FINGERS_LIMITS[11])
			return rtl? 
					messages.getString("fist") + " " +"1" : 
					"1"+" "+messages.getString("fist");
		else if(absAngle < FINGERS_LIMITS[12])
			return (rtl?"¼1"+" " : "1"+"¼"+" ")+messages.getString("fists");
		else if(absAngle < FINGERS_LIMITS[13])
			return (rtl?"½"+"1"+" " : "1"+"½"+" ")+messages.getString("fists");
		else if(absAngle < FINGERS_LIMITS[14])
			return (rtl?"¾"+"1"+" " : "1"+"¾"+" ")+messages.getString("fists");
		//Spans
		else if(absAngle < FINGERS_LIMITS[15])
			return rtl? 
					messages.getString("span") + " " + "1" : 
					"1"+" "+messages.getString("span");
		else if(absAngle < FINGERS_LIMITS[16])
			return (rtl?"¼1"+" " : "1"+"¼"+" ")+messages.getString("spans");
		else if(absAngle < FINGERS_LIMITS[17])
			return (rtl?"½"+"1"+" " : "1"+"½"+" ")+messages.getString("spans");
		else if(absAngle < FINGERS_LIMITS[18])
			return (rtl?"¾"+"1"+" " : "1"+"¾"+" ")+messages.getString("spans");
		else if(absAngle < FINGERS_LIMITS[19])
			return "2"+" "+messages.getString("spans");
		else
			return messages.getString("moreThan")+(rtl? "" : " ")+"2 "+messages.getString("spans");
	}
	
	/**
	 * Carries 60 minutes into the whole part without wrapping it to any range; seconds are left
	 * alone.
	 */
	public void incrementMinutes(){
		minutes++;
		if(minutes==BASE){
			minutes=0;
			hoursDegrees++;
		}
	}
	
	/**
	 * Splits the absolute value of x into whole-part, minutes and seconds strings. Precision -2
	 * rounds to whole units, -1 to whole minutes, and anything else to seconds with that many
	 * decimals. Branch -2 and any carry wrap the whole part modulo maxVal, so maxVal must not be
	 * 0. Example: x = 23.9999, maxVal 24, precision -1 gives minutes 60, carried to {"0","0","0"}.
	 */
	public static String[] toUnsignedString(double x, int maxVal, int precision){
		String[] retVal=new String[3];
		int hoursDegrees;
		int minutes;
		double seconds;
		if(precision==-2){
			hoursDegrees= (int)MathUtil.round(Math.abs(x), 0, MathUtil.HALF_EVEN) % maxVal;
			minutes=0;
			seconds=0;
		}	
		else if(precision==-1){
			minutes= (int)MathUtil.round(Math.abs(x)*BASE % BASE, 0, MathUtil.HALF_EVEN);
			hoursDegrees=(int)MathUtil.round(Math.abs(x), 0, MathUtil.FLOOR);
			if(minutes==BASE){
				minutes=0;
				hoursDegrees= (hoursDegrees + 1)%maxVal;
			}
			seconds=0;
		}	
		else{
			seconds= MathUtil.round(Math.abs(x)*BASE_SQUARED % BASE, precision, MathUtil.HALF_EVEN);
			minutes = (int)MathUtil.round(Math.abs(x)*BASE, 0, MathUtil.FLOOR) % BASE;
			hoursDegrees = (int)MathUtil.round(Math.abs(x), 0, MathUtil.FLOOR);
			if(seconds==BASE){
				seconds=0;
				minutes= (minutes + 1)%BASE;
				if(minutes==0)
					hoursDegrees= (hoursDegrees + 1)%maxVal;
			}
		}
		retVal[0]= String.valueOf(hoursDegrees);
		retVal[1]= String.valueOf(minutes);
		// Whole seconds print without a decimal point, e.g. 5.0 as "5".
		if(seconds%1>0)
			retVal[2]= String.valueOf(seconds);
		else
			retVal[2]= String.valueOf((int)seconds);
		return retVal;
	}
	
	/**
	 * Example: hoursDegrees 0, minutes 30, seconds 0 and positive false give -0.5. The sign of
	 * hoursDegrees itself is ignored.
	 */
	public double toDouble(){
		return (Math.abs(hoursDegrees)+minutes/60.0+seconds/3600.0)*(positive?1:-1);
	}
	
	/**
	 * Compares the four value fields exactly, including seconds as doubles. dmsType and messages
	 * are not compared, and a null argument throws.
	 */
	public boolean isEqualTo(DMS otherDms){
		if(hoursDegrees==otherDms.getHoursDegrees() &&
		minutes==otherDms.getMinutes() &&
		seconds==otherDms.getSeconds() &&
		positive==otherDms.isPositive())
			return true;
		return false;
	}
	 
	/**
	 * Moves the last character to the front, e.g. "ab°" becomes "°ab". An empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	public String lastToFirst(String s){
		return s.substring(s.length()-1)+s.substring(0, s.length()-1);
	}

	/**
	 * Precision -2 prints whole hours or degrees, -1 whole minutes, and any other value seconds
	 * with that many decimals. In each case a part that rounds up to 60 carries into the next
	 * larger one. Direction labels, separators and the wrap range come from dmsType.
	 */
	public String toString(int precision ,boolean rtl, boolean toFile){
		int minVal;
		int maxVal;
		String[] suffixes=new String[3];
		
		String retVal="";
		// Only types after TIME_ZONE are laid out in reversed unit order, and only for
		// right-to-left screen text, not file output.
		boolean reverse = rtl && dmsType>TIME_ZONE && !toFile;
		boolean colon=(dmsType==TIME_24 || dmsType==TIME_12 || dmsType==TIME_SEASONAL);

		// Clock types use a colon after every part, and the checks on colon below suppress their
		// unit suffixes.
		if(colon)
			for(int i=0; i<3; i++)
				suffixes[i]=":";
		
		// setting minimum value, maximum value and angle labels
		switch(dmsType){
		case TIME_24: 
			minVal=0; 
			maxVal=HOURS_IN_DAY;
			break;	
		case TIME_12: 
			minVal=1; 
			maxVal=HOURS_IN_HALF_DAY;
			break;
		case TIME_SEASONAL:
			minVal=0;
			maxVal=HOURS_IN_HALF_DAY;
			break;
		case TIME_HMS: 
			minVal=0; 
			maxVal=HOURS_IN_DAY;
			suffixes[0]=messages.getString("hoursAbbrev");
			suffixes[1]=messages.getString("minutesAbbrev");
			suffixes[2]=messages.getString("secondsAbbrev");
			break;
		case TIME_MS:
			minVal=0;
			maxVal=Integer.MAX_VALUE;
			suffixes[0]=messages.getString("minutesAbbrev");
			suffixes[1]=messages.getString("secondsAbbrev");
			// Folds hours into minutes, rounds the total to whole seconds, then returns at once.
			// For example, hoursDegrees 1, minutes 2, seconds 3.4 gives 3723 s, printed as " 62",
			// the minutes abbreviation, "03" and the seconds abbreviation.
			int roundedSeconds = (int)MathUtil.round((hoursDegrees*BASE + minutes)*BASE + seconds, 0, MathUtil.HALF_EVEN);
			return String.format("%3d",roundedSeconds/BASE)+suffixes[0]+
					String.format("%02d",roundedSeconds%BASE)+suffixes[1];
		case TIME_ZONE: 
			minVal=0; 
			maxVal=HOURS_IN_DAY;
			suffixes[0]=messages.getString("hoursAbbrev");
			suffixes[1]=messages.getString("minutesAbbrev");
			suffixes[2]=messages.getString("secondsAbbrev");
			break;
		default: 
			minVal=0; 
			maxVal=CIRCLE;
			suffixes[0]="°";
			suffixes[1]="\'";
			suffixes[2]="\"";
		}

		// These types print the whole part without its sign. Latitude, longitude and time zone
		// show direction through label instead.
		boolean unsigned = dmsType==TIME_HMS || 
				dmsType==TIME_ZONE ||
				dmsType==LATITUDE ||
				dmsType==LONGITUDE;
		int unSignedHoursDegrees=unsigned?Math.abs(hoursDegrees):hoursDegrees;
		String suffix="";
		String prefix="";
		// A negative value whose whole part is 0 cannot show its minus through the integer, so it
		// gets a "-" prefix. For example, -0.5° prints as -0°30' at precision -1.
		boolean needsMinus=!unsigned && hoursDegrees==0 && !positive;

		//whole hours or degrees only
		if(precision==-2){
			// Wraps into minVal..maxVal-1; for TIME_24 a value rounding to 24 prints as "00". A signed
			// negative angle is rounded by its size and keeps its minus.
			int roundedHoursDegrees = (positive || unsigned ? 1 : -1) * ((((int)MathUtil.round(Math.abs(hoursDegrees)+minutes/60.0+seconds/3600.0, 0, 2-minVal) -minVal)%(maxVal-minVal)) + minVal);
			// A result of exactly 0 or 180 gets no direction label.
			if(roundedHoursDegrees!=0 && roundedHoursDegrees!=SEMICIRCLE)
				suffix=label(dmsType, positive, messages);
			retVal=(dmsType==TIME_24?String.format("%02d",roundedHoursDegrees):roundedHoursDegrees)+
					(colon?"":suffixes[0])+suffix;			
		}
		
		//whole number of minutes
		else if(precision==-1){
			// Seconds are folded in before rounding, so 59 minutes 40 seconds rounds to 60 and
			// triggers the carry below.
			int roundedMinutes= (int)MathUtil.round((minutes+seconds/BASE)%BASE, 0, MathUtil.HALF_EVEN);
			// The prefix is withheld when minutes round to 0, so a tiny negative value prints as
			// zero without a minus.
			if(needsMinus && roundedMinutes!=0)
				prefix="-";
			int roundedHoursDegrees;
			if(roundedMinutes<BASE)
				roundedHoursDegrees=unSignedHoursDegrees;
			else{
				// Minutes rounding to 60 carry into the hour or degree, away from zero, wrapping in
				// the same range as above.
				roundedHoursDegrees= ((unSignedHoursDegrees+(unSignedHoursDegrees<0?-1:1) -minVal)%(maxVal-minVal)) + minVal;
				// Example for LONGITUDE: 359° with minutes rounding to 60 becomes (359 + 1 - 0) %
				// 360 + 0 = 0.
				roundedMinutes=0;
			}
			if(roundedHoursDegrees!=0 && roundedHoursDegrees!=SEMICIRCLE
					|| roundedMinutes>0)
				suffix=label(dmsType, positive, messages);
			// Reversed order writes minutes before the whole part. In right-to-left mode the label
			// comes first and the sign prefix last.
			if(reverse){												//reversed time string
				retVal=rtl?"":prefix;
				if(roundedHoursDegrees!=0 && roundedHoursDegrees!=SEMICIRCLE	
						|| roundedMinutes>0)
					retVal+=label(dmsType, positive, messages);
				if(rtl){											
					retVal+=suffixes[1]+
					String.format("%02d", Math.abs(roundedMinutes))+"\u2009"+
					roundedHoursDegrees+suffixes[0]+prefix;
				}
				else{
					retVal+=(colon?"":suffixes[1])+
						String.format("%02d",roundedMinutes);
					retVal+=((!positive && suffix.equals("")) || roundedHoursDegrees<0) && roundedMinutes>0?"-":""; //puts a "-" if the angle is negative
					retVal+=suffixes[0]+
						(dmsType==TIME_24?String.format("%02d",roundedHoursDegrees):roundedHoursDegrees);
				}
			}
			else{														//normal time string
				retVal=(rtl?"":prefix)+
						(dmsType==TIME_24?String.format("%02d", roundedHoursDegrees):roundedHoursDegrees)+
						suffixes[0]+
						String.format("%02d",roundedMinutes)+(colon?"":suffixes[1])+suffix;
			}
		}
		
		//fraction of minutes (up to seconds)
		else{
			// Rounding can reach 60, e.g. 59.96 at precision 1 gives 60.0, which is reset to 0 and
			// carried below.
			double roundedSeconds= MathUtil.round(seconds, precision, MathUtil.HALF_EVEN);
			// Same rule as the minutes case: no minus unless some minutes or seconds remain.
			if(needsMinus && (minutes!=0 || roundedSeconds!=0))
				prefix="-";
			int roundedMinutes;
			int roundedHoursDegrees;
			if(roundedSeconds<BASE){
				roundedMinutes=minutes;
				roundedHoursDegrees=unSignedHoursDegrees;
			}
			else{
				roundedSeconds=0;
				// Seconds rounding to 60 carry into minutes, and 59 minutes carry on into the hour
				// or degree, away from zero.
				if(minutes<BASE-1){
					roundedMinutes=minutes+1;
					roundedHoursDegrees=unSignedHoursDegrees;
				}
				else{
					roundedMinutes=0;
					roundedHoursDegrees= ((unSignedHoursDegrees+(unSignedHoursDegrees<0?-1:1) -minVal)%(maxVal-minVal)) + minVal;
				}
			}
			if(roundedHoursDegrees!=0 && roundedHoursDegrees!=SEMICIRCLE
					|| roundedMinutes>0 || roundedSeconds>0.0)
				suffix=label(dmsType, positive, messages);
			if(reverse){																	//reversed time string
				retVal=(rtl?"":prefix)+(colon?"":suffixes[2])+MathUtil.strRound2(roundedSeconds, precision, MathUtil.HALF_EVEN);
				// For NO_LEADING_ZERO a zero whole part is skipped, and minutes then appear
				// unpadded and only when nonzero.
				if(!(roundedHoursDegrees==0 && dmsType==NO_LEADING_ZERO)){
					retVal+=suffixes[1]+(dmsType==TIME_24? String.format("%02d",roundedHoursDegrees): roundedHoursDegrees);
					retVal+=suffixes[0]+String.format("%02d",roundedMinutes);
				}
				else if(roundedMinutes!=0)
					retVal+=suffixes[1]+roundedMinutes;
				retVal+=((positive || !suffix.equals(""))&&roundedHoursDegrees>=0 ||	//puts a "-" if the angle is negative
						 (roundedMinutes<=0 && roundedSeconds<=0.0)? "":"-");			//zero is positive, unless it's already using a negative sign
				if(roundedHoursDegrees!=0 && roundedHoursDegrees!=SEMICIRCLE || roundedMinutes>0 || roundedSeconds>0)
					retVal+= label(dmsType, positive, messages);
			}
			else{																		//normal time string
				retVal=(rtl?"":prefix);
				// For example, NO_LEADING_ZERO with 0, 0 and 12.5 prints only the seconds and
				// their suffix.
				if(!(roundedHoursDegrees==0 && dmsType==NO_LEADING_ZERO)){
					retVal+=(dmsType==TIME_24? String.format("%02d", roundedHoursDegrees) : roundedHoursDegrees)+
							suffixes[0]+String.format("%02d", roundedMinutes)+suffixes[1];
				}
				else if(roundedMinutes!=0)	
					retVal+=roundedMinutes+suffixes[1];
				retVal+=MathUtil.strRound2(roundedSeconds, precision, MathUtil.HALF_EVEN)+(colon?"":suffixes[2])+suffix;
			}
		}
		// File output in right-to-left mode moves the final character, such as a label or unit
		// sign, to the front.
		return rtl&&toFile? lastToFirst(retVal) : retVal;	
	}	

	/**
	 * Picks the north or south abbreviation by sign for latitude, east or west for longitude, and
	 * a space-led ahead or behind phrase for time zones. Every other type gets an empty string.
	 */
	public static String label(int angleType, boolean positive, ResourceBundle messages){
		if(angleType==LATITUDE)
			return (positive? messages.getString("northAbb") :
								messages.getString("southAbb"));
		if(angleType==LONGITUDE)
			return (positive? messages.getString("eastAbb") : 
								messages.getString("westAbb"));
		if(angleType==TIME_ZONE)
			return " "+(positive? messages.getString("aheadUt") : 
									messages.getString("behindUt"));
		return "";
	}
	
	/**
	 * Reads h, h:m or h:m:s and divides the hours by 24, so "06:30" gives (6 + 30/60) / 24 =
	 * 0.2708.... Hours and minutes must be integers; only the seconds may carry a fraction.
	 */
	public static double timeStringToDays(String strTime) throws NumberFormatException{		//converts string into a fraction of a day
		String [] theTime=strTime.split(":");
		// split drops trailing empty fields, so "6:" counts as one part and gives 0.25. An empty
		// string leaves one empty part, which fails parseInt.
		switch(theTime.length){
		case 3:
			return (Integer.parseInt(theTime[0])+(Integer.parseInt(theTime[1])+Double.parseDouble(theTime[2])/BASE)/BASE)/HOURS_IN_DAY;
		case 2:
			return (Integer.parseInt(theTime[0])+Integer.parseInt(theTime[1])/(double)BASE)/HOURS_IN_DAY;
		case 1:
			try {
				return (Integer.parseInt(theTime[0]))/(double)HOURS_IN_DAY;
			} 
			catch (Exception e) {
				System.out.println(e.getMessage());
				throw e;
			}
		default:
			// Four or more parts are rejected.
			throw new NumberFormatException();
		}
	}
	
	 /**
	  * Adds a small offset to an altitude/azimuth position, each array holding {base, offset} in
	  * degrees, and returns {azimuth, altitude}. The base becomes a unit vector and the offset a
	  * first-order step along its local azimuth and altitude directions. The sum is then
	  * renormalised by its length.
	  */
	 public static double[] addSpherical(double[] alt, double[] azimuth){
		double[] x = new double[2];
		double[] y = new double[2];
		double[] z = new double[2];
		
		x[0]=MathUtil.cosD(azimuth[0])*MathUtil.cosD(alt[0]);
		y[0]=MathUtil.sinD(azimuth[0])*MathUtil.cosD(alt[0]);
		z[0]=MathUtil.sinD(alt[0]);
		
		// The azimuth offset moves the point by that arc along the horizontal unit direction, so
		// it acts as a distance across the sky rather than as a change in azimuth angle.
		x[1]=-Math.toRadians(azimuth[1])*MathUtil.sinD(azimuth[0])-
				Math.toRadians(alt[1])* MathUtil.sinD(alt[0])*MathUtil.cosD(azimuth[0]);
		y[1]=Math.toRadians(azimuth[1])*MathUtil.cosD(azimuth[0])-
				Math.toRadians(alt[1])* MathUtil.sinD(alt[0])*MathUtil.sinD(azimuth[0]);
		z[1]=Math.toRadians(alt[1])*MathUtil.cosD(alt[0]);
		
		double trueRadius=Math.sqrt(MathUtil.square(x[0]+x[1])+
				MathUtil.square(y[0]+y[1])+MathUtil.square(z[0]+z[1]));
		double sumZ=(z[0]+z[1])/trueRadius;
		double sumAlt;
		// Keeps the asin argument within its domain when rounding pushes the normalised height
		// past ±1.
		if(sumZ>=1)
			sumAlt=QUADRANT;
		else if(sumZ<=-1)
			sumAlt=-QUADRANT;
		else
			sumAlt=MathUtil.asinD(sumZ);
		
		// Dividing both arguments by the same positive length leaves the angle unchanged. Adding
		// 360 when the y sum is negative lifts lower-half-plane angles into 0..360.
		double sumAz= ((y[0]+y[1]<0)? CIRCLE : 0) +
				MathUtil.atan2D((y[0]+y[1])/trueRadius, (x[0]+x[1])/trueRadius);
		
		return new double[]{sumAz,sumAlt};
	}
}
