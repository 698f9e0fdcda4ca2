/*
 * Turns server JSON responses into the HashMaps, lists and model objects that the app's list and
 * detail screens read. Each public method parses one response string with org.json. It copies only
 * the keys that are present, either into maps under screen-side keys (for example "market_price"
 * becomes "yuanjia") or into model setters, and returns what it built. In most methods a
 * JSONException is printed and the partly filled result comes back instead. Epoch-second fields go
 * through getStrTimeDate, shop data through buildFromJson, and product, cross and shop rows
 * through HttpConnect's setters; some methods also append into a list the caller owns, and the
 * city parser updates the CityList singleton and MoreActivity.cityCount.
 */
package com.lorbevex.data;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import com.lorbevex.R;
import com.lorbevex.activitytab.MoreActivity;
import com.lorbevex.activitytab.SellingProduct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. The state the parsers change lives in the lists callers pass in, the CityList
 * singleton and MoreActivity.cityCount, and parsalJsonToEventDetail also reads UserInfo.
 */
public class VKItemUtils {
	/**
	 * Reads the "news_list" array and makes one map per element with the keys uid, name, pic, sex,
	 * msg, age and distance, each only when its JSON key exists, so readers of the map must
	 * tolerate absent keys. A missing "news_list" or malformed text throws inside the try and
	 * yields an empty list.
	 */
	public static ArrayList<HashMap<String, Object>> parsalJsonToMessageList(String returnString){//解析消息列表
		 ArrayList<HashMap<String, Object>> messageList = new ArrayList<HashMap<String, Object>>();
		try {
			if(returnString != "NO"){
			    // The JSONObject constructor rejects text that is not a JSON object with a
			    // JSONException, which lands in the catch below.
			    JSONObject json=new JSONObject(returnString);  
			    JSONArray news_list = json.getJSONArray("news_list");  
				if(news_list.length()!=0){
					for(int i=0;i<news_list.length();i++){
						HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
						JSONObject jsonObject = (JSONObject)news_list.opt(i);
						if(jsonObject.has("uid")){
							tempHashMap.put("uid", jsonObject.getString("uid"));
						}
						if(jsonObject.has("username")){
							tempHashMap.put("name", jsonObject.getString("username"));
						}
						if(jsonObject.has("icon")){
							tempHashMap.put("pic", jsonObject.getString("icon"));
						}
						if(jsonObject.has("gender")){
							// Only the exact string "1" yields the first label; "0", "2" or an
							// empty string all yield the second, and a missing key leaves "sex"
							// out of the map.
							if(jsonObject.getString("gender").equals("1"))
								tempHashMap.put("sex", "男");
							else
								tempHashMap.put("sex", "女");
						}
						if(jsonObject.has("message")){
							tempHashMap.put("msg", jsonObject.getString("message"));
						}
						if(jsonObject.has("age")){
							tempHashMap.put("age", jsonObject.getString("age"));
						}
						if(jsonObject.has("distance")){
							tempHashMap.put("distance", jsonObject.getString("distance"));
						}
						messageList.add(tempHashMap);
					}
				}
			}
		}catch(JSONException e){	
			// Maps added before the failing element stay in messageList and are returned.
			e.printStackTrace();
		}
		return messageList;
	}
	
	/**
	 * Fills two lists owned by the caller instead of returning one: entries from "act_arr_list" go
	 * to up, then entries from "apply_arr_list" go to down. Both loops build the same map shape:
	 * sorts, types, states, id, addr, content, shopname, context, title, picbig, price, yuanjia,
	 * pid, a "time" range string and a "friends" list of InviteList. Because the first array is
	 * finished before the second is read, a missing "apply_arr_list" still leaves up filled and
	 * down untouched. Both lists are only appended to, never cleared.
	 */
	public static void parsalJsonToAppointList(String returnString,ArrayList<HashMap<String, Object>> up, ArrayList<HashMap<String, Object>> down){//解析约列表
		try {
			if(returnString != "NO"){
			    JSONObject json=new JSONObject(returnString);  
			    JSONArray act_arr_list = json.getJSONArray("act_arr_list"); 
				if(act_arr_list.length()!=0){
					for(int i=0;i<act_arr_list.length();i++){
						JSONObject jsonObject = (JSONObject)act_arr_list.opt(i);
						
						HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
						// Every entry must carry a "goods_info" object; getJSONObject throws when
						// it is missing, which ends parsing and skips the remaining entries and
						// the second array.
						JSONObject jsongoodsinfo = jsonObject.getJSONObject("goods_info");
						if(jsongoodsinfo.has("scenes_type")){
								tempHashMap.put("sorts", jsongoodsinfo.getString("scenes_type"));
						}
						if(jsongoodsinfo.has("guest")){
								tempHashMap.put("types", jsongoodsinfo.getString("guest"));
						}
						if(jsongoodsinfo.has("closed_status")){
								// "states" is true unless closed_status is exactly "1"; for
								// example "0" or "2" give true, and "1" gives false.
								String status = jsongoodsinfo.getString("closed_status");
								if(status.equals("1")){
									tempHashMap.put("states", false);
								}
								else{
									tempHashMap.put("states", true);
								}
						}
						if(jsongoodsinfo.has("tid")){
								tempHashMap.put("id", jsongoodsinfo.getString("tid"));
						}
						if(jsongoodsinfo.has("place")){
								tempHashMap.put("addr", jsongoodsinfo.getString("place"));
						}
						if(jsongoodsinfo.has("message")){
								tempHashMap.put("content", jsongoodsinfo.getString("message"));
						}
						if(jsongoodsinfo.has("shop_name")){
								tempHashMap.put("shopname", jsongoodsinfo.getString("shop_name"));
						}
						if(jsongoodsinfo.has("name")){
								tempHashMap.put("context", jsongoodsinfo.getString("name"));
						}
						if(jsongoodsinfo.has("site_name")){
								tempHashMap.put("title", jsongoodsinfo.getString("site_name"));
						}
						if(jsongoodsinfo.has("img_url")){
								tempHashMap.put("picbig", jsongoodsinfo.getString("img_url"));
						}
						if(jsongoodsinfo.has("price")){
								tempHashMap.put("price", jsongoodsinfo.getString("price"));
						}
						if(jsongoodsinfo.has("market_price")){
								tempHashMap.put("yuanjia", jsongoodsinfo.getString("market_price"));
						}
						if(jsongoodsinfo.has("goods_id")){
								tempHashMap.put("pid", jsongoodsinfo.getString("goods_id"));
						}
						// Start and end default to empty, so a missing timestamp still yields a
						// range string; with only "starttimefrom" present the value is the start
						// date followed by the separator and nothing after it.
						String start ="";
						String end ="";
						if(jsongoodsinfo.has("starttimefrom")){
								start = getStrTimeDate(jsongoodsinfo.getString("starttimefrom"));
						}
						if(jsongoodsinfo.has("expiration")){
								end = getStrTimeDate(jsongoodsinfo.getString("expiration"));
						}
						tempHashMap.put("time", start+" 至 "+ end);
						// "act_arr" is also required per entry. Its participants keep only uid and
						// icon, and an empty array gives an empty "friends" list rather than a
						// missing key.
						JSONArray jsonapplyinfo = jsonObject.getJSONArray("act_arr");
						ArrayList<InviteList> peoples = new ArrayList<InviteList>();
						if(jsonapplyinfo.length()!=0){
							for(int jj = 0;jj<jsonapplyinfo.length();jj++){
								InviteList child = new InviteList();
								JSONObject jsonObjectT=(JSONObject)jsonapplyinfo.opt(jj);
								if(jsonObjectT.has("uid")){
										child.setID(jsonObjectT.getString("uid"));
								}
		
								if(jsonObjectT.has("icon")){
										child.setImageUrl(jsonObjectT.getString("icon"));
								}
								peoples.add(child);
							}
						
						}
						tempHashMap.put("friends", peoples);
						up.add(tempHashMap);
					}
				}
				
				// Read only after the first loop completes. A JSONException here leaves up fully
				// populated, while down holds only the entries added before the failure.
				JSONArray apply_arr_list = json.getJSONArray("apply_arr_list"); 
				if(apply_arr_list.length()!=0){
					for(int i=0;i<apply_arr_list.length();i++){
						JSONObject jsonObject = (JSONObject)apply_arr_list.opt(i);
						HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
						JSONObject jsongoodsinfo = jsonObject.getJSONObject("goods_info");
						if(jsongoodsinfo.has("scenes_type")){
								tempHashMap.put("sorts", jsongoodsinfo.getString("scenes_type"));
						}
						if(jsongoodsinfo.has("guest")){
								tempHashMap.put("types", jsongoodsinfo.getString("guest"));
						}
						if(jsongoodsinfo.has("closed_status")){
								String status = jsongoodsinfo.getString("closed_status");
								if(status.equals("1")){
									tempHashMap.put("states", false);
								}
								else{
									tempHashMap.put("states", true);
								}
						}
						if(jsongoodsinfo.has("tid")){
								tempHashMap.put("id", jsongoodsinfo.getString("tid"));
						}
						if(jsongoodsinfo.has("place")){
								tempHashMap.put("addr", jsongoodsinfo.getString("place"));
						}
						if(jsongoodsinfo.has("message")){
								tempHashMap.put("content", jsongoodsinfo.getString("message"));
						}
						if(jsongoodsinfo.has("shop_name")){
								tempHashMap.put("shopname", jsongoodsinfo.getString("shop_name"));
						}
						if(jsongoodsinfo.has("name")){
								tempHashMap.put("context", jsongoodsinfo.getString("name"));
						}
						if(jsongoodsinfo.has("site_name")){
								tempHashMap.put("title", jsongoodsinfo.getString("site_name"));
						}
						if(jsongoodsinfo.has("img_url")){
								tempHashMap.put("picbig", jsongoodsinfo.getString("img_url"));
						}
						if(jsongoodsinfo.has("price")){
								tempHashMap.put("price", jsongoodsinfo.getString("price"));
						}
						if(jsongoodsinfo.has("market_price")){
								tempHashMap.put("yuanjia", jsongoodsinfo.getString("market_price"));
						}
						if(jsongoodsinfo.has("goods_id")){
								tempHashMap.put("pid", jsongoodsinfo.getString("goods_id"));
						}
						String start ="";
						String end ="";
						if(jsongoodsinfo.has("starttimefrom")){
								start = getStrTimeDate(jsongoodsinfo.getString("starttimefrom"));
						}
						if(jsongoodsinfo.has("expiration")){
								end = getStrTimeDate(jsongoodsinfo.getString("expiration"));
						}
						tempHashMap.put("time", start+" 至 "+ end);
						// Entries of this second array also read their participants from
						// "act_arr", the same key as the first loop.
						JSONArray jsonapplyinfo = jsonObject.getJSONArray("act_arr");
						ArrayList<InviteList> peoples = new ArrayList<InviteList>();
						if(jsonapplyinfo.length()!=0){
							for(int jj = 0;jj<jsonapplyinfo.length();jj++){
								InviteList child = new InviteList();
								JSONObject jsonObjectT=(JSONObject)jsonapplyinfo.opt(jj);
								if(jsonObjectT.has("uid")){
										child.setID(jsonObjectT.getString("uid"));
								}
	
								if(jsonObjectT.has("icon")){
										child.setImageUrl(jsonObjectT.getString("icon"));
								}
								peoples.add(child);
							}
						}
						tempHashMap.put("friends", peoples);
						down.add(tempHashMap);
					}
				}
			}
		}catch(JSONException e){	
			e.printStackTrace();
		}
	}

	/**
	 * Builds one InviteGroupList per "group_list" element with its name, an alternating background
	 * index and, from "user_list", the friends with id, name, sign (from "sightml") and icon. A
	 * group whose "user_list" is missing or empty is still added, but setFriends is never called
	 * for it, so it keeps whatever InviteGroupList starts with.
	 */
	public static ArrayList<InviteGroupList> parsalJsonToInvite(String returnString){//邀约邀请好友
		
		ArrayList<InviteGroupList> groups = new ArrayList<InviteGroupList>();
		try {
			if(returnString != "NO"){
			    JSONObject json=new JSONObject(returnString);  
			    JSONArray grouplist = json.getJSONArray("group_list");  	
			    if(grouplist.length()!=0){
			    	for(int i=0;i<grouplist.length();i++){
			    		JSONObject childjsonObject =(JSONObject)grouplist.opt(i);
			    		InviteGroupList group = new InviteGroupList();
			    		if(childjsonObject.has("group_name")){
							group.setGroupName(childjsonObject.getString("group_name"));
						}
			    		// Even indexes get background 0 and odd indexes get 1, so neighbouring
			    		// groups alternate: groups 0, 1 and 2 get 0, 1 and 0.
			    		if(i%2==0)
			    			group.setGroupBg(0);
			    		else
			    			group.setGroupBg(1);
			    		
			    		if(childjsonObject.has("user_list")){
			    			JSONArray userlist = childjsonObject.getJSONArray("user_list");
			    			if(userlist.length()!=0){
			    				ArrayList<InviteList> Friends = new ArrayList<InviteList>();
			    				for(int j=0;j<userlist.length();j++){
			    					JSONObject userJson = (JSONObject)userlist.opt(j);
			    					InviteList child = new InviteList();
			    					if(userJson.has("uid")){
												child.setID(userJson.getString("uid"));
			    					}
			    					if(userJson.has("username")){
												child.setName(userJson.getString("username"));
			    					}
			    					if(userJson.has("sightml")){
												child.setSign(userJson.getString("sightml"));
			    					}
			    					if(userJson.has("icon")){
												child.setImageUrl(userJson.getString("icon"));
			    					}

									Friends.add(child);
			    				}
			    				group.setFriends(Friends);
			    			}
						}
			    		groups.add(group);
			    	}
			    }
			}
		}catch(JSONException e){	
			e.printStackTrace();
		}
		return groups;
	
	}


	/**
	 * Fills one OtherUserInfo from three parts read in order. "user_info" gives the personal
	 * InviteList and the appointment count. "goods_info" gives the date range, flags, state, sort,
	 * address and a scene map, and "apply_user" gives the participants. The method always returns
	 * a non-null object; when a part is missing, the JSONException stops parsing there, so fields
	 * from earlier parts are set and later ones keep their defaults.
	 */
	public static OtherUserInfo parsalJsonToUserSpace(String returnString){
		OtherUserInfo user = new OtherUserInfo();
		try {
			if(returnString != "NO"){
			    JSONObject json=new JSONObject(returnString);  
			    JSONObject jsonuserinfo = json.getJSONObject("user_info");
			    InviteList myInfo = new InviteList();
			    if(jsonuserinfo.has("uid")){
					myInfo.setID(jsonuserinfo.getString("uid"));
			    }
			    if(jsonuserinfo.has("username")){
					myInfo.setName(jsonuserinfo.getString("username"));
			    }
			    if(jsonuserinfo.has("gender")){
					String gender = jsonuserinfo.getString("gender");
					if(gender.equals("1"))
						myInfo.setSex("男");
					else
						myInfo.setSex("女");
			    }
			    if(jsonuserinfo.has("sightml")){
					myInfo.setSign(jsonuserinfo.getString("sightml"));
			    }
			    if(jsonuserinfo.has("distance")){
					myInfo.setDistance(jsonuserinfo.getString("distance"));
			    }
			    if(jsonuserinfo.has("icon")){
					myInfo.setImageUrl(jsonuserinfo.getString("icon"));
			    }
			    if(jsonuserinfo.has("age")){
					myInfo.setAge(jsonuserinfo.getString("age"));
			    }
			    if(jsonuserinfo.has("time")){
					myInfo.setTime(jsonuserinfo.getString("time"));
			    }
			    // myInfo is attached before "num" and "goods_info" are read, so it survives a
			    // later failure.
			    user.setMyInfo(myInfo);
  
			    if(jsonuserinfo.has("num")){
						// getInt accepts a number or a numeric string; anything else throws and
						// skips everything after this point.
						user.setNumAppoint(jsonuserinfo.getInt("num"));
				}
 
			    JSONObject jsongoodsinfo = json.getJSONObject("goods_info");
				String start ="";
				String end ="";
				if(jsongoodsinfo.has("starttimefrom")){
						start = getStrTimeDate(jsongoodsinfo.getString("starttimefrom"));
				}
				if(jsongoodsinfo.has("expiration")){
						end = getStrTimeDate(jsongoodsinfo.getString("expiration"));
				}
				user.setDate(start+" 至 "+ end);
			    
				if(jsongoodsinfo.has("tid")){
			    	user.setTid(jsongoodsinfo.getString("tid"));
			    }
	
				if(jsongoodsinfo.has("guest")){
						user.setFlag(jsongoodsinfo.getString("guest"));
				}
	
				if(jsongoodsinfo.has("message")){
						user.setContent(jsongoodsinfo.getString("message"));
				}
			    if(jsongoodsinfo.has("closed_status")){
					String status = jsongoodsinfo.getString("closed_status");
					if(status.equals("1"))
						user.setState(false);
					else
						user.setState(true);
			    }
			    if(jsongoodsinfo.has("scenes_type")){
					user.setSort(jsongoodsinfo.getString("scenes_type"));
			    }
			    if(jsongoodsinfo.has("place")){
					user.setAddress(jsongoodsinfo.getString("place"));
			    }
			    
				// The scene map keys match those of parsalJsonToEventDetail. Here "title" comes
				// from the "title" key, while the appointment lists take it from "site_name".
				HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			    if(jsongoodsinfo.has("img_url")){
					tempHashMap.put("picbig", jsongoodsinfo.getString("img_url"));
				}
				if(jsongoodsinfo.has("name")){
						tempHashMap.put("context", jsongoodsinfo.getString("name"));
				}
				if(jsongoodsinfo.has("price")){
						tempHashMap.put("price", jsongoodsinfo.getString("price"));
				}
				if(jsongoodsinfo.has("market_price")){
						tempHashMap.put("yuanjia", jsongoodsinfo.getString("market_price"));
				}
				if(jsongoodsinfo.has("title")){
						tempHashMap.put("title", jsongoodsinfo.getString("title"));
				}
				if(jsongoodsinfo.has("goods_id")){
						tempHashMap.put("pid", jsongoodsinfo.getString("goods_id"));
				}
				if(jsongoodsinfo.has("place")){
						tempHashMap.put("addr", jsongoodsinfo.getString("place"));
				}
				if(jsongoodsinfo.has("shop_name")){
						tempHashMap.put("shopname", jsongoodsinfo.getString("shop_name"));
				}
				user.setSenceItem(tempHashMap);
				
			  
				// Participants keep only uid and icon; setPeoples always receives a list, which is
				// empty when the array is.
				JSONArray jsonapplyinfo = json.getJSONArray("apply_user");
				ArrayList<InviteList> peoples = new ArrayList<InviteList>();
				if(jsonapplyinfo.length()!=0){
					for(int i = 0;i<jsonapplyinfo.length();i++){
						InviteList child = new InviteList();
						JSONObject jsonObject=(JSONObject)jsonapplyinfo.opt(i);
						if(jsonObject.has("uid")){
								child.setID(jsonObject.getString("uid"));
						}
						 
						if(jsonObject.has("icon")){
								child.setImageUrl(jsonObject.getString("icon"));
						}
						peoples.add(child);
					}
	
				}

				user.setPeoples(peoples);

			}
		}catch(JSONException e){	
			e.printStackTrace();
		}
		
		return user;
	}

	/**
	 * Converts a string of epoch seconds into a yyyy-MM-dd date in the device's default time zone.
	 * An empty string returns an empty string without parsing. Any other non-numeric text makes
	 * Long.valueOf throw NumberFormatException, which the callers' JSONException handlers do not
	 * catch.
	 */
	private static String  getStrTimeDate(String cc_time)   
	{   
		String re_StrTime=null;   
		if(cc_time.equals(""))
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");   
		//例如：cc_time=1291778220   
		long lcc_time = Long.valueOf(cc_time);   
		// Multiplying by 1000L turns seconds into the milliseconds Date expects and keeps the
		// product in long arithmetic; for example 1291778220 becomes 1291778220000 ms, formatted
		// as 2010-12-08 at UTC.
		re_StrTime = sdf.format(new Date(lcc_time*1000L));   
		return re_StrTime;   
		 
	} 

	private String getStrTimeMonth(String cc_time)   
	{   
		String re_StrTime=null;   
		if(cc_time.equals(""))
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat("");   
		//例如：cc_time=1291778220   
		long lcc_time = Long.valueOf(cc_time);   
		re_StrTime = sdf.format(new Date(lcc_time*1000L));   
		return re_StrTime;  
	}

	/**
	 * Same conversion as getStrTimeDate but keeps only the two-digit day of the month, for example
	 * "08" for 1291778220 at UTC; unlike the date helper, it is an instance method.
	 */
	private String getStrTimeDay(String cc_time)   
	{   
		String re_StrTime=null;   
		if(cc_time.equals(""))
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat("dd");   
		//例如：cc_time=1291778220   
		long lcc_time = Long.valueOf(cc_time);   
		re_StrTime = sdf.format(new Date(lcc_time*1000L));   
		return re_StrTime;  
	}
	
	/**
	 * Fills one EventDetailItem. "user_info" supplies owner identity, profile, visibility, open
	 * state, date range and guest flag. "goods_info" supplies sort, address and the scene map, and
	 * "apply_user" supplies applicants with name, verification, sex, age, icon, distance and sign.
	 * A missing part throws and leaves all later fields at their defaults, but the object is still
	 * returned.
	 */
	public static EventDetailItem parsalJsonToEventDetail(String returnString){
		EventDetailItem event = new EventDetailItem();
		try {
			if(returnString != "NO"){
			    JSONObject json=new JSONObject(returnString);  
			    JSONObject jsonuserinfo = json.getJSONObject("user_info");
			    if(jsonuserinfo.has("tid")){
			    	event.setTid(jsonuserinfo.getString("tid"));
			    }
			    if(jsonuserinfo.has("uid")){
			    	event.setUid(jsonuserinfo.getString("uid"));
			    }
			    if(jsonuserinfo.has("username")){
			    	String username = jsonuserinfo.getString("username");
			    	// Type "1" marks another user's event and "0" the current user's. A logged-out
			    	// user always gets "1", and short-circuit evaluation means getMyInfo is not
			    	// consulted then; otherwise the username must equal the stored Name exactly.
			    	if(UserInfo.getInstance().isLogOut()||(!username.equals(UserInfo.getMyInfo().Name)))
			    		event.setType("1");//其他人
			    	else
			    		event.setType("0");//我自己
			    }
			    if(jsonuserinfo.has("username")){
					event.setName(jsonuserinfo.getString("username"));
			    }
			    if(jsonuserinfo.has("gender")){
					String gender = jsonuserinfo.getString("gender");
					if(gender.equals("1"))
						event.setSex("男");
					else
						event.setSex("女");
			    }
			    if(jsonuserinfo.has("age")){
					event.setAge(jsonuserinfo.getString("age"));
			    }
			    if(jsonuserinfo.has("icon")){
					event.setImageUrl(jsonuserinfo.getString("icon"));
			    }
			    if(jsonuserinfo.has("message")){
					event.setContent(jsonuserinfo.getString("message"));
			    }
			    if(jsonuserinfo.has("sightml")){
					event.setSign(jsonuserinfo.getString("sightml"));
			    }
			    // "show" is false only when status is exactly "1"; any other value, including an
			    // empty one, shows the event.
			    if(jsonuserinfo.has("status")){
					String status = jsonuserinfo.getString("status");
					if(status.equals("1"))
						event.setshow(false);
					else
						event.setshow(true);
			    }
			    if(jsonuserinfo.has("closed_status")){
					String status = jsonuserinfo.getString("closed_status");
					if(status.equals("1"))
						event.setState(false);
					else
						event.setState(true);
			    }
				// The timestamps come from "user_info" here, not from "goods_info" as in the other
				// parsers.
				String start ="";
				String end ="";
				if(jsonuserinfo.has("starttimefrom")){
						start = getStrTimeDate(jsonuserinfo.getString("starttimefrom"));
				}
				if(jsonuserinfo.has("expiration")){
						end = getStrTimeDate(jsonuserinfo.getString("expiration"));
				}
				event.setTime(start+" 至 "+ end);
	
				if(jsonuserinfo.has("guest")){
						event.setFlag(jsonuserinfo.getString("guest"));
				}
	
				// "goods_info" is read after all user fields are set, so its absence keeps the
				// user part intact.
				JSONObject jsongoodsinfo = json.getJSONObject("goods_info");
			    if(jsongoodsinfo.has("scenes_type")){
					event.setSort(jsongoodsinfo.getString("scenes_type"));
			    }
			    if(jsongoodsinfo.has("place")){
					event.setAddress(jsongoodsinfo.getString("place"));
			    }
				
				HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
				
				if(jsongoodsinfo.has("img_url")){
						tempHashMap.put("picbig", jsongoodsinfo.getString("img_url"));
				}
				if(jsongoodsinfo.has("name")){
						tempHashMap.put("context", jsongoodsinfo.getString("name"));
				}
				if(jsongoodsinfo.has("price")){
						tempHashMap.put("price", jsongoodsinfo.getString("price"));
				}
				if(jsongoodsinfo.has("market_price")){
						tempHashMap.put("yuanjia", jsongoodsinfo.getString("market_price"));
				}
				if(jsongoodsinfo.has("title")){
						tempHashMap.put("title", jsongoodsinfo.getString("title"));
				}
				if(jsongoodsinfo.has("goods_id")){
						tempHashMap.put("pid", jsongoodsinfo.getString("goods_id"));
				}
				if(jsongoodsinfo.has("place")){
						tempHashMap.put("addr", jsongoodsinfo.getString("place"));
				}
				if(jsongoodsinfo.has("shop_name")){
						tempHashMap.put("shopname", jsongoodsinfo.getString("shop_name"));
				}
				event.setSenceItem(tempHashMap);
				
			  
				JSONArray jsonapplyinfo = json.getJSONArray("apply_user");
				ArrayList<InviteList> peoples = new ArrayList<InviteList>();
				if(jsonapplyinfo.length()!=0){
					for(int i = 0;i<jsonapplyinfo.length();i++){
						InviteList child = new InviteList();
						JSONObject jsonObject=(JSONObject)jsonapplyinfo.opt(i);
						if(jsonObject.has("uid")){
								child.setID(jsonObject.getString("uid"));
						}
						if(jsonObject.has("username")){
								child.setName(jsonObject.getString("username"));
						}
					    
					    // Only "0" means not passed; any other value, including "", marks the
					    // applicant passed, and a missing key leaves the InviteList default.
					    if(jsonObject.has("verified")){
							String status = jsonObject.getString("verified");
							if(status.equals("0"))
								child.setPassed(false);
							else
								child.setPassed(true);
					    }

						if(jsonObject.has("gender")){
							String gender = jsonObject.getString("gender");
							if(gender.equals("1"))
								child.setSex("男");
						else
								child.setSex("女");
						}
						if(jsonObject.has("age")){
							child.setAge(jsonObject.getString("age"));
						}
						if(jsonObject.has("icon")){
								child.setImageUrl(jsonObject.getString("icon"));
						}
						if(jsonObject.has("distance")){
							child.setDistance(jsonObject.getString("distance"));
						}
						if(jsonObject.has("sightml")){
								child.setSign(jsonObject.getString("sightml"));
						}
						peoples.add(child);
					}
	
				}
				event.setPeoples(peoples);
		
			}
		}catch(JSONException e){	
			e.printStackTrace();
		}
		return event;
	}
	
	/**
	 * Returns a list of zero or one maps describing a single product. HttpConnect.setProductInfo
	 * fills a ProductList from the first object, and its getters are copied into map keys tagged
	 * with type "detail", plus the remaining time split into day, hour, minute and second.
	 */
	public static ArrayList<HashMap<String, Object>> parsalJsonToDetail(String returnString){
		ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
		ProductList productList = new ProductList();
		if(returnString != "NO"){
			try{
				// Unlike the other list parsers, this one expects the response itself to be a JSON
				// array, not an object with a "data" key.
				JSONArray jsonArray = new JSONArray(returnString);
			    // Only the first element of the top-level array is read; an empty array (no such
			    // product) throws JSONException and leaves the list empty.
			    JSONObject jsonObject=jsonArray.getJSONObject(0);
			    HttpConnect.setProductInfo(productList, jsonObject);
				HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
				tempHashMap.put("picbig", productList.getProductImage());
				tempHashMap.put("context", productList.getProductDescription());
				tempHashMap.put("rebate", productList.getProductDiscount());
				tempHashMap.put("price", productList.getProductPrice());
				tempHashMap.put("lat", productList.getProductShopInfo_lat());
				tempHashMap.put("lon", productList.getProductShopInfo_lng());
				tempHashMap.put("url", productList.getProductUrl());
				tempHashMap.put("yuanjia", productList.getProductOriginalPrice());
				tempHashMap.put("count", productList.getProductSoldCount());
				tempHashMap.put("pid", productList.getProductID());
				tempHashMap.put("cateid", productList.getProductCategoryid());
				tempHashMap.put("shopid", productList.getProductShopInfo_id());
				tempHashMap.put("addr", productList.getProductShopInfo_addr());
				tempHashMap.put("title", productList.getProductCompanyName());
				tempHashMap.put("detail", productList.getProductDetail());
				tempHashMap.put("picsmall", productList.getProductCompanyIcon());
				tempHashMap.put("rating", productList.getSiteScore());
				tempHashMap.put("shopname", productList.getProductShopInfo_name());
				tempHashMap.put("phone", productList.getProductShopInfo_tel());
				tempHashMap.put("notes", productList.getProductNotes());
				tempHashMap.put("hotflag", productList.getProductHotflag());
				tempHashMap.put("usernotice", productList.getProductUserNotice());
				tempHashMap.put("shoplist", productList.getProductOtherShopList());
				int time = 0;
				try {
					time = Integer.parseInt(productList.getProductEffectivePeriod());
				} catch (NumberFormatException e) {
					// An empty or non-integer period counts as 0; the time bar shows it as expired.
				}
				tempHashMap.put("time", productList.getProductEffectivePeriod());
				// All four fields come from the same integer seconds count: 93784 gives day
				// 93784/86400 = 1, hour 7384/3600 = 2, minute 184/60 = 3 and second 93784%60 = 4.
				// A period of 0 gives "0" in every field.
				tempHashMap.put("day", time/(24*3600)+"");
				tempHashMap.put("hour", time%(24*3600)/(3600)+"");
				tempHashMap.put("minute", time%3600/60+"");
				tempHashMap.put("second", time%60+"");
				tempHashMap.put("type", "detail");
				mArrayList.add(tempHashMap);
			    
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mArrayList;
	}
	
	/**
	 * Parses the "data" array into Comment objects, appends them to baseList, and returns maps
	 * only for the entries this call added. With a null baseList, the local list stands in and
	 * every parsed comment is returned; the caller's null reference is not replaced. The catch
	 * takes any Exception, so a bad timestamp also ends parsing while keeping the comments already
	 * built. The "feeling" key is filled from getCommentFeel, which nothing in this method sets.
	 */
	public static ArrayList<HashMap<String, Object>> parselJsonToComment(String returnString,ArrayList<Comment> baseList){
		ArrayList<Comment> mArrayList = new ArrayList<Comment>();
		if(returnString != "NO"){
			try{
				JSONObject object = new JSONObject(returnString);
				JSONArray jsonArray = object.getJSONArray("data");
				for (int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
					Comment comment = new Comment();
					if(jsonObject.has("username")){
						comment.setCommentUsername(jsonObject.getString("username"));
					}
					if(jsonObject.has("time")){
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						long time;
						// An empty "time" counts as 0, which formats as 1970-01-01 00:00:00 at UTC
						// rather than throwing.
						if(jsonObject.getString("time").equals(""))
							time=0;
						else
							time = Long.valueOf(jsonObject.getString("time"));
						// A non-numeric, non-empty value makes Long.valueOf throw
						// NumberFormatException, which the general Exception handler below
						// catches.
						comment.setCommentTime(format.format(new Date(time*1000L)).toString());
					}
					
					if(jsonObject.has("message")){
						comment.setCommentMessage(jsonObject.getString("message"));
					}
					// Values of four characters or fewer are ignored, leaving the Comment's own
					// default for the voice URL.
					if(jsonObject.has("voice_url") && jsonObject.getString("voice_url").length()>4){
						comment.setCommentVoiceUrl(jsonObject.getString("voice_url"));
					}
					if(jsonObject.has("icon")){
						comment.setCommentUserImage(jsonObject.getString("icon"));
					}
					if(jsonObject.has("bai_lat")){
						comment.setCommentImgLat(jsonObject.getString("bai_lat"));
					}
					if(jsonObject.has("bai_lng")){
						comment.setCommentImgLng(jsonObject.getString("bai_lng"));
					}
					if(jsonObject.has("address")){
						comment.setCommentAddr(jsonObject.getString("address"));
					}
					// getString returns an array's JSON text, so the length test skips an empty
					// array "[]" of 2 characters. A longer value that is a plain string rather
					// than an array makes getJSONArray throw, ending the loop.
					if(jsonObject.has("img_url")&& jsonObject.getString("img_url").length()>4){
						ArrayList<String> list = new ArrayList<String>();
						JSONArray imgArray = jsonObject.getJSONArray("img_url");
						for(int j=0;j<imgArray.length();j++){
							list.add(imgArray.getString(j));
						}
						comment.setCommentImgUrl(list);
					}
					if(jsonObject.has("count")){
						comment.setCommentCount(jsonObject.getString("count"));
					}
					if(jsonObject.has("from")){
						comment.setCommentFrom(jsonObject.getString("from"));
					}
					mArrayList.add(comment);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// oldsize is taken before appending so the loop below starts at the first new entry; for
		// example, 10 old comments plus 5 parsed produce maps for indexes 10 to 14 only.
		int oldsize = baseList == null ? 0 : baseList.size();
		if(baseList==null)
			baseList = mArrayList;
		else
			baseList.addAll(mArrayList);
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
			for(int i=oldsize;i<baseList.size();i++){
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			Comment comment = baseList.get(i);
			tempHashMap.put("username", comment.getCommentUsername());
			tempHashMap.put("commenttime", comment.getCommentTime());
			tempHashMap.put("context", comment.getCommentMessage());
			tempHashMap.put("voiceurl", comment.getCommentVoiceUrl());
			tempHashMap.put("feeling", comment.getCommentFeel());
			tempHashMap.put("userimage", comment.getCommentUserImage());
			tempHashMap.put("commentlat", comment.getCommentImgLat());
			tempHashMap.put("commentlng", comment.getCommentImgLng());
			tempHashMap.put("address", comment.getCommentAddr());
			tempHashMap.put("imgurl", comment.getCommentImgUrl());
			tempHashMap.put("commentcount", comment.getCommentCount());
			tempHashMap.put("commentfrom", comment.getCommentFrom());
			arrayList.add(tempHashMap);
		}
		return arrayList;
	}
	
	/**
	 * Parses the "data" array into CrossList items via HttpConnect.setCrossInfo and appends them
	 * to baseList only when needadd is true. It returns one map per item from this response,
	 * whatever needadd is. baseList must not be null, because its size is read before needadd is
	 * checked.
	 */
	public static ArrayList<HashMap<String, Object>> parselJsonToUserItems(String returnString,int page,ArrayList<CrossList> baseList,boolean isCross,boolean needadd){		
		ArrayList<CrossList> mArrayList = new ArrayList<CrossList>();
		if(returnString != "NO"){
			try{
				JSONObject object = new JSONObject(returnString);
				JSONArray jsonArray = object.getJSONArray("data");				
				if(jsonArray.length()!=0){
					for (int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
						CrossList crossList = new CrossList();
						HttpConnect.setCrossInfo(crossList, jsonObject);
						mArrayList.add(crossList);
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
				Log.e("error", e.toString());
			}
		}
		int oldsize = baseList.size();
		if(needadd)
			baseList.addAll(mArrayList);
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		// Maps are built from mArrayList, the items parsed in this call, so earlier contents of
		// baseList never appear in the result.
		for(int i=0;i<mArrayList.size();i++){
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("pic", mArrayList.get(i).getcrossImage());
			tempHashMap.put("description", mArrayList.get(i).getcrossDescription());
			tempHashMap.put("name", mArrayList.get(i).getcrossName());
			tempHashMap.put("distance", mArrayList.get(i).getcrossDistance());
			tempHashMap.put("sex", mArrayList.get(i).getcrossSex());
			tempHashMap.put("age", mArrayList.get(i).getcrossAge());
			tempHashMap.put("sign", mArrayList.get(i).getcrossSign());
			tempHashMap.put("flag", mArrayList.get(i).getcrossFlag());
			tempHashMap.put("sort", mArrayList.get(i).getcrossSort());
			tempHashMap.put("closed", mArrayList.get(i).getcrossClosed());
			
			arrayList.add(tempHashMap);
		}
		return arrayList;
	}
	
	/**
	 * Same flow as parselJsonToUserItems, with ProductList items filled by
	 * HttpConnect.setProductInfo. baseList must be non-null, it grows only when needadd is true,
	 * and the returned maps cover only this response's products.
	 */
	public static ArrayList<HashMap<String, Object>> parselJsonToItems(String returnString,int page,ArrayList<ProductList> baseList,boolean isCross,boolean needadd){		
		ArrayList<ProductList> mArrayList = new ArrayList<ProductList>();
		if(returnString != "NO"){
			try{
				JSONObject object = new JSONObject(returnString);
				JSONArray jsonArray = object.getJSONArray("data");				
				if(jsonArray.length()!=0){
					for (int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
						ProductList productList = new ProductList();
						HttpConnect.setProductInfo(productList, jsonObject);
						mArrayList.add(productList);
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
				Log.e("error", e.toString());
			}
		}
		int oldsize = baseList.size();
		if(needadd)
			baseList.addAll(mArrayList);
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<mArrayList.size();i++){
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("context", mArrayList.get(i).getProductDescription());
			tempHashMap.put("title", mArrayList.get(i).getProductCompanyName());
			tempHashMap.put("pid", mArrayList.get(i).getProductID());
			tempHashMap.put("pic", mArrayList.get(i).getProductImage());
			// Here "price" comes from getProductCurrentPrice, while parsalJsonToDetail fills its
			// "price" from getProductPrice.
			tempHashMap.put("price", mArrayList.get(i).getProductCurrentPrice());
			tempHashMap.put("oldprice", mArrayList.get(i).getProductOriginalPrice());
			tempHashMap.put("distance",mArrayList.get(i).getProductDistance());
			tempHashMap.put("rebate",mArrayList.get(i).getProductDiscount());
			tempHashMap.put("hotflag",mArrayList.get(i).getProductHotflag());
			tempHashMap.put("from",mArrayList.get(i).getProductFrom());
			tempHashMap.put("multidistrict", mArrayList.get(i).getProductMultiDistrict());
			tempHashMap.put("commentnum", mArrayList.get(i).getProductCommentNum());
			tempHashMap.put("dailysingle", mArrayList.get(i).getProductDaliySinale());
			tempHashMap.put("freeappointment", mArrayList.get(i).getProductFreeAppointment());
			tempHashMap.put("shopname", mArrayList.get(i).getProductShopName());
			arrayList.add(tempHashMap);
		}
		return arrayList;
	}
	
	/**
	 * Same flow for shops via HttpConnect.setShopInfo. baseList is touched only when needadd is
	 * true, so it may be null when needadd is false; each map carries name, addr, tel and shopids.
	 */
	public static ArrayList<HashMap<String, Object>> parselJsonToItemsShop(String returnString,int page,ArrayList<ShopList> baseList,boolean needadd){		
		ArrayList<ShopList> mArrayList = new ArrayList<ShopList>();
		if(returnString != "NO"){
			try{
				JSONObject object = new JSONObject(returnString);
				JSONArray jsonArray = object.getJSONArray("data");				
				if(jsonArray.length()!=0){
					for (int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
						ShopList shoplist = new ShopList();
						HttpConnect.setShopInfo(shoplist, jsonObject);
						mArrayList.add(shoplist);
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
				Log.e("error", e.toString());
			}
		}
		if(needadd)
			baseList.addAll(mArrayList);
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<mArrayList.size();i++){
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("name", mArrayList.get(i).getShopName());
			tempHashMap.put("addr", mArrayList.get(i).getShopAddr());
			tempHashMap.put("tel", mArrayList.get(i).getShopTel());
			tempHashMap.put("shopids", mArrayList.get(i).getShopID());
			arrayList.add(tempHashMap);
		}
		return arrayList;
	}
	
	
	/**
	 * Each element of "data" becomes a ProductNearList through its own buildFromJson. The returned
	 * list is never null, and after a failure it holds only the items built before it.
	 */
	public static ArrayList<ProductNearList> parsalJsonToNearproduct(String returnString){	
		ArrayList<ProductNearList> result = new ArrayList<ProductNearList>();
		JSONArray jsonArray;
		JSONObject jsonRoot;
		
		try {
			if(returnString != "NO"){						
				jsonRoot = new JSONObject(returnString);
				// errcode must equal the Integer 1 to skip the data; a string "1" is not equal to
				// Integer 1 and the data is parsed. A missing errcode or data array throws, and the
				// result stays empty.
				if(!jsonRoot.get("errcode").equals(1)){				
					jsonArray=jsonRoot.getJSONArray("data");			
					for (int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject = (JSONObject)jsonArray.opt(i);						
						ProductNearList productList = new ProductNearList();	
						productList.buildFromJson(jsonObject);						
						result.add(productList);
					}
				}
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Rebuilds the CityList singleton from a top-level JSON array of city objects and records the
	 * count in MoreActivity.cityCount. The raw text is stored through CityList.storeCacheCityList
	 * only while CityList.isLoadCityList is still false.
	 */
	public static void parsalJsonToCity(String returnString){
		try{
			if(returnString != "NO"){
				// The list is cleared before the text is parsed, so a response that is not a JSON
				// array leaves it empty rather than holding the old cities.
				CityList.getInstance().cleanCityList();
				// The flag is raised before storing, and the raw text is cached before it has been
				// parsed as an array.
				if(!CityList.isLoadCityList){
					CityList.isLoadCityList = true;
					CityList.storeCacheCityList(returnString);
				}
				JSONArray jsonArray = new JSONArray(returnString);
				if(jsonArray.length()!=0){
					// An empty array leaves cityCount at its previous value, while the list itself
					// is now empty.
					MoreActivity.cityCount=jsonArray.length();
					for(int i=0;i<jsonArray.length();i++){
						JSONObject cityObject = (JSONObject)jsonArray.opt(i);
						CityList.getInstance().addCityMode(cityObject);
					}
				}
			}
				
		}
		catch(JSONException e){
			e.printStackTrace();
		}
	}
    /**
     * 解析data数组中的分组数据
     * @param response 处理的json
     * @return 返回解析到的数据
     */
    public static ArrayList<HashMap<String, Object>> parsalJsonToSelect(String response){
    	// Returns null for the sentinel response and otherwise a list, which is empty when parsing
    	// fails at the root. Each "data" element becomes one map: string values are copied as they
    	// are, and any other value is treated as an array of objects, each turned into a map of
    	// string values. A number, boolean or nested object where these shapes are expected throws
    	// ClassCastException, which the JSONException handler does not catch.
    	ArrayList<HashMap<String, Object>> mArrayList;
    	if(response == "NO")
    		return null;
    	else{
    		mArrayList = new ArrayList<HashMap<String, Object>>();
    		JSONObject jsonRoot;
    		try{
				jsonRoot = new JSONObject(response);
				JSONArray jsonArray = jsonRoot.getJSONArray("data");
				if(jsonArray.length()!=0){
					for(int i = 0;i<jsonArray.length();i++){
						HashMap<String, Object> item = new HashMap<String, Object>();
						JSONObject groupObject = (JSONObject)jsonArray.opt(i);
						for(Iterator iterator = groupObject.keys();iterator.hasNext();){
							String key = (String)iterator.next();
							Object value = groupObject.get(key);
							// The test matches the exact class, so only JSON strings take this
							// branch; numeric and boolean values fall into the array branch.
							if(value.getClass().equals(String.class)){
								item.put(key, value);
							}
							else{
								ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String,String>>();
								JSONArray valueList = (JSONArray)value;
								for(int j =0;j<valueList.length();j++){
									HashMap<String, String> childmap = new HashMap<String, String>();
									JSONObject childObject = (JSONObject)valueList.get(j);
									for(Iterator childs = childObject.keys();childs.hasNext();){
										String child = (String)childs.next();
										// Child values must be strings; for example
										// {"id":"3","name":"A"} becomes a map with id "3" and name
										// "A".
										String childValue = (String)childObject.opt(child);
										childmap.put(child, childValue);
									}
									childList.add(childmap);
								}
								item.put(key, childList);
							}
						}
						mArrayList.add(item);
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return mArrayList;
    }
    /**
     * 填充地区数据
     */
    public static ArrayList<HashMap<String, Object>> parsalJsonToArea(String response){
    	// Same conversion as parsalJsonToSelect, applied only to the "area" array inside the first
    	// "data" element. It returns null for the sentinel, and an empty "data" array yields an
    	// empty list.
    	ArrayList<HashMap<String, Object>> mArrayList;
    	if(response == "NO")
    		return null;
    	else{
    		mArrayList = new ArrayList<HashMap<String, Object>>();
    		JSONObject jsonRoot;
    		try{
				jsonRoot = new JSONObject(response);
				JSONArray jsonArray = jsonRoot.getJSONArray("data");
				if(jsonArray.length()!=0){
					JSONObject areaObj = jsonArray.getJSONObject(0);
					// A missing "area" key throws JSONException, while a value that is not an
					// array throws ClassCastException instead.
					JSONArray areaList = (JSONArray)areaObj.get("area");
					for(int i = 0;i<areaList.length();i++){
						HashMap<String, Object> item = new HashMap<String, Object>();
						JSONObject groupObject = (JSONObject)areaList.opt(i);
						for(Iterator iterator = groupObject.keys();iterator.hasNext();){
							String key = (String)iterator.next();
							Object value = groupObject.get(key);
							if(value.getClass().equals(String.class)){
								item.put(key, value);
							}
							else{
								ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String,String>>();
								JSONArray valueList = (JSONArray)value;
								for(int j =0;j<valueList.length();j++){
									HashMap<String, String> childmap = new HashMap<String, String>();
									JSONObject childObject = (JSONObject)valueList.get(j);
									for(Iterator childs = childObject.keys();childs.hasNext();){
										String child = (String)childs.next();
										String childValue = (String)childObject.opt(child);
										childmap.put(child, childValue);
									}
									childList.add(childmap);
								}
								item.put(key, childList);
							}
						}
						mArrayList.add(item);
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return mArrayList;
    }
    
    
    /**
     * 解析返回码和返回信息
     * @param response 解析的json
     * @return 包含errcode和msg的结果
     */
    public static ArrayList<HashMap<String, Object>> parsalJsonToResult(String response){
    	// Returns null for the sentinel, otherwise a list holding one map of errcode and msg as
    	// strings. optString gives "" for a missing key and the text form of other values, so a
    	// numeric errcode 0 becomes "0". Text that is not a JSON object leaves the list empty
    	// rather than null.
    	ArrayList<HashMap<String, Object>> result = null;
    	if(response != "NO"){
    		result = new ArrayList<HashMap<String,Object>>();
    		JSONObject jsonRoot;
    		try {
				jsonRoot = new JSONObject(response);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("errcode", jsonRoot.optString("errcode"));
				map.put("msg", jsonRoot.optString("msg"));
				result.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return result;
    }
    
    /**
     * Same as parsalJsonToResult with "tid" and "scenes_type" added, each "" when absent.
     */
    public static ArrayList<HashMap<String, Object>> parsalJsonToEventResult(String response){
    	ArrayList<HashMap<String, Object>> result = null;
    	if(response != "NO"){
    		result = new ArrayList<HashMap<String,Object>>();
    		JSONObject jsonRoot;
    		try {
				jsonRoot = new JSONObject(response);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("errcode", jsonRoot.optString("errcode"));
				map.put("msg", jsonRoot.optString("msg"));
				map.put("tid", jsonRoot.optString("tid"));
				map.put("scenes_type", jsonRoot.optString("scenes_type"));
				result.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return result;
    }
    
    /**
     * Returns a blank ShopDetail when the text cannot be parsed, so callers never receive null
     * here.
     */
    public static ShopDetail parsalJsonToShopDetail(String response){
    	ShopDetail shopInfo = new ShopDetail();
    	if(response != "NO"){
    		try {
				JSONObject jsonObject = new JSONObject(response);
				shopInfo = buildFromJson(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return shopInfo;
    }
    
    /**
     * Returns a string of spaces wide enough, at the given text size, to cover src when drawn with
     * a default Paint, plus three more spaces of gap. The loop adds one space at a time until the
     * spaces measure strictly wider than src: if src measures 30 px and each space 5 px, it stops
     * at 7 spaces (35 px), then appends 3 for 10 in total. A null src returns an empty string, and
     * c must be non-null.
     */
    public static String makeFirstInByString(String src,int size,Context c){
    	String result = "";
    	Paint textPaint = new Paint();
    	if(src == null || src.length()<0){
    		return result;
    	}
    	else{
    		textPaint.setTextSize(size);
    		float width = textPaint.measureText(src);
    		c.getResources().getInteger(R.integer.website_name_margin);
    		do{
    			result +=" ";
    		}while(!(textPaint.measureText(result)>width));
    		result += " ";
    		result += "  ";//加上空格，为字留个缝隙
    	}
    	return result;
    }
    
    /**
     * Fills a new ShopDetail from a shop JSON object in four stages. Score and basic fields come
     * from top-level keys, impressions from "shopidea" and recently sold products from "runing".
     * Finally, entries of "data" overwrite the basic fields. A JSONException stops at the failing
     * stage and returns what was filled so far, and "cateid" is stored twice, as both cate id
     * setters.
     */
    public static ShopDetail buildFromJson(JSONObject jsonObject){
		ShopDetail shopDetail = new ShopDetail();
		try{
			//设置shop的评分信息
			if(jsonObject.has("cateid")) {
				shopDetail.setShopCateId(jsonObject.getString("cateid"));
			}
			if(jsonObject.has("count")) {
				shopDetail.setShopScoreNum(jsonObject.getString("count"));
			}
			if(jsonObject.has("num")) {
				shopDetail.setShopProductNum(jsonObject.getString("num"));
			}
			if(jsonObject.has("zonghe")) {
				shopDetail.setShopScoreComposite(jsonObject.getString("zonghe"));
			}
			if(jsonObject.has("xiaoguo")) {
				shopDetail.setShopScoreProduct(jsonObject.getString("xiaoguo"));
			}
			if(jsonObject.has("huanjing")) {
				shopDetail.setShopScoreEnvironment(jsonObject.getString("huanjing"));
			}
			if(jsonObject.has("fuwu")) {
				shopDetail.setShopScoreService(jsonObject.getString("fuwu"));
			}
			if(jsonObject.has("renjun")) {
				shopDetail.setShopScorePerPerson(jsonObject.getString("renjun"));
			}
			if(jsonObject.has("shopId")) {
				shopDetail.setShopId(jsonObject.getString("shopId"));
			}
			//设置商店的基本信息
			if (jsonObject.has("shopName")){
				shopDetail.setShopName(jsonObject.getString("shopName"));
			}
			if(jsonObject.has("shopCity")){
				shopDetail.setShopCity(jsonObject.getString("shopCity"));
			}
			if(jsonObject.has("shopTel")){
				shopDetail.setShopTel(jsonObject.getString("shopTel"));
			}
			if(jsonObject.has("shopAddr")) {
				shopDetail.setShopAddr(jsonObject.getString("shopAddr"));
			}
			if (jsonObject.has("shopbaidu_lat")){
				shopDetail.setShopbaidu_lat(jsonObject.getString("shopbaidu_lat"));
			}
			// The longitude comes as shopbaidu_lng like the latitude, or as baidu_lng.
			if (jsonObject.has("shopbaidu_lng")){
				shopDetail.setShopbaidu_lng(jsonObject.getString("shopbaidu_lng"));
			} else if(jsonObject.has("baidu_lng")){
				shopDetail.setShopbaidu_lng(jsonObject.getString("baidu_lng"));
			}
			if(jsonObject.has("cateid")) {
				shopDetail.setShopInfoCateId(jsonObject.getString("cateid"));
			}
			//设置shopImpresslist的信息
			if(jsonObject.has("shopidea")){
				// The value is read as text and reparsed, which works whether it arrives as a JSON
				// array or as a string holding array text; entries with empty or missing "content"
				// are dropped.
				JSONArray jsonArray = new JSONArray(jsonObject.getString("shopidea"));
				ArrayList<String> shopImpressList = new ArrayList<String>();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject mJsonObject = jsonArray.getJSONObject(i);
					if(mJsonObject.has("content") && !"".equals(mJsonObject.getString("content")))
						shopImpressList.add(mJsonObject.getString("content"));
				}
				shopDetail.setShopImpression(shopImpressList);
			}
			//设置最近销售的商品信息
			if(jsonObject.has("runing")){
				// Same text-reparse as the impressions; each product object becomes a
				// SellingProduct even when none of its three keys is present.
				JSONArray jsonArray = new JSONArray(jsonObject.getString("runing"));
				ArrayList<SellingProduct> sellingList = new ArrayList<SellingProduct>();
				for(int i=0;i<jsonArray.length();i++){
					SellingProduct sellProduct = new SellingProduct();
					JSONObject mJsonObject = jsonArray.getJSONObject(i);
					if(mJsonObject.has("ProductID")){
						sellProduct.setProductId(mJsonObject.getString("ProductID"));
					}
					if(mJsonObject.has("ProductImage")){
						sellProduct.setProductImage(mJsonObject.getString("ProductImage"));
					}
					if(mJsonObject.has("ProductSmallImage")){
						sellProduct.setProductSmallImage(mJsonObject.getString("ProductSmallImage"));
					}
					sellingList.add(sellProduct);
				}
				shopDetail.setShopSellingProduct(sellingList);
			}
			//设置shopDetail的信息
			if(jsonObject.has("data")){
				// Values found here replace the top-level shop fields. With several entries, the
				// last entry that has a key wins for that key, and the longitude here comes only
				// from "baidu_lng".
				JSONArray dataArray = new JSONArray(jsonObject.getString("data"));
				for(int i=0;i<dataArray.length();i++){
					JSONObject jsonobject = dataArray.getJSONObject(i);
					if(jsonobject.has("id")){
						shopDetail.setShopId(jsonobject.getString("id"));
					}
					if (jsonobject.has("name")){
						shopDetail.setShopName(jsonobject.getString("name"));
					}
					if(jsonobject.has("city")){
						shopDetail.setShopCity(jsonobject.getString("city"));
					}
					if(jsonobject.has("tel")){
						shopDetail.setShopTel(jsonobject.getString("tel"));
					}
					if(jsonobject.has("realaddr")) {
						shopDetail.setShopAddr(jsonobject.getString("realaddr"));
					}
					if (jsonobject.has("baidu_lat")){
						shopDetail.setShopbaidu_lat(jsonobject.getString("baidu_lat"));
					}
					if (jsonobject.has("baidu_lng")){
						shopDetail.setShopbaidu_lng(jsonobject.getString("baidu_lng"));
					}
				}
				return shopDetail;
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
    	return shopDetail;
    }
    
    /**
     * Returns null for the sentinel; otherwise it returns the comments parsed from this response
     * and, when baseList is non-null, appends the same objects to it.
     */
    public static ArrayList<ShopComment> parselJsonToShopComment(String returnString,ArrayList<ShopComment> baseList){
    	ArrayList<ShopComment> commentList ;
    	if(returnString == "NO"){
    		return null;
    	}
    	else{
    		JSONObject jsonObject;
    		JSONArray jsonArray;
    		commentList = new ArrayList<ShopComment>();
    		try{
    			jsonObject = new JSONObject(returnString);
    			// "data" is read as text and reparsed, so both a real array and a string holding
    			// array text work.
    			jsonArray = new JSONArray(jsonObject.getString("data"));
    			for(int i=0;i<jsonArray.length();i++){
    				// The root object is no longer needed once "data" is extracted, so the
    				// variable is reused for each element.
    				jsonObject = (JSONObject)jsonArray.opt(i);
    				ShopComment comment = new ShopComment();
    				if(jsonObject.has("username")){
						comment.setCommentUsername(jsonObject.getString("username"));
					}
    				if(jsonObject.has("time")){
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// getLong accepts a number or a numeric string; an empty or non-numeric
						// "time" throws JSONException, ending the loop with earlier comments kept.
						long time = jsonObject.getLong("time");
						comment.setCommentTime(format.format(new Date(time*1000L)).toString());
					}
    				if(jsonObject.has("username")){
						comment.setCommentUsername(jsonObject.getString("username"));
					}
    				if(jsonObject.has("touxiang")){
						comment.setCommentUserImage(jsonObject.getString("touxiang"));
					}
    				if(jsonObject.has("id")){
						comment.setCommentId(jsonObject.getString("id"));
					}
    				if(jsonObject.has("zonghe")){
						comment.setCommentScoreComposite(jsonObject.getString("zonghe"));
					}
    				if(jsonObject.has("xiaoguo")){
						comment.setCommentScoreProduct(jsonObject.getString("xiaoguo"));
					}
    				if(jsonObject.has("huanjing")){
						comment.setCommentScoreEnvironment(jsonObject.getString("huanjing"));
					}
    				if(jsonObject.has("fuwu")){
						comment.setCommentScoreService(jsonObject.getString("fuwu"));
					}
    				if(jsonObject.has("renjun")){
						comment.setCommentPerTake(jsonObject.getString("renjun"));
					}
    				if(jsonObject.has("comment")){
						comment.setCommentMessage(jsonObject.getString("comment"));
					}
    				// Values of four characters or fewer, such as "[]", are skipped; a longer
    				// value is reparsed as array text, and anything else throws and ends the loop.
    				if(jsonObject.has("img_url")&& jsonObject.getString("img_url").length()>4){
						JSONArray imgArray = new JSONArray(jsonObject.getString("img_url"));
						ArrayList<String> list = new ArrayList<String>();
						for(int j=0;j<imgArray.length();j++){
							list.add(imgArray.get(j).toString());
						}
						comment.setCommentImgUrl(list);
					}
    				if(jsonObject.has("voice_url")&& jsonObject.getString("voice_url").length()>4){
						comment.setCommentVoiceUrl(jsonObject.getString("voice_url"));
					}
    				if(jsonObject.has("from")){
						comment.setCommentFromWebSite(jsonObject.getString("from"));
					}
    				if(jsonObject.has("cateid")){
						comment.setCommentCateId(jsonObject.getString("cateid"));
					}
    				commentList.add(comment);
    			}
    		}catch(JSONException e){
    			e.printStackTrace();
    		}
    		// Appending happens after the try, so comments built before a parse failure still
    		// reach baseList.
    		if(baseList!=null)
    			baseList.addAll(commentList);
    	}
    	return commentList;
    }
    
    /**
     * Returns the server's "msg" when present and otherwise the fixed failure text, including for
     * text that is not a JSON object.
     */
    public static String parselJsonToShopSendImpression(String response){
    	String message = "评论失败";
    	if(response!="NO"){
    		try{
    			JSONObject object = new JSONObject(response);
    			if(object.has("msg"))
    				message = object.getString("msg");
    		}catch(JSONException e){
    			e.printStackTrace();
    		}
    	}
    	return message;
    }
}
