/*
 * Serializable value holder for one comment's fields, with getters and setters. Every string field
 * starts as "" except commentFrom, which starts null. commentImgUrl also starts null until
 * setCommentImgUrl is called. Two setters, setProductCommentVoiceUrl and setCommentVoiceUrl, write
 * the same voice URL field.
 */
package com.lorbevex.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements Serializable {

	/**
	 * Has no initializer, unlike the other string fields, so getCommentFrom returns null until it
	 * is set.
	 */
	private String commentFrom;
	private String commentMessage = "";
	private String commentUsername = "";
	private String commentVoiceUrl = "";
	private String commentFeel = "";
	private String commentTime = "";
	private String commentUserImage = "";
	/**
	 * Holds the list passed to the setter as is. The getter returns that same list, so changes
	 * made through either side are shared.
	 */
	private ArrayList<String> commentImgUrl;
	private String commentImgLat = "";
	private String commentImgLng = "";
	/**
	 * The count is kept as text and never parsed here.
	 */
	private String commentCount = "";
	private String commentAddr = "";
	
	public String getCommentFrom(){
		return commentFrom;
	}
	public void setCommentFrom(String commentFrom){
		this.commentFrom =commentFrom;
	}
	
	public String getCommentMessage() {
		return commentMessage;
	}
	public void setCommentMessage(String commentMessage) {
		this.commentMessage = commentMessage;
	}
	
	public String getCommentUsername() {
		return commentUsername;
	}
	public void setCommentUsername(String commentUsername) {
		this.commentUsername = commentUsername;
	}
	
	public String getCommentVoiceUrl() {
		return commentVoiceUrl;
	}
	/**
	 * Writes the same field as setCommentVoiceUrl further down. A call to either one replaces what
	 * the other stored.
	 */
	public void setProductCommentVoiceUrl(String commentVoiceUrl) {
		this.commentVoiceUrl = commentVoiceUrl;
	}
	
	public String getCommentFeel() {
		return commentFeel;
	}

	
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
	
	public String getCommentUserImage() {
		return commentUserImage;
	}
	public void setCommentUserImage(String commentUserImage) {
		this.commentUserImage = commentUserImage;
	}
	
	/**
	 * Returns null if no list has been set.
	 */
	public ArrayList<String> getCommentImgUrl() {
		return commentImgUrl;
	}
	public void setCommentImgUrl(ArrayList<String> commentImgUrl) {
		this.commentImgUrl = commentImgUrl;
	}
	
	public String getCommentImgLat() {
		return commentImgLat;
	}
	public void setCommentImgLat(String commentImgLat) {
		this.commentImgLat = commentImgLat;
	}
	
	public String getCommentImgLng() {
		return commentImgLng;
	}
	public void setCommentImgLng(String commentImgLng) {
		this.commentImgLng = commentImgLng;
	}
	
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	
	/**
	 * Stores the value as given with no checks, so null or empty strings are kept.
	 */
	public void setCommentVoiceUrl(String commentVoiceUrl) {
		this.commentVoiceUrl = commentVoiceUrl;
	}
	public String getCommentAddr() {
		return commentAddr;
	}
	public void setCommentAddr(String commentAddr) {
		this.commentAddr = commentAddr;
	}
	public void setCommentFeel(String commentFeel) {
		this.commentFeel = commentFeel;
	}
	
}
