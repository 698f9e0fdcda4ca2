/*
 * Declares the callback interface for page events; the frame adds no behaviour to FrameLayout.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Pager frame; the banner pages with ScrollViewGroup and only reports through the listener.
 */
public class VKPageView extends FrameLayout {

	public VKPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both callbacks receive the view and an index.
	 */
	public interface VKPageViewListener {
		public void vkPageViewPageOver(VKPageView pageView, int index);
		public void vkPageViewClicked(VKPageView pageView, int pageIndex);
	}
}
