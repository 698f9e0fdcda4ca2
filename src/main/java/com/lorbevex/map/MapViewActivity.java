/*
 * Baidu map activity base that reports that no route is displayed.
 */
package com.lorbevex.map;

import com.baidu.mapapi.MapActivity;

public class MapViewActivity extends MapActivity {

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
