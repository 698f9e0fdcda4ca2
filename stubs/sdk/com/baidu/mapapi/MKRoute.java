// Stand-in for the Baidu map SDK's MKRoute: a straight route of one step between two points.
package com.baidu.mapapi;

public class MKRoute {
	final GeoPoint start;
	final GeoPoint end;
	private final int distance;
	private final MKStep step;

	MKRoute(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
		// haversine distance in metres
		double lat1 = Math.toRadians(start.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(end.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((end.getLongitudeE6() - start.getLongitudeE6()) / 1E6);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// This is the great-circle distance between the two end points, where the SDK gives the
		// distance travelled along the route.
		distance = (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
		step = new MKStep("直行" + distance + "米到达终点");
	}

	public int getDistance() {
		return distance;
	}

	public int getNumSteps() {
		return 1;
	}

	public MKStep getStep(int index) {
		return step;
	}
}
