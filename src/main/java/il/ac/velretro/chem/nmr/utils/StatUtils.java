/*
 * Declares an empty class with no fields or methods.
 */
package il.ac.velretro.chem.nmr.utils;

public class StatUtils {
}
