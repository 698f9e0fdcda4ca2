/*
 * Process-wide singleton of product fields, created on the first call to the synchronized
 * getInstance. Every field is public and set through its setter, which stores the value with no
 * checks. The fields are read directly, since no getters are defined. Each string starts null and
 * keeps its last value until it is set again.
 */
package com.lorbevex.data;

public class ItemList {

	public String productID;
	public String productDescription;
	public String productArea;
	public String productImage;
	public String productCurrentPrice;
	public String productOriginalPrice;
	public String productSavedMoney;
	public String productSoldCount;
	public String productCompanyIcon;
	public String productEffectivePeriod;
	private static ItemList instance;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ItemList getInstance()
	{
		if(instance == null)
		{
			instance = new ItemList();
		}
		   
		return instance;
	}
	
	public void setProductSoldCount(String v) {  
		productSoldCount = v;
	}

	public void setProductCompanyIcon(String v) {
		productCompanyIcon=v;
	}

	public void setProductEffectivePeriod(String v) {
		productEffectivePeriod = v;
	}

	public void setProductID(String v) {
		productID = v;
	}

	public void setProductDescription(String v) {
		productDescription = v;
	}

	public void setProductArea(String v) {
		productArea = v;
	}

	public void setProductImage(String v) {
		productImage = v;
	}

	public void setProductCurrentPrice(String v) {
		productCurrentPrice = v;
	}

	public void setProductOriginalPrice(String v) {
		productOriginalPrice = v;
	}

	public void setProductSavedMoney(String v) {
		productSavedMoney = v;
	}
}
