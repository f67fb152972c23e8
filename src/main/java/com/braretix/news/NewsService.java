/*
 * While the service is started, a background thread downloads news categories from a web service
 * about once an hour. It then fetches the past day's articles for each category. onStartCommand
 * sets runFlag and starts the thread; onDestroy clears the flag and interrupts it. Each article
 * gets its category's English name and is compared with stored rows by category, title, URL and
 * publish date. New ones are inserted through NewsDatabaseProvider with status NEW.
 */
package com.braretix.news;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.braretix.news.NewsDatabaseProvider.NewsConstants;
import com.braretix.object.News;
import com.braretix.object.NewsCategory;
import com.braretix.object.NewsCulture;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NewsService extends Service {
	/**
	 * Sleep in milliseconds between loop passes; the hourly check runs at most this often.
	 */
	static final int DELAY = 5000;
	private boolean runFlag = false;
	private NewsUpdater updater = null;
	/**
	 * Starting at zero makes the first pass fetch at once. It is updated after every attempt,
	 * including failed ones, so a failure waits the full 3600000 ms before retrying.
	 */
	private long lastNewsConnection = 0;
	final long NEWS_RECONNECTION_TIME = 3600000;

	@Override
	public void onCreate() {
		super.onCreate();
		// The thread is only created here; onStartCommand starts it.
		updater = new NewsUpdater(this);
	}

	@Override
	public void onDestroy() {
		// Ends the updater's loop; the interrupt cuts its wait short.
		runFlag = false;
		updater.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		runFlag = true;
		if (!updater.isAlive()) {
			updater.start();
		}
		return START_STICKY;
	}

	private class NewsUpdater extends Thread {
		NewsService uService = null;
		ArrayList<NewsCategory> newsCategories;

		public NewsUpdater(NewsService service) {
			super("NewsService-NewsUpdater");
			uService = service;
		}

		public void run() {
			// runFlag is shared with the service: onStartCommand sets it, and onDestroy or an
			// interrupt during sleep clears it, ending the loop.
			while (uService.runFlag) {
				if (Calendar.getInstance().getTimeInMillis()
						- lastNewsConnection > NEWS_RECONNECTION_TIME) {
					newsCategories = downloadNewsCategories("http://api.feedzilla.com/v1/categories.json?order=popular");
					if (newsCategories != null) {
						downloadAllNews();
					}
					lastNewsConnection = Calendar.getInstance()
							.getTimeInMillis();
				}
				try {
					Thread.sleep(DELAY);
				} catch (InterruptedException e) {
					uService.runFlag = false;
				}
			}
		}

		/**
		 * Reads the whole response into one string, joining lines without separators, then parses
		 * it. Any network or parse failure returns null, which skips that round's article
		 * download.
		 */
		ArrayList<NewsCategory> downloadNewsCategories(String link) {
			ArrayList<NewsCategory> news;
			try {
				URL url = new URL(link);
				URLConnection connection = url.openConnection();
				connection.connect();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						url.openStream()));
				String inputLine;
				StringBuffer out = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					out.append(inputLine);
				}
				in.close();
				news = Utils.parseJSONNewsCategory(out.toString());
				for (NewsCategory n : news) {
					Log.v("NewsCategory",
							n.getCategoryId() + " "
									+ n.getEnglishCategoryName());

				}
				return news;
			} catch (Exception e) {
				return null;
			}
		}

		void downloadAllNews() {
			try {
				for (NewsCategory sub : newsCategories) {
					String link = null;
					Calendar cal = Calendar.getInstance();
					// since is yesterday's date as yyyy-MM-dd, so each request asks for up to 50
					// articles from the past day.
					cal.add(Calendar.DATE, -1);
					String since = new SimpleDateFormat("yyyy-MM-dd")
							.format(cal.getTime());
					link = "http://api.feedzilla.com/v1/categories/"
							+ sub.getCategoryId()
							+ "/articles.json?count=50&since=" + since;
					Log.v("LINK", link);
					// Exceptions are caught per category, so a failed request or parse skips only
					// that category.
					try {
						URL url = new URL(link);
						URLConnection connection = url.openConnection();
						connection.connect();
						BufferedReader in = new BufferedReader(
								new InputStreamReader(url.openStream()));
						String inputLine;
						StringBuffer out = new StringBuffer();
						while ((inputLine = in.readLine()) != null) {
							out.append(inputLine);
						}
						in.close();
						ArrayList<News> newsy = Utils.parseJSONNews(out
								.toString());
						if (newsy != null) {
							for (News n : newsy) {
								// The category must be set before the duplicate check because
								// existsInDatabase compares it.
								n.setCategory(sub.getEnglishCategoryName());
								if (!existsInDatabase(n)) {
									saveToDatabase(n);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {

			}
		}

		void saveToDatabase(News n) {
			ContentValues value = new ContentValues();
			value.put(NewsConstants.DATE, n.getDate());
			value.put(NewsConstants.CATEGORY, n.getCategory());
			value.put(NewsConstants.URL, n.getUrl());
			value.put(NewsConstants.SOURCE, n.getSource());
			value.put(NewsConstants.SOURCE_URL, n.getSourseURL());
			value.put(NewsConstants.SUMMARY, n.getSummary());
			value.put(NewsConstants.TITLE, n.getTitle());
			value.put(NewsConstants.PUBLISHDATE, n.getPublishDate());
			// Fills all nine columns that the provider's insert requires.
			value.put(NewsConstants.STATUS, NewsConstants.NEW);
			getContentResolver().insert(NewsDatabaseProvider.CONTENT_URI, value);
		}
	}

	boolean existsInDatabase(News n) {
		String[] PROJECTION = new String[] { NewsConstants._ID,
				NewsConstants.CATEGORY, NewsConstants.TITLE, NewsConstants.URL,
				NewsConstants.PUBLISHDATE };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					NewsDatabaseProvider.CONTENT_URI, PROJECTION, null, null,
					null);
			// Reads every stored row and compares in Java, so the cost grows with the table. A
			// match needs equal category, title, URL and publish date. Any exception is treated as
			// not found.
			while (cursor.moveToNext()) {
				if (cursor.getString(cursor
						.getColumnIndex(NewsConstants.CATEGORY)).contentEquals(
						n.getCategory())
						&& cursor.getString(
								cursor.getColumnIndex(NewsConstants.TITLE))
								.contentEquals(n.getTitle())
						&& cursor.getString(
								cursor.getColumnIndex(NewsConstants.URL))
								.contentEquals(n.getUrl())
						&& cursor.getString(
								cursor.getColumnIndex(NewsConstants.PUBLISHDATE))
								.contentEquals(n.getPublishDate())) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
			return false;
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return false;
		}
	}

	/**
	 * Fetches and parses a list of cultures from the first argument's URL on a background thread,
	 * returning null on any failure; onPostExecute adds nothing beyond the base call.
	 */
	private class DownloadNewsCulture extends
			AsyncTask<String, Integer, ArrayList<NewsCulture>> {
		@Override
		protected ArrayList<NewsCulture> doInBackground(String... sUrl) {
			ArrayList<NewsCulture> news;
			try {
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						url.openStream()));
				String inputLine;
				StringBuffer out = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					out.append(inputLine);
				}
				in.close();
				news = Utils.parseJSONNewsCulture(out.toString());
				for (NewsCulture n : news) {
					Log.v("NewsCulture", n.getEnglishCultureName());
				}
				return news;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<NewsCulture> result) {
			super.onPostExecute(result);
		}
	}
}
