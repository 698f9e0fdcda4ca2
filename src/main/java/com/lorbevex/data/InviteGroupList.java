/*
 * Serializable group with a name, an int background value and a friend list. The list starts
 * empty; setFriends replaces the reference, and getFriends returns it without copying.
 */
package com.lorbevex.data;

import java.io.Serializable;
import java.util.ArrayList;

public class InviteGroupList implements Serializable {

	String GroupName;
	int GroupBg;
	ArrayList<InviteList> Friends = new ArrayList<InviteList>();
	
	public String getGroupName(){
		return GroupName;
	}
	
	public void setGroupName(String Name){
		GroupName = Name;
	}
	
	public int getGroupBg(){
		return GroupBg;
	}
	
	public void setGroupBg(int GroupBg){
		this.GroupBg = GroupBg;
	}
	
	public ArrayList<InviteList> getFriends(){
		return Friends;
	}
	
	public void setFriends(ArrayList<InviteList> Friends){
		this.Friends = Friends;
	}
}
