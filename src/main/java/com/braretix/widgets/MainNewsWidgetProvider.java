/*
 * Refreshes the home-screen news widgets. On each update it builds a JSON news query for the
 * "trending" topic and runs DownloadNews. In the background, that task either downloads fresh
 * items and caches the raw JSON in a file, or reads the cache when the renewal time has not yet
 * passed. On the main thread it fills every widget of this provider with a randomly chosen item.
 * It wires an "Update >>" tap to a new update broadcast and a summary tap to the browser, then
 * fetches the item's picture on its own thread before pushing the views. The news list field is
 * shared between the background step and the main-thread step.
 */
package com.braretix.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.braretix.news.BrowserActivity;
import com.braretix.news.R;
import com.braretix.news.Settings;
import com.braretix.news.UserManager;
import com.braretix.news.Utils;
import com.braretix.object.News;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class MainNewsWidgetProvider extends AppWidgetProvider {

	/**
	 * Set by doInBackground and read in onPostExecute, which AsyncTask runs after the background
	 * work has finished.
	 */
	private ArrayList<News> news = new ArrayList<News>();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		UserManager um = new UserManager(context);

		// The number of items requested comes from the user's setting; "trending" also names the
		// cache file and the last-access key.
		new DownloadNews(
				"http://www.faroo.com/api?q=&start=1&length="
						+ Integer.toString(um.getNumberOfNewsToFetch())
						+ "&l=en&src=news&rlength=5&f=json", "trending",
				context, appWidgetManager, appWidgetIds).execute();
	}

	private class DownloadNews extends AsyncTask<String, Void, String> {

		String url = null;
		String filename = null;
		String category = null;
		UserManager um = null;
		Context context;
		/**
		 * The constructor leaves this false, so only the elapsed time since the last access
		 * decides whether to download.
		 */
		boolean refreshNow = false;
		AppWidgetManager appWidgetManager;
		int[] appWidgetIds;

		DownloadNews(String url, String category, Context context,
				AppWidgetManager appWidgetManager, int[] appWidgetIds) {

			this.appWidgetIds = appWidgetIds;
			this.context = context;
			this.appWidgetManager = appWidgetManager;
			this.url = url;
			this.category = category;
			// For the "trending" topic this is "trending_news.json" in Settings.getMediaDir().
			this.filename = category + "_news.json";

			// Records the topic and URL as last accessed as soon as the task is created, before
			// any download runs.
			um = new UserManager(context);
			um.setLastAccessTopic(category);
			um.setLastAccessURL(url);

		}

		@Override
		protected String doInBackground(String... params) {
			// A download happens only when the time since this topic's last successful download is
			// greater than getRenevalTime(); otherwise the cache is used.
			if (refreshNow
					|| System.currentTimeMillis() - um.getLastAccess(category) > um
							.getRenevalTime()) {
				news = getNews();
				// loadNews itself downloads again when no cached file can be read, so news can
				// still end up null here.
				if (news == null) // In case we have problem with the network
									// load offline news
					news = loadNews();
			} else { // Check if downloaded news are with TimeOut, if yes
						// download news else load old news
				news = loadNews();
			}
			return "Executed";
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Overwrites the topic's cache file; any error is only printed.
		 */
		private void writeData(String dataToSave) {
			try {
				File file = new File(Settings.getMediaDir(), filename);
				FileOutputStream fOut = new FileOutputStream(file.getPath());
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(dataToSave);
				osw.flush();
				osw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Falls back to a download when the file is missing or cannot be read.
		 */
		private ArrayList<News> loadNews() {
			File file = new File(Settings.getMediaDir(), filename);
			if (file.exists()) {
				String dataToSave = readSavedData();
				if (dataToSave != null)
					return Utils.parseJSONNewsFaroo(dataToSave);
			}
			return getNews();
		}

		/**********************************************************************
		 * Read from phone locally
		 **********************************************************************/
		private String readSavedData() {
			try {
				File file = new File(Settings.getMediaDir(), filename);
				FileInputStream fIn = new FileInputStream(file.getPath());
				BufferedReader r = new BufferedReader(new InputStreamReader(fIn));

				StringBuilder total = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null) {
					total.append(line);
				}
				r.close();
				return total.toString();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return null;
			}
		}

		private ArrayList<News> getNews() {
			return downloadNews(url);
		}

		/**********************************************************************
		 * Download News from the Internet
		 **********************************************************************/
		ArrayList<News> downloadNews(String link) {
			try {
				URL url = new URL(link);
				URLConnection conn = url.openConnection();
				conn.connect();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						url.openStream()));
				String inputLine;
				StringBuffer out = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					out.append(inputLine);
				}
				in.close();
				// The raw text is cached before it is parsed, and the last-access time is set only
				// after parsing succeeds.
				writeData(out.toString());
				ArrayList<News> news = Utils
						.parseJSONNewsFaroo(out.toString());
				um.setLastAccess(category, System.currentTimeMillis());
				return news;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String test) {

			// With neither a download nor a cached feed there is no item to show, and the widgets
			// keep what they show.
			if (news == null || news.isEmpty())
				return;

			// Every widget of this provider is filled, not only the ids this update was called
			// with.
			ComponentName thisWidget = new ComponentName(context,
					MainNewsWidgetProvider.class);

			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			for (int widgetId : allWidgetIds) {

				// Each widget draws its own index in 0..size-1, so two widgets can show the same
				// item.
				int number = new Random().nextInt(news.size());

				RemoteViews remoteViews = new RemoteViews(
						context.getPackageName(), R.layout.news_widget_layout);

				Log.i("Widget", number + " "
						+ news.get(number).getSummary());

				remoteViews.setTextViewText(R.id.tvNewsSummary, news
						.get(number).getSummary());
				remoteViews
						.setTextViewText(R.id.tvNewsTitle, news.get(number).getTitle());
				// For example, an item from source "Wire" published three hours ago reads "Wire (3
				// hours ago)".
				remoteViews.setTextViewText(R.id.tvNewsSource,
						news.get(number).getSource() + " ("
								+ news.get(number).getFormatedDateDifference(new Date().getTime()) + ")");
				remoteViews.setTextViewText(R.id.tvNewsDate, "Update >>");
				// Shows the content and hides the progress bar now that an item is set.
				remoteViews.setViewVisibility(R.id.RLNews, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.progressBar, View.INVISIBLE);

				Intent intent = new Intent(context,
						MainNewsWidgetProvider.class);

				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
						appWidgetIds);

				// Using widgetId as the request code keeps a separate PendingIntent for each
				// widget; the broadcast carries the ids from the original update.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, widgetId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.tvNewsDate,
						pendingIntent);

				// Tapping the summary opens the item's link in BrowserActivity, passed in the
				// "URL" extra. A later update may pick the same index for another item, so
				// FLAG_UPDATE_CURRENT puts this item's link in the PendingIntent it gets back.
				Intent webBrowserIntent = new Intent(context,
						BrowserActivity.class);
				webBrowserIntent.putExtra("URL", news.get(number).getUrl());

				remoteViews.setOnClickPendingIntent(
						R.id.tvNewsSummary,
						PendingIntent.getActivity(context, number,
								webBrowserIntent, PendingIntent.FLAG_UPDATE_CURRENT));

				// If the picture cannot be fetched or decoded, the exception is printed and the
				// views are still pushed, without a new image.
				final String picture = news.get(number).getImage();
				// Android allows no network access on the main thread, where onPostExecute runs: the
				// picture is downloaded on a thread of its own, which then shows the views.
				new Thread() {
					@Override
					public void run() {
						try {
							remoteViews.setImageViewBitmap(
									R.id.newsLogo,
									BitmapFactory
											.decodeStream((InputStream) new URL(
													picture)
													.getContent()));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Runs once per widget after the picture attempt, so that widget's new
						// text appears only when the picture fetch ends.
						appWidgetManager.updateAppWidget(widgetId, remoteViews);
					}
				}.start();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
