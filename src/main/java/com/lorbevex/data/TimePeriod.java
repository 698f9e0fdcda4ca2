/*
 * Holds a countdown split into days, hours, minutes, seconds, plus an effective flag.
 */
package com.lorbevex.data;

/**
 * 
 * 倒计时
 */
public class TimePeriod {
	public int day;
	public int hour;
	public int minute;
	public int second;
	public boolean isEffective;
}
