/*
 * Runs the startup sequence and then hands over to TabChange. Two threads feed one main-thread
 * Handler. The location callback posts MSG_LOCATION whenever a fix arrives. A background thread
 * loads the cache, network state, city list and server version, then posts MSG_LOADED. The handler
 * then runs the version check, which either shows an update dialog or starts a second thread. That
 * thread loads the city's category list and tries the saved login, then posts MSG_DONE to open the
 * tab screen. Login data, flags and the newest version are shared through static fields here and
 * in C_SYSTEM_SETTING.
 */
package com.lorbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;

import com.lorbevex.activitytab.MyLorbeVexActivity;
import com.lorbevex.activitytab.TodayActivity;
import com.lorbevex.cache.VKShareCache;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;
import com.lorbevex.map.InitLocation;

import java.util.HashMap;

/**
 * Splash screen: fills the system settings, starts the caches and the location, loads the city
 * list, checks for a new version and logs in again with the saved account, then opens TabChange.
 */
public class LoadingActivity extends Activity {

	// 保存登录信息的文件及其键
	public static String SP_FILE_NAME = "lorbevex_setting";
	/**
	 * Keys inside SP_FILE_NAME. When isLogNextTime is true, autoLogin uses them. A non-empty
	 * logFrom selects the openid/access_token/expires_in login; otherwise nameSp and passwordSp
	 * are used.
	 */
	public static String isLogNextTime = "isLogNextTime";
	public static String nameSp = "nameSp";
	public static String passwordSp = "passwordSp";
	public static String logFrom = "logFrom";
	public static String openid = "openid";
	public static String access_token = "access_token";
	public static String expires_in = "expires_in";

	// 服务器上的新版本，由HttpConnect.getNewVersion写入
	public static int newVerCode = 0;
	public static String newVerName = "";
	// 更新下载中
	public static boolean isStop = false;

	/**
	 * MSG_LOCATION may arrive before or after MSG_LOADED. MSG_DONE is sent only by loadUserData.
	 */
	private static final int MSG_LOCATION = 1;
	private static final int MSG_LOADED = 2;
	private static final int MSG_DONE = 3;

	/**
	 * Built while the activity is constructed on the main thread, so it is bound to that looper.
	 * The worker threads only send message codes, and all dialog and activity work happens here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOCATION:
				setLocCity();
				break;
			case MSG_LOADED:
				// The fix may have come before the city list, so the city is looked up again.
				if (CityList.isGetLocCity) {
					setLocCity();
				}
				// Either shows the update dialog or goes straight to loadUserData; only the latter
				// leads to MSG_DONE.
				checkVersion();
				break;
			case MSG_DONE:
				startActivity(new Intent(LoadingActivity.this, TabChange.class));
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);

		initSystemSetting();

		HttpConnect.startResponseService(getApplicationContext());

		// The listener may fire more than once and on any thread, so it only posts a message.
		InitLocation.getInstance(getApplicationContext()).startLocation(
				new InitLocation.LocationListener() {
			public void locationComplete(Location locInfo) {
				mHandler.sendEmptyMessage(MSG_LOCATION);
			}
		});

		// These calls run one after another, so getNewVersion has filled newVerCode before
		// MSG_LOADED reaches checkVersion.
		new Thread() {
			public void run() {
				// The cached replies are read below, so the cache is loaded first, on this thread.
				VKShareCache.getInstance().initEnviroment();
				HttpConnect.checkNetworkInfo(LoadingActivity.this);
				CityList.initCacheCityList();
				HttpConnect.getCityList();
				HttpConnect.getNewVersion();
				mHandler.sendEmptyMessage(MSG_LOADED);
			}
		}.start();
	}

	/**
	 * The device id is tried first. If that call throws, the exception is logged and the
	 * ANDROID_ID fallback applies when the value is still null. A fixed string is the last resort,
	 * so only_id is never null.
	 */
	private void initSystemSetting() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			C_SYSTEM_SETTING.IMEI = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (C_SYSTEM_SETTING.IMEI == null) {
			C_SYSTEM_SETTING.IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (C_SYSTEM_SETTING.IMEI == null) {
			C_SYSTEM_SETTING.IMEI = "000000000000000";
		}
		C_SYSTEM_SETTING.MODEL = Build.MODEL;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixel counts as decimal text, such as 720 becoming "720", sent as width and height in
		// the login request.
		C_SYSTEM_SETTING.SCREENWIDTH = String.valueOf(dm.widthPixels);
		C_SYSTEM_SETTING.SCREENHEIGHT = String.valueOf(dm.heightPixels);
	}

	// 定位完成，以定位城市为当前城市
	private void setLocCity() {
		// The located city is set first so findLocCityId can match it. The flag is raised
		// afterwards, so MSG_LOADED repeats the lookup only when a fix has been handled.
		CityList.locCity = InitLocation.cityGps;
		CityList.getInstance().findLocCityId();
		CityList.isGetLocCity = true;
	}

	/**
	 * An unreadable package info leaves verCode at 0. For example, installed 5 against server 6
	 * shows the dialog, while server 0 (nothing fetched) goes straight to loading.
	 */
	private void checkVersion() {
		int verCode = 0;
		try {
			verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (newVerCode <= verCode) {
			loadUserData();
			return;
		}
		// Stays true while the dialog is open and during the download. Only "later" resets it
		// here.
		isStop = true;
		new AlertDialog.Builder(this)
				.setTitle("软件更新")
				.setMessage("发现新版本" + newVerName + "，是否更新？")
				.setCancelable(false)
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ProgressDialog pBar = new ProgressDialog(LoadingActivity.this);
								pBar.setTitle("正在下载");
								pBar.setMessage("请稍候...");
								pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pBar.setCancelable(false);
								// The download gets the progress dialog and this activity. The
								// startup chain does not continue on this path.
								HttpConnect.downApkFile(HttpConnect.host + "/Client.apk", pBar, LoadingActivity.this);
							}
						})
				.setNegativeButton("以后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								isStop = false;
								loadUserData();
							}
						}).create().show();
	}

	/**
	 * Network calls run off the main thread. MSG_DONE is posted only after both the category list
	 * and the login attempt have returned.
	 */
	private void loadUserData() {
		new Thread() {
			public void run() {
				// A failed request sets the flag back to false.
				TodayActivity.isLoadCityCataList = true;
				// Uses whatever cityId the cache or the located-city lookup left in place.
				HttpConnect.getCityCataList(CityList.cityId);
				autoLogin();
				mHandler.sendEmptyMessage(MSG_DONE);
			}
		}.start();
	}

	// 自动登录
	private void autoLogin() {
		// Returns at once when the user did not choose to stay logged in. For example, logFrom
		// "qq" sets TypeLogin 2, any other non-empty value sets 3, and "" uses the password login.
		SharedPreferences sp = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE);
		if (!sp.getBoolean(isLogNextTime, false)) {
			return;
		}
		String from = sp.getString(logFrom, "");
		if (from.length() > 0) {
			// The reply is handled by HttpConnect on the main thread.
			MyLorbeVexActivity.TypeLogin = from.equals("qq") ? 2 : 3;
			HttpConnect.getOtherValidation(sp.getString(access_token, ""), sp.getString(openid, ""),
					sp.getString(expires_in, ""), from);
		} else {
			HashMap<String, String> request = new HashMap<String, String>();
			request.put("m", "Android");
			request.put("a", "login");
			// The last known position is sent along with the screen size, device id and model.
			request.put("u_lng", InitLocation.nowLocation.getLongitude() + "");
			request.put("u_lat", InitLocation.nowLocation.getLatitude() + "");
			request.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
			request.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
			request.put("only_id", C_SYSTEM_SETTING.IMEI);
			request.put("device", C_SYSTEM_SETTING.MODEL);
			HttpConnect.getValidation(request, sp.getString(nameSp, ""), sp.getString(passwordSp, ""));
			// TypeLogin becomes 1 only if UserInfo no longer reports logged out once getValidation
			// has returned.
			if (!UserInfo.getInstance().isLogOut()) {
				MyLorbeVexActivity.TypeLogin = 1;
			}
		}
	}
}
