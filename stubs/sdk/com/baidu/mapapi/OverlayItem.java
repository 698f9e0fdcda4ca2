// Stand-in for the Baidu map SDK's OverlayItem: one marker's point.
package com.baidu.mapapi;

public class OverlayItem {
	private final GeoPoint point;

	/**
	 * The title and snippet are dropped here, while the SDK keeps them on the item.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
