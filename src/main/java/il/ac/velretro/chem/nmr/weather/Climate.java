package il.ac.velretro.chem.nmr.weather;

import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.util.ResourceBundle;

/**
 * Holds one Range each for temperature, pressure and humidity. Each Range is a mean plus a daily
 * and an annual amplitude.
 */
public class Climate {
    /**
     * Three ranges of climate variables used during the game
     */
    private Range temperature;
    
    private Range pressure;
    
    private Range humidity;
    
    /**
     * Only the four-argument constructor sets this, and validateClimate reads it.
     */
    private ResourceBundle messages;
    
    /**
     * Keys for setting the ranges of various climate variable
     */
    public static final String TEMPERATURE_MEAN_KEY = "temperatureMean";
    public static final String TEMPERATURE_DAILY_RANGE_KEY = "temperatureDailyRange";
    public static final String TEMPERATURE_ANNUAL_RANGE_KEY = "temperatureAnuualRange";
    public static final String PRESSURE_MEAN_KEY = "pressureMean";
    public static final String PRESSURE_DAILY_RANGE_KEY = "pressureDailyRange";
    public static final String PRESSURE_ANNUAL_RANGE_KEY = "pressureAnnualRange";
    public static final String HUMIDITY_MEAN_KEY = "humidityMean";
    public static final String HUMIDITY_DAILY_RANGE_KEY = "HumidityDailyRange";
    public static final String HUMIDITY_ANNUAL_RANGE_KEY = "HumidityAnnualRange";
    /**
     * Default ranges of climate variables used during the game
     */
    public static final double DEFAULT_TEMPERATURE_MEAN = 16;
    public static final double DEFAULT_TEMPERATURE_DAILY_RANGE = 8.9;
    public static final double DEFAULT_TEMPERATURE_ANNUAL_RANGE = 8.6;
    public static final double DEFAULT_PRESSURE_MEAN = 923.4;
    public static final double DEFAULT_PRESSURE_DAILY_RANGE = 0;
    public static final double DEFAULT_PRESSURE_ANNUAL_RANGE = -5.9;
    public static final double DEFAULT_HUMIDITY_MEAN = 68.5;
    public static final double DEFAULT_HUMIDITY_DAILY_RANGE = -18.0;
    public static final double DEFAULT_HUMIDITY_ANNUAL_RANGE = 20.1;
    /**
     * Climate variable boundaries
     */

    // MAX and MIN temperature
    public static final double TEMPERATURE_SET_MIN = -90;
    public static final double TEMPERATURE_MAX = 70;
    public static final double TEMPERATURE_MIN = -162;
    public static final double PRESSURE_MIN = 0;
    /**
     * Random and entered pressures use PRESSURE_SET_MAX rather than PRESSURE_MAX.
     */
    public static final double PRESSURE_SET_MAX = 1150;
    // Pressure max
    public static final double PRESSURE_MAX = 1550;
    public static final double HUMIDITY_MIN = 0;
    public static final double HUMIDITY_MAX = 100;

    /**
     * Initializes a 'Climate' object with default values
     */
    public Climate() {
        temperature = new Range(DEFAULT_TEMPERATURE_MEAN, DEFAULT_TEMPERATURE_DAILY_RANGE, DEFAULT_TEMPERATURE_ANNUAL_RANGE);
        pressure = new Range(DEFAULT_PRESSURE_MEAN, DEFAULT_PRESSURE_DAILY_RANGE, DEFAULT_PRESSURE_ANNUAL_RANGE);
        humidity = new Range(DEFAULT_HUMIDITY_MEAN, DEFAULT_HUMIDITY_DAILY_RANGE, DEFAULT_HUMIDITY_ANNUAL_RANGE);
    }
    
    /**
     * Initializes a 'Climate' object using the three ranges: 'temperature', 'pressure' and 'humidity' and the 'messages' dictionary
     * for prompt messages
     */
    public Climate(Range temperature, Range pressure, Range humidity, ResourceBundle messages) {
        this.temperature = temperature;
        this.pressure = pressure;
        this.humidity = humidity;
        this.messages = messages;
    }
    
    /**
     * Initializes a 'Climate' object given a line of data read from the database and an integer indicating the entry number from which the data should be
     * read
     * 
     * @param locationData
     * @param entryNo
     * @throws NumberFormatException
     */
    public Climate(String[] locationData, int entryNo) throws NumberFormatException {
        // Each Range reads three consecutive entries (mean, daily, annual), so this uses entries
        // entryNo to entryNo + 8. The prefix names the Range whose parse failed.
        String errorMessage = "Climate->temperature";
        try {
            int myEntryNo = entryNo;
            temperature = new Range(locationData, myEntryNo);
            myEntryNo += 3;
            errorMessage = "Climate->pressure";
            pressure = new Range(locationData, myEntryNo);
            myEntryNo += 3;
            errorMessage = "Climate->humidity";
            humidity = new Range(locationData, myEntryNo);
        } catch (NumberFormatException e) {
            throw new NumberFormatException(errorMessage + e.getMessage());
        }
    }

    /**
     * Each variable stays inside its bounds at any daily or annual phase; see Range.setRandomPars.
     */
    public void setRandomPars() {
        this.temperature.setRandomPars(Climate.TEMPERATURE_SET_MIN, Climate.TEMPERATURE_MAX);
        this.pressure.setRandomPars(Climate.PRESSURE_MIN, Climate.PRESSURE_SET_MAX);
        this.humidity.setRandomPars(Climate.HUMIDITY_MIN, Climate.HUMIDITY_MAX);
    }

    public boolean isDefault() {
        // This is exact double comparison. It holds for values taken from the default constants,
        // or text that parses to the same doubles.
        if (this.temperature.getMean() == Climate.DEFAULT_TEMPERATURE_MEAN && this.temperature.getDailyRange() == Climate.DEFAULT_TEMPERATURE_DAILY_RANGE && this.temperature.getAnnualRange() == Climate.DEFAULT_TEMPERATURE_ANNUAL_RANGE && this.pressure.getMean() == Climate.DEFAULT_PRESSURE_MEAN && this.pressure.getDailyRange() == Climate.DEFAULT_PRESSURE_DAILY_RANGE && this.pressure.getAnnualRange() == Climate.DEFAULT_PRESSURE_ANNUAL_RANGE && this.humidity.getMean() == Climate.DEFAULT_HUMIDITY_MEAN && this.humidity.getDailyRange() == Climate.DEFAULT_HUMIDITY_DAILY_RANGE && this.humidity.getAnnualRange() == Climate.DEFAULT_HUMIDITY_ANNUAL_RANGE) {
            return true;
        }
        return false;
    }

    public Range getTemperature() {
        return temperature;
    }

    public Range getPressure() {
        return pressure;
    }

    public Range getHumidity() {
        return humidity;
    }
    
    /**
     * Returns "" when all nine strings parse and lie in range. Otherwise it returns the messages
     * joined by ". ", with no trailing space.
     */
    public String validateClimate(String tMean, String tDaily, String tAnnual,
            String pMean, String pDaily, String pAnnual,
            String hMean, String hDaily, String hAnnual) {
        String retVal = "";
        // Temperatures
        // Temperature parameters are first checked by themselves.
        boolean rangeOk = true;
        // The isDouble test comes first, so parseDouble only runs on text that passes it.
        if (!MathUtil.isDouble(tMean) || !MathUtil.between(Double.parseDouble(tMean), Climate.TEMPERATURE_SET_MIN, Climate.TEMPERATURE_MAX, true, true)) {
            retVal += messages.getString("tMeanOos") + ". ";
            rangeOk = false;
        }
        // TODO: Need to fix maximum daily temperature range to area on planet
        double maxRange = 80 * 2;
        if (!MathUtil.isDouble(tDaily) || !MathUtil.between(Double.parseDouble(tDaily), -maxRange, maxRange, true, true)) {
            retVal += messages.getString("tDailyOos") + ". ";
            rangeOk = false;
        }
        if (!MathUtil.isDouble(tAnnual) || !MathUtil.between(Double.parseDouble(tAnnual), -maxRange, maxRange, true, true)) {
            retVal += messages.getString("tDailyOos") + ". ";
            rangeOk = false;
        }
        // TODO: Make sure a more concrete algorithm is applied here
        // if the three parameters are all ok, but there heir mean in combination falls outside the allowed range then print an
        // apropriate message
        if (rangeOk) {
            // The mean plus or minus half of each amplitude must stay within the bounds. For
            // example, a mean of 60, daily 10 and annual 12 gives 60 + 5 + 6 = 71, which is over
            // 70.
            if (Double.parseDouble(tMean) + Math.abs(Double.parseDouble(tDaily)) / 2 + Math.abs(Double.parseDouble(tAnnual)) / 2 > Climate.TEMPERATURE_MAX || Double.parseDouble(tMean) - Math.abs(Double.parseDouble(tDaily)) / 2 - Math.abs(Double.parseDouble(tAnnual)) / 2 < Climate.TEMPERATURE_SET_MIN) {
                retVal += messages.getString("tOos") + ". ";
            } 
        }
        // Pressure
        // Pressure parameters are first checked by themselves.
        rangeOk = true;
        if (!MathUtil.isDouble(pMean) || !MathUtil.between(Double.parseDouble(pMean), Climate.PRESSURE_MIN, Climate.PRESSURE_SET_MAX, true, true)) {
            retVal += messages.getString("pMeanOos") + ". ";
            rangeOk = false;
        }
        // TODO: Need to fix maximum daily pressure range to area on planet
        maxRange = Climate.PRESSURE_SET_MAX;
        if (!MathUtil.isDouble(pDaily) || !MathUtil.between(Double.parseDouble(pDaily), -maxRange, maxRange, true, true)) {
            retVal += messages.getString("pDailyOos") + ". ";
            rangeOk = false;
        }
        if (!MathUtil.isDouble(pAnnual) || !MathUtil.between(Double.parseDouble(pAnnual), -maxRange, maxRange, true, true)) {
            retVal += messages.getString("pDailyOos") + ". ";
            rangeOk = false;
        }
        // TODO: Make sure a more concrete algorithm is applied here
        // if the three parameters are all ok, but there heir mean in combination falls outside the allowed range then print an
        // apropriate message
        if (rangeOk) {
            if (Double.parseDouble(pMean) + Math.abs(Double.parseDouble(pDaily)) / 2 + Math.abs(Double.parseDouble(pAnnual)) / 2 > Climate.PRESSURE_SET_MAX || Double.parseDouble(pMean) - Math.abs(Double.parseDouble(pDaily)) / 2 - Math.abs(Double.parseDouble(pAnnual)) / 2 < Climate.PRESSURE_MIN) {
                retVal += messages.getString("pOos") + ". ";
            } 
        }
        // Humidity
        // Humidity parameters are first checked by themselves.
        rangeOk = true;
        if (!MathUtil.isDouble(hMean) || !MathUtil.between(Double.parseDouble(hMean), Climate.HUMIDITY_MIN, Climate.HUMIDITY_MAX, true, true)) {
            retVal += messages.getString("hMeanOos") + ". ";
            rangeOk = false;
        }
        maxRange = Climate.HUMIDITY_MAX;
        if (!MathUtil.isDouble(hDaily) || !MathUtil.between(Double.parseDouble(hDaily), -maxRange, maxRange, true, true)) {
            retVal += messages.getString("pDailyOos") + ". ";
            rangeOk = false;
        }
        if (!MathUtil.isDouble(hAnnual) || !MathUtil.between(Double.parseDouble(hAnnual), -maxRange, maxRange, true, true)) {
            retVal += messages.getString("pDailyOos") + ". ";
            rangeOk = false;
        }
        // TODO: Make sure a more concrete algorithm is applied here
        // if the three parameters are all ok, but there heir mean in combination falls outside the allowed range then print an
        // apropriate message
        if (rangeOk) {
            if (Double.parseDouble(hMean) + Math.abs(Double.parseDouble(hDaily)) / 2 + Math.abs(Double.parseDouble(hAnnual)) / 2 > Climate.HUMIDITY_MAX || Double.parseDouble(hMean) - Math.abs(Double.parseDouble(hDaily)) / 2 - Math.abs(Double.parseDouble(hAnnual)) / 2 < Climate.HUMIDITY_MIN) {
                retVal += messages.getString("hOos") + ". ";
            } 
        }
        // Each message ends with ". ", and this drops the final space.
        if (!retVal.equals("")) {
            retVal = retVal.substring(0, retVal.length() - 1);
        }
        return retVal;
    }
}
