package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.MathUtil;

/**
 * Calculate the relationship between ephemeris and UTC time (deltaT).
 *
 * Two versions of the deltaT relationship are supported, selected by the options: interpolation in tables of past
 * and modern values, with a quadratic formula plus periodic terms outside the tables; or the 2020 table of cubic
 * polynomials, with a long-term parabola outside it.
 *
 * Near the ends of the tables the formula outside the tables is smoothed towards the values of the tables.
 */
public class DeltaT {
    /**
     * Years per century; converts Julian centuries to the Julian years used by the 2020 table.
     */
    static final double CENTURY = 100.0;

    /**
     * Calculates difference between ephemeris and UTC timescales (deltaT) at a given date using one of two versions,
     * depending on options. See class documentation for details.
     * @param dayNumber the day number.
     * @param fromUtcToEphemeris if true, the direction is UTC to ephemeris time; if false, the direction is
     * ephemeris to UTC, which is solved by iteration.
     * @param options contains  the version of deltaT to be used.
     * @return deltaT in seconds, or Double.POSITIVE_INFINITY if it cannot be calculated or the resulting date is out
     * of range.
     */
    public static double deltaT(double dayNumber, boolean fromUtcToEphemeris, OptionPars options){
        // Only an ArithmeticException is turned into Double.POSITIVE_INFINITY; any other
        // exception, such as an index outside a table, reaches the caller.
        try {

            final double QUADRATIC_FACTOR = 31.3097;
            final double QUADRATIC_OFFSET = -326.8;
            final double QUADRATIC_MINIMUM = 18.6108;     //Century of the minimum of the parabola

            final double[] PERIODIC_INTENSITY = {370.0, -39.7};     //Intensities of the two periodic terms
            final double[] PERIODIC_RATE = {0.40251, 0.71644};      //Rates of the two periodic terms
            final double[] PERIODIC_PHASE = {-11.48, -13.98};       //The phases of the two periodic terms

            //Length of the smoothing range, at both ends of the tables
            double SMOOTHING_REG = 1;        //In centuries
            double SMOOTHING_REG_YEARS = SMOOTHING_REG * CENTURY;

            //Parameters of the table for dates in the past (-5 to 16)
            double PAST_DELTAT_START_CENTURY = -5;
            // 43 values at 2 per century span (43 - 1) / 2 = 21 centuries, so the table runs from
            // -5 to 16; these constants must stay consistent with each other and with
            // DeltaTTables.
            double PAST_DELTAT_PER_CENTURY = 2;            //The granularity of table
            int N_PAST_DELTAT = 43;                        //number of values in the table as found in the file.
            double PAST_DELTAT_END_CENTURY = 16;           //the end of the table

            //The start of the modern table
            double MODERN_DELTAT_START_CENTURY = 16.2;

            //Parameters of the modern table (16.2 to 20.22)
            double MODERN_DELTAT_PER_CENTURY = 50;            //The granularity of table
            // 202 values at 50 per century span 201 / 50 = 4.02 centuries, from 16.2 to 20.22.
            // This count must equal the length checked when DeltaTTables loads the table.
            int N_MODERN_DELTAT = 202;                        //number of values in the table as found in the file.
            double MODERN_DELTAT_END_CENTURY = 20.22;       //the end of the table

            //Iteration stops when two successive values differ by less than this, in seconds
            double MIN_DISCREPANCY = 100.0;
            // Starting at zero makes the first pass use the day number without correction.
            double deltaT = 0.0;         //In seconds
            double oldDeltaT = 0.0;  //the value of deltaT from the last run

            boolean unfinished = true;

            //In this function an Exception can occur for some values, this is not an error and Double.POSITIVE_INFINITY
            //is returned instead.

            do {

                //Convert the day number, corrected by the present estimate of deltaT, to centuries.
                double jCentury = (dayNumber + 14.25 - deltaT/86400.0 + 365.25) / 36525.0;

                // Any version other than 0 selects the 2020 table of cubic polynomials.
                if (options.getDeltaTVersion() != 0){
                    jCentury = jCentury * CENTURY;       //convert jCentury to Julian years for the 2020 table.
                    // Column 0 of a line is its start year and column 1 its end year; the lines
                    // are contiguous, so the first start and the last end bound the whole table.
                    if (jCentury >= DeltaTTables.getDeltaT2020Value(0, 0)
                            && jCentury <= DeltaTTables.getDeltaT2020Value(DeltaTTables.N_2020_DELTAT - 1, 1)){

                        //Cubic polynomial of the line of the table holding this date.
                        int line = 0;
                        while (jCentury > DeltaTTables.getDeltaT2020Value(line, 1)) line++;
                        // The search above stops at the first line whose end is not before the
                        // date, and the range check keeps it inside the table. t runs from 0 at
                        // the start of the line to 1 at its end.
                        double t = (jCentury - DeltaTTables.getDeltaT2020Value(line, 0))
                                / ( DeltaTTables.getDeltaT2020Value(line, 1) - DeltaTTables.getDeltaT2020Value(line, 0) );
                        // Horner form of c2 + c3*t + c4*t^2 + c5*t^3, using columns 2 to 5.
                        deltaT = ( ( DeltaTTables.getDeltaT2020Value(line, 5) * t + DeltaTTables.getDeltaT2020Value(line, 4)) * t
                                + DeltaTTables.getDeltaT2020Value(line, 3)) * t + DeltaTTables.getDeltaT2020Value(line, 2);
                    } else {

                        //Outside the range of the present table.

                        deltaT = deltaT2020LongTerm(jCentury);

                        double startTable = DeltaTTables.getDeltaT2020Value(0, 0);

                        //smoothing of the transition to the table within 100 years of the ends of the table.

                        if (jCentury < startTable && jCentury > startTable - 100.0){
                            // The mismatch at the start of the table is added in full at
                            // startTable and fades linearly to zero 100 years earlier; 50 years
                            // before the start, half of it is added.
                            deltaT += (DeltaTTables.getDeltaT2020Value(0, 2) - deltaT2020LongTerm(startTable))
                                    * (100.0 + jCentury - startTable) / 100.0;
                        }

                        try {
                            double endTable = DeltaTTables.getDeltaT2020Value(DeltaTTables.N_2020_DELTAT - 1, 1);

                            if (jCentury > endTable && jCentury < endTable + 100.0) {
                                // At t = 1 the cubic of the last line equals the sum of its
                                // columns 2 to 5, its value at the end of the table. The mismatch
                                // there fades from full at endTable to zero 100 years later.
                                deltaT += (MathUtil.arraySum(DeltaTTables.getDeltaT2020Vector(DeltaTTables.N_2020_DELTAT - 1), 2, -1)
                                        - deltaT2020LongTerm(endTable)
                                ) * (100.0 + endTable - jCentury) / 100.0;
                            }
                        } catch (Exception e) {}

                    }
                   } else {

                    // The old version uses its tables from -5 to 20.22 centuries; the gap from 16
                    // to 16.2 between the two tables is bridged below.
                    if (jCentury < PAST_DELTAT_START_CENTURY || jCentury > MODERN_DELTAT_END_CENTURY) {

                        //If outside table range, use the quadratic formula.
                        double tSinceMin = jCentury - QUADRATIC_MINIMUM;
                        // Parabola with its lowest value, QUADRATIC_OFFSET seconds, at century
                        // 18.6108; the periodic terms are added to it.
                        deltaT = QUADRATIC_FACTOR * MathUtil.square(tSinceMin) + QUADRATIC_OFFSET;
                        for (int periodicComponent = 0; periodicComponent < PERIODIC_INTENSITY.length; periodicComponent++)
                            deltaT += PERIODIC_INTENSITY[periodicComponent]
                                    * Math.sin(PERIODIC_RATE[periodicComponent] * (tSinceMin + PERIODIC_PHASE[periodicComponent]));

                        /* Smoothening at the ends of the tables
                         * Smoothen over SMOOTHING_REG centuries beyond each end of the tables, by a straight line to
                         * the last value
                         */
                        double startSmoothing = PAST_DELTAT_START_CENTURY - SMOOTHING_REG;
                        double endSmoothing = MODERN_DELTAT_END_CENTURY + SMOOTHING_REG;
                        // The weight runs from 0 one century outside the table, leaving the
                        // formula value, to 1 at the end of the table, giving the table value, so
                        // deltaT is continuous at both ends.
                        if (jCentury > startSmoothing && jCentury < PAST_DELTAT_START_CENTURY)
                            deltaT = deltaT - (deltaT - DeltaTTables.getPastDeltaTValue(0))
                                    * (jCentury - PAST_DELTAT_START_CENTURY + SMOOTHING_REG) / SMOOTHING_REG;
                        else if (jCentury < endSmoothing && jCentury > MODERN_DELTAT_END_CENTURY)
                            deltaT = deltaT - (deltaT - DeltaTTables.getDeltaTValue(N_MODERN_DELTAT - 1))
                                    * (endSmoothing - jCentury) / SMOOTHING_REG;
                    } else {
                        double[] y = new double[3];

                        // The first quarter century (half a table step) has no neighbour on both
                        // sides, so it is interpolated linearly between entries 0 and 1, at
                        // position 0 to 0.5.
                        if (jCentury < PAST_DELTAT_START_CENTURY + 0.5 / PAST_DELTAT_PER_CENTURY) {
                            /* Perform linear interpolation using the first two elements in the table */

                            double[] y2 = new double[2];
                            y2[0] = DeltaTTables.getPastDeltaTValue(0);
                            y2[1] = DeltaTTables.getPastDeltaTValue(1);

                            deltaT = MathUtil.interp(y2, (jCentury - PAST_DELTAT_START_CENTURY) * PAST_DELTAT_PER_CENTURY);
                        } else
                        if (jCentury < PAST_DELTAT_END_CENTURY - 0.5 / PAST_DELTAT_PER_CENTURY) {
                            /* Quadratic interpolation using the three nearest values in the table */

                            int startPoint = (int) Math.floor((jCentury - PAST_DELTAT_START_CENTURY - 0.5 / PAST_DELTAT_PER_CENTURY) * PAST_DELTAT_PER_CENTURY);
                            // startPoint is chosen so the date lies 0.5 to 1.5 steps from it,
                            // nearest the middle point. For jCentury 0.3: startPoint = floor((5.3
                            // - 0.25) * 2) = 10 and fitPoint = 10.6, so entries 10 to 12 are used
                            // at 0.6.
                            double fitPoint = (jCentury - PAST_DELTAT_START_CENTURY) * PAST_DELTAT_PER_CENTURY;

                            for (int point = 0; point < 3; point++)
                                y[point] = DeltaTTables.getPastDeltaTValue(startPoint + point);

                            deltaT = MathUtil.interp(y, fitPoint - startPoint);
                        } else
                        if (jCentury < PAST_DELTAT_END_CENTURY) {

                            /* Perform linear interpolation using the last two elements in the table */

                            double[] y1 = new double[2];
                            // The position is counted from entry N_PAST_DELTAT - 2: 0.5 at 15.75
                            // centuries and 1 at 16, the last entry.
                            y1[0] = DeltaTTables.getPastDeltaTValue(N_PAST_DELTAT - 2);
                            y1[1] = DeltaTTables.getPastDeltaTValue(N_PAST_DELTAT - 1);

                            deltaT = MathUtil.interp(y1, (jCentury - PAST_DELTAT_START_CENTURY) * PAST_DELTAT_PER_CENTURY
                                    - N_PAST_DELTAT + 2);
                        } else
                        if (jCentury < MODERN_DELTAT_START_CENTURY) {
                            /* Linear interpolation between the last past value and the first modern value */
                            double[] y2 = new double[2];
                            // Between 16 and 16.2 centuries the position runs from 0 at the last
                            // past value to 1 at the first modern value.
                            y2[0] = DeltaTTables.getPastDeltaTValue(N_PAST_DELTAT - 1);
                            y2[1] = DeltaTTables.getDeltaTValue(0);

                            deltaT = MathUtil.interp(y2,
                                    (jCentury - PAST_DELTAT_END_CENTURY) / (MODERN_DELTAT_START_CENTURY - PAST_DELTAT_END_CENTURY));
                        } else
                        if (jCentury < MODERN_DELTAT_START_CENTURY + 1 / MODERN_DELTAT_PER_CENTURY / 2.0) {
                            // The first year of the modern table (half a step of 0.02 centuries)
                            // is interpolated linearly between its first two entries.
                            double[] y2 = new double[2];
                            y2[0] = DeltaTTables.getDeltaTValue(0);
                            y2[1] = DeltaTTables.getDeltaTValue(1);
                            deltaT = MathUtil.interp(y2, (jCentury - MODERN_DELTAT_START_CENTURY) * MODERN_DELTAT_PER_CENTURY);

                        } else if (!(jCentury > MODERN_DELTAT_END_CENTURY - 1 / MODERN_DELTAT_PER_CENTURY / 2.0)) {

                            /* Quadratic interpolation using the three nearest values in the table */

                            int startPoint = (int) Math.floor((jCentury - MODERN_DELTAT_START_CENTURY - 0.5 / MODERN_DELTAT_PER_CENTURY) * MODERN_DELTAT_PER_CENTURY);
                            // Same choice of three points as in the past table, in steps of one
                            // fiftieth of a century.
                            double fitPoint = (jCentury - MODERN_DELTAT_START_CENTURY) * MODERN_DELTAT_PER_CENTURY;

                            for (int point = 0; point < 3; point++)
                                y[point] = DeltaTTables.getDeltaTValue(startPoint + point);

                            deltaT = MathUtil.interp(y, fitPoint - startPoint);

                        } else {

                            /* Perform linear interpolation using the last two elements in the table */

                            double[] y1 = new double[2];
                            // Position counted from entry N_MODERN_DELTAT - 2, reaching 1 at 20.22
                            // centuries.
                            y1[0] = DeltaTTables.getDeltaTValue(N_MODERN_DELTAT - 2);
                            y1[1] = DeltaTTables.getDeltaTValue(N_MODERN_DELTAT - 1);

                            deltaT = MathUtil.interp(y1, (jCentury - MODERN_DELTAT_START_CENTURY) * MODERN_DELTAT_PER_CENTURY
                                    - N_MODERN_DELTAT + 2);
                        }

                    }
                }

                /* From ephemeris to UTC, deltaT depends on the UTC date, so the calculation is repeated with the new
                estimate until it no longer changes significantly. */

                unfinished = ( ( ! fromUtcToEphemeris ) && Math.abs(deltaT - oldDeltaT) >= MIN_DISCREPANCY );

                // On the first pass oldDeltaT is 0, so from ephemeris to UTC a deltaT under 100
                // seconds in size ends the loop after one pass; from UTC to ephemeris there is
                // always exactly one pass.
                oldDeltaT = deltaT;

            } while (unfinished);

            // From UTC to ephemeris the value is always returned; the other direction also
            // requires the resulting UTC day number to be in the range of DatePars.
            if ( fromUtcToEphemeris || DatePars.isInRange(dayNumber - deltaT / 86400.0) ) {
                return deltaT;
            } else {
                return Double.POSITIVE_INFINITY;
                    }
        } catch (ArithmeticException e) { return Double.POSITIVE_INFINITY;}
    }

    /**
     * Long-term parabola in Julian years with its lowest value, -10 s, at year 1825. For year
     * 2025: 31.4 * (20.25 - 18.25)^2 - 10 = 115.6 s.
     */
    private static double deltaT2020LongTerm(double jYear){
        final double MINIMUM = -10.0;
        final double RATE = 31.4;
        final double MINCENTURY = 18.25;
        return MINIMUM + RATE * MathUtil.square(jYear / 100.0 - MINCENTURY);
    }

}
