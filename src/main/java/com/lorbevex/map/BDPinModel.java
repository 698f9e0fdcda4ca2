/*
 * Plain holder for one map point: its POI info, icon source and drawable, a type code, a flag and
 * an attached object.
 */
package com.lorbevex.map;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.cloud.CustomPoiInfo;

/** 构建百度地图用的点对象 */
public class BDPinModel {
	public CustomPoiInfo pinInfo;
	public String iconUrl;
	public String iconType;
	public Drawable drawable;
	public int type;
	public boolean isCorrect;
	public Object obj;

	public BDPinModel() {
		isCorrect = false;
		pinInfo = new CustomPoiInfo();
	}
}
