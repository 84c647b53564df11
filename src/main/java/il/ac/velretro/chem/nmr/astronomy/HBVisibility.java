package il.ac.velretro.chem.nmr.astronomy;

/**
 * This class stores visibility data for a heavenly body. This is common for
 * the sun, moon and planets. Besides a flag indicating whether the heavenly
 * body never rises during the current topocentric sunset day, it contains
 * the event times in which the maximal visibility probability changes (see
 * {@link MoonCrescent.visibility}) and the time of the best opportunity to see
 * the object
 */
public class HBVisibility 
	{
	/** 
	 * The chance, according to Yallop's criterion, of seeing the heavenly body. Note that this may be less than 1 even after lastPossible. This 
	 * is because observation conditions may make it less likely that observations will be successful, even when the limiting magnitude is 
	 * exceeded 
	 */                               
	private double maxProbabililty;
	
	/** 
	 * The time at which the actual visibility begins. If the object never rises, local midnight, 12:00 am (or 12:00 pm for Farsi and Arabic)
	 * times 24 is used. If it rises after next sunset, next sunset is used
	 */                               
	private double riseBeginning;
	
	/**
	 * The time that the object sets. If the object never sets, the current sunset is used. If the object sets before the current sunset,
	 * sunset times 24 is used
	 */
	private double setEnd;
	
	/** 
	 * The time at which the object may be theoretically visible in the night, though the probability of sighting at sunset may be negligible. 
	 * If the object is too close to the sun, then firstPossible will be equal to riseBeginning
	 */                               
	private double firstPossible;
	
	/** The time the object is first possibly visible after sunset tomorrow evening.
	 */
	private double firstCertain;
	
	/** The time at which the visibility chance is the highest possible. If the object never rises Double.Nan is stored. If it is not visible
	 * at all, but it did rise, the time it rose is stored 
	 */                               
	private double bestTime;
	
	/**
	 * Stored and returned unchanged; the constructor takes lastPossible, then lastCertain, after
	 * bestTime and before q.
	 */
	private double lastPossible;
	private double lastCertain;
	
	/** 
	 * The phase angle when the visibility chance is maximal. 0 for maximal waxing phase, 0.5 for full moon, and 1 for maximal waning phase  
	 */                               
	private double q;
	
	/**
	 * All nine arguments are doubles, so the compiler cannot catch swapped arguments; callers must
	 * pass them in exactly this order, with bestTime sixth and q last.
	 */
	public HBVisibility(	double maxProbabililty, double riseBeginning, double setEnd, double firstPossible,
												double firstCertain, double bestTime, double lastPossible, double lastCertain,
												double q)
		{
		this.maxProbabililty = maxProbabililty;
		this.riseBeginning = riseBeginning;
		this.setEnd = setEnd;
		this.firstPossible = firstPossible;
		this.firstCertain = firstCertain;
		this.bestTime = bestTime;
		this.lastPossible = lastPossible;
		this.lastCertain = lastCertain;
		this.q = q;
		}

	public double getMaxProbabililty()
		{
		return maxProbabililty;
		}

	public double getRiseBeginning()
		{
		return riseBeginning;
		}

	public double getSetEnd()
		{
		return setEnd;
		}

	public double getFirstPossible()
		{
		return firstPossible;
		}

	public double getFirstCertain()
		{
		return firstCertain;
		}

	public double getBestTime()
		{
		return bestTime;
		}

	public double getQ()
		{
		return q;
		}

	public double getLastPossible()
		{
		return lastPossible;
		}

	public double getLastCertain()
		{
		return lastCertain;
		}
	
	/**
	 * Indicates whether the heavenly body never rises in the current topocentric sunset day
	 * 
	 * @return true if the heavenly body never rises
	 */
	public boolean isNeverRises ()		
		{
		// A NaN bestTime is the only marker for "never rises", and NaN never equals itself, so it
		// must be tested with isNaN. Any other value, including a rise time stored for a body that
		// rose but is not visible, counts as rising.
		if (Double.isNaN (bestTime))
			return true;
		else
			return false;
		}
	}
