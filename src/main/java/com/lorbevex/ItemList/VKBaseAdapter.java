/*
 * Base for the ItemList adapters, giving them a shared public row list and a context.
 */
package com.lorbevex.ItemList;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class VKBaseAdapter extends BaseAdapter {
	public ArrayList<HashMap<String, Object>> data;
	protected Context context;

	/**
	 * Creates the list on first use and does not notify observers, so callers must refresh the
	 * view themselves.
	 */
	public void addItem(HashMap<String, Object> item) {
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		data.add(item);
	}
	
}
