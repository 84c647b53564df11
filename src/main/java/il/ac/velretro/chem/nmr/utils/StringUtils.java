package il.ac.velretro.chem.nmr.utils;

import java.text.DecimalFormat;
import java.util.ResourceBundle;

public class StringUtils {
	/**
	 * Keys in s are looked up in messages and joined by single spaces; in RTL order they are read
	 * from last to first. An empty array gives "".
	 */
	public static String concatenateRtlOrder(String[] s, boolean rtl, ResourceBundle messages) {
		String retVal = "";
		// first word to output: the last entry for RTL languages, the first entry otherwise
		int i = rtl ? s.length - 1:0;
		// last word to output
		int j = rtl ? 0 : s.length - 1;
		// step through the entries backwards for RTL languages
		int step = rtl ? -1 : 1;
		// Multiplying by the step makes one test work in both directions. For RTL with 3 entries,
		// i runs 2, 1, 0 and stops at -1, since (-1 - 0) * -1 = 1.
		while ((i - j) * step <= 0) {
				// No space follows the last word, and in RTL none follows "the", so it joins the
				// next word.
				retVal += messages.getString(s[i]) + (i != j  && !(rtl && s[i].equals("the")) ? " " : "");
				i += step;
		}
		return retVal;
	}
	
	public static String concatenateDefiniteRtlOrder(String[] s, boolean rtl, ResourceBundle messages) {
		// add word 'the' before every word in RTL languages and before the entire series in LTR languages
		String [] definite = new String[s.length + (rtl ? s.length : 1)];
		if (rtl) {
			for (int i = 0; i < s.length; i++) {
				definite[i * 2 + 1] = "the";
				definite[i * 2] = s[i];
			}
		} else {
			definite[0] = "the";
			for (int i = 0; i < s.length; i++) {
				definite[i + 1] = s[i];
			}
		}
		return (rtl ? "את ":"") + StringUtils.concatenateRtlOrder(definite, rtl, messages);
	}
	
	/**
	 * Expects a non-empty string, because substring(0, 1) throws on "".
	 */
	public static String capFirst(String str) {
		return str.substring(0, 1).toUpperCase() + str.substring(1);		
	}
	
	public static String messagesCapFirst(String str, ResourceBundle messages) {
		return StringUtils.capFirst(messages.getString(str));		
	}
	
	public static String[] messagesCapFirstArray(String[] str, ResourceBundle messages) {
		int nItems = str.length;
		String[] retVal = new String[nItems];
		for (int item = 0; item < nItems; item++) {
			retVal[item] = StringUtils.messagesCapFirst(str[item], messages);
		}
		return retVal;		
	}
	
	public static DecimalFormat probFormat(double p) {
		int probPrecision = 0;
		// Values within 0.001 of 0 or 1 get two decimals, those within 0.01 get one, and all
		// others get none. For example, 0.995 uses "##0.0".
		if (p < 0.001 || p > 0.999) {
			probPrecision = 2;
		} else if (p < 0.01 || p > 0.99) {
			probPrecision = 1;
		}
		DecimalFormat df;
		switch (probPrecision) {
			case 2:
				df = new DecimalFormat("##0.00");
				break;
			case 1:
				df = new DecimalFormat("##0.0");
				break;
			default:
				df = new DecimalFormat("#0");
		}
		return df;		
	}
}
