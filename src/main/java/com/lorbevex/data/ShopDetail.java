/*
 * Holds a shop's detail data in serializable form: its id, name, city, phone, address and Baidu
 * coordinates, two category ids, counts, scores, impression strings and a list of SellingProduct
 * entries. No field has an initializer, so every getter returns null until its setter runs.
 * Nothing here parses or checks input. Coordinates, counts and scores stay as text.
 */
package com.lorbevex.data;

import com.lorbevex.activitytab.SellingProduct;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopDetail implements Serializable{
	private String shopId;
	private String shopName;
	private String shopCity;
	private String shopTel;
	private String shopAddr;
	/**
	 * The coordinates have no "0" default, unlike ProductNearList, so code reading them must
	 * handle null.
	 */
	private String shopbaidu_lat;
	private String shopbaidu_lng;
	/**
	 * shopInfoCateId and shopCateId are separate fields, each with its own accessors, so setting
	 * one leaves the other unchanged.
	 */
	private String shopInfoCateId;
	private String shopScoreNum;
	private String shopProductNum;
	
	private String shopCateId;

	private String shopScoreComposite;
	private String shopScoreProduct;
	private String shopScoreEnvironment;
	private String shopScoreService;
	private String shopScorePerPerson;
	
	/**
	 * Both lists are null until set, and their getters return the stored reference, so a caller's
	 * changes show up in this object.
	 */
	private ArrayList<String> shopImpression;
	private ArrayList<SellingProduct> shopSellingProduct;

	public String getShopCateId() {
		return shopCateId;
	}
	public void setShopCateId(String shopCateId) {
		this.shopCateId = shopCateId;
	}
	public String getShopInfoCateId() {
		return shopInfoCateId;
	}
	public void setShopInfoCateId(String shopInfoCateId) {
		this.shopInfoCateId = shopInfoCateId;
	}
	public String getShopScoreNum() {
		return shopScoreNum;
	}
	public void setShopScoreNum(String shopScoreNum) {
		this.shopScoreNum = shopScoreNum;
	}
	public String getShopProductNum() {
		return shopProductNum;
	}
	public void setShopProductNum(String shopProductNum) {
		this.shopProductNum = shopProductNum;
	}
	public String getShopScoreComposite() {
		return shopScoreComposite;
	}
	public void setShopScoreComposite(String shopScoreComposite) {
		this.shopScoreComposite = shopScoreComposite;
	}
	public String getShopScoreProduct() {
		return shopScoreProduct;
	}
	public void setShopScoreProduct(String shopScoreProduct) {
		this.shopScoreProduct = shopScoreProduct;
	}
	public String getShopScoreEnvironment() {
		return shopScoreEnvironment;
	}
	public void setShopScoreEnvironment(String shopScoreEnvironment) {
		this.shopScoreEnvironment = shopScoreEnvironment;
	}
	public String getShopScoreService() {
		return shopScoreService;
	}
	public void setShopScoreService(String shopScoreService) {
		this.shopScoreService = shopScoreService;
	}
	public String getShopScorePerPerson() {
		return shopScorePerPerson;
	}
	public void setShopScorePerPerson(String shopScorePerPerson) {
		this.shopScorePerPerson = shopScorePerPerson;
	}
	public ArrayList<String> getShopImpression() {
		return shopImpression;
	}
	public void setShopImpression(ArrayList<String> shopImpression) {
		this.shopImpression = shopImpression;
	}
	public ArrayList<SellingProduct> getShopSellingProduct() {
		return shopSellingProduct;
	}
	/**
	 * Stores the caller's list as given; later changes to that list are seen through
	 * getShopSellingProduct.
	 */
	public void setShopSellingProduct(ArrayList<SellingProduct> shopSellingProduct) {
	this.shopSellingProduct = shopSellingProduct;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopCity() {
		return shopCity;
	}
	public void setShopCity(String shopCity) {
		this.shopCity = shopCity;
	}
	public String getShopTel() {
		return shopTel;
	}
	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}
	public String getShopAddr() {
		return shopAddr;
	}
	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}
	public String getShopbaidu_lat() {
		return shopbaidu_lat;
	}
	public void setShopbaidu_lat(String shopbaidu_lat) {
		this.shopbaidu_lat = shopbaidu_lat;
	}
	public String getShopbaidu_lng() {
		return shopbaidu_lng;
	}
	public void setShopbaidu_lng(String shopbaidu_lng) {
		this.shopbaidu_lng = shopbaidu_lng;
	}
}
