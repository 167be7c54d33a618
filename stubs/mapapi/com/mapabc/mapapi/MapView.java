// Stand-in for the map SDK's MapView: an empty FrameLayout holding its controller and overlay list; draws no map.
package com.mapabc.mapapi;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final MapController controller = new MapController();
	private final List<Object> overlays = new ArrayList<Object>();

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public List<Object> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}
}
