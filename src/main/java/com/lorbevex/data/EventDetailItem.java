/*
 * Holds one event's detail as parsed from a server reply: the organiser's profile, the event's own
 * fields, a loose scene map and the list of applicants. Nothing is checked or derived here, and
 * each setter only stores its argument. The getters for the map and the list return the stored
 * objects themselves, so a caller that edits them changes this item too.
 */
package com.lorbevex.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One event's detail: the organiser's personal fields, the event fields and its applicants.
 * Strings and lists stay null until parsed; show and state start as true.
 */
public class EventDetailItem {

	/**活动ID*/
	private String tid;
	
	/**发起人ID*/
	private String uid;
	
	/**"0" 我自己, "1" 其他人*/
	private String type;
	
	/**
	 * Organiser profile fields are all kept as text, age included, so no number parsing happens
	 * here.
	 */
	private String name;
	private String sex;
	private String age;
	private String imageUrl;
	private String sign;
	
	/**开局内容*/
	private String content;
	
	/**是否公开*/
	private boolean show = true;
	
	/**活动状态*/
	private boolean state = true;
	
	/**开局时间*/
	private String time;
	
	/**请客方式*/
	private String flag;
	
	/**场景类型*/
	private String sort;
	
	/**开局地址*/
	private String address;
	
	/**场景玩法*/
	private HashMap<String, Object> senceItem;
	
	/**开局邀请列表*/
	private ArrayList<InviteList> peoples;

	/**
	 * tid and uid are plain strings, and the class defines no equals, so comparing two items means
	 * comparing these by value.
	 */
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean getShow() {
		return show;
	}

	/**
	 * The setter is spelled setshow in lower case and pairs with getShow, so callers must use that
	 * exact name.
	 */
	public void setshow(boolean show) {
		this.show = show;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Scene map values are untyped Objects, so readers cast each entry to the type they expect;
	 * the map is null until a reply sets it.
	 */
	public HashMap<String, Object> getSenceItem() {
		return senceItem;
	}

	public void setSenceItem(HashMap<String, Object> senceItem) {
		this.senceItem = senceItem;
	}

	/**
	 * Applicants use the same InviteList type as friends and the logged-in user, so each entry
	 * carries its passed and checked flags.
	 */
	public ArrayList<InviteList> getPeoples() {
		return peoples;
	}

	public void setPeoples(ArrayList<InviteList> peoples) {
		this.peoples = peoples;
	}
}
