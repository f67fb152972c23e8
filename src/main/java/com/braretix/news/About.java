/*
 * Shows the about screen with the back-style header and no refresh button. Its link handlers open
 * pages in BrowserActivity through the "URL" extra that activity reads, and sharing sends the
 * store page to a system chooser.
 */
package com.braretix.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class About extends BaseActivity {

	private static final String MARKETPAGE = "https://play.google.com/store/apps/details?id=com.braretix.news";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		// Both helpers look up header views, so they must run after setContentView.
		changeBack();
		hideRefresh();

		TextView TVEmail = (TextView) findViewById(R.id.TVEmail);
		// Turns any address, link or phone number in the text into a tappable link.
		Linkify.addLinks(TVEmail, Linkify.ALL);
	}
	@Override
    public void btnRefreshClick(View v) {
    }
	@Override
	public void btnHomeClick(View v) {
		finish();
	}
	
	@Override
	public void btnShareClick(View v) {
	}
	@Override
	public void btnExternalClick(View v) {
	}

	/**
	 * Passes the store page as plain text through a chooser, so the user picks the target app each
	 * time.
	 */
	public void ShareClick(View v) {		
	    Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_TEXT, MARKETPAGE);
	    sendIntent.setType("text/plain");
	    startActivity(Intent.createChooser(sendIntent, "Share with"));
	}
	
	public void RoobotClick(View v) {
		Intent browserIntent = new Intent(About.this, BrowserActivity.class);
		browserIntent.putExtra("URL", "http://www.developer.example");
		startActivityForResult(browserIntent, 2);
	}
	
	public void FarooClick(View v) {
		Intent browserIntent = new Intent(About.this, BrowserActivity.class);
		browserIntent.putExtra("URL", "http://www.faroo.com");
		startActivityForResult(browserIntent, 2);
	}
}
