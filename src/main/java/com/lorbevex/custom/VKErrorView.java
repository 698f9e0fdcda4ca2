/*
 * The same single-row adapter as VKEmptyView, with the error layout.
 */
package com.lorbevex.custom;

import android.content.Context;

import com.lorbevex.R;

/**
 * List adapter with a single row, the "load error" placeholder from vk_error_list.
 */
public class VKErrorView extends VKEmptyView {
	/**
	 * A separate static field, so this is never the instance that VKEmptyView.getInstance returns.
	 */
	private static VKErrorView instance;

	private VKErrorView(Context mContext) {
		super(mContext, R.layout.vk_error_list);
	}

	public static VKErrorView getInstance(Context mContext) {
		if(instance==null)
			instance = new VKErrorView(mContext);
		return instance;
	}
}
