/*
 * One chat message as ChatMsgAdapter reads it. Each field has a plain getter and setter. Unset
 * fields keep their defaults: received and sent state.
 */
package com.lorbevex.chat;

import java.io.Serializable;

/**
 * One chat message. date and preDate are epoch seconds as text; msgType false means sent by me;
 * state 1 is pending and 0 is sent.
 */
public class ChatMsgEntity implements Serializable {
	private String date;
	/**
	 * Only compared with date to decide whether the time header is shown. Null always shows it.
	 */
	private String preDate;
	/**
	 * Defaults to a received message, drawn on the left.
	 */
	private boolean msgType = true;
	private String text;
	private String imageUrl;
	/**
	 * Defaults to sent, so no progress view is shown.
	 */
	private int state = 0;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPreDate() {
		return preDate;
	}

	public void setPreDate(String preDate) {
		this.preDate = preDate;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
