/*
 * Checks UserManager's defaults and its category list. It also checks that values set through one
 * instance are read back by a new instance on the same application, so they are stored outside the
 * object.
 */
package com.braretix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

	@Test
	public void keepsCategoriesTopicsAccessTimesAndDerivesRenewalTime() {
		UserManager um = new UserManager(RuntimeEnvironment.getApplication());
		assertEquals("Trending", um.getLastAccessTopic());
		// The default renewal time is 3600000 ms; after setTimeToFetch(120) it becomes 7200000, so
		// it equals the fetch time times 60000, with 60 as the default.
		assertEquals(3600000, um.getRenevalTime());

		um.setCategories(new ArrayList<String>(Arrays.asList("Sports", "Science")));
		assertEquals(Arrays.asList("Sports", "Science"), um.getCategories());
		// An empty list is stored and read back as empty.
		um.setCategories(new ArrayList<String>());
		assertTrue(um.getCategories().isEmpty());

		um.setLastAccessTopic("sports");
		um.setLastAccessURL("http://feed");
		um.setLastAccess("sports", 42);
		um.setNumberOfNewsToFetch(30);
		um.setTimeToFetch(120);
		// A fresh instance can only see what was stored.
		um = new UserManager(RuntimeEnvironment.getApplication());
		assertEquals("sports", um.getLastAccessTopic());
		assertEquals("http://feed", um.getLastAccessURL());
		assertEquals(42, um.getLastAccess("sports"));
		// A topic never set reads as 0.
		assertEquals(0, um.getLastAccess("science"));
		assertEquals(30, um.getNumberOfNewsToFetch());
		assertEquals(7200000, um.getRenevalTime());
	}
}
