// Stand-in for the Baidu map SDK's BMapManager: the map engine handle; there is no engine, so every call succeeds; it lends its Context to MKSearch.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	/**
	 * The key is never checked here, unlike the SDK, which reports a bad key through
	 * onGetPermissionState.
	 */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
