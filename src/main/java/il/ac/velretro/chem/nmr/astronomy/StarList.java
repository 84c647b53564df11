package il.ac.velretro.chem.nmr.astronomy;

import il.ac.velretro.chem.nmr.locale.ArrayIndexComparator;
import il.ac.velretro.chem.nmr.locale.LocalizedList;
import il.ac.velretro.chem.nmr.locale.ResourceReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Star catalogue read from Stars.txt as a flat list of NPARS lines per star.
 */
public class StarList {
    class LexicographicComparator implements Comparator<String>
    {
        @Override
        public int compare(String arg0, String arg1)
        {
            return arg0.compareTo(arg1);
        }
    }
    /**
     * Star s, parameter p is at s * 10 + p; star 3's RA is entry 32.
     */
    private final int NPARS = 10; // Number of parameters per star

    /**
     * Offsets within a star's block; offsets 0 and 1 hold the names, so RA = 2 relies on NLOCALES
     * being 2.
     */
    public static final int RA = 2; // - Right ascension in J2000 (degrees)
    public static final int DECLINATION = 3; // - Declination in J2000 (degrees)
    public static final int DISTANCE = 4; // - Distance in parsecs
    public static final int D_RA = 5; // - (RA) in arcsec per year
    public static final int D_DECLINATION = 6; // - Declination in arcsec per year
    public static final int D_DISTANCE = 7; // - Radial velocity in km per sec
    public static final int MAGNITUDE = 8;  // - Magnitude
    public static final int DIAMETER = 9; // - Diameter
    private static final int NLOCALES = 2; // - Number of locales
    /**
     * Read when the object is built, which is why the constructor declares IOException.
     */
    private String[] starData = ResourceReader.readResource("Stars.txt", true); /* Has the form: Star 1
                                               name in first locale (English)
                                               name in second locale (Hebrew)
                                               right ascension in J2000 (degrees)
                                               Declination in J2000 (degrees)
                                               distance in parsecs
                                               RA proper motion (arcsec per year)
                                               Decl. proper motion (arcsec per year)
                                               Radial velocity (km per sec)
                                               Magnitude
                                               Diameter
                                           Star 2 (see above)
                                           Star 3 (see above)
                                           ... (etc.) */
    private Integer[] indices;
    /**
     * indices maps a sorted position to a star number and reverseIndices is its inverse; both stay
     * null until getNames runs.
     */
    private int[] reverseIndices;

    public int getReverseIndices(int number)
    {
        return reverseIndices[number];
    }

    public int getIndices(int number)
    {
        return indices[number];
    }

    public StarList() throws IOException {
    }

    public int getNStars() {
        // Integer division drops a trailing partial block.
        return starData.length/NPARS;
    }

    public String getPar(int starNo, int parNo) {
        return starData[starNo * NPARS + parNo];
    }

    public String[] getAllNames(int starNo) {
        String[] retVal = new String[NLOCALES];
        for (int locale = 0; locale < NLOCALES; locale++) {
            retVal[locale] = starData[starNo * NPARS + locale];
        }
        return retVal;
    }

    public LocalizedList getNames(int locale) {
        String[] list = new String [starData.length / NPARS];
        String[] retVal = new String[starData.length / NPARS];
        for (int star = 0; star < list.length; star++) {
            list[star] = starData[star * NPARS + locale];
        }
        ArrayIndexComparator comparator = new ArrayIndexComparator(list);
        indices = comparator.createIndexArray();
        // Every locale sorts by String.compareTo, which compares UTF-16 code units rather than
        // using a locale collation, as LocalizedList does.
        Arrays.sort(indices, comparator);
        reverseIndices = new int[indices.length];
        for (int star = 0; star < retVal.length; star++) {
            // indices [2, 0, 1] gives reverseIndices [1, 2, 0].
            reverseIndices[indices[star]] = star;
        }

        // The returned names stay in file order; the sorted order is available only through
        // indices.
        return new LocalizedList(list);
    }
}
