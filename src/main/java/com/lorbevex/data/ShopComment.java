/*
 * Holds one shop comment in serializable form: ids, scores, the message, the user's name and
 * image, a voice URL, image URLs and a count. Everything is set and read through plain accessors,
 * and nothing is parsed or checked here. Scores are kept as strings like the other fields.
 */
package com.lorbevex.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopComment implements Serializable{
	/**
	 * The fields from here to commentPerTake have no initializer, so their getters return null
	 * until a setter runs.
	 */
	private String commentCateId;
	private String commentFromWebSite;
	private String commentId;
	private String commentScoreComposite;
	private String commentScoreProduct;
	private String commentScoreEnvironment;
	private String commentScoreService;
	private String commentPerTake;
	
	/**
	 * These start as "", so reading one before it is set gives empty text. commentImgUrl is the
	 * one exception: it stays null until setCommentImgUrl runs.
	 */
	private String commentMessage ="" ;
	private String commentUsername ="" ;
	private String commentVoiceUrl ="" ;
	private String commentTime ="" ;
	private String commentUserImage ="" ;
	private ArrayList<String> commentImgUrl ; 
	private String commentCount ="" ;
	
	
	
	public String getCommentCateId() {
		return commentCateId;
	}


	public void setCommentCateId(String commentCateId) {
		this.commentCateId = commentCateId;
	}


	public String getCommentFromWebSite() {
		return commentFromWebSite;
	}


	public void setCommentFromWebSite(String commentFromWebSite) {
		this.commentFromWebSite = commentFromWebSite;
	}

	public String getCommentId() {
		return commentId;
	}


	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}


	public String getCommentScoreComposite() {
		return commentScoreComposite;
	}


	public void setCommentScoreComposite(String commentScoreComposite) {
		this.commentScoreComposite = commentScoreComposite;
	}


	public String getCommentScoreProduct() {
		return commentScoreProduct;
	}


	public void setCommentScoreProduct(String commentScoreProduct) {
		this.commentScoreProduct = commentScoreProduct;
	}


	public String getCommentScoreEnvironment() {
		return commentScoreEnvironment;
	}


	public void setCommentScoreEnvironment(String commentScoreEnvironment) {
		this.commentScoreEnvironment = commentScoreEnvironment;
	}


	public String getCommentScoreService() {
		return commentScoreService;
	}


	public void setCommentScoreService(String commentScoreService) {
		this.commentScoreService = commentScoreService;
	}


	public String getCommentPerTake() {
		return commentPerTake;
	}


	public void setCommentPerTake(String commentPerTake) {
		this.commentPerTake = commentPerTake;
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
	 * Writes the same field as setCommentVoiceUrl, so the two setters can be used in place of each
	 * other.
	 */
	public void setProductCommentVoiceUrl(String commentVoiceUrl) {
		this.commentVoiceUrl = commentVoiceUrl;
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
	 * Returns the stored list reference, or null if none was set, so changes the caller makes to
	 * the list show up here.
	 */
	public ArrayList<String> getCommentImgUrl() {
		return commentImgUrl;
	}


	public void setCommentImgUrl(ArrayList<String> commentImgUrl) {
		this.commentImgUrl = commentImgUrl;
	}


	public String getCommentCount() {
		return commentCount;
	}


	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}


	/**
	 * getCommentVoiceUrl returns whatever this setter or setProductCommentVoiceUrl stored last.
	 */
	public void setCommentVoiceUrl(String commentVoiceUrl) {
		this.commentVoiceUrl = commentVoiceUrl;
	}
}
