/*
 * Holds one nearby shop and the products listed under it, filled from JSON. buildFromJson copies
 * the shop-level keys through the setters, then makes one ProductList for each element of the
 * "goods" array and hands that element to ProductList.buildFromJson. The fields have no access
 * modifier, so code in the same package can read them without the getters.
 */
package com.lorbevex.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductNearList implements Serializable {
	String shopName = "";
	String mapAddr = "";
	/**
	 * catePid and both Baidu coordinates start as "0", so before parsing they read as zero, not as
	 * empty text.
	 */
	String catePid = "0";
	String cateName = "";
	String baiduLat = "0";
	String baiduLng = "0";
	String tel = "";
	String realAddr = "";
	String areaName = "";
	String shopids ="";
	
	/**
	 * Starts as an empty list, so getGoods never returns null unless setGoods stores null.
	 */
	ArrayList<ProductList> goods= new ArrayList<ProductList>();

	public String getShopID() {
		return shopids;
	}

	public void setShopID(String shopids) {
		this.shopids = shopids;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getMapAddr() {
		return mapAddr;
	}

	public void setMapAddr(String mapAddr) {
		this.mapAddr = mapAddr;
	}

	public String getCatePid() {
		return catePid;
	}

	public void setCatePid(String catePid) {
		this.catePid = catePid;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getBaiduLat() {
		return baiduLat;
	}

	/**
	 * A null or "" argument is ignored, so the field keeps its value. For example, "baidu_lat": ""
	 * leaves the default "0" or the value an earlier call stored.
	 */
	public void setBaiduLat(String baiduLat) {
		if(baiduLat!=null&&!baiduLat.equals(""))
			this.baiduLat = baiduLat;
	}

	public String getBaiduLng() {
		return baiduLng;
	}

	/**
	 * Same guard as setBaiduLat: empty or null input keeps the current longitude.
	 */
	public void setBaiduLng(String baiduLng) {
		if(baiduLng!=null&&!baiduLng.equals(""))
			this.baiduLng = baiduLng;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getRealAddr() {
		return realAddr;
	}

	public void setRealAddr(String realAddr) {
		this.realAddr = realAddr;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	/**
	 * Returns the field itself, not a copy, so changes the caller makes show up in this object.
	 */
	public ArrayList<ProductList> getGoods() {
		return goods;
	}

	public void setGoods(ArrayList<ProductList> goods) {
		this.goods = goods;
	}
	public void buildFromJson(JSONObject jsonObject) {
		try {
			if (jsonObject.has("shopids")){
				setShopID(jsonObject.getString("shopids"));
			}
			
			if (jsonObject.has("shop_name")){
				setShopName(jsonObject.getString("shop_name"));
			}
			
			if (jsonObject.has("map_addr")){
				setMapAddr(jsonObject.getString("map_addr"));
			}
			
			if (jsonObject.has("cate_pid")){
				setCatePid(jsonObject.getString("cate_pid"));
			}
			
			if (jsonObject.has("cate_name")){
				setCateName(jsonObject.getString("cate_name"));
			}
			if (jsonObject.has("baidu_lat")){
				setBaiduLat(jsonObject.getString("baidu_lat"));
			}
			if (jsonObject.has("baidu_lng")){
				setBaiduLng(jsonObject.getString("baidu_lng"));
			}
			if (jsonObject.has("tel")){
				setTel(jsonObject.getString("tel"));
			}
			if (jsonObject.has("realaddr")){
				setRealAddr(jsonObject.getString("realaddr"));
			}
			if (jsonObject.has("area_name")){
				setAreaName(jsonObject.getString("area_name"));
			}
			
			if (jsonObject.has("goods")) {
				JSONArray goodsArray = jsonObject.getJSONArray("goods");
				// Clearing first means a second call replaces the list instead of appending to it.
				// If "goods" is absent, the existing list is left untouched.
				goods.clear();
				for (int i = 0; i < goodsArray.length(); i++) {
					JSONObject mJsonObject = goodsArray.getJSONObject(i);
					ProductList product = new ProductList();
					// ProductList.buildFromJson catches its own JSONException, so a bad field
					// inside one element does not stop this loop. Only the getJSONArray or
					// getJSONObject calls here can reach the catch below.
					product.buildFromJson(mJsonObject);
					goods.add(product);
				}
			}
		} catch (JSONException e) {
			// When that happens the loop stops, and goods keeps the products added before the
			// failing element.
			e.printStackTrace();
		}
	}
}
