/*
 * Checks the JSON parsers in Utils: the Faroo results parser with its related items, and the
 * category, subcategory, culture and article list parsers. Each parser stops at the first entry
 * that lacks a field, and input it cannot read gives an empty list.
 */
package com.braretix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braretix.object.News;
import com.braretix.object.NewsCategory;
import com.braretix.object.NewsCulture;
import com.braretix.object.NewsSubCategory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void parsesFarooResultsWithRelatedAndStopsAtAnItemWithoutRelated() {
		// Four results: A has one related item, B has an empty related array, C has no related
		// key, and D comes after it. Parsing keeps A and B and stops at C, so D is never reached
		// and the size is 2.
		ArrayList<News> news = Utils.parseJSONNewsFaroo("{\"results\":["
				+ "{\"title\":\"A\",\"kwic\":\"sum A\",\"iurl\":\"http://p/a.png\",\"url\":\"http://a\",\"domain\":\"a.com\",\"date\":1500,"
				+ "\"related\":[{\"title\":\"R\",\"url\":\"http://r\",\"domain\":\"r.com\"}]},"
				+ "{\"title\":\"B\",\"kwic\":\"\",\"iurl\":\"\",\"url\":\"http://b\",\"domain\":\"b.com\",\"date\":\"7\",\"related\":[]},"
				+ "{\"title\":\"C\",\"kwic\":\"\",\"iurl\":\"\",\"url\":\"http://c\",\"domain\":\"c.com\",\"date\":\"8\"},"
				+ "{\"title\":\"D\",\"kwic\":\"\",\"iurl\":\"\",\"url\":\"http://d\",\"domain\":\"d.com\",\"date\":\"9\",\"related\":[]}]}");
		assertEquals(2, news.size());
		News a = news.get(0);
		assertEquals("sum A", a.getSummary());
		assertEquals("http://p/a.png", a.getImage());
		assertEquals("a.com", a.getSource());
		// A's date comes as a number and B's as a string, and B is still kept, so both forms
		// parse.
		assertEquals(1500, a.getDate());
		assertEquals("http://r", a.getRelated(0).getUrl());
		assertEquals("r.com", a.getRelated(0).getSource());
		// An empty related array gives null, not an empty list.
		assertNull(news.get(1).getRelated());

		// Text that is not JSON, or JSON without results, gives an empty list rather than an
		// exception.
		assertEquals(0, Utils.parseJSONNewsFaroo("not json").size());
		assertEquals(0, Utils.parseJSONNewsFaroo("{\"other\":[]}").size());
	}

	@Test
	@Config(qualifiers = "de")
	public void parsesFeedzillaListsUpToTheFirstIncompleteEntry() throws Exception {
		ArrayList<NewsCategory> categories = Utils.parseJSONNewsCategory("[{\"category_id\":\"26\",\"display_category_name\":\"Sports\","
				+ "\"english_category_name\":\"Sports\",\"url_category_name\":\"sports\"},{\"category_id\":\"27\"}]");
		// The second category has only an id, so parsing stops there and returns one category.
		assertEquals(1, categories.size());
		assertEquals("26", categories.get(0).getCategoryId());
		assertEquals("sports", categories.get(0).getUrlCategoryName());

		ArrayList<NewsSubCategory> subs = Utils.parseJSONNewsSubCategory("[{\"category_id\":\"26\",\"display_subcategory_name\":\"Golf\","
				+ "\"english_subcategory_name\":\"Golf\",\"subcategory_id\":\"1\",\"url_subcategory_name\":\"golf\"}]");
		assertEquals("1", subs.get(0).getSubCategoryID());
		assertEquals("Golf", subs.get(0).getEnglishSubCategoryName());

		ArrayList<NewsCulture> cultures = Utils.parseJSONNewsCulture("[{\"country_code\":\"US\",\"culture_code\":\"en_us\","
				+ "\"display_culture_name\":\"English\",\"english_culture_name\":\"English\",\"language_code\":\"en\"}]");
		assertEquals("en_us", cultures.get(0).getCultureCode());
		assertEquals("en", cultures.get(0).getLanguage());

		ArrayList<News> articles = Utils.parseJSONNews("{\"articles\":[{\"publish_date\":\"Tue, 05 Mar 2013 14:30:00 +0100\","
				+ "\"source\":\"S\",\"source_url\":\"http://s\",\"summary\":\"sum\",\"title\":\"T\",\"url\":\"http://t\"},{\"title\":\"no date\"}]}");
		assertEquals(1, articles.size());
		// The expected value is read with SimpleDateFormat in the default time zone from the same
		// day and time the feed string carries.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2013-03-05 14:30").getTime(), articles.get(0).getDate());
		// getSourseURL returns the source_url field.
		assertEquals("http://s", articles.get(0).getSourseURL());

		// An array where an object is expected, or an object where an array is expected, gives an
		// empty list.
		assertTrue(Utils.parseJSONNews("[]").isEmpty());
		assertTrue(Utils.parseJSONNewsCategory("{}").isEmpty());
	}
}
