// Stand-in for the Baidu map SDK's MyLocationOverlay: shows the last location Android's LocationManager knows (GPS, else network).
package com.baidu.mapapi;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final ArrayList<Runnable> firstFix = new ArrayList<Runnable>();
	private GeoPoint myLocation;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	/**
	 * The last known fix is read once and no updates are ever requested, unlike the SDK, which
	 * keeps tracking the location while it is enabled.
	 */
	public void enableMyLocation() {
		enabled = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (l == null)
			l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (l == null)
			return;
		myLocation = new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));
		for (Runnable r : firstFix)
			post(r);
		firstFix.clear();
	}

	public void disableMyLocation() {
		enabled = false;
	}

	/**
	 * The body is empty, so no compass is shown, unlike the SDK.
	 */
	public void enableCompass() {
	}

	public void disableCompass() {
	}

	public void runOnFirstFix(Runnable runnable) {
		if (myLocation != null)
			post(runnable);
		else
			firstFix.add(runnable);
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	private void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!enabled || myLocation == null)
			return;
		Point p = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF3377FF);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
