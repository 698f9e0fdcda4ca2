/*
 * Holds the logged-in user's session and screen state in static fields, so the whole process
 * shares one copy. Static getters and setters cover the profile, search and event-invite values.
 * The login result, session id, server message and logout flag are reached through instance
 * methods on the lazily created singleton from getInstance. Those instance methods still read and
 * write the same static fields.
 */
package com.lorbevex.data;

import java.util.ArrayList;
import java.util.HashMap;

public class UserInfo {
	/**
	 * Login success and logout success share the value 0, so a code of 0 alone cannot tell them
	 * apart; errcode starts at the failure code.
	 */
	public static int ERRCODE_LOG_FAIL = -1;	// 未登陆
	
	public static int ERRCODE_LOG_SUCCESS = 0;	// 成功登陆
	
	public static int ERRCODE_LOGOUT_SUCCESS = 0;	// 成功退出
	
	/**
	 * Created on the first call to getInstance and kept for the life of the process.
	 */
	private static UserInfo instance = null;

	/** 是否登陆 */
	private static int errcode = ERRCODE_LOG_FAIL;

	/** 保存用户ID */
	private static String sessionid = "";

	/** 返回信息 */
	private static String msg = "";
	
	/** 用户名称   */
	private static String userName = "";
	
	/** 消息中心   */
	private static int numAppoint = 0;
	
	/** 搜索排序   */
	private static String sort = "0";
	
	/**搜索标记   */
	private static String flag = "0";
	
	/**首页默认加载状态  */
	private static boolean state = true;
	
	/**我的积分*/
	private static String point = "";
	
	/**友邻开局搜索输入*/
	private static String content = "";
	
	/**开局地址*/
	private static String address = "";

	/**开局时间*/
	private static String date = "";
	
	/**开局邀请ID*/
	private static String tid = "";
	
	/**开局邀请列表*/
	private static ArrayList<InviteList> peoples;
	
	/**场景玩法*/
	private static HashMap<String, Object> senceItem;
	
	/**是否有自主创建的活动*/
	private static boolean hasCreateEvent = false;
	
	/**自己在邻团中的身份*/
	private static InviteList myInfo;
	
	/**是否注销  */
	private static boolean logout = true;
	
	public static boolean getHasCreateEvent() {
		return hasCreateEvent;
	}

	public static void setHasCreateEvent(boolean hasCreateEvent) {
		UserInfo.hasCreateEvent = hasCreateEvent;
	}
	
	public static InviteList getMyInfo() {
		return myInfo;
	}

	public static void setMyInfo(InviteList myInfo) {
		UserInfo.myInfo = myInfo;
	}
	
	public static String getContent() {
		return content;
	}

	public static void setContent(String content) {
		UserInfo.content = content;
	}
	
	public static boolean getState() {
		return state;
	}

	public static void setState(boolean state) {
		UserInfo.state = state;
	}
	
	/**
	 * sort and flag start as the string "0" rather than empty.
	 */
	public static String getSort() {
		return sort;
	}

	public static void setSort(String sort) {
		UserInfo.sort = sort;
	}
	
	public static String getAddress() {
		return address;
	}

	public static void setAddress(String address) {
		UserInfo.address = address;
	}
	
	public static String getDate() {
		return date;
	}

	public static void setDate(String date) {
		UserInfo.date = date;
	}

	public static int getNumAppoint() {
		return numAppoint;
	}

	public static void setNumAppoint(int numAppoint) {
		UserInfo.numAppoint = numAppoint;
	}
	
	public static String getFlag() {
		return flag;
	}

	public static void setFlag(String flag) {
		UserInfo.flag = flag;
	}
	
	public static String getTid() {
		return tid;
	}

	public static void setTid(String tid) {
		UserInfo.tid = tid;
	}
	
	/**
	 * Returns null until setSenceItem runs; the setter keeps the caller's map itself, so later
	 * changes to that map show up here.
	 */
	public static HashMap<String, Object> getSenceItem() {
		return senceItem;
	}

	public static void setSenceItem(HashMap<String, Object> senceItem) {
		UserInfo.senceItem = senceItem;
	}
	
	/**
	 * Like the scene map, the invite list is null until set and is shared by reference with
	 * whoever passed it in.
	 */
	public static ArrayList<InviteList> getPeoples() {
		return peoples;
	}

	public static void setPeoples(ArrayList<InviteList> peoples) {
		UserInfo.peoples = peoples;
	}
	
	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		UserInfo.userName = userName;
	}
	
	public static String getPoint() {
		return point;
	}

	public static void setPoint(String point) {
		UserInfo.point = point;
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances; the object carries
	 * no state of its own.
	 */
	public synchronized static UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}


	/**
	 * These instance setters write static fields, so they affect every holder of a UserInfo, not
	 * just this object.
	 */
	public void setErrCode(int code) {
		errcode = code;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setSessionId(String sessionId) {
		sessionid = sessionId;
	}

	public String getSessionId() {
		return sessionid;
	}

	public void setMessage(String message) {
		msg = message;
	}

	public String getMessage() {
		return msg;
	}


	/**
	 * logout starts true, so isLogOut reports logged out until some caller sets it false.
	 */
	public void setLogOut(boolean b) {
		logout = b;
	}
	
	public boolean isLogOut(){
		return logout;
	}

}
