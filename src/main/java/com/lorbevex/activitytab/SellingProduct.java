/*
 * Plain bean holding a selling product's id, full image and small image as strings, with one
 * getter and setter each and no checks on the values.
 */
package com.lorbevex.activitytab;

import java.io.Serializable;

/**
 * A product a shop is selling now. Every field is null until set; a null small image means the
 * full image is used.
 */
public class SellingProduct implements Serializable {
	/**
	 * Strings keep default serialization working. Any new field must also be Serializable or
	 * transient.
	 */
	private String productId;
	private String productImage;
	private String productSmallImage;

	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductImage() {
		return productImage;
	}
	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}
	public String getProductSmallImage() {
		return productSmallImage;
	}
	public void setProductSmallImage(String productSmallImage) {
		this.productSmallImage = productSmallImage;
	}
}
