// Stand-in for the map SDK's route query Route.FromAndTo; top-level because callers import it as Route$FromAndTo.
package com.mapabc.mapapi;

public class Route$FromAndTo {
	final GeoPoint from;
	final GeoPoint to;

	public Route$FromAndTo(GeoPoint from, GeoPoint to, int mode) {
		this.from = from;
		this.to = to;
	}
}
