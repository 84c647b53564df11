package il.ac.velretro.chem.nmr.astronomy;

/**
 * This class represents the result of a calculation of sunrise, sunset,
 * moonrise, moonset, planetary rise and planetary set. If the body never rises
 * or never sets, for certain location and time parameters, use the booleans
 * neverRises and neverSets to store these circumstances.
 */
public class RiseSet
	{
	/** Time of the actual rise or set.
	 */
	private double riseSetTime;
	
	/** Indicates whether it never rises in the day resulting from the variables.
	 */
	private boolean neverRises;
	
	/** Indicates whether it never sets in the day resulting from the variables.
	 */
	private boolean neverSets;
	
	/** 
	 * Creates the RiseSet object
	 * 
	 * @param riseSetTime Time of the actual rise or set.
	 * @param neverRises Indicates whether it never rises in the day resulting from the variables.
	 * @param neverSets Indicates whether it never sets in the day resulting from the variables.
	 */
	public RiseSet (double riseSetTime, boolean neverRises, boolean neverSets)
		{
		// The flags do not change riseSetTime; callers must check neverRises and neverSets before
		// relying on the time.
		this.riseSetTime = riseSetTime;
		this.neverRises = neverRises;
		this.neverSets = neverSets;
		}

	public double getRiseSetTime()
		{
		return riseSetTime;
		}

	public void setRiseSetTime(double riseSetTime)
		{
		this.riseSetTime = riseSetTime;
		}

	public boolean isNeverRises()
		{
		return neverRises;
		}

	public boolean isNeverSets()
		{
		return neverSets;
		}
	
	/**
	 * Returns an independent copy. Since setRiseSetTime mutates in place, clone a shared result
	 * before adjusting its time.
	 */
	@Override
	public RiseSet clone()
		{
		return new RiseSet (riseSetTime, neverRises, neverSets);
		}
	}
