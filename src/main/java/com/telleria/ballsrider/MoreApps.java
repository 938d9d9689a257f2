/*
 * On creation, inflates the moreapps layout and loads the bundled HTML page into its web view;
 * LevelCompleteTest starts it from the last level's Next button.
 */
package com.telleria.ballsrider;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page of the maker's other games, shipped as assets/moreapps.html. */
public class MoreApps extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreapps);
		WebView webview = findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/moreapps.html");
	}
}
