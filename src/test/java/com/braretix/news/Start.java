/*
 * Starts a FeedServer, waits for the launcher's first load, then prints the screen title and the
 * number of items. It then prints each item's title, summary, source and age, followed by its
 * related items, indented, with their sources. Rows are read back through the same group and child
 * views the list shows.
 */
package com.braretix.news;

import static com.braretix.news.MainActivityTest.text;

import android.view.View;
import android.widget.ExpandableListView;

import feed.FeedServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: runs the launcher under Robolectric while the stand-in feed serves
 * the articles of -Darticles (the sample by default), and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// With no articles system property set, the sample articles file is served.
		FeedServer feed = new FeedServer(new File(System.getProperty("articles", "stubs/feed/articles.json")));
		try {
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			ExpandableListView list = (ExpandableListView) main.findViewById(R.id.newsList);
			// The adapter appears only after the AsyncTask finishes, so printing waits for it.
			Await.until(() -> list.getExpandableListAdapter() != null);
			MultiNewsAdapter adapter = (MultiNewsAdapter) list.getExpandableListAdapter();
			System.out.println("\n" + main.getTitle() + ": " + adapter.getGroupCount() + " news");
			for (int g = 0; g < adapter.getGroupCount(); g++) {
				// Rows are built with no recycled view, only to read their texts.
				View row = adapter.getGroupView(g, false, null, list);
				System.out.println("\n" + text(row, R.id.tvNewsTitle) + "\n  " + text(row, R.id.tvNewsSummary) + "\n  "
						+ text(row, R.id.tvNewsSource) + ", " + text(row, R.id.tvNewsDate));
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					View child = adapter.getChildView(g, c, false, null, list);
					System.out.println("    related: " + text(child, R.id.tvNewsTitle) + " (" + text(child, R.id.tvNewsSource) + ")");
				}
			}
		} finally {
			// The server is stopped even when setup or printing fails.
			feed.stop();
		}
	}
}
