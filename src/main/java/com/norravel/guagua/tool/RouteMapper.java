/*
 * Plans a route between two map points, frames both points in the map view and draws the first
 * route found as an overlay. planRoute remembers the last endpoints it was given and derives a
 * zoom level from their east-west and north-south spans. It then centres the view on their
 * midpoint, asks the map library for routes and replaces any earlier overlay.
 */
package com.norravel.guagua.tool;

import android.util.DisplayMetrics;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Route;
import com.mapabc.mapapi.Route.FromAndTo;
import com.mapabc.mapapi.RouteOverlay;

import java.io.IOException;
import java.util.List;

public final class RouteMapper
{
  private final MapActivity mapActivity;
  private final MapView mapView;
  private final MapController mapController;
  private final int routeMode;
  private FromAndTo routeQuery;
  private List routes;
  private Route route;
  private RouteOverlay routeOverlay;
  private final DisplayMetrics displayMetrics;
  private GeoPoint startPoint = null;
  private GeoPoint endPoint = null;

  public RouteMapper(MapActivity mapActivity, MapView mapView)
  {
      this.mapActivity = mapActivity;
      this.mapView = mapView;
      this.routeMode = 23;
      this.displayMetrics = new DisplayMetrics();
      // Screen size in pixels is read once here and used for every later zoom calculation.
      this.mapActivity.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
      this.mapView.setBuiltInZoomControls(true);
      this.mapController = this.mapView.getController();
  }

  // Zoom level at which the given distance fits into size pixels; 40076000 is the earth's circumference in metres.
  private static int zoomFor(int size, double dist)
  {
      // Example: size 480 and dist 1000 give log2(480 * 40076000 / 256000) ≈ 16.2, which truncates
      // to 16, plus 1 = 17; zero distance gives 18.
      return dist == 0.0D ? 18 : 1 + (int) (Math.log(size * 40076000L / (256 * dist)) / Math.log(2));
  }

  // Approximate distance in metres, using fixed metres per degree of longitude and latitude.
  private static double distanceMeters(double y1, double x1, double y2, double x2)
  {
      double deltaLon = Math.abs((x1 - x2) * 102834.74258026089 );
      double deltaLat = Math.abs((y1 - y2) *  111712.69150641056 );
      return Math.sqrt(deltaLon * deltaLon + deltaLat * deltaLat);
  }

  public final long planRoute(GeoPoint start, GeoPoint end)
  {
      // A null argument keeps the endpoint from an earlier call, so one end can be moved alone;
      // without both endpoints the method returns 0.
      if(start != null)
          startPoint = start;
      if(end != null)
          endPoint = end;
      if(startPoint == null ||  endPoint == null)
          return 0L;
      // Measures the span along longitude only, at the start latitude, and on the next line along
      // latitude only, so each span can be fitted to one screen dimension.
      double longMetres = distanceMeters((double) startPoint.getLatitudeE6() / 1000000D, (double) startPoint.getLongitudeE6() / 1000000D, (double) startPoint.getLatitudeE6() / 1000000D, (double) endPoint.getLongitudeE6() / 1000000D);
      double latMetres = distanceMeters((double) startPoint.getLatitudeE6() / 1000000D, (double) startPoint.getLongitudeE6() / 1000000D, (double) endPoint.getLatitudeE6() / 1000000D, (double) startPoint.getLongitudeE6() / 1000000D);
      // The width fits the east-west span and half the height fits the north-south span; taking
      // the smaller zoom shows both.
      int zoom = Math.min(zoomFor(displayMetrics.widthPixels, longMetres), zoomFor(displayMetrics.heightPixels / 2, latMetres));
      routeQuery = new FromAndTo(startPoint, endPoint,0);
      mapController.setCenter(new GeoPoint((startPoint.getLatitudeE6() + endPoint.getLatitudeE6()) / 2, (startPoint.getLongitudeE6() + endPoint.getLongitudeE6()) / 2));
      mapController.setZoom(zoom);
      try {
          
          routes = Route.calculateRoute(mapActivity, routeQuery, routeMode);
  
          // The previous route overlay is taken off the map and all overlays are cleared before a
          // new one is drawn.
          if(routeOverlay != null) {
	          routeOverlay.removeFromMap(mapView);
	          mapView.getOverlays().clear();
          }
          if(routes.size() > 0) {
	          route = (Route)routes.get(0);
	          routeOverlay = new RouteOverlay(mapActivity,route);
	          routeOverlay.addToMap(mapView);
              mapView.getOverlays().add(routeOverlay);
              mapView.removeAllViews();
              routeOverlay.enableDrag(false);
              routeOverlay.enablePopup(false);
	          return route.getLength();
          }
          
      }
      catch (IOException e) {
      	e.printStackTrace();
      }
      // Reached when no route is found or the route request throws IOException.
      return 0L;
  }
}
