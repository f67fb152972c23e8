/*
 * Checks NewsAdapter on its own with three hand-built items. It covers row order by age, the texts
 * bound into a row, and filtering by title, summary or category, with case ignored and empty text
 * restoring every item. Filtering is asynchronous, so each result is awaited.
 */
package com.braretix.news;

import static com.braretix.news.MainActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.braretix.object.News;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

	/**
	 * The date is set minutesAgo before now, so 25 shows as "25 minutes ago"; the source is the
	 * category followed by .example.
	 */
	private static News news(String title, String summary, String category, long minutesAgo) {
		News n = new News();
		n.setTitle(title);
		n.setSummary(summary);
		n.setCategory(category);
		n.setSource(category + ".example");
		n.setDate(System.currentTimeMillis() - minutesAgo * 60000);
		return n;
	}

	private static String titles(NewsAdapter adapter) {
		String titles = "";
		for (int i = 0; i < adapter.getCount(); i++)
			titles += adapter.getItem(i).getTitle() + ";";
		return titles;
	}

	@Test
	public void listsNewestFirstWithTitleSummaryAgeAndSourceAndFiltersByTitleSummaryOrCategory() throws Exception {
		ArrayList<News> items = new ArrayList<News>();
		items.add(news("Old bridge reopens", "Traffic is back.", "local", 180));
		items.add(news("Rates unchanged", "Banks wait on the bridge loan.", "business", 25));
		items.add(news("Cup final tonight", "Kick-off at eight.", "sport", 3000));
		NewsAdapter adapter = new NewsAdapter(RuntimeEnvironment.getApplication(), items);
		// The ages of 180, 25 and 3000 minutes sort to 25, 180, 3000, so the item added second
		// comes first.
		assertEquals("Rates unchanged;Old bridge reopens;Cup final tonight;", titles(adapter));
		View row = adapter.getView(0, null, null);
		assertEquals("Rates unchanged", text(row, R.id.tvNewsTitle));
		assertEquals("Banks wait on the bridge loan.", text(row, R.id.tvNewsSummary));
		assertEquals("25 minutes ago", text(row, R.id.tvNewsDate));
		assertEquals("business.example", text(row, R.id.tvNewsSource));

		// BRIDGE matches one item's title and another item's summary in different case, and both
		// stay in age order.
		adapter.getFilter().filter("BRIDGE");
		Await.until(() -> titles(adapter).equals("Rates unchanged;Old bridge reopens;"));
		// sport occurs in no title or summary, only in the third item's category and source.
		adapter.getFilter().filter("sport");
		Await.until(() -> titles(adapter).equals("Cup final tonight;"));
		adapter.getFilter().filter("");
		// Filtering with empty text brings back all three items.
		Await.until(() -> adapter.getCount() == 3);
	}
}
