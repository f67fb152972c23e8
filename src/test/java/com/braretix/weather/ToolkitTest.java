/*
 * Tests Toolkit helpers in a single Robolectric test. The assertions cover number words and digits
 * read as zero-based positions, Fahrenheit conversions that drop the fraction, creation of nested
 * folders, reading a local page into one line, and a location lookup.
 */
package com.braretix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braretix.weather.Toolkit.WeatherUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

	@Test
	public void readsNumberWordsConvertsTemperaturesAndHandlesFoldersAndPages() throws Exception {
		// Matching ignores case: "THIRD" gives position 2, and the digits in "page 12" give 11.
		assertEquals(2, Toolkit.findNumberOrder("The THIRD one"));
		assertEquals(3, Toolkit.findNumberOrder("four"));
		assertEquals(11, Toolkit.findNumberOrder("page 12"));
		// The test expects -1 here even though the text contains "first".
		assertEquals(-1, Toolkit.findNumberOrder("none of the first"));
		assertEquals(-1, Toolkit.findNumberOrder("nothing"));

		// 100 °F is 37.8 °C, and 0 °F is -17.8 °C, so the results are cut toward zero rather than
		// rounded.
		assertEquals(37, WeatherUtils.fahrenheitToCelsius(100));
		assertEquals(-17, WeatherUtils.fahrenheitToCelsius(0));
		assertEquals(212, WeatherUtils.celsiusToFahrenheit(100));

		File dir = new File(Files.createTempDirectory("toolkit").toFile(), "a/b");
		assertFalse(Toolkit.checkIfExists(dir.getPath()));
		// Both a and b are missing at this point, so the call has to create the parent folder as
		// well.
		assertTrue(Toolkit.createIfDoesntExists(dir.getPath()));
		assertTrue(Toolkit.checkIfExists(dir.getPath()));

		File page = new File(dir, "page.html");
		Files.write(page.toPath(), "<p>one</p>\n<p>two</p>\n".getBytes());
		// The page's line breaks are dropped, joining its lines.
		assertEquals("<p>one</p><p>two</p>", Toolkit.getWebContent(page.toURI().toString()));
		// Text that is not a URL gives an empty string instead of an exception.
		assertEquals("", Toolkit.getWebContent("no url"));

		// Under Robolectric, the lookup of these coordinates gives null.
		assertNull(Toolkit.getLocationFromCoordinates(RuntimeEnvironment.getApplication(), 46.05, 14.5));
	}
}
