// Stand-in for the Baidu map SDK's TransitOverlay: draws a transit plan's route like a RouteOverlay.
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends RouteOverlay {

	public TransitOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		route = plan.route;
	}
}
