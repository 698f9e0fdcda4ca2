/*
 * Keeps a process-wide table of cities keyed by name, plus static location, network and APN state.
 * Entries come in as JSON objects through addCityMode, and the lookups read the table back.
 * loadNormalCitys fills it from the bundled "citys" asset, and initCacheCityList from the
 * VKShareCache entry "CityList". Name lookups that miss retry once with a trailing "市", "县" or
 * "特别行政区" removed.
 */
package com.lorbevex.data;

import com.lorbevex.TabChange;
import com.lorbevex.VKLog;
import com.lorbevex.cache.VKShareCache;
import com.lorbevex.custom.VKUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CityList {

	private static CityList instance = null;
	
	/**
	 * Keyed by city name, so a later entry with the same name replaces the earlier one.
	 */
	HashMap<String, cityModel> mCityList = new HashMap<String, cityModel>();
	String py[] = new String[1500];
	String name[] = new String[1500];

	public  String[] cityIds = new String[1500];
	String lng[] = new String[1500];
	String lat[] = new String[1500];
	/**
	 * Written by findLocCityId. It falls back to "1" when the location city is not in the table.
	 */
	public static String cityId = "1";
	
	public static boolean isOnLine = true;
	
	public void setIsOnLine(boolean v)
	{
		isOnLine = v;
	}
	
	/**
	 * When the flag is false and TabChange.tabChange exists, HttpConnect.checkNetworkInfo runs
	 * first. The flag is then returned as it stands after that call.
	 */
	public boolean getIsOnLine()
	{
		if(!isOnLine && TabChange.tabChange != null)
		{
			HttpConnect.checkNetworkInfo(TabChange.tabChange);
		}
		
		return isOnLine;
	}
	/**
	 * Creating the instance also sets isLoadCityList to false, so the next findCityId call loads
	 * the asset list.
	 */
	public static CityList getInstance() {

		if (instance == null) {
			instance = new CityList();
			isLoadCityList = false;
		}
		return instance;
	}

	public HashMap<String, cityModel> getCityList() {
		return mCityList;
	}

	public class cityModel {
		private String py;
		private String name;
		public String cityIds;
		public String lng;
		public String lat;

		/**
		 * A null argument is stored as a single space. Because of this, the fields of a built
		 * model are never null.
		 */
		public cityModel(String ipy, String iname, String iid, String ilng,
				String ilat) {
			if (ipy == null)
				ipy = " ";
			if (iname == null)
				iname = " ";
			if (iid == null)
				iid = " ";
			if (ilng == null)
				ilng = " ";
			if (ilat == null)
				ilat = " ";

			this.py = ipy;
			this.name = iname;
			this.cityIds = iid;
			this.lng = ilng;
			this.lat = ilat;
		}
	}

	public void cleanCityList() {
		synchronized (mCityList) {
			mCityList.clear();
		}
	}

	/**
	 * getString throws when any of the five keys is missing. The whole entry is then logged and
	 * skipped, so no partial model is stored.
	 */
	public void addCityMode(JSONObject obj) {
		try {
			String ipy = obj.getString("py").toString();
			String iname = obj.getString("name").toString();
			String iid = obj.getString("id").toString();
			String ilng = obj.getString("lng").toString();
			String ilat = obj.getString("lat").toString();
			cityModel tempModel = new cityModel(ipy, iname, iid, ilng, ilat);
			mCityList.put(iname, tempModel);
		} catch (Exception e) {
			VKLog.e("CityList", "parsal erro:" + obj);
		}
	}

	public static String tempCity = "北京";
	public static String cityName = "北京";
	
	/**
	 * Copies locCity into cityName and looks it up. For example, "上海市" misses, becomes "上海" and is
	 * tried again. replace removes every occurrence of the suffix text, not only the trailing one.
	 */
	public void findLocCityId() {
		cityName = locCity;
		cityModel tempModel = mCityList.get(cityName);
		if(tempModel == null)
		{
			String tcityName = cityName;
			if(cityName.endsWith("市"))
				tcityName = cityName.replace("市", "");
			else if(cityName.endsWith("县"))
				tcityName = cityName.replace("县", "");
			else if(cityName.endsWith("特别行政区"))
				tcityName = cityName.replace("特别行政区", "");
			
			tempModel = mCityList.get(tcityName);
		}

		if (tempModel != null)
			cityId = tempModel.cityIds;
		else
			cityId = "1";
	}
	
	/**
	 * Returns "0" for an unknown name. No suffix stripping is done here.
	 */
	public String findLat(String cityName) 
	{
		cityModel tempModel = mCityList.get(cityName);
		if(tempModel != null)
			return tempModel.lat;
		else
			return "0";
	}
	
	public String findLng(String cityName) 
	{
		cityModel tempModel = mCityList.get(cityName);
		if(tempModel != null)
			return tempModel.lng;
		else
			return "0";
	}

	/**
	 * Loads the bundled list first when isLoadCityList is false. Unlike findLocCityId, a miss here
	 * returns "0" rather than "1".
	 */
	public String findCityId(String cityName) {
		if (!isLoadCityList) {
			loadNormalCitys();
		}
		cityModel tempModel = mCityList.get(cityName);
		if(tempModel == null)
		{
			String tcityName = cityName;
			if(cityName.endsWith("市"))
				tcityName = cityName.replace("市", "");
			else if(cityName.endsWith("县"))
				tcityName = cityName.replace("县", "");
			else if(cityName.endsWith("特别行政区"))
				tcityName = cityName.replace("特别行政区", "");
			
			tempModel = mCityList.get(tcityName);
		}
		
		if (tempModel != null)
			return tempModel.cityIds;
		else
			return "0";
	}
	
	public static boolean isLoadCityList = false;
	
	/**
	 * The asset text is parsed by VKItemUtils.parsalJsonToCity while the lock on mCityList is
	 * held.
	 */
	private void loadNormalCitys() {
		synchronized (mCityList) {
			String result = VKUtils.getFromAssets("citys");
			VKItemUtils.parsalJsonToCity(result);
		}
	}
	
	public cityModel findCityName(String cityName) {
		cityModel tempModel = mCityList.get(cityName);
		if (tempModel != null)
			return tempModel;
		else
			return null;
	}
	
	/**
	 * Returns "0" when the name is not in the table.
	 */
	public String findCitypy(String cityName) {
		cityModel tempModel = mCityList.get(cityName);
		if (tempModel != null)
			return tempModel.py;
		else
			return "0";
	}

	public static String locCity = "北京";
	public static boolean isGetLocCity = false;
	public static boolean isChangedCity = false;

	public static String normalApn = null;

	public void setApnStore(String ApnStr) {
		normalApn = ApnStr;
	}

	/**
	 * Writes str to VKShareCache under the key "CityList", passing true as the third argument.
	 * initCacheCityList reads the same key.
	 */
	public static void storeCacheCityList(String str) {
		VKShareCache.getInstance().setCacheByKey("CityList", str, true);
	}

	/**
	 * Parses only when the cache holds a value, so an empty cache leaves the table as it is.
	 */
	public static void initCacheCityList() {
		String response = VKShareCache.getInstance().getCacheByKey("CityList");

		if (response != null)
			VKItemUtils.parsalJsonToCity(response);

	}

}
