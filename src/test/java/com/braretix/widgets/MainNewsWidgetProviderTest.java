/*
 * Runs MainNewsWidgetProvider under Robolectric against a local FeedServer that serves one
 * article, 90 minutes old and with a picture. Each test adds a widget through the shadow
 * AppWidgetManager, which runs the provider's update, and then waits until the news layout is
 * visible. The first test checks the shown texts, the picture, the click intents and the cache
 * file. The second test covers four cases: a fresh cache that avoids a second download, a stale
 * cache used when the download fails, and widgets that keep their views when neither source is
 * available.
 */
package com.braretix.widgets;

import static com.braretix.news.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.braretix.news.Await;
import com.braretix.news.R;
import com.braretix.news.Settings;
import com.braretix.news.UserManager;

import feed.FeedServer;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainNewsWidgetProviderTest {

	private FeedServer feed;
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	/**
	 * This is the file where the provider caches the downloaded feed. The tests read it and
	 * overwrite it.
	 */
	private final File cache = new File(Settings.getMediaDir(), "trending_news.json");
	/**
	 * The default selector is saved here so that stop can restore it, and so that the wrapper can
	 * delegate to it.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();

	@Before
	public void start() throws Exception {
		File articles = File.createTempFile("articles", ".json");
		// An age of 90 minutes is shown as "1 hour ago" in the first test, so whole hours are
		// counted down.
		Files.write(articles.toPath(), ("[{\"title\": \"Rover finds ice\", \"summary\": \"Frozen water\", \"url\": \"http://space.example/ice\", "
				+ "\"source\": \"space.example\", \"source_url\": \"\", \"category\": \"Science\", \"age\": 90, \"picture\": true}]").getBytes());
		feed = new FeedServer(articles);
		Settings.createDirectory(Settings.getMediaDir());
		// Each test starts without a cache, so its first update has to download.
		cache.delete();
		// As on Android, no request may come from the main thread.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				assertNotSame(Looper.getMainLooper().getThread(), Thread.currentThread());
				// Delegating keeps the proxy properties in effect, because the default selector
				// reads them.
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void stop() {
		// The selector is restored first so that later tests see the JVM's own selector.
		ProxySelector.setDefault(proxies);
		feed.stop();
	}

	/** Adds a widget, which runs onUpdate, and returns its views once the download is shown. */
	private View update() throws Exception {
		int id = widgets.createWidget(MainNewsWidgetProvider.class, R.layout.news_widget_layout);
		// RLNews becomes visible only once the downloaded item is shown. getViewFor inflates the
		// widget's latest views on each call.
		Await.until(() -> widgets.getViewFor(id).findViewById(R.id.RLNews).getVisibility() == View.VISIBLE);
		return widgets.getViewFor(id);
	}

	@Test
	public void showsTheFeedItemWithPictureAndLinksAndCachesTheFeed() throws Exception {
		View views = update();
		assertEquals("Rover finds ice", text(views, R.id.tvNewsTitle));
		assertEquals("Frozen water", text(views, R.id.tvNewsSummary));
		assertEquals("space.example (1 hour ago)", text(views, R.id.tvNewsSource));
		// The date field holds a refresh label. Clicking it sends ACTION_APPWIDGET_UPDATE, which
		// is checked further down.
		assertEquals("Update >>", text(views, R.id.tvNewsDate));
		assertEquals(View.INVISIBLE, views.findViewById(R.id.progressBar).getVisibility());
		assertNotNull(((ImageView) views.findViewById(R.id.newsLogo)).getDrawable());
		assertTrue(new String(Files.readAllBytes(cache.toPath())).contains("Rover finds ice"));

		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		views.findViewById(R.id.tvNewsSummary).performClick();
		// Clicking the summary starts an activity that carries the article link in the URL extra.
		assertEquals("http://space.example/ice", app.getNextStartedActivity().getStringExtra("URL"));
		views.findViewById(R.id.tvNewsDate).performClick();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, app.getBroadcastIntents().get(0).getAction());

		Files.write(cache.toPath(), ("{\"results\":[{\"title\":\"B\",\"kwic\":\"\",\"iurl\":\"\",\"url\":\"http://b\","
				+ "\"domain\":\"b\",\"date\":1,\"related\":[]}]}").getBytes());
		update().findViewById(R.id.tvNewsSummary).performClick();
		assertEquals("http://b", app.getNextStartedActivity().getStringExtra("URL"));
	}

	@Test
	public void readsTheCacheWhileFreshAndWhenTheDownloadFails() throws Exception {
		update();
		// One request counts the first download. The second update reads the still-fresh cache, so
		// the count stays at 1.
		assertEquals(1, feed.feedRequests.get());
		update();
		assertEquals(1, feed.feedRequests.get());

		// Setting the last access for "trending" to 0 makes the cache count as stale, which forces
		// a download attempt.
		new UserManager(RuntimeEnvironment.getApplication()).setLastAccess("trending", 0);
		// The port is read before stop, because stop clears both properties.
		String port = System.getProperty("http.proxyPort");
		feed.stop();
		// Requests still go to the stand-in's port, where nothing answers now.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		// The failed download falls back to the cache written by the first update.
		assertEquals("Rover finds ice", text(update(), R.id.tvNewsTitle));

		// With neither, the widgets keep what they show.
		cache.delete();
		int id = widgets.createWidget(MainNewsWidgetProvider.class, R.layout.news_widget_layout);
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time, in order. This marker therefore completes
		// only after every task queued before it, including any queued by the new widget's update.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		Await.until(done::get);
		// Idling the main looper runs whatever those tasks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// id - 1 is the widget added just before this one. Its views still show the earlier title.
		assertEquals("Rover finds ice", text(widgets.getViewFor(id - 1), R.id.tvNewsTitle));
	}
}
