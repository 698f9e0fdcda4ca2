/*
 * Serializable holder for one entry's fields: eleven strings plus a closed flag. Each string
 * starts null and the flag starts false until its setter runs. Values are stored and returned
 * unchanged. Numeric-looking fields such as distance, sort and age stay text.
 */
package com.lorbevex.data;

import java.io.Serializable;

public class CrossList implements Serializable {

	private String crossImage;
	private String crossUID;
	private String crossID;
	private String crossDistance;
	private String crossSort;
	private String crossFlag;
	private String crossName;
	private String crossDescription;
	private String crossSex;
	private String crossAge;
	private String crossSign;
	/**
	 * Read and written only through getcrossClosed and setcrossClosed.
	 */
	private boolean hasClosed;
	
	public boolean getcrossClosed(){
		return hasClosed;
	}
	
	public void setcrossClosed(boolean v){
		hasClosed = v;
	}
	
	public String getcrossImage(){
		return crossImage;
	}
	
	public void setcrossImage(String v){
		crossImage = v;
	}
	
	public String getcrossUID(){
		return crossUID;
	}
	
	public void setcrossUID(String v){
		crossUID = v;
	}
	
	public String getcrossID(){
		return crossID;
	}
	
	public void setcrossID(String v){
		crossID = v;
	}

	/**
	 * Returned as stored. No unit or number parsing happens here.
	 */
	public String getcrossDistance(){
		return crossDistance;
	}
	
	public void setcrossDistance(String v){
		crossDistance = v;
	}
	
	public String getcrossSort(){
		return crossSort;
	}
	
	public void setcrossSort(String v){
		crossSort = v;
	}
	
	public String getcrossFlag(){
		return crossFlag;
	}
	
	public void setcrossFlag(String v){
		crossFlag = v;
	}
	
	public String getcrossName(){
		return crossName;
	}
	
	public void setcrossName(String v){
		crossName = v;
	}
	
	public String getcrossDescription(){
		return crossDescription;
	}
	
	public void setcrossDescription(String v){
		crossDescription = v;
	}
	
	public String getcrossSex(){
		return crossSex;
	}
	
	public void setcrossSex(String v){
		crossSex = v;
	}
	
	/**
	 * Age is kept as a string, so comparisons on it are text comparisons unless the caller parses
	 * it.
	 */
	public String getcrossAge(){
		return crossAge;
	}
	
	public void setcrossAge(String v){
		crossAge = v;
	}
	
	public String getcrossSign(){
		return crossSign;
	}
	
	public void setcrossSign(String v){
		crossSign = v;
	}

}
