/*
 * Holds one product listing as plain strings and fills itself from a JSON object. buildFromJson
 * copies each key it knows through the matching setter, and a key missing from the JSON leaves the
 * field at its current value. The nested shop info object is flattened into the productShopInfo_*
 * fields. getProduct joins a fixed subset of fields into one comma string. No value is parsed as a
 * number: prices, counts, scores and coordinates all stay as text. Implementing Serializable lets
 * a whole instance be passed on as one object.
 */
package com.lorbevex.data;

import com.lorbevex.VKLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductList implements Serializable {
	/**
	 * These fields start as "" instead of null, so their getters and getProduct give empty text
	 * until a setter or buildFromJson stores something else.
	 */
	private String productArea = "";
	private String productCompany = "";
	private String productCompanyIcon = "";
	private String productCompanyName = "";
	private String productCurrentPrice = "";
	private String productDescription = "";
	private String productDiscount = "";
	/**
	 * The effective period starts as "0" rather than "", so code reading it before any JSON
	 * arrives gets a digit, not empty text.
	 */
	private String productEffectivePeriod = "0";
	private String productID = "";
	private String productImage = "";
	private String productOriginalPrice = "";
	private String productPrice = "";
	private String productSavedMoney = "";
	private String productShopInfo_addr = "";
	/**
	 * The lat and lng defaults stay in place unless the JSON has a ProductShopInfo object that
	 * carries "lat" or "lng".
	 */
	private String productShopInfo_lat = "39.54";
	private String productShopInfo_lng = "116.25";
	private String productShopInfo_name = "";
	private String productShopInfo_tel = "";
	private String productSiteID = "";
	private String productSiteScore = "";
	private String productSoldCount = "";
	private String productUrl = "";
	/**
	 * No initializer, so this stays null until setProductSmallImage runs, for example when
	 * buildFromJson sees "ProductSmallImage".
	 */
	private String productSmallImage;
	private String productDetail = "";
	private String productNotes ="";
	public String getProductUserNotice() {
		return productUserNotice;
	}

	public void setProductUserNotice(String productUserNotice) {
		this.productUserNotice = productUserNotice;
	}

	/**
	 * Null until setProductUserNotice is called; buildFromJson reads no key for it.
	 */
	private String productUserNotice;//使用注意事项
	public String getProductOtherShopList() {
		return productOtherShopList;
	}

	public void setProductOtherShopList(String productOtherShopList) {
		this.productOtherShopList = productOtherShopList;
	}

	public String getProductMultiDistrict() {
		return productMultiDistrict;
	}

	public void setProductMultiDistrict(String productMultiDistrict) {
		this.productMultiDistrict = productMultiDistrict;
	}

	public String getProductCommentNum() {
		return productCommentNum;
	}

	public void setProductCommentNum(String productCommentNum) {
		this.productCommentNum = productCommentNum;
	}

	public String getProductDaliySinale() {
		return productDaliySinale;
	}

	public void setProductDaliySinale(String productDaliySinale) {
		this.productDaliySinale = productDaliySinale;
	}

	public String getProductFreeAppointment() {
		return productFreeAppointment;
	}

	public void setProductFreeAppointment(String productFreeAppointment) {
		this.productFreeAppointment = productFreeAppointment;
	}

	/**
	 * These five fields start as null, and buildFromJson reads no key for any of them, so only
	 * their setters fill them.
	 */
	private String productOtherShopList;
	private String productMultiDistrict;
	private String productCommentNum;//评论数
	private String productDaliySinale;
	private String productFreeAppointment;

	/**
	 * Kept apart from productShopInfo_name, which buildFromJson fills from the nested shop info
	 * object.
	 */
	private String productShopName;
	private String productCategoryid="";
	private String productFrom="";
	private String productDistance="";


	/**
	 * Null until set; the ProductShopInfo step in buildFromJson copies only addr, lat, lng, name
	 * and tel.
	 */
	private String productShopInfo_id;
	private String productHotflag="";
	
	public String getProductShopName() {
		return productShopName;
	}

	public void setProductShopName(String productShopName) {
		this.productShopName = productShopName;
	}

	public String getProductFrom() {
		return productFrom;
	}

	public void setProductFrom(String productFrom) {
		this.productFrom = productFrom;
	}

	public String getProductShopInfo_id() {
		return productShopInfo_id;
	}

	public void setProductShopInfo_id(String productShopInfo_id) {
		this.productShopInfo_id = productShopInfo_id;
	}

	public String getProductHotflag() {
		return productHotflag;
	}

	public void setProductHotflag(String productHotflag) {
		this.productHotflag = productHotflag;
	}

	/**
	 * Reads the same field as getSiteScore.
	 */
	public String getProductSiteScore() {
		return productSiteScore;
	}

	public void setProductSiteScore(String productSiteScore) {
		this.productSiteScore = productSiteScore;
	}

	public String getProductCategoryid() {
		return productCategoryid;
	}

	public void setProductCategoryid(String productCategoryid) {
		this.productCategoryid = productCategoryid;
	}

	public void setProductCompanyName(String partnerName) {
		this.productCompanyName = partnerName;
	}

	public String getProductCompanyName() {
		return productCompanyName;
	}

	public void setProductSavedMoney(String rebateMoney) {
		this.productSavedMoney = rebateMoney;
	}

	public String getProductSavedMoney() {
		return productSavedMoney;
	}

	public void setProductOriginalPrice(String settlementPrice) {
		this.productOriginalPrice = settlementPrice;
	}

	public String getProductOriginalPrice() {
		return productOriginalPrice;
	}

	public void setProductCurrentPrice(String teamPrice) {
		this.productCurrentPrice = teamPrice;
	}

	public String getProductCurrentPrice() {
		return productCurrentPrice;
	}

	public void setProductArea(String area) {
		this.productArea = area;
	}

	public String getProductArea() {
		return productArea;
	}

	public void setProductID(String teamID) {
		this.productID = teamID;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductCompany(String partner) {
		this.productCompany = partner;
	}

	public String getProductCompany() {
		return productCompany;
	}

	public void setProductSiteID(String siteTeamID) {
		this.productSiteID = siteTeamID;
	}

	public String getProductSiteID() {
		return productSiteID;
	}

	/**
	 * Writes the same field as setProductSiteScore, so whichever runs last wins; buildFromJson
	 * uses this one for "ProductSiteScore".
	 */
	public void setSiteScore(String siteTeamScore) {
		this.productSiteScore = siteTeamScore;
	}

	public String getSiteScore() {
		return productSiteScore;
	}

	public void setProductPrice(String orignPrice) {
		this.productPrice = orignPrice;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductDiscount(String discount) {
		this.productDiscount = discount;
	}

	public String getProductDiscount() {
		return productDiscount;
	}

	public void setProductImage(String image) {
		this.productImage = image;
	}
	public String getProductImage() {
		return productImage;
	}

	public void setProductEffectivePeriod(String effectiveTime) {
		this.productEffectivePeriod = effectiveTime;
	}

	public String getProductEffectivePeriod() {
		return productEffectivePeriod;
	}

	public void setProductSoldCount(String teamBoughtNum) {
		this.productSoldCount = teamBoughtNum;
	}

	public String getProductSoldCount() {
		return productSoldCount;
	}
	
	public void setProductShopInfo_lat(String shopInfoLat) {
		this.productShopInfo_lat = shopInfoLat;
	}

	public String getProductShopInfo_lat() {
		return productShopInfo_lat;
	}
	

	public void setProductShopInfo_lng(String shopInfoLng) {
		this.productShopInfo_lng = shopInfoLng;
	}

	public String getProductShopInfo_lng() {
		return productShopInfo_lng;
	}
	
	public void setProductShopInfo_tel(String shopInfoTel) {
		this.productShopInfo_tel = shopInfoTel;
	}

	public String getProductShopInfo_tel() {
		return productShopInfo_tel;
	}
	
	public void setProductShopInfo_addr(String shopInfoAddr) {
		this.productShopInfo_addr = shopInfoAddr;
	}

	public String getProductShopInfo_addr() {
		return productShopInfo_addr;
	}
	

	public void setProductShopInfo_name(String shopInfoName) {
		this.productShopInfo_name = shopInfoName;
	}

	public String getProductShopInfo_name() {
		return productShopInfo_name;
	}

	/**
	 * Each call writes the new value to the log through VKLog.e with tag "p" before storing it.
	 */
	public void setProductCompanyIcon(String partnerLogo) {
		VKLog.e("p", "setproductCompanyIcon" + partnerLogo);
		this.productCompanyIcon = partnerLogo;
	}

	/**
	 * Each read also writes a log entry, so code that calls this often adds one entry per call.
	 */
	public String getProductCompanyIcon() {
		VKLog.e("p", "getproductCompanyIcon" + productCompanyIcon);
		return productCompanyIcon;
	}

	public void setProductDescription(String desc) {
		this.productDescription = desc;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductUrl(String teamUrl) {
		this.productUrl = teamUrl;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public void setProductDetail(String productDetail){
		this.productDetail = productDetail;
	}
	
	public String getProductDetail(){
		return productDetail;
	}
	
	public void setProductNotes(String productNotes){
		this.productNotes = productNotes;
	}
	
	public String getProductNotes(){
		return productNotes;
	}
	
	/**
	 * Joins the fields with commas in this fixed order. Callers that split the result rely on the
	 * order. With every field at its default, the result is ",,,,0,,,,,,,,,39.54,116.25,,,". A null
	 * field appears as the text "null".
	 */
	public String getProduct() {
		// String.valueOf keeps a null productCompany from throwing in the StringBuilder
		// constructor; the later append calls already handle null on their own.
		StringBuilder sb = new StringBuilder(String.valueOf(productCompany));
		sb.append(",").append(productCompanyIcon);
		sb.append(",").append(productDescription);
		sb.append(",").append(productDiscount);
		sb.append(",").append(productEffectivePeriod);
		sb.append(",").append(productID);
		sb.append(",").append(productImage);
		sb.append(",").append(productPrice);
		sb.append(",").append(productSiteID);
		sb.append(",").append(productSiteScore);
		sb.append(",").append(productSoldCount);
		sb.append(",").append(productUrl);
		sb.append(",").append(productShopInfo_addr);
		sb.append(",").append(productShopInfo_lat);
		sb.append(",").append(productShopInfo_lng);
		sb.append(",").append(productShopInfo_name);
		sb.append(",").append(productShopInfo_tel);
		// This makes eighteen values in all, so splitting on commas puts the distance at index 17
		// and the company at index 0, as long as no field's text holds a comma.
		sb.append(",").append(productDistance);
		return sb.toString();
	}

	public void setProductSmallImage(String productSmallImage) {
		this.productSmallImage = productSmallImage;
	}

	public String getProductSmallImage() {
		return productSmallImage;
	}

	public String getProductDistance() {
		return productDistance;
	}

	public void setProductDistance(String productDistance) {
		this.productDistance = productDistance;
	}

	/**
	 * Reads the keys in a fixed order and copies each one only when has() finds it, so calling
	 * this again on a partial object updates just those fields. If any getString or the nested
	 * parse throws, the keys after it are skipped, the fields set before it keep their new values,
	 * and the exception is printed, not passed to the caller.
	 */
	public void buildFromJson(JSONObject jsonObject) {
		try {
			if (jsonObject.has("ProductID")){
				setProductID(jsonObject.getString("ProductID"));
			}
			if (jsonObject.has("ProductArea")){
				setProductArea(jsonObject.getString("ProductArea"));
			}
			if (jsonObject.has("ProductCurrentPrice")){
				setProductCurrentPrice(jsonObject.getString("ProductCurrentPrice"));
			}
			if (jsonObject.has("ProductOriginalPrice")){
				setProductOriginalPrice(jsonObject.getString("ProductOriginalPrice"));
			}
			if (jsonObject.has("ProductSavedMoney")){
				setProductSavedMoney(jsonObject.getString("ProductSavedMoney"));
			}
			if (jsonObject.has("ProductCompanyName")){
				setProductCompanyName(jsonObject.getString("ProductCompanyName"));
			}
			if (jsonObject.has("ProductCompany")) {
				setProductCompany(jsonObject.getString("ProductCompany"));
			}
			if (jsonObject.has("ProductSiteID")) {
				setProductSiteID(jsonObject.getString("ProductSiteID"));
			}
			// Goes through setSiteScore, which writes productSiteScore, the same field that
			// getProductSiteScore returns.
			if (jsonObject.has("ProductSiteScore")) {
				setSiteScore(jsonObject.getString("ProductSiteScore"));
			}
			if (jsonObject.has("ProductPrice")) {
				setProductPrice(jsonObject.getString("ProductPrice"));
			}
			if (jsonObject.has("ProductDiscount")) {
				setProductDiscount(jsonObject.getString("ProductDiscount"));
			}
			if (jsonObject.has("ProductImage")) {
				setProductImage(jsonObject.getString("ProductImage"));
			}
			if (jsonObject.has("ProductEffectivePeriod")) {
				setProductEffectivePeriod(jsonObject.getString("ProductEffectivePeriod"));
			}
			if (jsonObject.has("ProductSoldCount")) {
				setProductSoldCount(jsonObject.getString("ProductSoldCount"));
			}
			// Uses the logging setter, so each parsed object that has this key also writes a log
			// entry.
			if (jsonObject.has("ProductCompanyIcon")) {
				setProductCompanyIcon(jsonObject.getString("ProductCompanyIcon"));
			}
			if (jsonObject.has("ProductDescription")){
				setProductDescription(jsonObject.getString("ProductDescription"));
			}
			if (jsonObject.has("ProductUrl")) {
				setProductUrl(jsonObject.getString("ProductUrl"));
			}
			if (jsonObject.has("ProductSmallImage")) {
				setProductSmallImage(jsonObject.getString("ProductSmallImage"));
			}
			if (jsonObject.has("ProductDetail")){
				setProductDetail(jsonObject.getString("ProductDetail"));
			}
			if (jsonObject.has("ProductNotes")){
				setProductNotes(jsonObject.getString("ProductNotes"));
			}
			
			// These three keys are lowercase with underscores, unlike the "Product…" keys above,
			// so the JSON must use exactly these spellings.
			if (jsonObject.has("cate_pid")){
				setProductCategoryid(jsonObject.getString("cate_pid"));
			}
			if (jsonObject.has("distance")){
				setProductDistance(jsonObject.getString("distance"));
			}
			if (jsonObject.has("hot_flag")){
				setProductHotflag(jsonObject.getString("hot_flag"));
			}
			
			// The value's text is parsed again as a separate JSONObject, and only five of its keys
			// are copied into the flat productShopInfo_* fields. If lat or lng is absent, the
			// defaults stay.
			if (jsonObject.has("ProductShopInfo")) {
				JSONObject mJsonObject = new JSONObject(jsonObject.getString("ProductShopInfo"));
				if (mJsonObject.has("addr")) {
					setProductShopInfo_addr(mJsonObject.getString("addr"));
				}
				if (mJsonObject.has("lat")) {
					setProductShopInfo_lat(mJsonObject.getString("lat"));
				}
				if (mJsonObject.has("lng")) {
					setProductShopInfo_lng(mJsonObject.getString("lng"));
				}
				if (mJsonObject.has("name")) {
					setProductShopInfo_name(mJsonObject.getString("name"));
				}
				if (mJsonObject.has("tel")) {
					setProductShopInfo_tel(mJsonObject.getString("tel"));
				}
			}
			
		} catch (JSONException e) {
			// The object is left only partly filled, and the caller is not told.
			e.printStackTrace();
		}
	}
}
