// Stand-in for the Baidu map SDK's MKMapViewListener: told when the map has moved.
package com.baidu.mapapi;

public interface MKMapViewListener {
	void onMapMoveFinish();
}
