/*
 * Exercises NewsDatabaseProvider through the application's ContentResolver. It covers inserts,
 * queries on the table and on a single row's URI, updates and deletes with and without a
 * selection, change notifications and MIME types. It then checks the errors thrown for a missing
 * column and for URIs the provider refuses.
 */
package com.braretix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.braretix.news.NewsDatabaseProvider.NewsConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDatabaseProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final Uri news = NewsDatabaseProvider.CONTENT_URI;

	/**
	 * Fills every required column with x so that insert passes its column check, then sets the
	 * columns the tests read, sort on or filter by.
	 */
	private ContentValues row(String title, long date) {
		ContentValues values = new ContentValues();
		for (String column : NewsConstants.getRequiredColumns())
			values.put(column, "x");
		values.put(NewsConstants.TITLE, title);
		values.put(NewsConstants.DATE, date);
		values.put(NewsConstants.STATUS, NewsConstants.NEW);
		return values;
	}

	/**
	 * No sort order is passed, so the order seen here is the provider's own.
	 */
	private String titles(Uri uri) {
		Cursor cursor = resolver.query(uri, new String[] { NewsConstants.TITLE }, null, null, null);
		String titles = "";
		while (cursor.moveToNext())
			titles += cursor.getString(0) + ";";
		cursor.close();
		return titles;
	}

	@Test
	public void insertsQueriesNewestFirstUpdatesDeletesAndNotifies() {
		Uri older = resolver.insert(news, row("older", 1000));
		resolver.insert(news, row("newer", 2000));
		// The first insert into the test's database gets row id 1, which is appended to the table
		// URI.
		assertEquals("content://com.braretix.news/news/1", older.toString());
		// The insert notifies observers of the table URI, not the new row's URI.
		assertTrue(shadowOf(resolver).getNotifiedUris().get(0).uri.equals(news));
		assertEquals("newer;older;", titles(news));
		// A row URI narrows the query to that one row.
		assertEquals("older;", titles(older));

		ContentValues retitle = new ContentValues();
		retitle.put(NewsConstants.TITLE, "renamed");
		// An update on a row URI still applies the selection: the row titled older does not match
		// newer, so no rows change.
		assertEquals(0, resolver.update(older, retitle, NewsConstants.TITLE + "=?", new String[] { "newer" }));
		assertEquals(1, resolver.update(older, retitle, NewsConstants.TITLE + "=?", new String[] { "older" }));
		ContentValues read = new ContentValues();
		read.put(NewsConstants.STATUS, NewsConstants.READ);
		// With no selection, the table URI updates both rows; only the status changes, as the
		// titles read next show.
		assertEquals(2, resolver.update(news, read, null, null));
		assertEquals("newer;renamed;", titles(news));

		// A delete by row URI removes that row, and a delete by selection on the table removes the
		// other, leaving the table empty.
		assertEquals(1, resolver.delete(older, null, null));
		assertEquals(1, resolver.delete(news, NewsConstants.TITLE + "=?", new String[] { "newer" }));
		assertEquals("", titles(news));

		// The table URI maps to the list type and a row URI to the item type.
		assertEquals(NewsConstants.CONTENT_TYPE, resolver.getType(news));
		assertEquals(NewsConstants.CONTENT_ITEM_TYPE, resolver.getType(older));
	}

	@Test
	public void refusesMissingColumnsAndUnknownUris() {
		// Built as a full row and then stripped of url, so that is the only missing column and the
		// message must name it.
		ContentValues noUrl = row("t", 1);
		noUrl.remove(NewsConstants.URL);
		try {
			resolver.insert(news, noUrl);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Missing column: url", e.getMessage());
		}
		Uri unknown = Uri.parse("content://com.braretix.news/other");
		try {
			// Insert is refused on a row URI, which query, update and delete accept above.
			resolver.insert(Uri.withAppendedPath(news, "1"), row("t", 1));
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			resolver.query(unknown, null, null, null, null);
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			resolver.delete(unknown, null, null);
			fail();
		} catch (IllegalArgumentException e) {
		}
		// update on an unknown URI throws UnsupportedOperationException, unlike the other calls,
		// which throw IllegalArgumentException.
		try {
			resolver.update(unknown, new ContentValues(), null, null);
			fail();
		} catch (UnsupportedOperationException e) {
		}
		try {
			resolver.getType(unknown);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
