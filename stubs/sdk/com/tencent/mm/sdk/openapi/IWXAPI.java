// Stand-in for the WeChat SDK's IWXAPI: registers the app and sends share requests.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
