/*
 * Caches the three text views of one shop row.
 */
package com.lorbevex.ItemList;

import android.widget.TextView;

public final class ItemShopListModule {
	public TextView text_Name;
	public TextView text_Addr;
	public TextView text_Tel;
}
