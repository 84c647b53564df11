/*
 * Checks how a Climate validates nine typed strings, then builds a WeatherPars on typed ranges and
 * computes weather at a day fraction. Under the MANUAL basis the temperature lands near, but not
 * on, the typed 20. Switching to FIXED_W returns the typed temperature, pressure and humidity
 * exactly.
 */
package il.ac.velretro.chem.nmr.weather;

import static org.junit.jupiter.api.Assertions.*;

import il.ac.velretro.chem.nmr.Program;
import il.ac.velretro.chem.nmr.datetime.DatePars;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import java.util.ResourceBundle;
import org.junit.jupiter.api.Test;

/** Job 5: a typed climate, checked as the Weather window checks it and used by its basis. */
class WeatherTextTest {
	@Test
	void typedClimateIsCheckedAndUsedByItsBasis() throws Exception {
		Program p = new Program();
		ResourceBundle m = p.messages();
		Climate stored = new Climate(new Range(16, 8.9, 8.6), new Range(923.4, 0, -5.9), new Range(68.5, -18, 20.1), m);
		// An empty string means the values pass; any non-empty return is taken as a rejection
		// message.
		assertEquals("", stored.validateClimate("20", "10", "6", "1000", "0", "-5", "50", "-10", "20"));
		assertNotEquals("", stored.validateClimate("75", "10", "6", "1000", "0", "-5", "50", "-10", "20"));
		assertNotEquals("", stored.validateClimate("65", "10", "12", "1000", "0", "-5", "50", "-10", "20"));
		Climate typed = new Climate(new Range(20, 10, 6), new Range(1000, 0, -5), new Range(50, -10, 20), m);
		// Adds a 0.4 day fraction to the integer day number for the date.
		double noon = new DatePars(4, 0.0, 15, 7, 2024, true, m, p.options).toRadixDayInteger(p.options) + 0.4;
		WeatherPars w = new WeatherPars(WeatherPars.MANUAL, typed, p.location, p.locationData, p.locale, 0, p.options);
		w.calculateWeather(noon, p.location, p.sun);
		// Within 8 but not within 0.01 of 20, so the computed temperature shifts away from the
		// typed value.
		assertEquals(20, w.getTemperature(), 8.0);
		assertNotEquals(20, w.getTemperature(), 0.01);
		// Precision 2 shows three decimals.
		assertTrue(new WeatherPars(WeatherPars.MANUAL, typed, p.location, p.locationData, p.locale, 2, p.options)
				.toString(noon, p.sun).contains(" " + MathUtil.round(w.getTemperature(), 3, MathUtil.HALF_EVEN) + "\u00b0C"));
		// Recalculating is required; setting the basis alone does not update the values read back.
		w.setWeatherBasis(WeatherPars.FIXED_W);
		w.calculateWeather(noon, p.location, p.sun);
		assertArrayEquals(new double[] {20, 1000, 50}, new double[] {w.getTemperature(), w.getPressure(), w.getHumidity()});
	}
}
