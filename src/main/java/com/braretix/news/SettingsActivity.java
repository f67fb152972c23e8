/*
 * Settings screen with two seek bars and two cache-clearing buttons. Each bar maps its 0–100
 * progress to a stored value: news count 10–100 and fetch interval 5–120. Each value is written
 * through UserManager on every progress change, and its label is updated at the same time. The
 * buttons delete cached image data and cached news JSON files. Of the toolbar buttons, home
 * finishes the activity and the rest do nothing.
 */
package com.braretix.news;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.image.FileCache;

import java.io.File;

public class SettingsActivity extends BaseActivity {

	/**
	 * Created in onCreate; the seek listener writes through it, so it must be set before any
	 * progress change arrives.
	 */
	UserManager um = null;

	TextView numberOfNews;
	TextView timeOfNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		um = new UserManager(SettingsActivity.this);

		changeBack();
		hideRefresh();

		SeekBar numberOfNewsSBar = (SeekBar) findViewById(R.id.seekBarNewsNumber);
		numberOfNewsSBar.setMax(0);
		numberOfNewsSBar.setMax(100);
		// The default count of 20 maps to progress (20-10)/0.9 = 11.1, truncated to 11.
		numberOfNewsSBar.setProgress(calculateProgressFromNewsNumber(um.getNumberOfNewsToFetch()));
		// The listener is attached after setProgress, so positioning the bar from the stored value
		// does not trigger onProgressChanged and write it back.
		numberOfNewsSBar.setOnSeekBarChangeListener(seekListener);

		numberOfNews = (TextView) findViewById(R.id.TVNumberNews);
		numberOfNews.setText(Integer.toString(um.getNumberOfNewsToFetch()));

		SeekBar timeOfNewsSBar = (SeekBar) findViewById(R.id.seekBarNewsTime);
		timeOfNewsSBar.setMax(0);
		timeOfNewsSBar.setMax(100);
		// The default interval of 60 maps to progress (60-5)/1.15 = 47.8, truncated to 47.
		timeOfNewsSBar.setProgress(calculateProgressFromNewsTime(um.getTimeToFetch()));
		timeOfNewsSBar.setOnSeekBarChangeListener(seekListener);

		timeOfNews = (TextView) findViewById(R.id.TVTimeNews);
		timeOfNews.setText(Integer.toString(um.getTimeToFetch()));
	}

	/**
	 * Any exception while clearing the image cache is turned into a short toast instead of
	 * propagating.
	 */
	public void deleteImage(View v) {
		try {
			FileCache fc = new FileCache(SettingsActivity.this);
			fc.clear();
		} catch (Exception e) {
			Toast.makeText(this, "Error while deleting image data.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Removes only files whose names end in _news.json from the media directory and leaves other
	 * files alone; if the path is not a directory nothing happens.
	 */
	public void deleteText(View v) {
		try {
			File dir = new File(Settings.getMediaDir());
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {

					if (children[i].endsWith("_news.json")) {
						new File(dir, children[i]).delete();
					}
				}
			}

		} catch (Exception e) {
			Toast.makeText(this, "Error while deleting text data.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void btnHomeClick(View v) {
		finish();
	}

	@Override
	public void btnShareClick(View v) {
	}

	@Override
	public void btnRefreshClick(View v) {
	}

	@Override
	public void btnExternalClick(View v) {
	}
	
	/**
	 * Progress 50 gives 0.9*50+10 = 55; the ends map 0 to 10 and 100 to 100.
	 */
	public int calculateNewsNumberFromProgress(int progress){
		//progress <0, 100> -> news <10,100>
		return (int) (0.9*progress + 10);
	}
	
	public int calculateProgressFromNewsNumber(int number){
		//news <10,100> -> progress <0,100>
		return (int) ((number-10)/0.9); //(number-10) because of minimum
	}
	
/**
 * Integer arithmetic: progress 50 gives 5 + 5750/100 = 5 + 57 = 62; 0 gives 5 and 100 gives 120.
 */
public int calculateNewsTimeFromProgress(int progress){
		
		//X=5+(Y)*1.15
		//X <5, 120> -> news, Y <0, 100> -> progress
	
		return 5 + 115*progress/100;
	}
	
	public int calculateProgressFromNewsTime(int number){
		//number <5, 120> -> progress <0, 100>
		return (int) ((number-5)/1.15);
	}

	private OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (seekBar.getId() == R.id.seekBarNewsNumber) {
				um.setNumberOfNewsToFetch(calculateNewsNumberFromProgress(progress));
				numberOfNews.setText(Integer.toString(calculateNewsNumberFromProgress(progress)));				
			} else if (seekBar.getId() == R.id.seekBarNewsTime) {
				um.setTimeToFetch(calculateNewsTimeFromProgress(progress));
				timeOfNews.setText(Integer.toString(calculateNewsTimeFromProgress(progress)));				
			}
		}
	};
}
