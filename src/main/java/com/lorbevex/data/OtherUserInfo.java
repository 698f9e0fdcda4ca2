/*
 * Per-instance holder for another user's page: a count, the event fields, and that user's own
 * record as an InviteList in myInfo. Setters only store their argument. getPeoples and
 * getSenceItem return the stored collections rather than copies, so edits made through them change
 * this object.
 */
package com.lorbevex.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Another user's space: the same event fields UserInfo keeps statically, held per instance.
 * Strings and lists stay null until parsed.
 */
public class OtherUserInfo {

	/** 消息中心   */
	private int numAppoint = 0;
	
	/** 场景类型   */
	private String sort;
	
	/**请客方式   */
	private String flag;
	
	/**活动状态  */
	private boolean state = true;
	
	/**开局内容*/
	private String content;
	
	/**开局地址*/
	private String address;

	/**开局时间*/
	private String date;
	
	/**开局邀请ID*/
	private String tid;
	
	/**开局邀请列表*/
	private ArrayList<InviteList> peoples;
	
	/**场景玩法*/
	private HashMap<String, Object> senceItem;
	
	/**用户本人*/
	private InviteList myInfo;
	
	/**
	 * myInfo carries the user's own profile in the same type used for list entries, and stays null
	 * until it is set.
	 */
	public InviteList getMyInfo() {
		return myInfo;
	}

	public void setMyInfo(InviteList myInfo) {
		this.myInfo = myInfo;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * state starts true and numAppoint starts at 0 until a reply sets them.
	 */
	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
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
	 * The event time is held under date here, where EventDetailItem keeps the same 开局时间 value
	 * under time.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getNumAppoint() {
		return numAppoint;
	}

	public void setNumAppoint(int numAppoint) {
		this.numAppoint = numAppoint;
	}
	
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public HashMap<String, Object> getSenceItem() {
		return senceItem;
	}

	public void setSenceItem(HashMap<String, Object> senceItem) {
		this.senceItem = senceItem;
	}
	
	public ArrayList<InviteList> getPeoples() {
		return peoples;
	}

	public void setPeoples(ArrayList<InviteList> peoples) {
		this.peoples = peoples;
	}
}
