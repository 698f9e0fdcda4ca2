/*
 * Writes login and city-change events to the debug log through VKLog.all, tagged UserBehaviorData.
 */
package com.lorbevex;

import com.lorbevex.data.UserInfo;

// 统计
public class UserBehaviorData {

	public static void submitCountLog() {
		VKLog.all("UserBehaviorData", "login:" + UserInfo.getUserName());
	}

	public static void submitCountChangeCity(String cityName) {
		VKLog.all("UserBehaviorData", "changeCity:" + cityName);
	}
}
