/*
 * Process-wide device values that LoadingActivity.initSystemSetting fills and its login request
 * reads, plus boolean first-use guide flags stored in the same preferences file as the saved
 * login.
 */
package com.lorbevex;

import android.content.Context;

public class C_SYSTEM_SETTING {

	// 机器唯一值
	public static String IMEI;
	// 手机型号
	public static String MODEL;
	// 屏幕的像素宽高，数字文本
	public static String SCREENWIDTH;
	public static String SCREENHEIGHT;

	/**
	 * First-use guide flags, kept in the LoadingActivity preferences file; unset means not shown yet.
	 */
	public static boolean getShowGuide(Context context, String key) {
		return context.getSharedPreferences(LoadingActivity.SP_FILE_NAME, Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}

	/**
	 * commit() writes synchronously, so the flag is already stored when this returns.
	 */
	public static void saveShowGuide(Context context, String key, boolean show) {
		context.getSharedPreferences(LoadingActivity.SP_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(key, show).commit();
	}
}
