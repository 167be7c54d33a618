// Stand-in for the map SDK's Route and its query Route.FromAndTo: the straight line between the
// query's points, measured by android.location.Location.distanceBetween; no routing service is asked.
package com.mapabc.mapapi;

import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Route {
	public static class FromAndTo {
		final GeoPoint from;
		final GeoPoint to;

		public FromAndTo(GeoPoint from, GeoPoint to, int mode) {
			this.from = from;
			this.to = to;
		}
	}

	private final int length;

	private Route(int length) {
		this.length = length;
	}

	public static List<Route> calculateRoute(MapActivity activity, FromAndTo query, int mode) throws IOException {
		float[] result = new float[1];
		Location.distanceBetween(query.from.getLatitudeE6() / 1E6, query.from.getLongitudeE6() / 1E6,
				query.to.getLatitudeE6() / 1E6, query.to.getLongitudeE6() / 1E6, result);
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(Math.round(result[0])));
		return routes;
	}

	public int getLength() {
		return length;
	}
}
