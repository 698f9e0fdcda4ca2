/*
 * Reports whether an active network exists and is connected. A missing service, no active network
 * or any exception all give false.
 */
package com.lorbevex.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IsOnLine {

		public static boolean IsHaveInternet(final Context context) {
			boolean flag = false;
			try {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = manager.getActiveNetworkInfo();
				if (network != null && network.isConnected()) {
					flag = true;
				}
			} catch (Exception e) {
				return false;
			}
			return flag;
		}
}
