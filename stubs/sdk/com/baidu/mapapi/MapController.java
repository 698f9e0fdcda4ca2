// Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView.
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point);
	}

	/**
	 * The map jumps at once, just as with setCenter, unlike the SDK, which animates the move.
	 */
	public void animateTo(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void setZoom(int zoom) {
		mapView.setZoomLevel(zoom);
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = mapView.getWidth();
		int h = mapView.getHeight();
		if (w == 0 || h == 0)
			return;
		// the closest zoom at which both spans fit on the view
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (lonSpanE6 * Projection.scale(zoom) > w || latSpanE6 * Projection.scale(zoom) > h))
			zoom--;
		mapView.setZoomLevel(zoom);
	}
}
