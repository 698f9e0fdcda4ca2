// Stand-in for the WeChat SDK's IWXAPI implementation: there is no WeChat, so it keeps the last request sent for anyone to see and reports it sent.
package com.tencent.mm.sdk.openapi;

public class WXAPIImpl implements IWXAPI {
	public SendMessageToWX.Req lastReq;

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		lastReq = req;
		return true;
	}
}
