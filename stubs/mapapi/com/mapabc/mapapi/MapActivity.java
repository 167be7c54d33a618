// Stand-in for the map SDK's MapActivity (vendor jar not available): a plain Activity.
package com.mapabc.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed() {
		return false;
	}
}
