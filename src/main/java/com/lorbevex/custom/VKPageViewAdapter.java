/*
 * Supplies a page count and builds the view for each page index.
 */
package com.lorbevex.custom;

import android.view.View;
import android.view.ViewGroup;

public interface VKPageViewAdapter {
	
	public int getCount();
	public View createView(ViewGroup parent, int index);
	
}
