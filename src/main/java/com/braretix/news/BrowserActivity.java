/*
 * Shows a web page inside the app: onCreate reads the "URL" extra, loads it in a WebView, adds a
 * banner ad and sets zoom, JavaScript and no-cache options. BrowserWebViewClient keeps followed
 * links in the same WebView and swaps it with a progress bar while each page loads. The refresh,
 * share and external buttons, made visible here, all act on lastURL. Back steps through page
 * history before leaving the screen.
 */
package com.braretix.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class BrowserActivity extends BaseActivity {
    /**
     * Exposed to page script as "Android", so a page can call Android.closeMyActivity() to finish
     * this screen.
     */
    public class JavaScriptInterface {
        Context mContext;
 
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        /** Closes the browser activity when called from page script. */
        @JavascriptInterface
        public void closeMyActivity() {
            finish();
        }
    }
	
	WebView browser = null;
	ProgressBar progressBar = null;
	
	/**
	 * Set only in onCreate, so it keeps the starting address even after the user follows links.
	 */
	String lastURL = "";
	AdView adView = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser);
        changeBack();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		Intent intent=getIntent();	
		String link = intent.getStringExtra("URL");
		
		browser = (WebView) findViewById(R.id.webView);
		
		// Registered only from API 17, where script can reach just the methods marked
		// @JavascriptInterface.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			browser.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		}

		browser.loadUrl(link);
		lastURL=link;
		
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");			
		LinearLayout layout = (LinearLayout) findViewById(R.id.LLAd);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();				
		adView.loadAd(adRequest);
		
		WebSettings webSettings = browser.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		// Each load skips the cache and fetches from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			browser.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		
		browser.setWebViewClient(new BrowserWebViewClient());
		browser.setWebChromeClient(new WebChromeClient());
		
		shareVisibility(View.VISIBLE);
		externalVisibility(View.VISIBLE);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; with none left it falls through to the default
        // handling, which leaves the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack()) {
            browser.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
    protected void onStart(){
        super.onStart();
    }
	@Override
    protected void onStop(){
       super.onStop();
    }
	private class BrowserWebViewClient extends WebViewClient {
		/**
		 * Returning true after loading the link here keeps navigation in this WebView instead of
		 * handing the URL to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The page stays hidden until onPageFinished shows it again and hides the progress
			// bar.
			view.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
        public void onPageFinished(WebView view, String url) {
			view.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void btnRefreshClick(View v) {
		browser.loadUrl(lastURL);
	}
	@Override
	public void btnHomeClick(View v) {
		finish();
	}
	
	@Override
	public void btnShareClick(View v) {
		Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_TEXT, lastURL);
	    sendIntent.setType("text/plain");
	    startActivity(Intent.createChooser(sendIntent, "Share with"));
	}
	@Override
	public void btnExternalClick(View v) {
		// Hands the address to whichever app handles viewing it, usually an external browser.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lastURL));
		startActivityForResult(browserIntent, 34);
	}
	@Override
	public void onDestroy() {
		// Frees the ad view's resources before the activity goes away.
		if (adView != null) adView.destroy();
		super.onDestroy();
	}
}
