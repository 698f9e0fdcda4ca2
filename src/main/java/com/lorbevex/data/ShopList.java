/*
 * Serializable record of one shop's id, address, name and phone number, all plain strings with
 * pass-through getters and setters; nothing here is validated or formatted.
 */
package com.lorbevex.data;

import java.io.Serializable;

/**
 * One shop row of a shop list. Every field is null until set.
 */
public class ShopList implements Serializable {
	private String shopID;
	private String shopAddr;
	private String shopName;
	private String shopTel;

	public String getShopID() {
		return shopID;
	}
	public void setShopID(String shopID) {
		this.shopID = shopID;
	}
	public String getShopAddr() {
		return shopAddr;
	}
	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopTel() {
		return shopTel;
	}
	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}
}
