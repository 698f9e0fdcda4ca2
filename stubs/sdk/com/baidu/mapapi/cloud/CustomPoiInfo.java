// Stand-in for the Baidu map SDK's CustomPoiInfo: a plain holder for a point of interest.
package com.baidu.mapapi.cloud;

public class CustomPoiInfo {
	public float latitude;
	public float longitude;
	public String name;
	public String address;
	public String districtName;
}
