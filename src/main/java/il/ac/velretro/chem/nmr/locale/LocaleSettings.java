/*
 * Keeps the chosen locale as an index into a fixed table of language and country pairs. Setting
 * the index rebuilds the matching Locale at once, so the index and the Locale change together.
 */
package il.ac.velretro.chem.nmr.locale;

import java.util.Locale;

public class LocaleSettings {
	private static final String[][] LOCALES = {{"en", "US"}, {"iw", "IL"}};
	public static final int NUMBER_OF_LOCALES = LOCALES.length;
	public static final String LOCALE_KEY = "language";
	public static final int LOCALE_DEFAULT = 0;

	private int currentLocaleNo = INVALID_INDEX;
	private Locale currentLocale = new Locale("","");
	public static final int INVALID_INDEX = -1;
	
	public void setCurrentLocaleNo(int localeNo) {
		currentLocaleNo = localeNo;
		if(currentLocaleNo == INVALID_INDEX) {
			currentLocale = new Locale("","");
		} else {
			// Any index other than INVALID_INDEX must lie in 0 to NUMBER_OF_LOCALES - 1, and
			// currentLocaleNo is stored before this lookup runs.
			currentLocale = new Locale(LOCALES[localeNo][0], LOCALES[localeNo][1]);
		}
	}
	
	public int getCurrentLocaleNo() {
		return currentLocaleNo;
	}

	public Locale getCurrentLocale() {
		return currentLocale;
	}
	
	/**
	 * Joins language and country with no separator, so index 0 gives "enUS".
	 */
	public static String getLocalString(int localeNo) {
		return LOCALES[localeNo][0] + LOCALES[localeNo][1];
	}
	
	public boolean isRtl() {
		return currentLocale.getLanguage().equals(new Locale("he").getLanguage());
	}

	@Override
	public String toString() {
		return LOCALES[currentLocaleNo][0] + ", " + LOCALES[currentLocaleNo][1];
	}
}
