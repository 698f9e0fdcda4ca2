/*
 * Sets up process-wide services once per start: an optional server address, the map manager and a
 * registered IWXAPI instance, plus headBitmap for handing an edited avatar between screens.
 */
package com.lorbevex;

import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.mapapi.BMapManager;
import com.lorbevex.data.HttpConnect;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class lorbevexApplication extends Application {

	private static final String BMAP_KEY = "YOUR_BAIDU_MAP_KEY";
	private static final String WX_APP_ID = "YOUR_WEIXIN_APP_ID";

	public BMapManager mBMapMan = null;
	public IWXAPI api;
	// 编辑资料时传递的头像
	public Bitmap headBitmap = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The server's address comes from the setting lorbevex.server when it is given.
		String host = System.getProperty("lorbevex.server");
		// Without the property the HttpConnect defaults stay. With host h, baseUrl becomes
		// h/index.php? and baseBBSUrl becomes h/yue_api.php?.
		if (host != null) {
			HttpConnect.host = host;
			HttpConnect.baseUrl = host + "/index.php?";
			HttpConnect.baseBBSUrl = host + "/yue_api.php?";
		}

		mBMapMan = new BMapManager(this);
		mBMapMan.init(BMAP_KEY, null);

		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.registerApp(WX_APP_ID);
	}
}
