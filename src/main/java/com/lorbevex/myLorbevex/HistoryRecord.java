/*
 * Holds one product's display fields, copied from a ProductList item, plus a static, process-wide
 * list of string-keyed product maps that only grows. getHistoryRecordData searches that list by
 * product ID and, only when nothing matches, builds a map of the product's fields and inserts it
 * at the front. The same list instance is returned every time, so all callers share it and see
 * later changes. Constructing a HistoryRecord does not touch the list; the two are independent.
 */
package com.lorbevex.myLorbevex;

import com.lorbevex.data.ProductList;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Description : 最近浏览的商品需要的数据结构.
 */
public class HistoryRecord {
	private String picture, title, info, price, rebate, productID,oldprice,hotflag,distance;
	private String historyFromWebSite;
	
	private String historyCommentNum;
	private String historyFreeAppointment;
	private String historyDaliySinale;
	private String historyMultiDistrict;
	private String historyShopName;
	
	/**
	 * Shared by every caller for as long as the class is loaded; entries added through
	 * getHistoryRecordData come newest first and hold at most one map per product ID.
	 */
	public static ArrayList<HashMap<String, Object>> historyRecordList = new ArrayList<HashMap<String, Object>>();
	public String getHistoryFromWebSite() {
		return historyFromWebSite;
	}
	/**
	 * Returns the live list, not a copy, so changes made through it affect later searches in
	 * getHistoryRecordData.
	 */
	public static ArrayList<HashMap<String, Object>> getHistoryRecordList() {
		return historyRecordList;
	}
	
	
	
	public String getHistoryMultiDistrict() {
		return historyMultiDistrict;
	}

	public String getHistoryCommentNum() {
		return historyCommentNum;
	}

	public String getHistoryDaliySinale() {
		return historyDaliySinale;
	}

	public String getHistoryFreeAppointment() {
		return historyFreeAppointment;
	}

	public String getHistoryShopName() {
		return historyShopName;
	}

	/**
	 * Each value is read once from the item's getters, so the record keeps what they returned at
	 * construction time.
	 */
	public HistoryRecord(ProductList item) {
		picture = item.getProductImage();
		// The title shown for a record is the company name.
		title = item.getProductCompanyName();
		info = item.getProductDescription();
		price = item.getProductCurrentPrice();
		rebate = item.getProductDiscount();
		productID = item.getProductID();
		distance = item.getProductDistance();
		hotflag = item.getProductHotflag();
		oldprice = item.getProductOriginalPrice();
		historyFromWebSite = item.getProductFrom();
		
		historyCommentNum = item.getProductCommentNum();
		historyMultiDistrict = item.getProductMultiDistrict();
		historyDaliySinale = item.getProductDaliySinale();
		historyFreeAppointment = item.getProductFreeAppointment();
		historyShopName = item.getProductShopName();
	}

	public String getPicture() {
		return picture;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getPrice() {
		return price;
	}

	public String getRebate() {
		return rebate;
	}
	
	public String getProductID() {
		return productID;
	}

	
	
	public String getOldprice() {
		return oldprice;
	}

	public String getHotflag() {
		return hotflag;
	}

	public String getDistance() {
		return distance;
	}

	/**
	 * Returns the shared list after at most one insertion; isCrosse picks the small image for
	 * "pic" instead of the full image.
	 */
	public static ArrayList<HashMap<String, Object>> getHistoryRecordData(
			ProductList information, boolean isCrosse) {
		int i;
		// Linear scan: after the loop, i equals the size exactly when no entry matched, e.g. a
		// 3-entry list with no match leaves i at 3.
		for (i = 0; i < historyRecordList.size(); i++) {
			Object storedID = historyRecordList.get(i).get("ProductID");
			// The first test covers both IDs being null or the same reference; otherwise equals is
			// used, so a null stored ID never throws.
			if (storedID == information.getProductID()
					|| (storedID != null && storedID.equals(information.getProductID())))
				break;
		}
		if (i == historyRecordList.size()) {
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			// The ID goes under both "ProductID", which the search above reads, and "pid".
			tempHashMap.put("ProductID", information.getProductID());
			tempHashMap.put("pid", information.getProductID());
			tempHashMap.put("context", information.getProductDescription());
			tempHashMap.put("title", information.getProductCompanyName());
			if (isCrosse) 
				tempHashMap.put("pic", information.getProductSmallImage());
			else 
				tempHashMap.put("pic", information.getProductImage());
			tempHashMap.put("from", information.getProductFrom());
			tempHashMap.put("commentnum", information.getProductCommentNum());
			tempHashMap.put("freeappointment", information.getProductFreeAppointment());
			tempHashMap.put("dailysingle", information.getProductDaliySinale());
			tempHashMap.put("multidistrict", information.getProductMultiDistrict());
			tempHashMap.put("shopname", information.getProductShopName());
			
			
			tempHashMap.put("price", information.getProductCurrentPrice());
			tempHashMap.put("rebate", information.getProductDiscount());
			tempHashMap.put("distance", information.getProductDistance());
			tempHashMap.put("oldprice",
					information.getProductOriginalPrice());
			tempHashMap.put("hotflag", information.getProductHotflag());
			// Index 0 puts the newest product first; a product already present keeps its old
			// position and is not moved to the front.
			historyRecordList.add(0, tempHashMap);		
		}
		
		return historyRecordList;
	}
}
