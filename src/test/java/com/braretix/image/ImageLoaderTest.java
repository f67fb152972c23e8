/*
 * Checks that ImageLoader downloads a picture from a local HTTP server into the temp picture
 * directory only once, then shows it from that file in a second view. It also checks that
 * FileCache.clear then empties that directory. The server counts its requests, so a second
 * download would show up as a count of 2.
 */
package com.braretix.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.braretix.news.Await;
import com.braretix.news.Settings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Test
	public void showsPictureDownloadedOnceIntoTempFolderThatClearEmpties() throws Exception {
		// Incremented on the server's handler thread and read on the test thread, so an atomic
		// counter is used.
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, and the URL below reads that port back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pic.png", exchange -> {
			hits.incrementAndGet();
			// The embedded Base64 bytes are the whole response body; the test only needs
			// BitmapFactory to decode them, so that a drawable appears.
			byte[] png = java.util.Base64.getDecoder().decode(
					"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
			ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
			final ImageView first = new ImageView(RuntimeEnvironment.getApplication());
			final ImageView second = new ImageView(RuntimeEnvironment.getApplication());
			loader.DisplayImage(url, first);
			Await.until(() -> first.getDrawable() != null);
			// The second call starts only after the first view has its drawable, so the file is
			// already complete on disk and the second load takes the cached path instead of a new
			// request.
			loader.DisplayImage(url, second);
			Await.until(() -> second.getDrawable() != null);
			assertEquals(1, hits.get());
			// FileCache names the file by the URL's hashCode, so the test can find it without
			// going through the loader.
			assertTrue(new File(Settings.getTempPicDir(), String.valueOf(url.hashCode())).exists());

			new FileCache(RuntimeEnvironment.getApplication()).clear();
			// clear deletes each listed file, so nothing may remain in the directory afterwards.
			assertEquals(0, new File(Settings.getTempPicDir()).list().length);
		} finally {
			server.stop(0);
		}
	}
}
