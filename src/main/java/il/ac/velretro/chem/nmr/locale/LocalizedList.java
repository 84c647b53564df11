/*
 * Gives sorted access to a copy of a string array without moving its items. The constructor builds
 * indices once, mapping each sorted position to an original position, and reverseIndices, which
 * maps back.
 */
package il.ac.velretro.chem.nmr.locale;

import java.util.Arrays;

public class LocalizedList {
	private String[] list;
	private Integer[] indices;
	private int[] reverseIndices;

	public LocalizedList(String[] list) {
		this.list = list.clone();
		int length = this.list.length;

		ArrayIndexComparator comparator = new ArrayIndexComparator(list);
		indices = comparator.createIndexArray();
		
		int listItem;
		// Stops at the first pair out of ascending compareTo order; if there is none, the
		// comparator sort is skipped.
		for(listItem = 0; listItem < list.length - 1; listItem++) {
			if(list[listItem].compareTo(list[listItem + 1]) > 0) {
				break;
			}
		}
		if(listItem < list.length - 1) {
			Arrays.sort(indices, comparator);
		}
		
		reverseIndices = new int[length];
		for(int item = 0; item < length; item++) {
			// Inverts the permutation: indices {2,0,1} gives reverseIndices {1,2,0}.
			reverseIndices[indices[item]] = item;
		}
	}
	
	public String getSortedItem(int item) {
		return list[indices[item]];
	}
	public String getUnsortedItem(int item) {
		return list[item];
	}
	public String getReverseSortedItem(int item) {
		return list[reverseIndices[item]];
	}
	public int getNItems() {
		return list.length;
	}
	public int getIndex(int item) {
		return indices[item];
	}
	public int getReverseIndex(int item) {
		return reverseIndices[item];
	}
}
