/*
 * Wraps the Baidu location client in a shared singleton and publishes each fix through static
 * fields that other screens read. startLocation sets the listener and options, then starts the
 * client or asks it for a new fix. The client then calls onReceiveLocation, which saves
 * coordinates to preferences, updates the city, location and address text, and notifies the
 * listener. locationState moves to complete, or to failed if that step throws. After construction,
 * nowLocation keeps the default coordinates until a fix with a city arrives.
 */
package com.lorbevex.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorbevex.LoadingActivity;
import com.lorbevex.VKLog;
import com.lorbevex.activitytab.NearbyActivity;
import com.lorbevex.data.CityList;

/** 百度定位服务 */
public class InitLocation implements BDLocationListener {

	public enum LOCATION_STATE {
		// 0. 定位未启动
		LOCATION_START,
		// 1. 定位中
		LOCATION_LOADING,
		// 2. 定位任务已完成并成功
		LOCATION_COMPLETE,
		// 3. 定位任务已完成但未成功
		LOCATION_FAILED
	}

	/** 存储用户坐标 */
	public static String Location_Lat = "lat";
	/**
	 * These three strings are the preference keys for the last fix's latitude, its longitude and a
	 * flag saying a fix was stored.
	 */
	public static String Location_Lon = "lon";
	public static String isLocationStored = "locStore";

	public static Location nowLocation = getLocation();
	public static String cityGps = "北京";

	public static LOCATION_STATE locationState = LOCATION_STATE.LOCATION_START;

	public static String lastLocationStreet = null;

	/** 默认位置 */
	private static Location getLocation() {
		Location local = new Location(cityGps);
		local.setLatitude(DEFAULT_LAT);
		local.setLongitude(DEFAULT_LON);
		return local;
	}
	public static double DEFAULT_LAT = 39.90520;
	public static double DEFAULT_LON = 116.59572;
	public static String showLocation = "定位失败";

	private SharedPreferences spStoreLoction;
	private LocationClient mLocClient;

	// 定位参数设置
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		option.setScanSpan(0);// 设置发起定位请求的间隔时间为0ms
		mLocClient.setLocOption(option);
	}

	private Context context;
	public static InitLocation mSelf = null;

	/**
	 * Lazily creates one shared instance, so the context of the first call is kept and any later
	 * context is ignored.
	 */
	public static InitLocation getInstance(Context mContext) {
		if (mSelf == null) {
			mSelf = new InitLocation(mContext);
		}
		return mSelf;
	}

	// 设置定位监听接口
	public interface LocationListener {
		public void locationComplete(Location locInfo);
	}

	private LocationListener mListener = null;

	public void setLocationListener(LocationListener mListener) {
		this.mListener = mListener;
	}

	public InitLocation(Context mContext) {
		context = mContext;
		spStoreLoction = context.getSharedPreferences(LoadingActivity.SP_FILE_NAME, Context.MODE_PRIVATE);
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(this);
		// Resets the shared location to the default coordinates whenever an instance is built.
		nowLocation.setLatitude(DEFAULT_LAT);
		nowLocation.setLongitude(DEFAULT_LON);
	}

	public boolean startLocation(LocationListener location) {
		try {
			setLocationListener(location);
			setLocationOption();
			if (mLocClient.isStarted()) {
				mLocClient.requestLocation();
			} else {
				mLocClient.start();
			}
			locationState = LOCATION_STATE.LOCATION_LOADING;// 定位中
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is true in every case, even when setup throws, so the return value says
		// nothing about success.
		return true;
	}

	public void stopLocation() {
		mLocClient.stop();
		locationState = LOCATION_STATE.LOCATION_FAILED;
	}

	public static LOCATION_STATE getLocationState() {
		return locationState;
	}

	// 抽象百度坐标信息
	private void getBDLocationInfo(BDLocation bdLocation) {
		// Coordinates, city and nowLocation change only when the fix carries a city; otherwise the
		// previous values stay.
		if (bdLocation.getCity() != null) {
			spStoreLoction.edit()
					.putFloat(Location_Lat, (float) bdLocation.getLatitude()).commit();
			spStoreLoction.edit()
					.putFloat(Location_Lon, (float) bdLocation.getLongitude()).commit();
			spStoreLoction.edit().putBoolean(isLocationStored, true).commit();

			cityGps = bdLocation.getCity();
			CityList.isGetLocCity = true;

			Location loca = new Location("");
			loca.setLongitude(bdLocation.getLongitude());
			loca.setLatitude(bdLocation.getLatitude());
			nowLocation = loca;
		}
		// The address text is set on its own terms: with an address it shows the prefixed street,
		// without one the failure text, and the NearbyActivity flag follows.
		if (bdLocation.getAddrStr() != null) {
			NearbyActivity.isLoadLocText = true;
			showLocation = "当前位置：" + bdLocation.getAddrStr();
			lastLocationStreet = showLocation;
		} else {
			NearbyActivity.isLoadLocText = false;
			showLocation = "定位失败";
			lastLocationStreet = showLocation;
		}

		// The listener gets nowLocation, which may still be an earlier or default position if this
		// fix had no city.
		if (mListener != null)
			mListener.locationComplete(nowLocation);
		VKLog.all("tag", "getBDLocationInfo:" + bdLocation);
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		try {
			getBDLocationInfo(bdLocation);
			// The state is marked complete even when the fix lacked a city or address; only an
			// exception marks it failed.
			locationState = LOCATION_STATE.LOCATION_COMPLETE;
		} catch (Exception e) {
			e.printStackTrace();
			locationState = LOCATION_STATE.LOCATION_FAILED;
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}
}
