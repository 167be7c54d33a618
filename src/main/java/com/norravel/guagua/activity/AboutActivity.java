/*
 * Shows a bundled HTML about page in a web view, under a top bar whose background follows the
 * chosen skin. The skin is applied once the layout is set in onCreate, and again in onRestart, so
 * a skin changed on another screen shows when the user comes back.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.norravel.guagua.R;
import com.norravel.guagua.tool.PreferencesStore;

public class AboutActivity extends Activity {
	private LinearLayout topBar;

	/**
	 * Skin 0 gets the default bar, 1 gets the "_i" bar, and any other value gets the "_ii" bar.
	 */
	private void applyTheme() {
		int theme = PreferencesStore.getSkinSelectItem();
		if (theme == 0) {
			topBar.setBackgroundResource(R.drawable.bar_top);
		} else {
			topBar.setBackgroundResource((theme == 1) ? R.drawable.bar_top_i
					: R.drawable.bar_top_ii);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.about_guagua);
		topBar = (LinearLayout) findViewById(R.id.about_bar_top);

		String url = "file:///android_asset/about.html";
		WebView webView = (WebView) this.findViewById(R.id.webView1);
		webView.loadUrl(url);

		applyTheme();
	}

	@Override
	protected void onRestart() {
		applyTheme();
		super.onRestart();
	}
}
