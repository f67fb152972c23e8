/*
 * Drives the About, Settings and Browser screens under Robolectric through their views. It checks
 * the intents they start, the values they show and save, and the files they delete. tap finds a
 * view by its visible text, and chosen unwraps the intent inside a chooser.
 */
package com.braretix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Clicks the visible view showing this text, as a user taps a button. */
	static void tap(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one match is required, so a label shown twice, or not at all, fails with the
		// label as the message.
		assertEquals(text, 1, found.size());
		// performClick returns true only when a click listener ran, so a label with no handler
		// also fails.
		assertTrue(found.get(0).performClick());
	}

	static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real intent in EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void aboutLinksEmailSharesStorePageAndOpensSitesInBrowser() {
		About about = Robolectric.setupActivity(About.class);
		TextView email = (TextView) about.findViewById(R.id.TVEmail);
		// The email text holds a URL span whose target is a mailto link.
		assertTrue(email.getUrls()[0].getURL().startsWith("mailto:"));

		tap(about, "Share");
		Intent share = chosen(shadowOf(about).getNextStartedActivity());
		// Share goes through a chooser and sends the app's store page as text.
		assertEquals("https://play.google.com/store/apps/details?id=com.braretix.news",
				share.getStringExtra(Intent.EXTRA_TEXT));

		tap(about, "Website");
		Intent site = shadowOf(about).getNextStartedActivity();
		// Website and Faroo open inside BrowserActivity, with the target address in the URL extra.
		assertEquals(BrowserActivity.class.getName(), site.getComponent().getClassName());
		assertEquals("http://www.developer.example", site.getStringExtra("URL"));

		tap(about, "Faroo");
		assertEquals("http://www.faroo.com", shadowOf(about).getNextStartedActivity().getStringExtra("URL"));
	}

	@Test
	public void settingsSlidersShowAndSaveMappedValuesAndDeleteButtonsEmptyTheirFolders() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		TextView number = (TextView) settings.findViewById(R.id.TVNumberNews);
		TextView time = (TextView) settings.findViewById(R.id.TVTimeNews);
		// With nothing saved yet, the screen shows 20 news and 60 for the fetch time.
		assertEquals("20", number.getText().toString());
		assertEquals("60", time.getText().toString());

		((SeekBar) settings.findViewById(R.id.seekBarNewsNumber)).setProgress(100);
		((SeekBar) settings.findViewById(R.id.seekBarNewsTime)).setProgress(100);
		UserManager um = new UserManager(settings);
		// At progress 100 the number slider shows and saves 100, while the time slider shows and
		// saves 120, so the two map progress differently; the values are already stored when a new
		// UserManager reads them.
		assertEquals("100", number.getText().toString());
		assertEquals(100, um.getNumberOfNewsToFetch());
		assertEquals("120", time.getText().toString());
		assertEquals(120, um.getTimeToFetch());

		// Three files are created: one picture in the temp picture folder, plus the feed file and
		// an unrelated file in the media folder.
		Settings.createDirectory(Settings.getTempPicDir());
		File picture = new File(Settings.getTempPicDir(), "123");
		File feed = new File(Settings.getMediaDir(), "trending_news.json");
		File other = new File(Settings.getMediaDir(), "notes.txt");
		assertTrue(picture.createNewFile() && feed.createNewFile() && other.createNewFile());
		// Delete images empties the temp picture folder and leaves the media folder alone.
		tap(settings, "Delete images");
		assertFalse(picture.exists());
		assertTrue(feed.exists());
		// Delete texts removes the feed file but must leave notes.txt, whose successful delete
		// below proves it was still there and also cleans up.
		tap(settings, "Delete texts");
		assertFalse(feed.exists());
		assertTrue(other.delete());
	}

	@Test
	public void browserLoadsUrlExtraAndRefreshesSharesOpensGoesBackAndClosesFromScript() throws Exception {
		String url = "http://news.example/story";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("URL", url);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webView);
		// The page loaded on start is the one given in the URL extra.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// An AdView is added as the first child of LLAd.
		assertTrue(((LinearLayout) browser.findViewById(R.id.LLAd)).getChildAt(0) instanceof AdView);

		View progress = browser.findViewById(R.id.progressBar);
		// While a page loads, the WebViewClient shows the progress bar and hides the page, and it
		// swaps them back when loading ends.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		web.loadUrl("http://news.example/other");
		browser.findViewById(R.id.refresh).performClick();
		// Refresh reloads the URL from the intent, not the last page the view loaded.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// Share sends the intent's URL through a chooser; external opens the same URL with
		// ACTION_VIEW.
		browser.findViewById(R.id.shareButton).performClick();
		assertEquals(url, chosen(shadowOf(browser).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
		browser.findViewById(R.id.externalButton).performClick();
		Intent external = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals(url, external.getDataString());

		shadowOf(web).setCanGoBack(true);
		// When the page can go back, Back goes back in the WebView and is consumed instead of
		// closing the screen.
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(browser.isFinishing());

		// Page script sees an object named Android; calling its closeMyActivity method by
		// reflection, as script would, must finish the activity.
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		bridge.getClass().getMethod("closeMyActivity").invoke(bridge);
		assertTrue(browser.isFinishing());
	}
}
