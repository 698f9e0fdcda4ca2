// Stand-in for the Baidu map SDK's Projection: a linear mapping between map points and view pixels around the centre.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	// pixels per microdegree: the whole 360° is 256 * 2^zoom pixels wide
	static double scale(int zoom) {
		return 256.0 * Math.pow(2, zoom) / 360e6;
	}

	/**
	 * Latitude is scaled linearly, like longitude, whereas the SDK projects with Mercator.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint c = mapView.getMapCenter();
		double s = scale(mapView.getZoomLevel());
		out.x = (int) Math.round(width() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) * s);
		out.y = (int) Math.round(height() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double s = scale(mapView.getZoomLevel());
		int lon = (int) Math.round(c.getLongitudeE6() + (x - width() / 2.0) / s);
		int lat = (int) Math.round(c.getLatitudeE6() - (y - height() / 2.0) / s);
		return new GeoPoint(lat, lon);
	}

	// until its first layout the map is taken to fill the screen
	private int width() {
		return mapView.getWidth() > 0 ? mapView.getWidth() : mapView.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return mapView.getHeight() > 0 ? mapView.getHeight() : mapView.getResources().getDisplayMetrics().heightPixels;
	}
}
