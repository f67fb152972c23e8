/*
 * Wraps the app's default SharedPreferences to keep user settings. These are the category list as
 * a JSON array string, the last topic and URL, the news count, the fetch interval in minutes, and
 * a last-access timestamp per topic. Every setter commits immediately, so values are persisted
 * before it returns. Getters supply a fixed default when a key is absent.
 */
package com.braretix.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserManager {
	private SharedPreferences _prefs = null;
	private Context _context = null;
	
	public UserManager(Context context){
		_context = context;
		_prefs = PreferenceManager.getDefaultSharedPreferences(_context);
	}
	
	/**
	 * Stores the whole list as one JSON array string; an empty list stores null, so getCategories
	 * then returns an empty list.
	 */
	public void setCategories(ArrayList<String> values) {
		Editor editor = _prefs.edit();
		
		JSONArray jsonArray = new JSONArray();
		
		for (int i = 0; i < values.size(); i++) {
		    jsonArray.put(values.get(i));
		}
		
		if (!values.isEmpty()){
			editor.putString("all_categories", jsonArray.toString());
		}
		else {
			editor.putString("all_categories", null);
		}

		editor.commit();
	}
	
	/**
	 * Returns an empty list when nothing is stored; text that is not a valid JSON array is logged
	 * and also yields an empty list.
	 */
	public ArrayList<String> getCategories(){
		String json = _prefs.getString("all_categories", null);
		ArrayList<String> urls = new ArrayList<String>();

		if (json != null){
			try {
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					String url = jsonArray.optString(i);
					urls.add(url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return urls;
	}
	
	public void setLastAccessTopic(String topic){
		Editor editor = _prefs.edit();
		editor.putString("last_topic", topic);
		editor.commit();
	}
	
	/**
	 * Falls back to "Trending" when no topic has been saved.
	 */
	public String getLastAccessTopic(){
		return _prefs.getString("last_topic", "Trending");
	}
	
	public void setLastAccessURL(String url){
		Editor editor = _prefs.edit();
		editor.putString("last_url", url);
		editor.commit();
	}
	
	public int getNumberOfNewsToFetch(){
		return _prefs.getInt("number_of_news_to_fetch", 20);
	}
	
	public void setNumberOfNewsToFetch(int number){
		Editor editor = _prefs.edit();
		editor.putInt("number_of_news_to_fetch", number);
		editor.commit();
	}
	
	public int getTimeToFetch(){
		return _prefs.getInt("time_of_news_to_fetch", 60);
	}
	
	public void setTimeToFetch(int number){
		Editor editor = _prefs.edit();
		editor.putInt("time_of_news_to_fetch", number);
		editor.commit();
	}
	
	
	public String getLastAccessURL(){
		return _prefs.getString("last_url", "http://www.faroo.com/api?q=&start=1&length=30&l=en&src=news&rlength=5&f=json");
	}
	
	/**
	 * The key is the topic followed by _accestime, so each topic keeps its own timestamp;
	 * getLastAccess returns 0 for a topic never stored.
	 */
	public void setLastAccess(String topic, long accesstime){
		Editor editor = _prefs.edit();
		editor.putLong(topic + "_accestime", accesstime);
		editor.commit();
	}
	
	public long getLastAccess(String topic){
		return _prefs.getLong(topic + "_accestime", 0);
	}
	
	/**
	 * Uses a stored news_reneval_time if present, otherwise converts the fetch interval from
	 * minutes to milliseconds, e.g. the default 60 gives 60*60*1000 = 3,600,000.
	 */
	public long getRenevalTime(){
		return _prefs.getLong("news_reneval_time", (getTimeToFetch() * 60 * 1000));
	}
}
