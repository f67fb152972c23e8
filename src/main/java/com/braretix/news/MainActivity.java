package com.braretix.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.braretix.object.News;
import com.braretix.weather.Toolkit;

import java.util.ArrayList;

/**
 * Launcher screen: the trending feed in an expandable list, each item's related news as its
 * children, narrowed by the search field.
 */
public class MainActivity extends BaseActivity {

	UserManager um = null;
	ExpandableListView newsList = null;
	MultiNewsAdapter adapter = null;
	EditText search = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		um = new UserManager(MainActivity.this);

		Settings.createDirectory(Settings.getMediaDir());
		Settings.createDirectory(Settings.getTempPicDir());
		Utils.checkAndClearOldFiles(um.getRenevalTime());
		startService(new Intent(this, NewsService.class));

		newsList = (ExpandableListView) findViewById(R.id.newsList);
		newsList.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent browserIntent = new Intent(MainActivity.this, BrowserActivity.class);
				browserIntent.putExtra("URL", adapter.getChild(groupPosition, childPosition).getUrl());
				startActivity(browserIntent);
				return true;
			}
		});

		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Nothing to narrow until the first load has filled the list.
				if (adapter != null)
					adapter.getFilter().filter(s);
			}
		});

		loadNews();
	}

	/**
	 * The same trending feed the widget reads, as many items as the "number of news" setting.
	 */
	void loadNews() {
		new DownloadNews().execute("http://www.faroo.com/api?q=&start=1&length="
				+ Integer.toString(um.getNumberOfNewsToFetch()) + "&l=en&src=news&rlength=5&f=json");
	}

	private class DownloadNews extends AsyncTask<String, Void, ArrayList<News>> {
		@Override
		protected ArrayList<News> doInBackground(String... params) {
			ArrayList<News> news = Utils.parseJSONNewsFaroo(Toolkit.getWebContent(params[0]));
			// Faroo items carry no category, and the search filter reads one from every item.
			String topic = um.getLastAccessTopic();
			for (News n : news)
				n.setCategory(topic);
			return news;
		}

		@Override
		protected void onPostExecute(ArrayList<News> result) {
			adapter = new MultiNewsAdapter(MainActivity.this, result);
			newsList.setAdapter(adapter);
			// A reload keeps the query typed before it.
			if (search.length() > 0)
				adapter.getFilter().filter(search.getText());
		}
	}

	@Override
	public void btnRefreshClick(View v) {
		loadNews();
	}

	@Override
	public void btnHomeClick(View v) {
	}

	@Override
	public void btnShareClick(View v) {
	}

	@Override
	public void btnExternalClick(View v) {
	}
}
