/*
 * Serializable record of one person's profile plus two flags, passed and checked, both starting
 * false; every setter just stores its value.
 */
package com.lorbevex.data;

import java.io.Serializable;

/**
 * One person (a friend, an applicant or the logged-in user). Serializable because lists of it
 * travel as Intent extras.
 */
public class InviteList implements Serializable {

	private String ID;
	/**
	 * Name is public as well as reachable through getName and setName, so direct writes and the
	 * setter change the same field.
	 */
	public String Name;
	private String imageUrl;
	private String sex;
	private String sign;
	private String age;
	/**
	 * distance and time are stored as ready-made text, with no unit or format applied here.
	 */
	private String distance;
	private String time;
	/**
	 * passed has no initialiser and checked an explicit false, but both begin false for a new
	 * instance.
	 */
	private boolean passed;
	private boolean checked = false;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean getPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
