package il.ac.velretro.chem.nmr.locale;

import java.util.Comparator;

/** Orders the indices of an array by the strings they point to. */
public class ArrayIndexComparator implements Comparator<Integer> {
	private final String[] array;

	public ArrayIndexComparator(String[] array) {
		this.array = array;
	}

	/** Returns the indices 0 .. n-1 of the array, in their original order. */
	public Integer[] createIndexArray() {
		Integer[] indices = new Integer[array.length];
		for (int index = 0; index < array.length; index++) {
			indices[index] = index;
		}
		return indices;
	}

	@Override
	public int compare(Integer index1, Integer index2) {
		return array[index1].compareTo(array[index2]);
	}
}
