// Stand-in for the Baidu map SDK's MKTransitRoutePlan: a transit plan holding one route.
package com.baidu.mapapi;

public class MKTransitRoutePlan {
	final MKRoute route;

	MKTransitRoutePlan(MKRoute route) {
		this.route = route;
	}
}
