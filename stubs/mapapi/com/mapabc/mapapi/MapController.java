// Stand-in for the map SDK's MapController: takes the centre and zoom; no map is drawn.
package com.mapabc.mapapi;

public class MapController {
	public void setCenter(GeoPoint point) {
	}

	public int setZoom(int level) {
		return level;
	}
}
