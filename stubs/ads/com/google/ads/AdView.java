package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad library's banner view (ads are not rebuilt here): an empty view that loads
 * and shows no ad.
 */
public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
