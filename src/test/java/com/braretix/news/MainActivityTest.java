/*
 * Drives MainActivity under Robolectric against a FeedServer built from the sample articles file.
 * Setup checks the old-file cleanup that runs on start and waits for the first load. The tests
 * then cover the listed feed, opening stories, expanding related items, refreshing, searching, and
 * the menu screens. The helpers read the adapter back from the list on every call, so they follow
 * each reload.
 */
package com.braretix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import feed.FeedServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private FeedServer feed;
	private MainActivity main;
	private ExpandableListView list;

	@Before
	public void start() throws Exception {
		feed = new FeedServer(new File("stubs/feed/articles.json"));
		// Four items are asked for, so loadNews builds its feed URL with length=4, and the list
		// later holds four groups.
		new UserManager(RuntimeEnvironment.getApplication()).setNumberOfNewsToFetch(4);
		Settings.createDirectory(Settings.getTempPicDir());
		// A file last modified at time 0 is older than any renewal time, so
		// Utils.checkAndClearOldFiles in onCreate must delete it, as the assertion after setup
		// checks.
		File old = new File(Settings.getTempPicDir(), "old");
		old.createNewFile();
		old.setLastModified(0);
		main = Robolectric.setupActivity(MainActivity.class);
		assertFalse(old.exists());
		list = (ExpandableListView) main.findViewById(R.id.newsList);
		// loadNews runs in an AsyncTask, so the adapter is set only when onPostExecute runs on the
		// main looper, which Await.until keeps idling.
		Await.until(() -> adapter() != null);
	}

	@After
	public void stop() {
		feed.stop();
	}

	/**
	 * Read from the list on each call rather than kept, because every refresh installs a new
	 * adapter.
	 */
	private MultiNewsAdapter adapter() {
		return (MultiNewsAdapter) list.getExpandableListAdapter();
	}

	private String titles() {
		String titles = "";
		for (int i = 0; i < adapter().getGroupCount(); i++)
			titles += adapter().getGroup(i).getTitle() + ";";
		return titles;
	}

	/**
	 * Shared with NewsAdapterTest and Start; the id must name a TextView inside the given row.
	 */
	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheFeedWithRelatedItemsOpensThemAndRefreshes() throws Exception {
		assertTrue(new File(Settings.getMediaDir()).isDirectory());
		assertEquals(NewsService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals("Rover finds ice near the lunar south pole;City marathon sets a course record;"
				+ "New library opens downtown;Solar farm doubles its output;", titles());

		// Passing null for the recycled view makes the adapter build a fresh row, so its texts are
		// exactly what it binds for group 0.
		View row = adapter().getGroupView(0, false, null, list);
		assertEquals("The rover's drill brought up frozen water from a shaded crater.", text(row, R.id.tvNewsSummary));
		assertEquals("space.example", text(row, R.id.tvNewsSource));
		assertEquals("25 minutes ago", text(row, R.id.tvNewsDate));
		ImageView picture = (ImageView) row.findViewById(R.id.newsLogo);
		// The picture arrives asynchronously, so the test waits for the drawable instead of
		// checking it at once.
		Await.until(() -> picture.getDrawable() != null);

		// Tapping the row body opens BrowserActivity with the story's link in the URL extra.
		row.findViewById(R.id.RLNews).performClick();
		Intent story = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("http://space.example/rover-ice", story.getStringExtra("URL"));

		TextView more = (TextView) row.findViewById(R.id.tvMore);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertTrue(list.isGroupExpanded(0));
		assertEquals("Collapse", more.getText().toString());
		assertEquals(2, adapter().getChildrenCount(0));
		assertEquals("How the rover drills", text(adapter().getChildView(0, 0, false, null, list), R.id.tvNewsTitle));
		// With group 0 expanded and holding two children, flat position 0 is that group and
		// positions 1 and 2 are its children, so this clicks the second child through the
		// activity's OnChildClickListener.
		list.performItemClick(null, 2, 0);
		assertEquals("http://science.example/moon-water", shadowOf(main).getNextStartedActivity().getStringExtra("URL"));
		// A second tap on the same link collapses the group and restores the More label.
		more.performClick();
		assertFalse(list.isGroupExpanded(0));
		assertEquals("More", more.getText().toString());
		assertEquals(View.GONE, adapter().getGroupView(2, false, null, list).findViewById(R.id.tvMore).getVisibility());

		MultiNewsAdapter first = adapter();
		main.findViewById(R.id.refresh).performClick();
		// Refresh makes onPostExecute create a new adapter, so waiting for a different instance
		// with four groups shows that the reload has finished.
		Await.until(() -> adapter() != first && adapter().getGroupCount() == 4);
	}

	@Test
	public void searchNarrowsTheListAndClearingItBringsEveryItemBack() throws Exception {
		EditText search = (EditText) main.findViewById(R.id.search);
		// Upper case against a lower-case title checks that the filter ignores case.
		search.setText("MARATHON");
		Await.until(() -> adapter().getGroupCount() == 1);
		assertEquals("City marathon sets a course record;", titles());
		MultiNewsAdapter loaded = adapter();
		main.findViewById(R.id.refresh).performClick();
		// onPostExecute reapplies the text still in the search field to the new adapter, so after
		// a refresh the list stays narrowed to the same single item.
		Await.until(() -> adapter() != loaded && adapter().getGroupCount() == 1);
		assertEquals("City marathon sets a course record;", titles());
		// crater occurs in the first item's summary, not its title, so this match goes through the
		// summary.
		search.setText("crater");
		Await.until(() -> adapter().getGroupCount() == 1 && titles().startsWith("Rover"));
		search.setText("no such news");
		Await.until(() -> adapter().getGroupCount() == 0);
		// Empty text filters nothing out and brings back all four items.
		search.setText("");
		Await.until(() -> adapter().getGroupCount() == 4);
	}

	@Test
	public void menuOpensAboutAndSettingsAndTheirBackArrowClosesThem() throws Exception {
		View menu = main.findViewById(R.id.settingsButton);
		menu.performClick();
		// The menu button shows a PopupWindow, read back as the latest one Robolectric saw.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// A second tap on the menu button closes the open popup.
		menu.performClick();
		assertFalse(popup.isShowing());
		// For each entry: open the menu, tap the entry, and check that the popup closes and the
		// expected screen is started.
		for (String item : new String[] { "About", "Settings" }) {
			menu.performClick();
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			popup.getContentView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
			found.get(0).performClick();
			assertFalse(popup.isShowing());
			Intent screen = shadowOf(main).getNextStartedActivity();
			// The started intent names the screen's class; building it from that intent with setup
			// runs its full lifecycle, so its views exist.
			Activity opened = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class),
					screen).setup().get();
			// R.id.logo works as the back arrow on each screen, so a tap must finish the activity.
			opened.findViewById(R.id.logo).performClick();
			assertTrue(opened.isFinishing());
		}
		// BrowserActivity is not reached from the menu, so it is built directly with a URL extra
		// to check its back arrow as well.
		Activity browser = Robolectric.buildActivity(BrowserActivity.class,
				new Intent().putExtra("URL", "http://news.example")).setup().get();
		browser.findViewById(R.id.logo).performClick();
		assertTrue(browser.isFinishing());
	}
}
