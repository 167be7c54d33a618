// Stand-in for the map SDK's Geocoder: hands reverse lookups on to android.location.Geocoder.
package com.mapabc.mapapi;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;

public class Geocoder {
	private final android.location.Geocoder geocoder;

	public Geocoder(Context context) {
		geocoder = new android.location.Geocoder(context);
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return geocoder.getFromLocation(latitude, longitude, maxResults);
	}
}
