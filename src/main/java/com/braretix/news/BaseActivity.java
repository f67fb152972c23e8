/*
 * Supplies the shared header behaviour for the app's screens: a popup menu built once in onCreate,
 * helpers that hide or show header buttons, and handlers that open the about and settings screens.
 * Subclasses set their own layout after calling super.onCreate and only then use the helpers,
 * since each looks its button up in that layout. The four abstract handlers make every concrete
 * screen define refresh, home, share and external actions.
 */
package com.braretix.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

public abstract class BaseActivity extends Activity {
	
	private View popupView = null;
    private PopupWindow popupWindow = null;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // With a null parent the inflated root gets no layout params, so the popup size comes from
        // the WRAP_CONTENT values passed next.
        popupView = inflater.inflate(R.layout.popup_menu, null);
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
	}
	@Override
	protected void onDestroy() {
		// A popup still showing would leak this activity's window.
		popupWindow.dismiss();
		super.onDestroy();
	}
    public void changeBack() {
        ImageView imageView = (ImageView) findViewById(R.id.logo);
        imageView.setImageResource(R.drawable.back);
        Button button = (Button) findViewById(R.id.settingsButton);
        button.setVisibility(View.GONE);
    }
    
	public void hideRefresh() {
		Button button = (Button) findViewById(R.id.refresh);
		button.setVisibility(View.GONE);
	}
	
	public void shareVisibility(int vis) {
		Button button = (Button) findViewById(R.id.shareButton);
		button.setVisibility(vis);
	}
	
	public void externalVisibility(int vis) {
		Button button = (Button) findViewById(R.id.externalButton);
		button.setVisibility(vis);
	}
	
	public abstract void btnRefreshClick(View v);
    public abstract void btnHomeClick(View v);
	public abstract void btnShareClick(View v);
	public abstract void btnExternalClick(View v);
	
	/**
	 * Toggles the menu; when opened it hangs below the tapped view, shifted 25 pixels left.
	 */
	public void btnMenuClick(View v) {
		if(popupWindow.isShowing()) {
			popupWindow.dismiss();
        } else {
        	popupWindow.showAsDropDown(v, -25, 0);
        }
	}
	
	/**
	 * Closes the menu first so it is not left open over this screen when the user comes back.
	 */
	public void btnAboutClick(View v) {
		if(popupWindow.isShowing()) {
			popupWindow.dismiss();
        }
		
		Intent i = new Intent(this, About.class);
        startActivityForResult(i, 3);
	}
	public void btnSettingsClick(View v) {
		if(popupWindow.isShowing()) {
			popupWindow.dismiss();
        }
        Intent i = new Intent(this,SettingsActivity.class);
        startActivityForResult(i, 3);
	}
}
