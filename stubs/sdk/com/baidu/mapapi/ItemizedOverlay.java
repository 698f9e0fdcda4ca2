// Stand-in for the Baidu map SDK's ItemizedOverlay: markers for the items the subclass creates, with tap hit-testing.
package com.baidu.mapapi;

import java.util.ArrayList;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			items.add(createItem(i));
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point at = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			if (marker.getBounds().contains(tap.x - at.x, tap.y - at.y))
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point at = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
