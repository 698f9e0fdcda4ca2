/*
 * Reads and writes the device's preferred APN through the telephony content provider at a fixed
 * URI. getApnType queries that URI for the "apn" column, and setSelectedApnKey turns an APN name
 * prefix into a fixed id and writes it back to the same URI.
 */
package com.lorbevex.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ApnUtils {

	public static final String APN_ID = "apn";
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/****************************************************************************
	 * 查询系统中预先设置好WAP/NET的apn
	 ***************************************************************************/
	public static String getApnType(Context context) {
		// Stays null when the query gives no cursor or no rows, so callers must handle a null
		// result.
		String apn = null;
		Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null,
				null, null, null);
		// Only the first row is read. The cursor is closed whether or not a row was found.
		if (c != null && (c.getCount() >= 1)) {
			c.moveToFirst();
			apn = c.getString(c.getColumnIndex(APN_ID));
		}
		if (c != null) {
			c.close();
		}
		return apn;
	}

	/**
	 * lastApn must be non-null, or startsWith throws a NullPointerException. The first matching
	 * prefix decides the id; a name matching none of the four puts a null value under APN_ID.
	 */
	public static void setSelectedApnKey(Context content, String lastApn) {
		ContentResolver resolver = content.getContentResolver();
		ContentValues values = new ContentValues();
		String apnID = null;
		if (lastApn.startsWith("cmnet"))
		{
			apnID = "32";
		} else if (lastApn.startsWith("cmwap"))
		{
			apnID = "33";
		} else if (lastApn.startsWith("3gnet"))
		{
			apnID = "1670";
		} else if (lastApn.startsWith("3gwap"))
		{
			apnID = "1671";
		}
		values.put(APN_ID, apnID);
		resolver.update(PREFERRED_APN_URI, values, null, null);
	}

}
