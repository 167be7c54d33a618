/*
 * A LocationListener that turns each position fix into a Handler message. start and stop bracket
 * the updates, and because this one listener object is registered with every provider, a single
 * removeUpdates in stop ends all of them.
 */
package com.norravel.guagua.tool;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import com.mapabc.mapapi.MapView;
import com.norravel.guagua.activity.MsgActivity;

/**
 * Follows the own position while started: every fix goes to the handler as message 2 with the
 * Location as obj. The map view is taken but not needed for tracking.
 */
public final class LocationTracker implements LocationListener {
    private final LocationManager locationManager;
    private final Handler handler;

    public LocationTracker(MsgActivity activity, Handler handler, MapView mapView) {
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.handler = handler;
    }

    /**
     * Asks every present provider of GPS and network for updates, delivered on the handler's
     * thread.
     */
    public final void start() {
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            // getProvider returns null for a provider the device lacks, and that provider is
            // skipped, so start requests nothing when neither provider exists.
            if (locationManager.getProvider(provider) != null) {
                // A 5000 ms minimum interval and a 10 m minimum distance limit how often fixes
                // arrive; both providers report to the same listener.
                locationManager.requestLocationUpdates(provider, 5000L, 10f, this, handler.getLooper());
            }
        }
    }

    public final void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Callbacks already run on the handler's looper, so this only queues the fix for
        // handleMessage, as message 2.
        handler.sendMessage(handler.obtainMessage(2, location));
    }
}
