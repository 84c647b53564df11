/*
 * Loads the three deltaT tables from resource text files into static arrays, which the
 * package-private getters then serve to DeltaT.deltaT. The modern and past tables are adjusted for
 * lunar acceleration as they are read. The rows of the 2020 table are checked for numbering, width
 * and contiguity. deltaTTables() must run before any getter, because the arrays stay null until
 * then.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.locale.ResourceReader;
import il.ac.velretro.chem.nmr.utils.MathUtil;

import java.io.IOException;

/**
 * Data of tables used to calculate the relationship between ephemeris time and UTC time.
 */
public class DeltaTTables {

    /**
     * Listing of deltaT values (difference between observed dates and time calculated using Newtonian
     * mechanics) at times in the range 1620 to 2022 in intervals of two years.
     */
    public static double[] deltaTValues = null;
    /**
     * Past values, two per century, starting at century -5, so entry 42 falls at century 16.
     */
    public static double[] pastDeltaTValues = null;

    /**
     * One row per interval of the 2020 table. DeltaT.deltaT reads columns 0 and 1 as the start and
     * end in Julian years, and columns 2 to 5 as cubic coefficients in the fraction of the
     * interval.
     */
    public static double[][] deltaT2020Values = null;

    /**
     * Required count in DeltaT.txt; entry i lies at century 16.2 + i/50, so entry 201 lies at
     * 20.22.
     */
    public static final int N_MODERN_DELTAT = 202;

    /**
     * Required count in PastDeltaT.txt; entry i lies at century -5 + i/2.
     */
    public static final int N_PAST_DELTAT = 43;

    /**
     * Required number of rows between the second and third divider lines of DeltaT2020.txt.
     */
    public static final int N_2020_DELTAT = 60;

    /**
     * Start of atomic time, in centuries
     */
    private static final double START_OF_ATOMIC_TIME = 19.555;

    /**
     * Lunar acceleration that both the modern and the past tables are corrected to.
     */
    private static final double LUN_ACC = -25.97;

    /**
     * Lunar acceleration assumed by DeltaT.txt; the difference to LUN_ACC is 0.03.
     */
    private static final double LUN_ACC_DT_TABLES = -26.0;

    /**
     * Lunar acceleration of the past table
     */
    private static final double LUN_ACC_PAST = -25.7376;

    public static final double LUN_ACC_MOON = -23.8946;

    /**
     * Equal to -1/60, the factor that scales the acceleration difference times the squared
     * centuries from START_OF_ATOMIC_TIME.
     */
    private static final double LUN_ACC_CORRECTION_FACTOR = -0.016666666666666666;

    public static final double MODERN_DELTAT_PER_CENTURY = 50.0;
    public static final double MODERN_DELTAT_START_CENTURY = 16.20;

    public static final double PAST_DELTAT_PER_CENTURY = 2.0;
    public static final double PAST_DELTAT_START_CENTURY = -5.00;


    /**
     * Load in tables for time corrections, and perform a correction in the table due to drift in the moons
     * orbital velocity.
     * @throws IOException if any one of the resources is not there or in the wrong format.
     */
    public static void deltaTTables() throws IOException {

        final String deltaTFilename = "DeltaT.txt";
        final String pastDeltaTFileName = "PastDeltaT.txt";

        String[] strDeltaTValues = ResourceReader.readResource(deltaTFilename, true);
        if (strDeltaTValues.length != N_MODERN_DELTAT) throw new IOException("Wrong number of deltaTValues in deltaT.txt" +
        ": expected " + N_MODERN_DELTAT + " found " + strDeltaTValues.length);
        deltaTValues = new double[N_MODERN_DELTAT];
        for (int entry = 0; entry < N_MODERN_DELTAT; entry++)
            try {
                deltaTValues[entry] = Double.parseDouble(strDeltaTValues[entry]);
                // Century of this entry, e.g. entry 0 gives 16.2 and entry 100 gives 18.2.
                double t = entry / MODERN_DELTAT_PER_CENTURY + MODERN_DELTAT_START_CENTURY;

                // Values from atomic time onward stay as read. For entry 0 the correction is 0.03
                // * (-1/60) * 3.355^2, about -0.0056 s.
                if (t < START_OF_ATOMIC_TIME)
                    deltaTValues[entry] = deltaTValues[entry] +
                            (LUN_ACC - LUN_ACC_DT_TABLES) * LUN_ACC_CORRECTION_FACTOR * MathUtil.square(t - START_OF_ATOMIC_TIME);
            } catch (NumberFormatException e) {
                throw new IOException("Invalid number in deltaT.txt at entry " + entry + ": " + strDeltaTValues[entry] );
            }

        String[] strPastDeltaTValues = ResourceReader.readResource(pastDeltaTFileName, true);
        if (strPastDeltaTValues.length != N_PAST_DELTAT) throw new IOException("Wrong number of pastDeltaTValues in deltaT.txt" +
                ": expected " + N_PAST_DELTAT + " found " + strPastDeltaTValues.length);
        pastDeltaTValues = new double[N_PAST_DELTAT];
        for (int entry = 0; entry < N_PAST_DELTAT; entry++)
            try {
                pastDeltaTValues[entry] = Double.parseDouble(strPastDeltaTValues[entry]);
                double t = entry / PAST_DELTAT_PER_CENTURY + PAST_DELTAT_START_CENTURY;
                // Every past entry is corrected, with no atomic-time cutoff. For entry 0, t = -5,
                // and the correction is (-0.2324) * (-1/60) * 24.555^2, about +2.34 s.
                pastDeltaTValues[entry] += (LUN_ACC - LUN_ACC_PAST) * LUN_ACC_CORRECTION_FACTOR * MathUtil.square(t - START_OF_ATOMIC_TIME);
            } catch (NumberFormatException e) {
                throw new IOException("Invalid number in pastDeltaT.txt at entry " + entry + ": " + strPastDeltaTValues[entry] );
            }

        final String deltaT2020Filename = "DeltaT2020.txt";
        /*
        Reading the DeltaT2020.txt resource; the values are between the second and third divider lines
         */
        String[] strDeltaT2020Lines = ResourceReader.readResource(deltaT2020Filename, false);

        // Moves lineNo to the line just after the second divider, which is the first data row.
        int lineNo = 0;
        for (int divider = 0; divider < 2; divider++) {
            while ( ! strDeltaT2020Lines[ lineNo ].startsWith("- - -") ) lineNo++;
            lineNo++;
        }
        int startLine = lineNo;
        while ( ! strDeltaT2020Lines[ lineNo ].startsWith("- - -") ) lineNo++;
        // Counts the data rows up to the third divider before any of them is parsed.
        if ( lineNo - startLine != N_2020_DELTAT)
            throw new IOException("Wrong number of deltaT2020Values in deltaT2020.txt" +
                    ": expected " + N_2020_DELTAT + " found " + ( lineNo - startLine ) );

        deltaT2020Values = new double[ N_2020_DELTAT ][6];
        for (int lineNumber = 0; lineNumber < N_2020_DELTAT ; lineNumber++ )
            try {
                String[] line = strDeltaT2020Lines[ startLine + lineNumber ].trim().split("\\s+");
                // The first token must be the row's 1-based number, so a missing or reordered row
                // is rejected.
                if (! line[0].equals(String.valueOf(lineNumber + 1) ))
                    throw new IOException("Invalid line number in deltaT2020.txt at entry " + lineNumber
                            + ": " + line[0]);
                if (line.length != 7)
                    throw new IOException("Invalid number of parameters in deltaT2020.txt at entry "
                    + lineNumber + ": " + line.length);
                for (int entry = 1; entry < 7; entry++) deltaT2020Values[ lineNumber ][ entry - 1 ] = Double.parseDouble(line[entry]);
                // The start of each row must equal the end of the row before it, so the intervals
                // cover one unbroken range with no gap or overlap.
                if (lineNumber > 0 && deltaT2020Values[ lineNumber ][ 0 ] != deltaT2020Values[ lineNumber - 1 ][ 1 ])
                    throw new IOException("Start date does not match end date in deltaT2020.txt" +
                    " at entry " + lineNumber);
            } catch (NumberFormatException e) {
                throw new IOException("Invalid number in deltaT2020.txt at entry " + lineNumber);
            }

    }

    static double getDeltaTValue(int entry){
        return deltaTValues[ entry ];
    }

    static double getPastDeltaTValue(int entry){
        return pastDeltaTValues[ entry ];
    }

    static double getDeltaT2020Value(int line, int entry) {
        return deltaT2020Values[ line ][ entry ];
    }

    /**
     * Returns the stored row array itself; DeltaT.deltaT sums its coefficient columns to get the
     * value at the end of the last interval.
     */
    static double[] getDeltaT2020Vector(int line) {
        return deltaT2020Values[ line ];
    }

}
