package il.ac.velretro.chem.nmr.weather;

/**
 * The value at a moment is mean + dailyFactor * dailyRange + annualFactor * annualRange.
 */
public class Range {
	/**
	 * A range consists of three parameters:
	 * The mean of the range
	 * Wave amplitude of fast changes (the daily fluctuations in temperature for instance)
	 * Wave amplitude of slow changes (the yearly fluctuations in temperature for instance)
	 */
	private double mean, annualRange, dailyRange;
	
	/**
	 * Initialzes a range object with three values: 'mean, 'dailyRange' and 'annualRange'
	 * 
	 * @param mean
	 * @param dailyRange
	 * @param annualRange
	 */
	public Range(double mean, double dailyRange, double annualRange) {
		this.mean = mean;
		this.annualRange = annualRange;
		this.dailyRange = dailyRange;
	}
	
	/**
	 * Initializes a 'Range' object given a line of data read from the database and an integer indicating the entry number from which the data should be
	 * read
	 * 
	 * @param locationData
	 * @param entryNo
	 * @throws NumberFormatException
	 */
	public Range(String[] locationData, int entryNo) throws NumberFormatException {
		// Before each parse, the message is set to the field being parsed, so a failure names that
		// field and its text.
		String errorMessage = "Range->mean: " + locationData[entryNo];
		try {
			int myEntryNo = entryNo;
			this.mean = Double.parseDouble(locationData[myEntryNo]);
			myEntryNo++;
			errorMessage = "Range->dailyRange: " + locationData[myEntryNo];
			this.dailyRange = Double.parseDouble(locationData[myEntryNo]);
			myEntryNo++;
			errorMessage = "Range->annualRange: " + locationData[myEntryNo];
			this.annualRange = Double.parseDouble(locationData[myEntryNo]);
		} catch (NumberFormatException e) {
			throw new NumberFormatException(errorMessage + e.getMessage());			
		}									
	}
	
	/**
	 * The mean is uniform in [minVal, maxVal). Each amplitude is kept below the gap left to the
	 * nearer bound, so mean ± (daily + annual) stays inside the bounds. For example, with bounds
	 * -90 and 70 and a mean of 30, daily < 40.
	 */
	public void setRandomPars(double minVal, double maxVal) {
		this.mean = Math.random() * (maxVal - minVal) + minVal;
		this.dailyRange = Math.random() * Math.min(maxVal - this.mean, this.mean - minVal);
		this.annualRange = Math.random() * Math.min(maxVal - this.dailyRange - this.mean, this.mean - this.dailyRange - minVal);
	}

	/**
	 * @return the mean
	 */
	public double getMean() {
		return mean;
	}

	/**
	 * @return the dailyRange
	 */
	public double getDailyRange() {
		return dailyRange;
	}

	/**
	 * @return the annualRange
	 */
	public double getAnnualRange() {
		return annualRange;
	}
	
	/**
	 * For example, the default temperature with factors 0.5 and -1 gives 16 + 4.45 - 8.6 = 11.85.
	 */
	public double getCurrent(double dailyFactor, double annualFactor) {
		return mean + dailyFactor * dailyRange + annualFactor * annualRange;
		
	}
	
	
}
