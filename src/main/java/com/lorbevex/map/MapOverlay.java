/*
 * Itemized overlay built from a default marker; its size is always 0 and createItem always returns
 * null, so it holds no items.
 */
package com.lorbevex.map;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

public class MapOverlay extends ItemizedOverlay<OverlayItem>{
	
	public MapOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return null;
	}

	@Override
	public int size() {
		return 0;
	}
	
}
