// Stand-in for the map SDK's RouteOverlay: adding it to a map draws nothing.
package com.mapabc.mapapi;

public class RouteOverlay {
	public RouteOverlay(MapActivity activity, Route route) {
	}

	public void addToMap(MapView map) {
	}

	public boolean removeFromMap(MapView map) {
		return true;
	}

	public void enableDrag(boolean on) {
	}

	public void enablePopup(boolean on) {
	}
}
