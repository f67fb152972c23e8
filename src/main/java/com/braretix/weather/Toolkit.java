/*
 * Static helpers for the app: looking up a city name from coordinates, finding a position word or
 * number in a sentence, converting temperatures, checking or creating directories, and reading a
 * web page into one string. The only shared state is the two word arrays that findNumberOrder
 * scans. Failures are reported through return values: null, -1, false or an empty string.
 */
package com.braretix.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class Toolkit {
	public static String[] numberorder = { "first", "second", "third", "fourth",
			"fifth", "sixth", "seventh", "eight", "ninth", "tenth" };
	public static String[] number = { "one", "two", "three", "four", "five",
			"six", "seven", "eight", "nine", "ten" };

	public static String getLocationFromCoordinates(Context con, double lat,
			double lon) {
		String city = null;
		Geocoder gcd = new Geocoder(con, Locale.getDefault());
		List<Address> addresses;
		try {
			// Asks for at most one result, so the city comes from the closest match; it stays null
			// when nothing is found or the lookup throws IOException.
			addresses = gcd.getFromLocation(lat, lon, 1);
			if (addresses.size() > 0) {
				city = addresses.get(0).getLocality();
			}
		} catch (IOException e) {
		}
		return city;
	}

	/**
	 * Returns a zero-based index. Ordinal words are tried first, then number words, then the
	 * digits 20 down to 1, so "12" is matched before "1" or "2". Examples: "the third story" gives
	 * 2 and "item 12" gives 11. Matching is by substring, so "someone" matches "one" and gives 0.
	 * A sentence containing "none" gives -1 before "one" could match it.
	 */
	public static int findNumberOrder(String sentence) {
		String strSentence = sentence.toLowerCase();
		if (!strSentence.contains("none")) {
			for (int t = 0; t < numberorder.length; t++) {
				if (strSentence.contains(numberorder[t]))
					return t;
			}
			for (int t = 0; t < number.length; t++) {
				if (strSentence.contains(number[t]))
					return t;
			}

			for (int t = 20; t > 0; t--) {
				if (strSentence.contains(Integer.toString(t)))
					return t-1;
			}
			return -1;
		} else
			return -1;
	}

	public static class WeatherUtils {

		/**
		 * Converts the temperature from Fahrenheit to Celsius.
		 * 
		 * @param tFahrenheit
		 *            the temperature in Fahrenheit
		 * @return the temperature in Celsius
		 */
		public static int fahrenheitToCelsius(int tFahrenheit) {
			// Computed in float and truncated toward zero. For example, 100°F gives 37.78, which
			// becomes 37.
			return (int) ((5.0f / 9.0f) * (tFahrenheit - 32));
		}

		/**
		 * Converts the temperature from Celsius to Fahrenheit.
		 * 
		 * @param tCelsius
		 *            the temperature in Celsius
		 * @return the temperature in Fahrenheit
		 */
		public static int celsiusToFahrenheit(int tCelsius) {
			// For example, 37°C gives 98.6, which is truncated to 98.
			return (int) ((9.0f / 5.0f) * tCelsius + 32.0f);
		}

	}

	public static boolean checkIfExists(String directory) {
		File file = new File(directory);
		return file.exists();
	}

	public static boolean createIfDoesntExists(String directory) {
		File file = new File(directory);
		boolean exist = true;
		if (!file.exists()) {
			file.mkdirs();
			// Checks the directory again after mkdirs, so the result is true only if it already
			// existed or now exists.
			if (!file.exists()) {
				exist = false;
			}
		}
		return exist;
	}

	public static String getWebContent(String httpLink) {
		URL url;
		String fullString = "";
		try {
			url = new URL(httpLink);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				// Lines are joined with no separator. If the fetch fails, the text read so far, or
				// "", is returned.
				fullString = fullString + line;
			}
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fullString;
	}
}
