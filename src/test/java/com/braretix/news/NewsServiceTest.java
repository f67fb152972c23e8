/*
 * Runs NewsService twice under Robolectric against a FeedServer. It checks that the provider holds
 * each feed article once with its category, so that a second pass over the same feed stores
 * nothing new. Each pass waits for the updater thread to finish its round and, after destroy, to
 * end.
 */
package com.braretix.news;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.braretix.news.NewsDatabaseProvider.NewsConstants;

import feed.FeedServer;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NewsServiceTest {

	private FeedServer feed;

	@After
	public void stop() {
		feed.stop();
	}

	/**
	 * One line per row, in the form "category: title", in the order the provider returns them.
	 */
	private String stored() {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(NewsDatabaseProvider.CONTENT_URI,
				new String[] { NewsConstants.CATEGORY, NewsConstants.TITLE }, null, null, null);
		String rows = "";
		while (cursor.moveToNext())
			rows += cursor.getString(0) + ": " + cursor.getString(1) + "\n";
		cursor.close();
		return rows;
	}

	/** Starts a service as Android does and waits until its updater has served a whole pass. */
	private void pass(int feedRequestsAfter) throws Exception {
		// startCommand with flags 0 and start id 1 follows create, as Android calls them.
		ServiceController<NewsService> service = Robolectric.buildService(NewsService.class).create().startCommand(0, 1);
		// A pass is over when the feed has served the expected running total of requests and any
		// thread named NewsService-NewsUpdater is in a timed wait, that is, sleeping between
		// rounds rather than still storing.
		Await.until(() -> feed.feedRequests.get() == feedRequestsAfter && Thread.getAllStackTraces().keySet().stream()
				.allMatch(t -> !t.getName().equals("NewsService-NewsUpdater") || t.getState() == Thread.State.TIMED_WAITING));
		service.destroy();
		// The updater thread must be gone before the next pass, so that the next service starts
		// its own updater.
		Await.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("NewsService-NewsUpdater")));
	}

	@Test
	public void storesEachCategorysRecentArticlesOnce() throws Exception {
		feed = new FeedServer(new File("stubs/feed/articles.json"));
		// Android creates the provider on the main thread when the app starts; Robolectric on first use.
		assertEquals("", stored());
		// The request counter is not reset, so the first pass waits for 4 requests and the second
		// waits for a running total of 8.
		pass(4);
		String expected = "Science: Rover finds ice near the lunar south pole\n" + "Sports: City marathon sets a course record\n"
				+ "Culture: New library opens downtown\n" + "Science: Solar farm doubles its output\n";
		assertEquals(expected, stored());
		pass(8);
		// Unchanged after the second pass, so articles already stored are not added again.
		assertEquals(expected, stored());
	}
}
