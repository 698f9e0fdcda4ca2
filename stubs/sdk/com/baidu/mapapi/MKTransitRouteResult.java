// Stand-in for the Baidu map SDK's MKTransitRouteResult: the answer to a transit search, one plan.
package com.baidu.mapapi;

public class MKTransitRouteResult {
	private final MKTransitRoutePlan plan;

	MKTransitRouteResult(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plan;
	}
}
