/*
 * Static helpers for cleaning cached files by age and for turning JSON text into lists of news
 * model objects. Each parser builds one object per array element by copying named fields into
 * setters. The object is added to the list only after all its fields are read. On a JSONException
 * the parser logs it and returns the objects completed so far. checkAndClearOldFiles compares the
 * current time with each file's lastModified to decide what to delete.
 */
package com.braretix.news;

import com.braretix.object.News;
import com.braretix.object.NewsCategory;
import com.braretix.object.NewsCulture;
import com.braretix.object.NewsSubCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * timeDifference is in milliseconds: a file is deleted when now minus its lastModified exceeds
	 * it. With 3,600,000, a file modified 61 minutes ago is deleted and one modified 59 minutes
	 * ago stays. Every file in the temp picture directory is eligible, but in the media directory
	 * only names ending in _news.json are.
	 */
	public static void checkAndClearOldFiles(long timeDifference) {
		File dir = new File(Settings.getTempPicDir());

		// A path that is not a directory is skipped, and the media directory is still checked.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {

				File temp = new File(dir, children[i]);
				if ((new Date().getTime() - temp.lastModified()) > timeDifference) {
					temp.delete();
				}
			}
		}

		dir = new File(Settings.getMediaDir());
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {

				if (children[i].endsWith("_news.json")) {

					File temp = new File(dir, children[i]);

					if ((new Date().getTime() - temp.lastModified()) > timeDifference) {
						temp.delete();
					}
				}
			}
		}
	}

	/**
	 * Expects a top-level JSON array of objects; every key is read with getString, so a missing
	 * key in any element throws, ends the loop and returns only the elements before it.
	 */
	public static ArrayList<NewsSubCategory> parseJSONNewsSubCategory(String jsonText) {

		ArrayList<NewsSubCategory> news = new ArrayList<NewsSubCategory>();

		try {
			JSONArray jArray = new JSONArray(jsonText);

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_obj = jArray.getJSONObject(i);
				NewsSubCategory tempNews = new NewsSubCategory();
				tempNews.setCategoryID(json_obj.getString("category_id"));
				tempNews.setDisplaySubCategoryName(json_obj.getString("display_subcategory_name"));
				tempNews.setEnglishSubCategoryName(json_obj.getString("english_subcategory_name"));
				tempNews.setSubCategoryID(json_obj.getString("subcategory_id"));
				tempNews.setUrlSubCategoryName(json_obj.getString("url_subcategory_name"));

				news.add(tempNews);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return news;
	}

	/**
	 * Same array-of-objects shape as the subcategory parser, with four keys per element and the
	 * same partial-result behaviour on a missing key.
	 */
	public static ArrayList<NewsCategory> parseJSONNewsCategory(String jsonText) {

		ArrayList<NewsCategory> news = new ArrayList<NewsCategory>();

		try {
			JSONArray jArray = new JSONArray(jsonText);

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_obj = jArray.getJSONObject(i);
				NewsCategory tempNews = new NewsCategory();
				tempNews.setCategoryId(json_obj.getString("category_id"));
				tempNews.setDisplayCategoryName(json_obj.getString("display_category_name"));
				tempNews.setEnglishCategoryName(json_obj.getString("english_category_name"));
				tempNews.setUrlCategoryName(json_obj.getString("url_category_name"));

				news.add(tempNews);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return news;
	}

	/**
	 * Unlike the array-based parsers, expects an object holding the list under articles; a missing
	 * articles key returns an empty list.
	 */
	public static ArrayList<News> parseJSONNews(String jsonText) {

		ArrayList<News> news = new ArrayList<News>();

		try {
			JSONObject jObj = new JSONObject(jsonText);
			JSONArray jArray = jObj.getJSONArray("articles");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_obj = jArray.getJSONObject(i);
				News tempNews = new News();
				tempNews.setPublishDate(json_obj.getString("publish_date"));
				tempNews.setSource(json_obj.getString("source"));
				tempNews.setSourseURL(json_obj.getString("source_url"));
				tempNews.setSummary(json_obj.getString("summary"));
				tempNews.setTitle(json_obj.getString("title"));
				tempNews.setUrl(json_obj.getString("url"));
				news.add(tempNews);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return news;
	}
	
	/**
	 * The language_code key is stored through setLanguage; all five keys are required in every
	 * element.
	 */
	public static ArrayList<NewsCulture> parseJSONNewsCulture(String jsonText) {

		ArrayList<NewsCulture> news = new ArrayList<NewsCulture>();

		try {
			JSONArray jArray = new JSONArray(jsonText);

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_obj = jArray.getJSONObject(i);
				NewsCulture tempNews = new NewsCulture();
				tempNews.setCountryCode(json_obj.getString("country_code"));
				tempNews.setCultureCode(json_obj.getString("culture_code"));
				tempNews.setDisplayCultureName(json_obj.getString("display_culture_name"));
				tempNews.setEnglishCultureName(json_obj.getString("english_culture_name"));
				tempNews.setLanguage(json_obj.getString("language_code"));
				news.add(tempNews);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return news;
	}
	
	
	/**
	 * Expects an object with a results array. Each result needs a numeric date string and a
	 * related array. Only title, url and domain are taken from each related entry, and the entries
	 * are attached to their result through addToRelated.
	 */
	public static ArrayList<News> parseJSONNewsFaroo(String jsonText) {

		ArrayList<News> news = new ArrayList<News>();

		try {
			JSONObject jObj = new JSONObject(jsonText);
			JSONArray jArray = jObj.getJSONArray("results");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_obj = jArray.getJSONObject(i);
				News tempNews = new News();
				
				tempNews.setTitle(json_obj.getString("title"));
				tempNews.setSummary(json_obj.getString("kwic"));
				tempNews.setImage(json_obj.getString("iurl"));
				tempNews.setUrl(json_obj.getString("url"));
				tempNews.setSource(json_obj.getString("domain"));
				// Long.parseLong throws NumberFormatException on a non-numeric date; that is not a
				// JSONException, so the catch below does not handle it and it reaches the caller.
				tempNews.setDate(Long.parseLong(json_obj.getString("date")));
				
				//parse related news
				JSONArray jArrayRelated = json_obj.getJSONArray("related");
				
				// A result without a related array throws at getJSONArray, which stops the whole
				// parse and returns only the earlier results.
				for (int j = 0; j < jArrayRelated.length(); j++) {
					JSONObject json_obj2 = jArrayRelated.getJSONObject(j);
					News tempRelatedNews = new News();
					
					tempRelatedNews.setTitle(json_obj2.getString("title"));
					tempRelatedNews.setUrl(json_obj2.getString("url"));
					tempRelatedNews.setSource(json_obj2.getString("domain"));
					tempNews.addToRelated(tempRelatedNews);
				}
				
				news.add(tempNews);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return news;
	}
	
	
	
}
