/*
 * Switches one Program between language 0 and language 1 and checks three texts joined by bars:
 * the Sun's name, a converted date and the location line. The English run comes first and the
 * Hebrew run reuses the same object, so each call to texts must reset every piece of locale state
 * that the texts read.
 */
package il.ac.velretro.chem.nmr.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.datetime.DateTime;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class LanguageTest {

	/** The Sun's name, a date and the location's directions, in the language chosen as the Language box does. */
	static String texts(Program program, int language) throws Exception {
		program.locale.setCurrentLocaleNo(language);
		// The location keeps its own locale, so it is given the new one as well as the Program, or
		// its directions would stay in the previous language.
		program.location.setLocale(program.locale);
		ResourceBundle messages = program.messages();
		double day = program.radix(2461391.5); // 17 December 2026
		DateTime date = new DateTime(day, 1, true, 4, program.location, program.weather, program.sun, messages,
				program.options, program.locale.isRtl(), 0);
		return program.sun.localizedName(program.locale) + "|" + date.toString(program.location, program.weather,
				program.sun, false) + "|" + program.location.toString(day);
	}

	@Test
	void hebrewIsRightToLeftInHebrewAndEnglishInEnglish() throws Exception {
		Program program = new Program();
		String english = texts(program, 0);
		assertEquals(false, program.locale.isRtl());
		assertTrue(english.startsWith("Sun|Thursday, 17th December 2026"), english);
		assertTrue(english.contains("31°46'42\"N"), english);
		String hebrew = texts(program, 1);
		assertEquals(true, program.locale.isRtl());
		assertTrue(hebrew.startsWith("שמש|יום חמישי, 17 בדצמבר 2026"), hebrew);
		assertTrue(hebrew.contains("31°46צ'") && hebrew.contains("35°14מז'"), hebrew);
	}
}
