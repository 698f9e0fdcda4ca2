// Stand-in for the Baidu map SDK's MKSearch: answers on the main thread from the points it is given (a straight one-step route) and from Android's Geocoder.
package com.baidu.mapapi;

import java.io.IOException;
import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private BMapManager manager;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	/**
	 * The city arguments are ignored and only each node's pt is used, unlike the SDK, which can
	 * also resolve a node by its name within the city.
	 */
	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKTransitRouteResult result = new MKTransitRouteResult(new MKTransitRoutePlan(new MKRoute(start.pt, end.pt)));
		handler.post(new Runnable() {
			public void run() {
				// Every route search reports error 0 here, because nothing is looked up that could
				// fail.
				listener.onGetTransitRouteResult(result, 0);
			}
		});
	}

	public void walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKWalkingRouteResult result = new MKWalkingRouteResult(start, new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		handler.post(new Runnable() {
			public void run() {
				listener.onGetWalkingRouteResult(result, 0);
			}
		});
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start, new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		handler.post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
	}

	public void reverseGeocode(GeoPoint point) {
		MKAddrInfo info = null;
		try {
			List<Address> list = new Geocoder(manager.context).getFromLocation(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
			if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
				info = new MKAddrInfo();
				info.strAddr = list.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
		}
		final MKAddrInfo result = info;
		handler.post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(result, result == null ? 1 : 0);
			}
		});
	}
}
