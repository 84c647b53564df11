/*
 * Loads a catalogue of countries, cities and neighborhoods from the Locations.txt resource, and
 * answers lookups by name or by index in any locale. The constructor reads the resource into an
 * array of lines and walks it with one shared cursor, entryNo. Each nested Country, City and
 * Neighborhood constructor reads its own lines from that cursor and then builds its children, so
 * they must run in exactly the order the file lists them. Every item keeps one name per locale,
 * and name lookups search for an exact match in one locale column, using the current locale when
 * none is given. A number parse error gets a prefix added at each level and finally surfaces as an
 * IOException.
 */
package il.ac.velretro.chem.nmr.location;

import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.locale.ResourceReader;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.weather.Climate;

import java.io.IOException;
import java.util.ResourceBundle;

/**
 * This class holds a list of common locations (country-city-neighborhood).
 */

public class LocationData {
	/**
	 * Lines of the location resource, read once and then consumed in order by the nested
	 * constructors.
	 */
	private String[] locationData;
	/**
	 * Shared read cursor into locationData; it is also exposed through incrementEntry and
	 * getEntryNo to code that is given this object as owner.
	 */
	private int entryNo;
	private Country[] countries;
	/**
	 * Supplies the current locale index for every lookup overload that takes no locale number.
	 */
	private LocaleSettings locale;
	/**
	 * Localized messages for the current locale; in this class they are passed only to the
	 * TimeZone constructor.
	 */
	private ResourceBundle messages;
	private OptionPars options;
	
	/**
	 * Class Constructor. Reads locations from Locations.txt.
	 * 
	 * @param locale LocaleSettings.
	 * @param options OptionPars.
	 * @throws IOException if the location data is malformed.
	 * 
	 */

	public LocationData(LocaleSettings locale,OptionPars options) throws IOException {
		locationData = ResourceReader.readResource("Locations.txt", true);
		this.locale = locale;
		this.options = options;
		messages = ResourceBundle.getBundle("MessagesBundle",locale.getCurrentLocale());
		// Parsing starts at the first line, which holds the country count; every later record is
		// found only by how many lines the earlier records consumed.
		entryNo = 0;
		String errorMessage = "";
		
		try {
			// The message is set before each step that can throw, so the catch reports which step
			// failed.
			errorMessage = "Invalid number of countries: " + locationData[entryNo];
			int nCountries = Integer.parseInt(locationData[entryNo]);
			entryNo++;
			
			countries = new Country[nCountries];
			for (int countryNo = 0; countryNo < nCountries; countryNo++) {
				// A failure inside a Country is reported with its index, e.g. country 2 gives
				// "LocationData->2 " followed by the Country, City and Neighborhood prefixes and
				// the parser's text.
				errorMessage = "LocationData->" + countryNo + " ";
				countries[countryNo] = new Country(locale,this);
			}
		}
		catch (NumberFormatException e) {
			// Only number format failures are converted here; a file that ends early gives an
			// ArrayIndexOutOfBoundsException, and a negative count gives a
			// NegativeArraySizeException, and both pass out unchanged.
			throw new IOException(errorMessage + e.getMessage());
		}
	}

	/**
	 * Moves the shared cursor forward by one line, for readers outside the nested classes that
	 * hold this object.
	 */
	public void incrementEntry() {
		entryNo++;
	}

	public int getEntryNo() {
		return entryNo;
	}
	
	public int getNCountries() {
		return countries.length;
	}
	
	public boolean validCountry(String countryName) {
		if (getIndex(countryName) != -1) return true;
		return false;
	}
	
	public String getName(int countryNo) {
		return getName(countryNo,locale.getCurrentLocaleNo());
	}
	
	public String getName(int countryNo,int localeNo) {
		return countries[countryNo].getName(localeNo);
	}
	
	/**
	 * An unknown name yields index -1, which fails here with ArrayIndexOutOfBoundsException, so
	 * the name must be valid in the current locale. The stored array itself is returned, so
	 * writing to it changes the kept names.
	 */
	public String[] getCountryNameArray(String countryName) {
		int countryNo = getIndex(countryName);
		return countries[countryNo].getNameArray();
	}
	
	public String[] getCountryNameArray(int countryNo) {
		return countries[countryNo].getNameArray();
	}

	public String[] getCountryNameArray(String countryName,int localeNo) {
		int countryNo = getIndex(countryName,localeNo);
		return countries[countryNo].getNameArray();
	}

	public int getIndex(String countryName){
		return getIndex(countryName,locale.getCurrentLocaleNo());
	}
	
	/**
	 * Linear search comparing the name in locale column localNo; the first exact, case-sensitive
	 * match wins, and a null name throws NullPointerException from equals.
	 */
	public int getIndex(String countryName,int localNo) {
		int index = 0;
		boolean found = false;
		int nCountries = countries.length;

		while ((index < nCountries) && !found) {
			found = countryName.equals(countries[index].getName(localNo));
			if (!found) index++;
		}
		// With no match the loop stops with index equal to the count, e.g. 3 countries end at 3,
		// and this maps that to -1.
		return (index < nCountries ? index : -1);
	}
	
	/**
	 * Expects a known name in the current locale, because -1 would index out of bounds.
	 */
	public int getNCities(String countryName) {
		return countries[getIndex(countryName)].getNCities();
	}

	public int getNCities(int countryNo) {
		return countries[countryNo].getNCities();
	}

	public boolean validCity(String countryName,String cityName) {
		if (getCityIndex(countryName,cityName) != -1) return true;
		return false;
	}
	
	public String getCityName(int countryNo,int cityNo) {
		return getCityName(countryNo,cityNo,locale.getCurrentLocaleNo());
	}

	public String getCityName(int countryNo,int cityNo,int localeNo) {
		return countries[countryNo].getCityName(cityNo,localeNo);
	}
	
	public String[] getCityNameArray(int countryNo,int cityNo) {
		return countries[countryNo].cities[cityNo].getNameArray();
	}
	
	public String[] getCityNameArray(String countryName,String cityName) {
		int countryNo = getIndex(countryName);
		return countries[countryNo].getCityNameArray(cityName);
	}

	public String[] getCityNameArray(String countryName,String cityName,int localeNo) {
		int countryNo = getIndex(countryName,localeNo);
		return countries[countryNo].getCityNameArray(cityName,localeNo);
	}
	
	public int getCityIndex(String country,String cityName) {
		return getCityIndex(country,cityName,locale.getCurrentLocaleNo());
	}
	
	/**
	 * Returns -1 early for an unknown country, so an unknown country and an unknown city both give
	 * -1 without throwing.
	 */
	public int getCityIndex(String country,String cityName,int localeNo) {
		int countryNo = getIndex(country,localeNo);
		if (countryNo == -1) return -1;
		return countries[countryNo].getIndex(cityName,localeNo);
	}

	public int getCityIndex(int countryNo,String cityName) {
		return countries[countryNo].getIndex(cityName);
	}

	public int getNNeighborhoods(int countryNo,int cityNo) {
		return countries[countryNo].getNNeighborhoods(cityNo);
	}
	
	public boolean validNeighborhood(String countryName,String cityName,String neighborhoodName) {
		if (getNeighborhoodIndex(countryName,cityName,neighborhoodName) != -1) return true;
		return false;
	}
	
	public String getNeighborhoodName(int countryNo,int cityNo,int neighborhoodNo) {
		return getNeighborhoodName(countryNo,cityNo,neighborhoodNo,locale.getCurrentLocaleNo());
	}

	public String getNeighborhoodName(int countryNo,int cityNo,int neighborhoodNo,int localeNo) {
		return countries[countryNo].getNeighborhoodName(cityNo,neighborhoodNo,localeNo);
	}

	public String[] getNeighborhoodNameArray(int countryNo,int cityNo,int neighborhoodNo) {
		return countries[countryNo].cities[cityNo].neighborhoods[neighborhoodNo].getNameArray();
	}

	public String[] getNeighborhoodNameArray(String countryName, String cityName, String neighborhoodName) {
		int countryNo = getIndex(countryName);
		return countries[countryNo].getNeighborhoodNameArray(cityName,neighborhoodName);
	}
	
	public String[] getNeighborhoodNameArray(String countryName, String cityName, String neighborhoodName,int localeNo) {
		int countryNo = getIndex(countryName,localeNo);
		return countries[countryNo].getNeighborhoodNameArray(cityName,neighborhoodName,localeNo);
	}

	public int getNeighborhoodIndex(String countryName,String cityName, String neighborhoodName) {
		return getNeighborhoodIndex(countryName, cityName, neighborhoodName, locale.getCurrentLocaleNo());
	}
		
	/**
	 * Each level returns -1 before indexing when its name is missing, so this overload never
	 * indexes an array with -1.
	 */
	public int getNeighborhoodIndex(String countryName,String cityName, String neighborhoodName, int localeNo) {
		int countryNo = getIndex(countryName,localeNo);
		if (countryNo == -1) return -1;
		return countries[countryNo].getNeighborhoodIndex(cityName,neighborhoodName,localeNo);
	}
	
	public int getNeighborhoodIndex(int countryNo,int cityNo, String neighborhoodName) {
		return getNeighborhoodIndex(countryNo,cityNo,neighborhoodName,locale.getCurrentLocaleNo());
	}
		
	public int getNeighborhoodIndex(int countryNo,int cityNo, String neighborhoodName,int localeNo) {
		return countries[countryNo].getNeighborhoodIndex(cityNo,neighborhoodName,localeNo);
	}

	public Climate getClimate(int countryNo,int cityNo,int neighborhoodNo) {
		return countries[countryNo].getClimate(cityNo,neighborhoodNo);
	}

	/**
	 * Returns the country's stored time zone array, not a copy.
	 */
	public TimeZone[] getTimeZone(String countryName) {
		int countryNo = getIndex(countryName);
		return countries[countryNo].getTimeZones();
	}
	
	public TimeZone[] getTimeZone(String countryName,int localeNo) {
		int countryNo = getIndex(countryName,localeNo);
		return countries[countryNo].getTimeZones();
	}
	
	/**
	 * With zeroLocale set, all three names are matched in locale column 0 instead of the current
	 * locale. Unlike the index lookups, an unknown name here ends in an
	 * ArrayIndexOutOfBoundsException.
	 */
	public Position getPosition(String countryName,String cityName,String neighborhoodName,boolean zeroLocale) {
		int localNo;

		if (zeroLocale) localNo = 0;
		else localNo = locale.getCurrentLocaleNo();
		
		int countryNo = getIndex(countryName,localNo);
		int cityNo = getCityIndex(countryName,cityName,localNo);
		int neighborhoodNo = getNeighborhoodIndex(countryName,cityName,neighborhoodName,localNo);
		return countries[countryNo].cities[cityNo].neighborhoods[neighborhoodNo].getPosition();
	}

	public Position getPosition(int countryNo,int cityNo,int neighborhoodNo) {
		return countries[countryNo].cities[cityNo].neighborhoods[neighborhoodNo].getPosition();
	}

	public double getLatitude(int countryNo,int cityNo,int neighborhoodNo) {
		return countries[countryNo].cities[cityNo].neighborhoods[neighborhoodNo].getPosition().getLatitude();
	}

	public double getLongitude(int countryNo,int cityNo,int neighborhoodNo) {
		return countries[countryNo].cities[cityNo].neighborhoods[neighborhoodNo].getPosition().getLongitude();
	}

	/**
	 * As a non-static inner class it reads and advances the enclosing object's locationData and
	 * entryNo directly, and it keeps its own reference to the locale settings.
	 */
	private class Country {
		private String[] name;
		private TimeZone[] timeZones;
		private City[] cities;
		private LocaleSettings locale;
		
		/**
		 * Consumes, in order, one name per locale, a time zone count, that many time zone records,
		 * a city count and that many cities.
		 */
		public Country(LocaleSettings passedLocale,LocationData owner) throws NumberFormatException {
			String errorMessage = "Country->";
			name = new String[LocaleSettings.NUMBER_OF_LOCALES];
			locale = passedLocale;
			
			try {
				for (int locale = 0; locale < LocaleSettings.NUMBER_OF_LOCALES; locale++) {
					name[locale] = locationData[entryNo];
					entryNo++;
				}
				// The line right after the names must be an integer; e.g. if NUMBER_OF_LOCALES
				// were 2 and the first name sat at entry 5, the time zone count would be entry 7.
				int nTimeZones = Integer.parseInt(locationData[entryNo]);
				entryNo++;
				timeZones = new TimeZone[nTimeZones];
				for (int timeZoneNo = 0; timeZoneNo < nTimeZones; timeZoneNo++) {
					errorMessage = "Country->" + timeZoneNo + " ";
					// TimeZone receives the whole line array and this LocationData rather than a
					// start index, and entryNo is not moved here. Where the cursor stands after
					// each record therefore depends on what TimeZone does with the owner.
					timeZones[timeZoneNo] = new TimeZone(locationData,messages,owner,options);
				}
				int nCities = Integer.parseInt(locationData[entryNo]);
				entryNo++;
				cities = new City[nCities];
				for (int cityNo = 0; cityNo < nCities; cityNo++) {
					cities[cityNo] = new City(owner);
				}
			}
			catch (NumberFormatException e) {
				// Adds this level's prefix and rethrows the same exception type; errorMessage
				// still holds the last time zone's prefix, so city failures carry that prefix as
				// well.
				throw new NumberFormatException(errorMessage + e.getMessage());
			}
		}

		public String getName(int localeNo) {
			return name[localeNo];
		}
		
		public String[] getNameArray() {
			return name;
		}
		
		public TimeZone[] getTimeZones() {
			return timeZones;
		}
		
		public int getNCities() {
			return cities.length;
		}
		
		public String getCityName(int cityNo,int localeNo) {
			return cities[cityNo].getName(localeNo);
		}
		
		public String[] getCityNameArray(String cityName) {
			int cityNo = getIndex(cityName);
			return cities[cityNo].getNameArray();
		}
		
		public String[] getCityNameArray(String cityName,int localeNo) {
			int cityNo = getIndex(cityName,localeNo);
			return cities[cityNo].getNameArray();
		}
		
		/**
		 * Uses the locale settings stored on this Country, which are the ones LocationData passed
		 * in.
		 */
		public int getIndex(String cityName){
			return getIndex(cityName,locale.getCurrentLocaleNo());
		}
		
		public int getIndex(String cityName,int localeNo) {
			int index = 0;
			boolean found = false;
			int nCities = cities.length;
			
			while ((index < nCities) && !found) {
				found = cityName.equals(cities[index].getName(localeNo));
				if (!found) index++;
			}
			return (index < nCities ? index : -1);
		}

		public int getNNeighborhoods(int cityNo) {
			return cities[cityNo].getNNeighborhoods();
		}
		
		public String getNeighborhoodName(int cityNo,int neighborhoodNo,int localeNo) {
			return cities[cityNo].getNeighborhoodName(neighborhoodNo,localeNo);
		}
		
		public String[] getNeighborhoodNameArray(String cityName, String neighborhoodName) {
			int cityNo = getIndex(cityName);
			return cities[cityNo].getNeighborhoodNameArray(neighborhoodName);
		}
		
		public String[] getNeighborhoodNameArray(String cityName, String neighborhoodName,int localeNo) {
			int cityNo = getIndex(cityName,localeNo);
			return cities[cityNo].getNeighborhoodNameArray(neighborhoodName,localeNo);
		}

		public int getNeighborhoodIndex(String cityName, String neighborhoodName,int localeNo) {
			int cityNo = getIndex(cityName,localeNo);
			if (cityNo == -1) return -1;
			return cities[cityNo].getIndex(neighborhoodName,localeNo);
		}
		
		public int getNeighborhoodIndex(int cityNo, String neighborhoodName,int localeNo) {
			return cities[cityNo].getIndex(neighborhoodName,localeNo);
		}

		public Climate getClimate(int cityNo,int neighborhoodNo) {
			return cities[cityNo].getClimate(neighborhoodNo);
		}

		private class City {
			private String[] name;
			private Neighborhood[] neighborhoods;
			
			/**
			 * Consumes one name per locale, a neighborhood count, and then that many neighborhood
			 * records.
			 */
			public City(LocationData owner) throws NumberFormatException {
				String errorMessage = "City->";
				name = new String[LocaleSettings.NUMBER_OF_LOCALES];

				try {
					for (int locale = 0; locale < LocaleSettings.NUMBER_OF_LOCALES; locale++) {
						name[locale] = locationData[entryNo];
						entryNo++;
					}
					// A bad count is reported with the raw line, e.g. "City->nNeighborhoods: abc"
					// followed by the parser's message.
					errorMessage = "City->nNeighborhoods: " + locationData[entryNo];
					int nNeighborhoods = Integer.parseInt(locationData[entryNo]);
					entryNo++;
					neighborhoods = new Neighborhood[nNeighborhoods];
					for (int neighborhoodNo = 0; neighborhoodNo < nNeighborhoods; neighborhoodNo++) {
						errorMessage = "City->" + neighborhoodNo + " ";
						neighborhoods[neighborhoodNo] = new Neighborhood(owner);
					}
				}
				catch (NumberFormatException e) {
					throw new NumberFormatException(errorMessage + e.getMessage());
				}
			}

			public String getName(int localeNo) {
				return name[localeNo];
			}
			
			public String[] getNameArray() {
				return name;
			}
			
			public int getNNeighborhoods() {
				return neighborhoods.length;
			}

			public String getNeighborhoodName(int neighborhoodNo,int localeNo) {
				return neighborhoods[neighborhoodNo].getName(localeNo);
			}
			
			/**
			 * Searches in the current locale of the enclosing Country's settings.
			 */
			public String[] getNeighborhoodNameArray(String neighborhoodName) {
				int neighborhoodNo = getIndex(neighborhoodName,locale.getCurrentLocaleNo());
				return neighborhoods[neighborhoodNo].getNameArray();
			}
			
			public String[] getNeighborhoodNameArray(String neighborhoodName,int localeNo) {
				int neighborhoodNo = getIndex(neighborhoodName,localeNo);
				return neighborhoods[neighborhoodNo].getNameArray();
			}

			public int getIndex(String neighborhoodName,int localeNo) {
				int index = 0;
				boolean found = false;
				int nNeighborhoods = neighborhoods.length;
				
				while ((index < nNeighborhoods) && !found) {
					found = neighborhoodName.equals(neighborhoods[index].getName(localeNo));
					if (!found) index++;
				}
				return (index < nNeighborhoods ? index : -1);
			}

			public Climate getClimate(int neighborhoodNo) {
				return neighborhoods[neighborhoodNo].getClimate();
			}

			private class Neighborhood {
				private String[] name;
				private Position position;
				private Climate localClimate;

				
				/**
				 * Consumes one name per locale, then a position record and a climate record that
				 * begin at the current cursor.
				 */
				public Neighborhood(LocationData owner) throws NumberFormatException {
					String errorMessage = "Neighborhood->";
					name = new String[LocaleSettings.NUMBER_OF_LOCALES];
					
					try {
						for (int locale = 0; locale < LocaleSettings.NUMBER_OF_LOCALES; locale++) {
							name[locale] = locationData[entryNo];
							entryNo++;
						}
						// Here locale resolves to the enclosing Country's settings field, because
						// the loop variable is out of scope; entryNo is not changed on this line.
						position = new Position(locationData,owner,locale);
						// Climate receives entryNo by value and cannot move the shared cursor, so
						// the skip below is done by hand. The fixed count there must match the
						// lines Climate reads, or every later record starts on the wrong line.
						localClimate = new Climate(locationData,entryNo);
						// skip the entries read by the climate
						entryNo += 9;
					}
					catch (NumberFormatException e) {
						throw new NumberFormatException(errorMessage + e.getMessage());
					}
				}

				public String getName(int localeNo) {
					return name[localeNo];
				}

				public String[] getNameArray() {
					return name;
				}
				
				public Climate getClimate() {
					return localClimate;
				}
				
				/**
				 * Hands out position.clone() rather than the field itself, unlike the name arrays,
				 * which are returned as stored.
				 */
				public Position getPosition() {
					return position.clone();
				}
			}
		}
	}
}
